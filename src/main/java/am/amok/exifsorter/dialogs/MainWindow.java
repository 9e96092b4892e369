/*
 * Builds the main SWT window and ties its widgets to a Profile: applyProfile writes a profile into
 * the fields, and readProfile reads the fields back into a new one. The images list is the shared
 * state. readFolder fills it on a worker thread. preview then gives each image its new name and
 * folder through FileRenamer from the current fields, and refreshTable redraws one row per image
 * in list order. sortImages hands the same list to FileOperations on another worker thread. Worker
 * threads change widgets only through display.asyncExec or syncExec, so every table, dialog and
 * list update runs on the UI thread.
 */
package am.amok.exifsorter.dialogs;

import am.amok.exifsorter.comparator.ExifComparator;
import am.amok.exifsorter.config.AppConstants;
import am.amok.exifsorter.config.ProfileManager;
import am.amok.exifsorter.exception.AppException;
import am.amok.exifsorter.model.ApplicationSettings;
import am.amok.exifsorter.model.ColumnDefinition;
import am.amok.exifsorter.model.ErrorEntry;
import am.amok.exifsorter.model.ImageInfo;
import am.amok.exifsorter.model.Profile;
import am.amok.exifsorter.model.column.Column;
import am.amok.exifsorter.model.data.SeparatorType;
import am.amok.exifsorter.model.data.SortMethod;
import am.amok.exifsorter.sorting.CancellableTask;
import am.amok.exifsorter.sorting.Exporter;
import am.amok.exifsorter.sorting.FileCollector;
import am.amok.exifsorter.sorting.MetadataSorter;
import am.amok.exifsorter.sorting.UpdateChecker;
import am.amok.exifsorter.storage.FileListener;
import am.amok.exifsorter.storage.FileOperations;
import am.amok.exifsorter.storage.FileRenamer;
import am.amok.exifsorter.storage.TagLoader;
import am.amok.exifsorter.ui.i18n.Messages;
import am.amok.exifsorter.ui.util.ButtonIcon;
import am.amok.exifsorter.ui.util.DesktopHelper;
import am.amok.exifsorter.ui.util.ImageCache;
import am.amok.exifsorter.ui.widget.CancellableProgressDialog;
import am.amok.exifsorter.ui.widget.DebouncedModifyListener;
import am.amok.exifsorter.ui.widget.DefaultProgressDialog;
import am.amok.exifsorter.ui.widget.binding.ComboBinding;
import am.amok.exifsorter.ui.widget.binding.TextProvider;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The main window: the profile's fields, the table of read images and the menus that open the
 * other dialogs. The constructor runs the event loop until the window is closed.
 */
public class MainWindow {

	private static final Logger LOG = LogManager.getLogger(MainWindow.class);

	/**
	 * Also stored on the shell through setData, so code holding only the shell can reach this
	 * window through getData.
	 */
	final Shell shell;
	private final Display display;
	private final ProfileManager profileManager = ProfileManager.getInstance();
	private final ApplicationSettings settings = profileManager.getSettings();

	/** The images read last, in table order */
	final List<ImageInfo> images = new ArrayList<>();
	/**
	 * A single comparator is shared by every column and is reconfigured for source and direction
	 * on each header click.
	 */
	private final ExifComparator comparator = new ExifComparator();

	ComboBinding<Combo, Profile> profileChoice;
	Text sourceText;
	Text destinationText;
	Text folderFormatText;
	Text fileFormatText;
	ComboBinding<Combo, SortMethod> sortMethodChoice;
	ComboBinding<Combo, SeparatorType> separatorChoice;
	ComboBinding<Combo, Integer> leadingZerosChoice;
	Button countAlwaysButton;
	Button startWithZeroButton;
	Button subdirectoriesButton;
	Button sidecarButton;
	Button adjustDatesButton;
	/**
	 * Holds six combos in the order years, months, days, hours, minutes, seconds, as
	 * createDateGroup adds them. readProfile and applyProfile address them by index 0 to 5, so
	 * that order must not change.
	 */
	private final List<ComboBinding<Combo, Integer>> adjustmentChoices = new ArrayList<>();
	/**
	 * Each column's data is the ColumnDefinition it shows. Row i is images.get(i) as long as
	 * refreshTable has run since the list last changed, which viewImage relies on.
	 */
	Table table;

