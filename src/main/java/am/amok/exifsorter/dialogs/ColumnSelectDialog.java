/*
 * Modal SWT dialog that lets the user pick which tag columns a profile shows and in what order.
 * The constructor copies the profile's columns into selectedColumns and builds the widgets. It
 * then fills the left table with the selectable tags not in that list, and the right table with
 * the listed columns in their saved order. Each TableItem carries its ColumnDefinition as data.
 * Arrow buttons and double-clicks move one item at a time between the tables or reorder the right
 * one, and Reset refills both tables from the defaults. Only OK writes back: it rebuilds
 * selectedColumns from the right table, stores it in ProfileManager and sets confirmed, which
 * open() returns once the shell is disposed.
 */
package am.amok.exifsorter.dialogs;

import am.amok.exifsorter.config.AppConstants;
import am.amok.exifsorter.config.ProfileManager;
import am.amok.exifsorter.ui.i18n.Messages;
import am.amok.exifsorter.ui.util.ButtonIcon;
import am.amok.exifsorter.ui.util.ImageCache;
import am.amok.exifsorter.model.ColumnDefinition;
import am.amok.exifsorter.model.column.Column;
import am.amok.exifsorter.model.column.ColumnSource;
import am.amok.exifsorter.storage.TagLoader;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ColumnSelectDialog {
	Shell dialogShell = null;
	private Composite mainComposite = null;
	private Composite buttonRow = null;
	private Button okButton = null;
	private Button cancelButton = null;
	Table availableTable = null;
	Table configuredTable = null;
	private Composite moveButtonsRow = null;
	private Button moveRightButton = null;
	private Button moveLeftButton = null;
	private Composite orderButtonsRow = null;
	private Button moveUpButton = null;
	private Button moveDownButton = null;
	private Label availableLabel = null;
	private Label configuredLabel = null;
	final ProfileManager profileManager;
	/**
	 * Holds the columns as last loaded, reset or confirmed; fillAvailable excludes these and
	 * fillConfigured follows their order. Moving an item right does not add to this list, so while
	 * the dialog is open the right table, not this list, holds what OK saves.
	 */
	final List<Column> selectedColumns = new LinkedList<>();
	/**
	 * Set only by the OK handler, so it stays false on Cancel or when the window is closed another
	 * way, and open() then returns false.
	 */
	boolean confirmed;

	private final Shell parentShell;
	private Button resetButton = null;
	private Label separatorLabel = null;

	/**
	 * selectedColumns must be filled and createShell must run before the two fill calls, because
	 * they read the list and add rows to the tables that createShell creates.
	 */
	public ColumnSelectDialog(final Shell parentShell) {
		profileManager = ProfileManager.getInstance();
		this.parentShell = parentShell;
		selectedColumns.addAll(profileManager.getColumns());
		createShell();

		fillAvailable();
		fillConfigured();
	}

	/**
	 * Walks selectedColumns in order and adds the first tag whose column equals each entry, so the
	 * right table keeps the saved order. A column with no matching tag is skipped, and this pass
	 * does not filter by isSelectable.
	 */
	final void fillConfigured() {
		for (final Column column : selectedColumns) {
			for (final ColumnDefinition tag : TagLoader.getTags()) {
				if (column.equals(tag.getColumn())) {
					addItem(tag, configuredTable);
					break;
				}
			}
		}
	}

	/**
	 * Adds, in TagLoader order, every selectable tag whose column is not in selectedColumns, so
	 * right after a fill no column shows in both tables.
	 */
	final void fillAvailable() {
		TagLoader.getTags().stream().filter(ColumnDefinition::isSelectable).filter(tag -> !selectedColumns.contains(tag.getColumn()))
				.forEach(tag -> addItem(tag, availableTable));
	}

	/**
	 * Appends a row showing the tag's label. The ColumnDefinition is stored as item data because
	 * the move and OK handlers read it back from there.
	 */
	private void addItem(final ColumnDefinition columnDefinition, final Table targetTable) {
		final TableItem tableItem = new TableItem(targetTable, SWT.NONE);
		tableItem.setText(columnDefinition.getLabel());
		tableItem.setData(columnDefinition);
		setItemImage(columnDefinition, tableItem);
	}

	/**
	 * Same as addItem but inserts at index pos; the up and down buttons use it to put an item back
	 * one place higher or lower.
	 */
	final void insertItem(final ColumnDefinition columnDefinition, final Table targetTable, final int pos) {
		final TableItem tableItem = new TableItem(targetTable, SWT.NONE, pos);
		tableItem.setText(columnDefinition.getLabel());
		tableItem.setData(columnDefinition);
		setItemImage(columnDefinition, tableItem);
	}

	/**
	 * Only EXIF and IPTC sources get an icon in column 0; tags from any other source get no image.
	 */
	private void setItemImage(final ColumnDefinition columnDefinition, final TableItem tableItem) {
		final ImageCache imageCache = ImageCache.getInstance();
		if (ColumnSource.EXIF == columnDefinition.getColumn().getSource()) {
			tableItem.setImage(0, imageCache.getImage(ButtonIcon.EXIF));
		} else if (ColumnSource.IPTC == columnDefinition.getColumn().getSource()) {
			tableItem.setImage(0, imageCache.getImage(ButtonIcon.IPTC));
		}
	}

	/**
	 * The shell uses a single grid column, so the table area, the separator and the button row
	 * stack from top to bottom in the order they are created here.
	 */
	private void createShell() {
		final GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 5;
		dialogShell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		dialogShell.setText(Messages.getString("TableColumnSelectDialog.title"));
		dialogShell.setImage(ImageCache.getInstance().getImage(ButtonIcon.CHANGE_COLUMNS));
		dialogShell.setLayout(gridLayout);
		dialogShell.setSize(new Point(450, 307));
		createTables();

		separatorLabel = new Label(dialogShell, SWT.SEPARATOR | SWT.HORIZONTAL);
		separatorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		createButtons();
	}

	private void createTables() {
		final GridData availableTableGridData = new GridData();
		availableTableGridData.horizontalAlignment = GridData.FILL;
		availableTableGridData.grabExcessHorizontalSpace = true;
		availableTableGridData.grabExcessVerticalSpace = true;
		availableTableGridData.verticalAlignment = GridData.FILL;

		final GridData configuredTableGridData = new GridData();
		configuredTableGridData.horizontalAlignment = GridData.FILL;
		configuredTableGridData.grabExcessHorizontalSpace = true;
		configuredTableGridData.grabExcessVerticalSpace = true;
		configuredTableGridData.verticalAlignment = GridData.FILL;

		final GridLayout gridLayout = new GridLayout();
		// Four cells per row: available table, move arrows, configured table, order arrows. The
		// first row holds the two captions, each followed by an empty label that fills the arrow
		// cell so the captions sit over their tables.
		gridLayout.numColumns = 4;
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;

		final GridData mainCompositeGridData = new GridData();
		mainCompositeGridData.horizontalAlignment = GridData.FILL;
		mainCompositeGridData.grabExcessHorizontalSpace = true;
		mainCompositeGridData.grabExcessVerticalSpace = true;
		mainCompositeGridData.verticalAlignment = GridData.FILL;
		mainComposite = new Composite(dialogShell, SWT.NONE);
		mainComposite.setLayoutData(mainCompositeGridData);
		mainComposite.setLayout(gridLayout);

		availableLabel = new Label(mainComposite, SWT.NONE);
		availableLabel.setText(Messages.getString("TableColumnSelectDialog.label.available") + ":");
		new Label(mainComposite, SWT.NONE).setText("");

		configuredLabel = new Label(mainComposite, SWT.NONE);
		configuredLabel.setText(Messages.getString("TableColumnSelectDialog.label.configured") + ":");

		new Label(mainComposite, SWT.NONE).setText("");

		availableTable = new Table(mainComposite, SWT.FULL_SELECTION | SWT.BORDER);
		availableTable.setHeaderVisible(false);
		availableTable.setLayoutData(availableTableGridData);
		availableTable.setLinesVisible(false);
		// widgetDefaultSelected fires on a double-click or Enter on a row, giving the same move as
		// the right arrow button.
		availableTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(final SelectionEvent event) {
				moveToConfigured();
			}
		});
		// A single headerless column of fixed width holds each item's text and icon.
		final TableColumn availableTableColumn = new TableColumn(availableTable, SWT.NONE);
		availableTableColumn.setWidth(140);

		// Created between the two tables because a GridLayout fills its cells in the order
		// children are created.
		createArrowButtons();

		configuredTable = new Table(mainComposite, SWT.FULL_SELECTION | SWT.BORDER);
		configuredTable.setHeaderVisible(false);
		configuredTable.setVisible(true);
		configuredTable.setLayoutData(configuredTableGridData);
		configuredTable.setLinesVisible(false);
		configuredTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(final SelectionEvent event) {
				moveToAvailable();
			}
		});

		// The order buttons must be created after configuredTable to land in the fourth cell. The
		// table's own column is added afterwards, which does not change the grid.
		createOrderButtons();

		final TableColumn configuredTableColumn = new TableColumn(configuredTable, SWT.NONE);
		configuredTableColumn.setWidth(140);
	}

	private void createButtons() {
		final GridData cancelButtonGridData = new GridData();
		cancelButtonGridData.minimumWidth = 100;
		cancelButtonGridData.widthHint = 100;
		final GridData okButtonGridData = new GridData();
		okButtonGridData.minimumWidth = 100;
		okButtonGridData.widthHint = 100;
		final GridLayout buttonRowLayout = new GridLayout();
		buttonRowLayout.numColumns = 3;
		final GridData buttonRowGridData = new GridData();
		buttonRowGridData.horizontalAlignment = GridData.FILL;
		buttonRowGridData.verticalAlignment = GridData.CENTER;
		buttonRow = new Composite(dialogShell, SWT.NONE);
		buttonRow.setLayoutData(buttonRowGridData);
		buttonRow.setLayout(buttonRowLayout);
		okButton = new Button(buttonRow, SWT.NONE);
		okButton.setText(Messages.getString("common.button.ok.text"));
		okButton.setLayoutData(okButtonGridData);
		// Reads the right table top to bottom, so the saved order is the one the user sees; for
		// example, rows A, C, B are stored as [A, C, B]. confirmed must be set before close(),
		// because closing disposes the shell and ends the loop in open().
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				selectedColumns.clear();
				final List<Column> configuredColumns = Arrays.stream(configuredTable.getItems()).map(item -> ((ColumnDefinition) item.getData()).getColumn())
						.collect(Collectors.toList());
				selectedColumns.addAll(configuredColumns);
				profileManager.setColumns(selectedColumns);
				confirmed = true;
				dialogShell.close();
			}
		});

		cancelButton = new Button(buttonRow, SWT.NONE);
		cancelButton.setText(Messages.getString("common.button.cancel.text"));
		cancelButton.setLayoutData(cancelButtonGridData);
		// Leaves selectedColumns and the profile untouched, so open() returns false.
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				dialogShell.close();
			}
		});

		resetButton = new Button(buttonRow, SWT.NONE);
		resetButton.setText(Messages.getString("TableColumnSelectDialog.button.default"));
		// Both tables are emptied first, because the fill methods only append and would otherwise
		// duplicate rows. Only the dialog changes here; the defaults reach the profile only if OK
		// follows.
		resetButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				availableTable.removeAll();
				configuredTable.removeAll();
				selectedColumns.clear();
				selectedColumns.addAll(AppConstants.getDefaultColumns());
				fillAvailable();
				fillConfigured();
			}
		});
		final GridData resetButtonGridData = new GridData();
		resetButtonGridData.minimumWidth = 100;
		resetButtonGridData.widthHint = 100;
		resetButton.setLayoutData(resetButtonGridData);
	}

	private void createArrowButtons() {
		final GridData moveButtonsGridData = new GridData();
		moveButtonsGridData.horizontalAlignment = GridData.CENTER;
		moveButtonsGridData.grabExcessVerticalSpace = false;
		moveButtonsGridData.verticalAlignment = GridData.CENTER;
		final GridLayout moveButtonsLayout = new GridLayout();
		moveButtonsLayout.numColumns = 1;
		moveButtonsRow = new Composite(mainComposite, SWT.NONE);
		moveButtonsRow.setLayout(moveButtonsLayout);
		moveButtonsRow.setLayoutData(moveButtonsGridData);
		moveRightButton = new Button(moveButtonsRow, SWT.FLAT | SWT.ARROW | SWT.RIGHT);
		moveRightButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				moveToConfigured();
			}
		});
		moveLeftButton = new Button(moveButtonsRow, SWT.FLAT | SWT.ARROW | SWT.LEFT);
		moveLeftButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				moveToAvailable();
			}
		});
	}

	private void createOrderButtons() {
		final GridData orderButtonsGridData = new GridData();
		orderButtonsGridData.horizontalAlignment = GridData.CENTER;
		orderButtonsGridData.grabExcessVerticalSpace = false;
		orderButtonsGridData.verticalAlignment = GridData.CENTER;
		orderButtonsRow = new Composite(mainComposite, SWT.NONE);
		orderButtonsRow.setLayout(new GridLayout());
		orderButtonsRow.setLayoutData(orderButtonsGridData);
		moveUpButton = new Button(orderButtonsRow, SWT.FLAT | SWT.ARROW | SWT.UP);
		moveUpButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// Acts only with exactly one row selected and not on the first row. For pos 2 the
				// item is removed, reinserted at 1 and reselected there, so repeated clicks keep
				// moving it up.
				if (configuredTable.getSelectionCount() == 1) {
					final int pos = configuredTable.getSelectionIndex();
					if (pos - 1 != -1) {
						final ColumnDefinition columnDefinition = (ColumnDefinition) configuredTable.getItem(configuredTable.getSelectionIndex())
								.getData();
						configuredTable.remove(pos);
						insertItem(columnDefinition, configuredTable, pos - 1);
						configuredTable.setSelection(pos - 1);
					}
				}
			}
		});
		moveDownButton = new Button(orderButtonsRow, SWT.FLAT | SWT.ARROW | SWT.DOWN);
		moveDownButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				if (configuredTable.getSelectionCount() == 1) {
					final int pos = configuredTable.getSelectionIndex();
					// Skips the last row. With 4 items and pos 2, removal leaves 3 items,
					// inserting at 3 puts the item last, and reselecting it keeps repeated clicks
					// working.
					if (pos + 1 != configuredTable.getItemCount()) {
						final ColumnDefinition columnDefinition = (ColumnDefinition) configuredTable.getItem(configuredTable.getSelectionIndex())
								.getData();
						configuredTable.remove(pos);
						insertItem(columnDefinition, configuredTable, pos + 1);
						configuredTable.setSelection(pos + 1);
					}
				}
			}
		});
	}

	/**
	 * Centers the dialog on the parent: a 1000 px wide parent and a 450 px dialog give deltaX 275,
	 * which is added to the parent's x. It then runs its own event loop until the shell is
	 * disposed by OK, Cancel or the window close, so this call blocks until then.
	 */
	public boolean open() {
		final Point parentLocation = parentShell.getLocation();
		final Rectangle dialogSize = dialogShell.getBounds();
		final Rectangle mainSize = parentShell.getBounds();
		final int deltaX = (mainSize.width - dialogSize.width) / 2;
		final int deltaY = (mainSize.height - dialogSize.height) / 2;
		dialogShell.setLocation(parentLocation.x + deltaX, parentLocation.y + deltaY);
		dialogShell.open();

		while (!dialogShell.isDisposed()) {
			if (!dialogShell.getDisplay().readAndDispatch()) {
				dialogShell.getDisplay().sleep();
			}
		}
		return confirmed;
	}

	final void moveToConfigured() {
		// Works only with a single selection; the item goes to the end of the right table and is
		// selected there.
		if (availableTable.getSelectionCount() == 1) {
			final int pos = availableTable.getSelectionIndex();
			final ColumnDefinition columnDefinition = (ColumnDefinition) availableTable.getItem(pos).getData();
			availableTable.remove(pos);
			addItem(columnDefinition, configuredTable);
			final int toSelect;
			// Keeps a row selected on the left. The next item now sits at pos, so it is chosen; if
			// the last row was removed, the new last row is chosen instead. With 5 items and pos
			// 4, 4 remain and index 3 is selected.
			if (availableTable.getItemCount() > pos) {
				toSelect = pos;
			} else {
				toSelect = pos - 1;
			}
			availableTable.setSelection(toSelect);
			configuredTable.setSelection(configuredTable.getItemCount() - 1);
		}
	}

	/**
	 * Moves the one selected right-hand item to the end of the left table, which is not re-sorted,
	 * and also drops its column from selectedColumns. The row above the removed one is then
	 * selected.
	 */
	final void moveToAvailable() {
		if (configuredTable.getSelectionCount() == 1) {
			final int pos = configuredTable.getSelectionIndex();
			final ColumnDefinition columnDefinition = (ColumnDefinition) configuredTable.getItem(pos).getData();
			configuredTable.remove(pos);
			selectedColumns.remove(columnDefinition.getColumn());
			addItem(columnDefinition, availableTable);
			availableTable.setSelection(availableTable.getItemCount() - 1);
			configuredTable.setSelection(pos - 1);
		}
	}
}
