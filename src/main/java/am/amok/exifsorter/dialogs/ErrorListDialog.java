/*
 * Shows a list of error entries in a modal, resizable window with a file column and a message
 * column, and blocks until the window closes. The table is virtual: it is only given a row count,
 * and a SetData handler fills each row from the list when it is shown. A copy button puts the
 * whole table on the clipboard as comma separated text, and a close button closes the window.
 */
package am.amok.exifsorter.dialogs;

import am.amok.exifsorter.config.AppConstants;
import am.amok.exifsorter.model.ErrorEntry;
import am.amok.exifsorter.storage.StringUtils;
import am.amok.exifsorter.ui.i18n.Messages;
import am.amok.exifsorter.ui.util.DesktopHelper;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ErrorListDialog extends Dialog {
	
	/**
	 * Read by index when rows are filled; null is treated as an empty list.
	 */
	private final List<ErrorEntry> errors;
	private Shell shell;
	private Table table;
	private final Shell parentShell;
	
	public ErrorListDialog(Shell parent, List<ErrorEntry> errors) {
		super(parent, SWT.APPLICATION_MODAL);
		this.parentShell = parent;
		this.errors = errors;
		
		setText(Messages.getString("ErrorListDialog.dialogTitle"));
	}
	
	/**
	 * Contents come before buttons because the shell must exist first, and the single-column grid
	 * then puts the button bar below the table. Centering runs after layout so the shell has its
	 * final size.
	 */
	public void open() {
		createContents();
		createButtons();
		shell.open();
		shell.layout();
		DesktopHelper.centerOver(parentShell, shell);
		
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
	}
	
	private void createButtons() {
		Composite buttonBar = new Composite(shell, SWT.NONE);
		// Two equal-width columns: copy is aligned left, close is aligned right.
		GridLayout layout = new GridLayout(2, true);
		layout.marginWidth = 0;
		buttonBar.setLayout(layout);
		buttonBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		final Button copyToClipboard = new Button(buttonBar, SWT.NONE);
		copyToClipboard.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		copyToClipboard.setText(Messages.getString("common.button.copy.text"));
		// copies the table as comma separated text, header line first
		copyToClipboard.addListener(SWT.Selection, l -> {
			int columns = table.getColumnCount();

			// The header line is built from the column titles, in column order.
			String header = Arrays.stream(table.getColumns())
					.map(TableColumn::getText)
					.collect(Collectors.joining(","));
			
			// Cell texts are joined with commas and lines with the platform separator; with two
			// columns a row reads "path,message". Null cell text becomes empty.
			String rows = Arrays.stream(table.getItems())
					.map(item -> IntStream.rangeClosed(0, columns-1)
							.mapToObj(item::getText)
							.map(StringUtils::nullToEmpty).collect(Collectors.joining(",")))
					.collect(Collectors.joining(AppConstants.LINE_SEPARATOR));
			
			String data = header + AppConstants.LINE_SEPARATOR + rows;
			
			// The clipboard holds a native resource, so it is disposed in finally even if setting
			// the contents fails.
			Clipboard clipboard = new Clipboard(parentShell.getDisplay());
			try {
				TextTransfer textTransfer = TextTransfer.getInstance();
				clipboard.setContents(new Object[] { data }, new Transfer[] { textTransfer });
			} finally {
				clipboard.dispose();
			}
		});
		
		final Button close = new Button(buttonBar, SWT.NONE);
		close.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		close.setText(Messages.getString("common.button.close.text"));
		close.addListener(SWT.Selection, l -> shell.close());
	}

	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MIN | SWT.MAX | SWT.APPLICATION_MODAL);
		shell.setText(getText());
		shell.setLayout(new GridLayout(1, false));
		
		Label heading = new Label(shell, SWT.NONE);
		heading.setText(Messages.getString("ErrorListDialog.heading") + ":");
		
		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		// virtual table: rows are filled on demand
		table.addListener(SWT.SetData, event -> {
			int index = event.index;
			if (index < 0) return;
			
			final TableItem item = (TableItem)event.item;
			
			// The index is within range because the item count set below equals the list size.
			final ErrorEntry entry = errors.get(index);

			Path imagePath = entry.getImage().getPath();
			// An entry without a path shows an empty file cell.
			item.setText(0, imagePath != null ? imagePath.toString() : "");
			item.setText(1, StringUtils.nullToEmpty(entry.getMessage()));
			item.setData(entry);
		});
		
		TableColumn fileColumn = new TableColumn(table, SWT.NONE);
		fileColumn.setWidth(300);
		fileColumn.setText(Messages.getString("ErrorListDialog.columnFile"));
		
		TableColumn messageColumn = new TableColumn(table, SWT.NONE);
		messageColumn.setWidth(400);
		messageColumn.setText(Messages.getString("ErrorListDialog.columnErrorMessage"));
		// Setting the item count is what creates the virtual rows; a null list gives an empty
		// table.
		table.setItemCount(errors != null ? errors.size() : 0);
	}
	
}