	public MainWindow(final Shell shell) {
		this.shell = shell;
		this.display = shell.getDisplay();
		shell.setData(this);
		shell.setText(AppConstants.APP_NAME + " " + AppConstants.VERSION);
		shell.setLayout(new GridLayout());
		// The widgets must all exist before applyProfile below, because it writes every field and
		// then calls preview, which reads them back.
		createMenu();
		createProfileRow();
		createFolderGroup();
		createFormatGroup();
		createOptionsGroup();
		createDateGroup();
		createButtons();
		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.addListener(SWT.DefaultSelection, event -> viewImage());
		createColumns();

		// Takes the first profile marked as default, but only if the settings ask for it. When the
		// setting is off, the filter matches nothing and the standard profile is used.
		applyProfile(profileManager.getProfiles().stream()
				.filter(profile -> settings.isLoadDefaultProfile() && profile.isDefaultProfile()).findFirst()
				.orElse(Profile.getStandardProfile()));
		// Bounds are set before open so the window first appears at its stored place.
		restoreGeometry();
		// The Close event arrives before the shell is disposed, so its bounds can still be read.
		shell.addListener(SWT.Close, event -> storeGeometry());
		shell.open();
		if (settings.isVersionCheck()) {
			startUpdateCheck();
		}
		// This call returns only after the shell is disposed, so the constructor blocks for the
		// window's whole life.
		runEventLoop();
	}

