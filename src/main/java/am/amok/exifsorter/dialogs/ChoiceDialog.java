/*
 * Shows a borderless, always-on-top popup table of tag columns at a point the caller chooses, and
 * blocks in its own event loop until the popup closes. Callers set the location and the show-all
 * flag before open(). open() builds the shell, fills the rows from TagLoader and returns the
 * placeholder stored on the row picked by double click or Enter. Losing focus closes the popup
 * with nothing chosen, so open() then returns null.
 */
package am.amok.exifsorter.dialogs;

import am.amok.exifsorter.model.ColumnDefinition;
import am.amok.exifsorter.model.column.ColumnSource;
import am.amok.exifsorter.storage.TagLoader;
import am.amok.exifsorter.ui.util.ButtonIcon;
import am.amok.exifsorter.ui.util.ImageCache;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Borderless popup listing formattable tag columns. open() blocks until it closes and returns the
 * chosen row's placeholder, or null.
 */
public class ChoiceDialog {

	Shell shell;
	private final Shell parentShell;
	final Display display;
	Table table;

	private int locationX;

	private int locationY;

	/**
	 * Stays null unless a row is default-selected; open() returns it as is.
	 */
	String selectedValue;

	/**
	 * When false, only primary columns are listed; it is read once in open(), so it must be set
	 * before that.
	 */
	private boolean showAll;

	public ChoiceDialog(Shell parent) {
		this.parentShell = parent;
		this.display = parentShell.getDisplay();
		
	}

	/**
	 * Read only when open() places the shell, so calls after open() have no effect; both
	 * coordinates default to 0.
	 */
	public void setLocation(int x, int y) {
		this.locationX = x;
		this.locationY = y;
	}

	public void setShowAll(boolean all) {
		this.showAll = all;
	}

	public String open() {
		shell = new Shell(parentShell, SWT.NO_TRIM | SWT.ON_TOP);
		shell.setSize(300, 100);
		
		FillLayout layout = new FillLayout();
		shell.setLayout(layout );
		
		table = new Table(shell, SWT.FULL_SELECTION);
		// the popup closes as soon as it loses focus
		table.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				// Closing is posted to run later instead of inside the focus event, by when a double
				// click may already have closed the shell.
				display.asyncExec(() -> {
					if (!shell.isDisposed()) {
						shell.close();
					}
				});
			}
		});
		
		// Column 0 has width 0 and stays hidden; the visible row is the icon in column 1 and the
		// label in column 2.
		new TableColumn(table, SWT.NONE).setWidth(0);
		new TableColumn(table, SWT.NONE).setWidth(20);
		new TableColumn(table, SWT.NONE).setWidth(265);
		
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// A default selection (double click or Enter) with no row selected leaves
				// selectedValue null and the popup open.
				if (table.getSelectionIndex() >= 0) {
					selectedValue = (String) table.getItem(table.getSelectionIndex()).getData();
					close();
				}
			}
		});
		
		TagLoader.getTags()
			.stream()
			.filter(ColumnDefinition::isFormattable)
			.filter(c -> c.isPrimary() || showAll)
			.forEach(this::addRow);
		
		shell.setLocation(locationX, locationY);
		shell.open();
		
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		
		return selectedValue;
	}

	/**
	 * Adds one row; sources other than EXIF and IPTC get no icon. The placeholder kept as item
	 * data is what open() returns.
	 */
	private void addRow(ColumnDefinition data) {
		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(0, data.getLabel());
		
		ImageCache cache = ImageCache.getInstance();
		if (ColumnSource.EXIF == data.getColumn().getSource()) {
			item.setImage(1, cache.getImage(ButtonIcon.EXIF));
		} else if (ColumnSource.IPTC == data.getColumn().getSource()) {
			item.setImage(1, cache.getImage(ButtonIcon.IPTC));
		}
		
		item.setText(2, data.getLabel());
		item.setData(data.getColumn().getPlaceholder());
	}

	/**
	 * Needs the shell created by open().
	 */
	public void close() {
		shell.close();
	}

}