	private void runEventLoop() {
		while (!shell.isDisposed()) {
			try {
				// readAndDispatch returns false when no event is queued, and sleep then waits for
				// the next one instead of spinning.
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (final RuntimeException e) {
				// An error in a listener is reported like one on any other thread, and the window
				// stays open.
				final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
				// Without a default handler, the exception leaves the loop and the constructor.
				if (handler == null) {
					throw e;
				}
				handler.uncaughtException(Thread.currentThread(), e);
			}
		}
	}

	private void createMenu() {
		final Menu bar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(bar);
		final Menu file = addMenu(bar, "MainWindow.menu.file");
		addItem(file, "MainWindow.menu.read", null, event -> readFolder());
		addItem(file, "MainWindow.menu.sort", null, event -> sortImages());
		new MenuItem(file, SWT.SEPARATOR);
		// Both export methods match BiConsumer<Path, List<ImageInfo>>, so one export routine
		// serves both formats.
		addItem(file, "MainWindow.menu.exportCsv", null, event -> export("*.csv", Exporter::exportCsv));
		addItem(file, "MainWindow.menu.exportXml", null, event -> export("*.xml", Exporter::exportXml));
		new MenuItem(file, SWT.SEPARATOR);
		addItem(file, "MainWindow.menu.exit", null, event -> shell.close());
		final Menu profiles = addMenu(bar, "MainWindow.menu.profiles");
		addItem(profiles, "MainWindow.menu.saveProfile", null, event -> saveProfile());
		addItem(profiles, "MainWindow.menu.manageProfiles", ButtonIcon.PROFILE_MANAGER, event -> manageProfiles());
		final Menu extras = addMenu(bar, "MainWindow.menu.extras");
		addItem(extras, "MainWindow.menu.columns", ButtonIcon.CHANGE_COLUMNS, event -> selectColumns());
		addItem(extras, "MainWindow.menu.options", ButtonIcon.OPTIONS, event -> new OptionsDialog(shell).showDialog());
		final Menu help = addMenu(bar, "MainWindow.menu.help");
		addItem(help, "MainWindow.menu.about", null, event -> new AboutDialog(shell));
	}

	private Menu addMenu(final Menu bar, final String key) {
		final MenuItem header = new MenuItem(bar, SWT.CASCADE);
		header.setText(Messages.getString(key));
		final Menu menu = new Menu(shell, SWT.DROP_DOWN);
		header.setMenu(menu);
		return menu;
	}

	/**
	 * A null icon leaves the item with text only.
	 */
	private void addItem(final Menu menu, final String key, final ButtonIcon icon,
			final Listener listener) {
		final MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(Messages.getString(key));
		if (icon != null) {
			item.setImage(ImageCache.getInstance().getImage(icon));
		}
		item.addListener(SWT.Selection, listener);
	}

	private void createProfileRow() {
		final Composite row = new Composite(shell, SWT.NONE);
		row.setLayout(new GridLayout(2, false));
		row.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(row, SWT.NONE).setText(Messages.getString("MainWindow.label.profile") + ":");
		final Combo combo = new Combo(row, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(250, SWT.DEFAULT));
		profileChoice = ComboBinding.<Profile>forCombo(combo).create(Profile::getProfileName);
		profileChoice.setItems(profileManager.getProfiles());
		// The listener may be handed null, which is ignored.
		profileChoice.addSelectionListener(profile -> {
			if (profile != null) {
				applyProfile(profile);
				// Nothing stays chosen, so choosing the same profile again applies it again.
				combo.deselectAll();
			}
		});
		// Reloads the combo whenever the profile manager reports a change, so profiles added
		// elsewhere appear here.
		profileManager.addListener(() -> profileChoice.setItems(profileManager.getProfiles()));
	}

	private Group createGroup(final String key, final int columns) {
		final Group group = new Group(shell, SWT.NONE);
		group.setText(Messages.getString(key));
		group.setLayout(new GridLayout(columns, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return group;
	}

	/** A labelled text field whose changes update the preview once typing pauses. */
	private Text addText(final Composite parent, final String key) {
		new Label(parent, SWT.NONE).setText(Messages.getString(key) + ":");
		final Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// asyncExec runs the preview on the UI thread, whichever thread the debounced callback
		// fires on.
		text.addModifyListener(new DebouncedModifyListener(() -> display.asyncExec(this::preview)));
		return text;
	}

	private void addButton(final Composite parent, final String text, final Runnable action) {
		final Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.addListener(SWT.Selection, event -> action.run());
	}

	private void createFolderGroup() {
		// Three columns per row: label, text field and its "..." button.
		final Group group = createGroup("MainWindow.group.folders", 3);
		sourceText = addText(group, "MainWindow.label.sourceFolder");
		addButton(group, "...", () -> chooseFolder(sourceText));
		destinationText = addText(group, "MainWindow.label.destinationFolder");
		addButton(group, "...", () -> chooseFolder(destinationText));
	}

	private void createFormatGroup() {
		final Group group = createGroup("MainWindow.group.format", 3);
		folderFormatText = addText(group, "MainWindow.label.folderFormat");
		// The folder format may hold every formattable tag, so its editor offers them all.
		addButton(group, "...", () -> editFormat(folderFormatText, true));
		fileFormatText = addText(group, "MainWindow.label.fileFormat");
		addButton(group, "...", () -> editFormat(fileFormatText, false));
	}

	private <T> ComboBinding<Combo, T> addCombo(final Composite parent, final String key, final List<T> items,
			final TextProvider<T> label) {
		new Label(parent, SWT.NONE).setText(Messages.getString(key) + ":");
		final ComboBinding<Combo, T> choice = ComboBinding.<T>forCombo(new Combo(parent, SWT.READ_ONLY))
				.create(label);
		choice.setItems(items);
		// Every combo change recomputes the preview at once, without debouncing.
		choice.addSelectionListener(value -> preview());
		return choice;
	}

	private Button addCheck(final Composite parent, final String key) {
		final Button button = new Button(parent, SWT.CHECK);
		button.setText(Messages.getString(key));
		button.addListener(SWT.Selection, event -> preview());
		return button;
	}

	private void createOptionsGroup() {
		// Six columns hold the three label and combo pairs in one row. The four check boxes then
		// fill the following cells.
		final Group group = createGroup("MainWindow.group.options", 6);
		sortMethodChoice = addCombo(group, "MainWindow.label.sortMethod", List.of(SortMethod.values()),
				method -> Messages.getString("MainWindow.sortMethod." + method.name()));
		separatorChoice = addCombo(group, "MainWindow.label.separator", List.of(SeparatorType.values()),
				separator -> Messages.getString("MainWindow.separator." + separator.name()));
		// Offers 0 to 5 leading zeros.
		leadingZerosChoice = addCombo(group, "MainWindow.label.leadingZeros",
				IntStream.rangeClosed(0, 5).boxed().collect(Collectors.toList()), String::valueOf);
		countAlwaysButton = addCheck(group, "MainWindow.button.countAlways");
		startWithZeroButton = addCheck(group, "MainWindow.button.startWithZero");
		subdirectoriesButton = addCheck(group, "MainWindow.button.searchSubdirectories");
		sidecarButton = addCheck(group, "MainWindow.button.processSidecarFiles");
	}

	private void createDateGroup() {
		// Thirteen columns hold the check box plus six label and combo pairs (1 + 6 × 2), so the
		// whole group fits in one row.
		final Group group = createGroup("MainWindow.group.dateAdjustment", 13);
		adjustDatesButton = addCheck(group, "MainWindow.button.adjustDates");
		// Each combo offers -range to +range. For example, hours use 23, which gives -23 to 23, 47
		// values. Years use 10, which gives 21 values.
		final int[] ranges = { 10, 11, 30, 23, 59, 59 };
		final String[] keys = { "years", "months", "days", "hours", "minutes", "seconds" };
		for (int i = 0; i < ranges.length; i++) {
			adjustmentChoices.add(addCombo(group, "MainWindow.label." + keys[i],
					IntStream.rangeClosed(-ranges[i], ranges[i]).boxed().collect(Collectors.toList()), String::valueOf));
		}
	}

	private void createButtons() {
		final Composite row = new Composite(shell, SWT.NONE);
		row.setLayout(new GridLayout(2, true));
		addButton(row, Messages.getString("MainWindow.menu.read"), this::readFolder);
		addButton(row, Messages.getString("MainWindow.menu.sort"), this::sortImages);
	}

	/** One table column per configured column that a tag describes, in the configured order. */
	private void createColumns() {
		// Disposing the old columns first lets selectColumns rebuild them without duplicates.
		for (final TableColumn column : table.getColumns()) {
			column.dispose();
		}
		for (final Column column : profileManager.getColumns()) {
			// Only the first tag whose column matches is used. A configured column with no tag
			// gets no table column, so the table can have fewer columns than the configuration.
			TagLoader.getTags().stream().filter(tag -> tag.getColumn() == column).findFirst().ifPresent(tag -> {
				final TableColumn tableColumn = new TableColumn(table, SWT.NONE);
				tableColumn.setText(tag.getLabel());
				tableColumn.setData(tag);
				tableColumn.setWidth(140);
				tableColumn.addListener(SWT.Selection, event -> orderBy(tableColumn));
			});
		}
	}

	/** Orders the rows by the column; the same column again reverses the order. */
	void orderBy(final TableColumn column) {
		// Descending only when the clicked column is already the sort column and ascending.
		// Clicking A gives up; A again gives down; A a third time gives up. A click on a different
		// column always starts ascending.
		final boolean descending = table.getSortColumn() == column && table.getSortDirection() == SWT.UP;
		comparator.setSource((ColumnDefinition) column.getData());
		comparator.setDescending(descending);
		// Sorting the list itself, not just the rows, keeps row indexes aligned with images after
		// the refresh.
		images.sort(comparator);
		table.setSortColumn(column);
		table.setSortDirection(descending ? SWT.DOWN : SWT.UP);
		refreshTable();
	}

	void refreshTable() {
		table.removeAll();
		for (final ImageInfo image : images) {
			final TableItem item = new TableItem(table, SWT.NONE);
			for (int i = 0; i < table.getColumnCount(); i++) {
				// Each cell reads its value through the ColumnDefinition stored on the column.
				item.setText(i, TagLoader.readTagValue((ColumnDefinition) table.getColumn(i).getData(), image));
			}
			// Images that cannot be sorted stay listed but are greyed.
			if (image.isNotSortable()) {
				item.setForeground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
			}
		}
	}

	/** The fields as a profile without a name. */
	Profile readProfile() {
		final Profile profile = new Profile();
		profile.setSourceDirectory(toPath(sourceText.getText()));
		profile.setDestinationDirectory(toPath(destinationText.getText()));
		profile.setFormatStringDirectory(folderFormatText.getText());
		profile.setFormatStringFile(fileFormatText.getText());
		profile.setSortMethod(sortMethodChoice.getValue());
		profile.setSeparator(separatorChoice.getValue());
		profile.setLeadingZeros(leadingZerosChoice.getValue());
		profile.setCountAlways(countAlwaysButton.getSelection());
		profile.setStartWithZero(startWithZeroButton.getSelection());
		profile.setSearchSubdirectories(subdirectoriesButton.getSelection());
		profile.setProcessSidecarFiles(sidecarButton.getSelection());
		profile.setAdjustDates(adjustDatesButton.getSelection());
		// The indexes follow the order in which createDateGroup built the combos.
		profile.setYearAdjustment(adjustmentChoices.get(0).getValue());
		profile.setMonthAdjustment(adjustmentChoices.get(1).getValue());
		profile.setDayAdjustment(adjustmentChoices.get(2).getValue());
		profile.setHourAdjustment(adjustmentChoices.get(3).getValue());
		profile.setMinuteAdjustment(adjustmentChoices.get(4).getValue());
		profile.setSecondAdjustment(adjustmentChoices.get(5).getValue());
		return profile;
	}

	void applyProfile(final Profile profile) {
		// Missing paths and formats become empty fields. A missing sort method falls back to COPY,
		// and a missing separator to HYPHEN.
		sourceText.setText(profile.getSourceDirectory() != null ? profile.getSourceDirectory().toString() : "");
		destinationText.setText(
				profile.getDestinationDirectory() != null ? profile.getDestinationDirectory().toString() : "");
		folderFormatText.setText(profile.getFormatStringDirectory() != null ? profile.getFormatStringDirectory() : "");
		fileFormatText.setText(profile.getFormatStringFile() != null ? profile.getFormatStringFile() : "");
		sortMethodChoice.setValue(profile.getSortMethod() != null ? profile.getSortMethod() : SortMethod.COPY);
		separatorChoice.setValue(profile.getSeparator() != null ? profile.getSeparator() : SeparatorType.HYPHEN);
		leadingZerosChoice.setValue(profile.getLeadingZeros());
		countAlwaysButton.setSelection(profile.isCountAlways());
		startWithZeroButton.setSelection(profile.isStartWithZero());
		subdirectoriesButton.setSelection(profile.isSearchSubdirectories());
		sidecarButton.setSelection(profile.isProcessSidecarFiles());
		adjustDatesButton.setSelection(profile.isAdjustDates());
		adjustmentChoices.get(0).setValue(profile.getYearAdjustment());
		adjustmentChoices.get(1).setValue(profile.getMonthAdjustment());
		adjustmentChoices.get(2).setValue(profile.getDayAdjustment());
		adjustmentChoices.get(3).setValue(profile.getHourAdjustment());
		adjustmentChoices.get(4).setValue(profile.getMinuteAdjustment());
		adjustmentChoices.get(5).setValue(profile.getSecondAdjustment());
		preview();
	}

	private static Path toPath(final String text) {
		// Blank or whitespace-only text means no path. Other text is trimmed first, so " /photos "
		// becomes /photos.
		return text.trim().isEmpty() ? null : Paths.get(text.trim());
	}

	/** Fills the new names and folders of the read images from the fields. */
	void preview() {
		// A preview queued with asyncExec can run after the window has closed, when the widgets
		// are gone.
		if (shell.isDisposed()) {
			return;
		}
		if (!images.isEmpty()) {
			// Fills the images' new names and folders from a fresh profile. With no images it is
			// skipped, but the table is still redrawn.
			FileRenamer.renameFiles(images, readProfile());
		}
		refreshTable();
	}

	/**
	 * Returns false when the dialog is cancelled, and the field is then left unchanged.
	 */
	private boolean chooseFolder(final Text target) {
		final DirectoryDialog dialog = new DirectoryDialog(shell);
		dialog.setFilterPath(target.getText());
		final String folder = dialog.open();
		if (folder != null) {
			target.setText(folder);
		}
		return folder != null;
	}

	private void editFormat(final Text target, final boolean showAllTags) {
		final TextEditDialog dialog = new TextEditDialog(shell, showAllTags);
		dialog.setText(target.getText());
		// Maps the field's bounds from its parent to display coordinates, so the editor opens just
		// below the field.
		final Rectangle bounds = display.map(target.getParent(), null, target.getBounds());
		dialog.setLocation(bounds.x, bounds.y + bounds.height);
		// A null result means the editor was cancelled.
		final String result = dialog.open();
		if (result != null) {
			target.setText(result);
		}
	}

	/** Reads the source folder on a worker thread while a progress dialog, with Cancel, is shown. */
	void readFolder() {
		Path source = toPath(sourceText.getText());
		// A blank field or a path that is not a directory opens the folder chooser. Cancelling it
		// ends the read.
		if (source == null || !Files.isDirectory(source)) {
			if (!chooseFolder(sourceText)) {
				return;
			}
			source = toPath(sourceText.getText());
		}
		// The profile is read here on the UI thread, so the worker needs no widget access.
		final Profile profile = readProfile();
		final FileCollector collector = new FileCollector().addRoot(source)
				.addExtensions(AppConstants.SUPPORTED_EXTENSIONS).setRecursive(profile.isSearchSubdirectories());
		// A one-element array lets the task refer to the dialog, which is created after it because
		// its constructor needs the task.
		final CancellableProgressDialog[] dialog = new CancellableProgressDialog[1];
		final CancellableTask task = new CancellableTask() {
			@Override
			public void cancel() {
				super.cancel();
				// Also stops the collector, so Cancel ends the folder walk as well as the metadata
				// reading.
				collector.cancel();
			}

			@Override
			public void process(final ImageInfo item) {
				// process is called from the worker thread, so each progress step is posted to the
				// UI thread and dropped if the window is gone.
				display.asyncExec(() -> {
					if (shell.isDisposed()) {
						return;
					}
					dialog[0].setMessage(item.getFileName());
					dialog[0].step();
				});
			}
		};
		dialog[0] = new CancellableProgressDialog(shell, task, false);
		dialog[0].setMessage(Messages.getString("MainWindow.progress.reading"));
		dialog[0].open();
		new Thread(() -> {
			final List<ImageInfo> read = new ArrayList<>();
			try {
				final List<ImageInfo> files = collector.collect().getFiles().stream().map(ImageInfo::new)
						.collect(Collectors.toList());
				// syncExec waits until the maximum is set, so it is in place before sortFiles
				// posts any step.
				display.syncExec(() -> dialog[0].setMaximum(files.size()));
				// read stays empty if collecting or sorting throws, because addAll never runs.
				read.addAll(MetadataSorter.sortFiles(files, profile.isProcessSidecarFiles(), task));
			} finally {
				// also after a failure, which the uncaught exception handler then reports
				display.asyncExec(() -> {
					// Runs even after a failure, when read is empty. The table then ends up empty.
					dialog[0].close();
					images.clear();
					images.addAll(read);
					// The new list is in reading order, so no header keeps its sort mark.
					table.setSortColumn(null);
					preview();
				});
			}
		}, "read").start();
	}

	/** Copies, moves or renames the sortable images as previewed, then lists the failures. */
	void sortImages() {
		final Profile profile = readProfile();
		if (images.isEmpty()) {
			return;
		}
		// Renaming works in place; copying and moving need a destination.
		if (profile.getSortMethod() != SortMethod.RENAME && profile.getDestinationDirectory() == null) {
			message(SWT.ICON_WARNING, Messages.getString("MainWindow.message.noDestination"));
			return;
		}
		// Names are recomputed from the current fields right before the operation, so it does not
		// depend on a debounced preview having run.
		FileRenamer.renameFiles(images, profile);
		final DefaultProgressDialog dialog = new DefaultProgressDialog(shell);
		// The maximum counts only sortable images.
		dialog.setMaximum((int) images.stream().filter(ImageInfo::isSortable).count());
		dialog.open();
		// Called from the worker thread, so each update is posted to the UI thread.
		final FileListener listener = name -> display.asyncExec(() -> {
			if (shell.isDisposed()) {
				return;
			}
			dialog.setMessage(name);
			dialog.step();
		});
		new Thread(() -> {
			final List<ErrorEntry> errors = new ArrayList<>();
			try {
				final List<ErrorEntry> entries;
				// Any method other than MOVE or RENAME is treated as a copy.
				if (profile.getSortMethod() == SortMethod.MOVE) {
					entries = FileOperations.moveFiles(images, listener);
				} else if (profile.getSortMethod() == SortMethod.RENAME) {
					entries = FileOperations.renameFiles(images, listener);
				} else {
					entries = FileOperations.copyFiles(images, listener);
				}
				// Entries without a message are successes and are dropped.
				entries.stream().filter(entry -> entry.getMessage() != null).forEach(errors::add);
			} finally {
				// If a file operation throws, errors is still empty, so the dialog closes with no
				// error list.
				display.asyncExec(() -> {
					dialog.close();
					refreshTable();
					if (!errors.isEmpty()) {
						new ErrorListDialog(shell, errors).open();
					}
				});
			}
		}, "sort").start();
	}

	void viewImage() {
		// The selection index equals the image index because the rows mirror images in order.
		final int index = table.getSelectionIndex();
		if (index >= 0) {
			new ImageViewerDialog(shell, images.get(index), images);
		}
	}

	void selectColumns() {
		// Only a confirmed dialog saves the settings and rebuilds the columns and rows.
		if (new ColumnSelectDialog(shell).open()) {
			saveSettings();
			createColumns();
			refreshTable();
		}
	}

	/** Writes the listed images with Exporter.exportCsv or exportXml to the file the user names. */
	private void export(final String extension, final BiConsumer<Path, List<ImageInfo>> action) {
		final FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setFilterExtensions(new String[] { extension });
		// With overwrite set, the save dialog asks before replacing an existing file.
		dialog.setOverwrite(true);
		final String file = dialog.open();
		if (file != null) {
			try {
				action.accept(Paths.get(file), images);
			} catch (final AppException e) {
				DesktopHelper.showError(shell, e);
			}
		}
	}

	void saveProfile() {
		final String name = new ProfileNameDialog(shell).showAndGetName();
		// A null or empty name means nothing is saved.
		if (name != null && !name.isEmpty()) {
			final Profile profile = readProfile();
			profile.setProfileName(name);
			profileManager.addProfile(profile);
			profileManager.saveProfiles();
		}
	}

	void manageProfiles() {
		new ProfileManagerDialog(shell).showDialog();
		// Reloads the profile list once showDialog returns, to show any changes made there.
		profileChoice.setItems(profileManager.getProfiles());
	}

	private void restoreGeometry() {
		if (settings.hasWindowGeometry()) {
			shell.setBounds(settings.getLeft(), settings.getTop(), settings.getWidth(), settings.getHeight());
		} else {
			// With no stored geometry, the window falls back to 1100 by 750.
			shell.setSize(1100, 750);
		}
	}

	private void storeGeometry() {
		if (settings.isRememberPosition()) {
			final Rectangle bounds = shell.getBounds();
			settings.setLeft(bounds.x);
			settings.setTop(bounds.y);
			settings.setWidth(bounds.width);
			settings.setHeight(bounds.height);
			saveSettings();
		}
	}

	private void saveSettings() {
		try {
			profileManager.saveSettings();
		} catch (final IOException e) {
			// The failure is logged and shown, not thrown, so closing the window still goes ahead.
			LOG.error(e.getMessage(), e);
			DesktopHelper.showError(shell, e);
		}
	}

	/** Asks the update server on its own thread; only a newer version is told. */
	private void startUpdateCheck() {
		final Consumer<UpdateChecker> callback = checker -> display.asyncExec(() -> {
			// The callback may run on the checker's thread, so it posts to the UI thread. A
			// finished check with no newer version stays silent.
			if (!shell.isDisposed() && checker.isFinished() && checker.isUpdateAvailable()) {
				message(SWT.ICON_INFORMATION, MessageFormat.format(Messages.getString("MainWindow.message.update"),
						String.valueOf(checker.getLatestVersion()), AppConstants.WEBSITE_URL));
			}
		});
		final UpdateChecker checker = new UpdateChecker(callback);
		// As a daemon, the checker cannot keep the program alive after the window closes.
		checker.setDaemon(true);
		checker.start();
	}

	private void message(final int icon, final String text) {
		// The OK button is added to whichever icon the caller passes.
		final MessageBox box = new MessageBox(shell, icon | SWT.OK);
		box.setText(AppConstants.APP_NAME);
		box.setMessage(text);
		box.open();
	}
}
