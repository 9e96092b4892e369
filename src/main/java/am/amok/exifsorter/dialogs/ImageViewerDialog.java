/*
 * Shows one image of a list in a black modal window next to Exif and IPTC tables of its tag
 * values, with a progress bar beneath the image and first, back, forward and last buttons plus a
 * close link beneath the tables. showFile handles every file change: it records the file and its
 * list position, then either starts a background decode through loadImage or shows a load error,
 * and fills both tables. The decode thread and the UI thread share the image and file fields; the
 * thread hands widget work back through display.syncExec, disabling navigation during the load and
 * packing, centering and opening the shell when done. Key presses reach the same navigation
 * methods through ViewerKeyListener.
 */
package am.amok.exifsorter.dialogs;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import am.amok.exifsorter.ui.i18n.Messages;
import am.amok.exifsorter.ui.util.ButtonIcon;
import am.amok.exifsorter.ui.util.ImageCache;
import am.amok.exifsorter.ui.util.ImageScaler;
import am.amok.exifsorter.model.ColumnDefinition;
import am.amok.exifsorter.model.ImageInfo;
import am.amok.exifsorter.model.column.Column;
import am.amok.exifsorter.model.column.ExifColumn;
import am.amok.exifsorter.model.column.IptcMetadata;
import am.amok.exifsorter.storage.TagLoader;

public class ImageViewerDialog {

	private ImageCache icons = ImageCache.getInstance();
	private Display display;
	private Shell parent;
	private Shell shell;
	private final int reservedSpace = 200;
	private Image image;
	private ImageInfo file;
	private int imageWidth;
	private int imageHeight;
	private Label imageLabel;
	private final Color background;
	private final Color foreground;
	private Link closeLink;
	private Table exifTable;
	private Table iptcTable;
	private int index;
	private Button backButton;
	private Button forwardButton;
	private Button firstButton;
	private Button lastButton;
	private List<ImageInfo> files;
	private ProgressBar progressBar;

	public ImageViewerDialog(Shell parent, ImageInfo file,
			List<ImageInfo> files) {
		this.files = files;
		this.parent = parent;
		this.display = this.parent.getDisplay();
		background = display.getSystemColor(SWT.COLOR_BLACK);
		foreground = display.getSystemColor(SWT.COLOR_WHITE);
		// One listener serves the shell and both the image and tab composites, calling back into
		// this viewer for navigation and closing.
		ViewerKeyListener keyListener = new ViewerKeyListener(this);
		// Create Shell
		shell = new Shell(this.parent, SWT.SYSTEM_MODAL);
		shell.setBackground(background);
		shell.addKeyListener(keyListener);
		Rectangle bounds = shell.getMonitor().getBounds();

		// Two thirds of the width left after reserving space goes to the image; on a 1920 by 1080
		// monitor, (1920 - 200) / 3 * 2 = 573 * 2 = 1146 wide and 1080 - 200 = 880 high, with
		// integer division truncating before the multiply.
		imageWidth = (bounds.width - reservedSpace) / 3 * 2;
		imageHeight = bounds.height - reservedSpace;
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		shell.setLayout(layout);
		shell.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		addImageLabel(shell, keyListener);
		addTabs(shell, keyListener);
		addProgressBar(shell);
		addCloseLink(shell);
		// The shell is packed, centered and opened only once the background load has set the first
		// image, or once the load error of a file that is not sortable is shown.
		showFile(file);
	}

	private void addCloseLink(Composite parent) {
		Composite linkComposite = new Composite(parent, SWT.NONE);
		linkComposite.setBackground(background);
		linkComposite.setLayout(new GridLayout());
		linkComposite.setLayoutData(new GridData(SWT.CENTER, SWT.BEGINNING, true,
				false));
		addNavigationButtons(linkComposite);
		closeLink = new Link(linkComposite, SWT.NONE);
		closeLink.setBackground(background);
		closeLink.setLinkForeground(foreground);
		closeLink.setText("<a>" + Messages.getString("common.button.close.text") + "</a>");
		closeLink.addListener(SWT.Selection, event -> close());
		closeLink.setLayoutData(new GridData(SWT.CENTER, SWT.BEGINNING, false,
				false));
	}

	private void addProgressBar(Shell shell) {
		progressBar = new ProgressBar(shell, SWT.INDETERMINATE);
		progressBar.setBackground(background);
		GridData data = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		progressBar.setLayoutData(data);
	}

	private void addTabs(Composite parent, ViewerKeyListener keyListener) {
		Composite tabComposite = new Composite(parent, SWT.NONE);
		tabComposite.setBackground(background);
		tabComposite.addKeyListener(keyListener);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginBottom = 5;
		tabComposite.setLayout(layout);
		tabComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		CTabFolder tabFolder = new CTabFolder(
				tabComposite, SWT.FLAT);
		tabFolder.setBackground(background);
		tabFolder.setForeground(foreground);
		tabFolder.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false,
				true));
		CTabItem exifTab = createExifTab(tabFolder);
		tabFolder.setSelection(exifTab);
		createIptcTab(tabFolder);
	}

	private void addNavigationButtons(Composite parent) {
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		buttonComposite.setBackground(background);
		GridLayout layout = new GridLayout(4, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttonComposite.setLayout(layout);
		buttonComposite.setLayoutData(new GridData(SWT.CENTER, SWT.BEGINNING, true,
				false));
		firstButton = new Button(buttonComposite, SWT.FLAT);
		firstButton.setBackground(background);
		firstButton.setImage(icons.getImage(ButtonIcon.ARROW_START));
		firstButton.addSelectionListener(SelectionListener
				.widgetSelectedAdapter(event -> showFirst()));
		backButton = new Button(buttonComposite, SWT.FLAT);
		backButton.setBackground(background);
		backButton.setImage(icons.getImage(ButtonIcon.ARROW_BACKWARD));
		backButton.addSelectionListener(SelectionListener
				.widgetSelectedAdapter(event -> showPrevious()));
		forwardButton = new Button(buttonComposite, SWT.FLAT);
		forwardButton.setBackground(background);
		forwardButton.setImage(icons.getImage(ButtonIcon.ARROW_FORWARD));
		forwardButton.addSelectionListener(SelectionListener
				.widgetSelectedAdapter(event -> showNext()));
		lastButton = new Button(buttonComposite, SWT.FLAT);
		lastButton.setBackground(background);
		lastButton.setImage(icons.getImage(ButtonIcon.ARROW_END));
		lastButton.addSelectionListener(SelectionListener
				.widgetSelectedAdapter(event -> showLast()));
	}

	private void addImageLabel(Composite parent, ViewerKeyListener keyListener) {
		Composite labelComposite = new Composite(parent, SWT.NONE);
		labelComposite.setBackground(background);
		labelComposite.addKeyListener(keyListener);
		labelComposite.setLayoutData(new GridData());
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		labelComposite.setLayout(layout);
		imageLabel = new Label(labelComposite, SWT.NONE);
		imageLabel.setForeground(foreground);
		imageLabel.setBackground(background);
		imageLabel.addMouseListener(MouseListener
				.mouseDoubleClickAdapter(event -> close()));
	}

	private CTabItem createIptcTab(CTabFolder tabFolder) {
		CTabItem iptcTabItem = new CTabItem(tabFolder, SWT.NONE);
		iptcTabItem.setText("IPTC");
		iptcTable = new Table(tabFolder, SWT.HIDE_SELECTION);
		iptcTabItem.setControl(iptcTable);
		// Same three-column layout as the Exif table.
		new TableColumn(iptcTable, SWT.NONE).setWidth(0);
		new TableColumn(iptcTable, SWT.NONE);
		new TableColumn(iptcTable, SWT.NONE);
		return iptcTabItem;
	}

	private CTabItem createExifTab(CTabFolder folder) {
		CTabItem exifTabItem = new CTabItem(folder, SWT.NONE);
		exifTabItem.setText("Exif");
		exifTable = new Table(folder, SWT.HIDE_SELECTION);
		exifTabItem.setControl(exifTable);
		// Column 0 has zero width, so each row shows only its label in column 1 and its value in
		// column 2, as filled by fillTable.
		new TableColumn(exifTable, SWT.NONE).setWidth(0);
		new TableColumn(exifTable, SWT.NONE);
		new TableColumn(exifTable, SWT.NONE);
		return exifTabItem;
	}

	private void showCentered() {
		shell.pack();
		Rectangle bounds = shell.getBounds();
		Rectangle screenBounds = shell.getMonitor().getBounds();
		// Splits the free space evenly around the shell, for example a 1400 wide shell on a 1920
		// wide monitor gets dx = 260, offset from the monitor's own x and y so a secondary monitor
		// is handled too.
		int dx = (screenBounds.width - bounds.width) / 2;
		int dy = (screenBounds.height - bounds.height) / 2;
		shell.setBounds(screenBounds.x + dx, screenBounds.y + dy, bounds.width,
				bounds.height);
		shell.open();
	}

	private void loadImage() {
		// The runnable runs on a new thread, so decoding and scaling stay off the UI thread; each
		// widget access inside it goes through display.syncExec.
		Runnable run = () -> {
			display.syncExec(() -> {
				if (isClosed()) {
					return;
				}
				// The buttons and close link stay disabled from here until the finally block
				// re-enables them.
				setNavigationEnabled(false);
				// The label lets go of the previous image before it is disposed below.
				imageLabel.setImage(null);
			});
			if (image != null && !image.isDisposed()) {
				image.dispose();
				image = null;
			}
			// A file that cannot be decoded still gets the block below, with no image, before its
			// error goes on to the uncaught exception handler.
			try {
				// The file is decoded at full size first; ImageScaler.scale is given the target
				// height and width, and a null result means the original is shown unscaled.
				Image originalImage = new Image(display, file.getPath().toString());
				ImageData scaledImage = ImageScaler.scale(display, file, originalImage.getImageData(),
						imageHeight, imageWidth);
				if (scaledImage != null) {
					// When scaling produced data, the full-size original is no longer needed and
					// is disposed before the scaled image replaces it.
					if (originalImage != null && !originalImage.isDisposed()) {
						originalImage.dispose();
					}
					image = new Image(display, scaledImage);
				} else {
					image = originalImage;
				}
			} finally {
				display.syncExec(() -> {
					if (isClosed()) {
						// The viewer closed during decoding, so close() could not release this image.
						if (image != null) {
							image.dispose();
						}
						return;
					}
					// If setting the image fails, the label is cleared and the error rethrown, but
					// the progress bar is still hidden and navigation restored; only showCentered
					// is skipped.
					try {
						imageLabel.setImage(image);
					} catch (Exception e) {
						imageLabel.setImage(null);
						throw e;
					} finally {
						progressBar.setVisible(false);
						// Enabling all four buttons first and then calling updateNavigation leaves
						// only the directions that still have files enabled, plus the close link.
						setNavigationEnabled(true);
						updateNavigation();
					}
					// The shell is packed again after each load, so its size follows the new
					// image's dimensions.
					showCentered();
				});
			}
		};
		new Thread(run).start();
	}

	private boolean isClosed() {
		return shell == null || shell.isDisposed();
	}

	private synchronized void showFile(ImageInfo imageInfo) {
		this.file = imageInfo;
		// indexOf finds the first equal entry in the list; navigation then moves relative to this
		// position.
		index = files.indexOf(file);
		if (file.isSortable()) {
			showImageAndMetadata();
		} else {
			showLoadError();
		}
	}

	private void showImageAndMetadata() {
		// loadImage only starts its thread and returns, so the tables below are filled while the
		// image is still decoding.
		display.syncExec(() -> {
			progressBar.setVisible(true);
			loadImage();
		});
		fillExifTable();
		fillIptcTable();
		display.syncExec(() -> updateNavigation());
	}

	private void showLoadError() {
		display.syncExec(() -> {
			// The label text takes the place of the image, and the shell is shown right here
			// because no loader thread will do it.
			imageLabel.setImage(null);
			imageLabel.setText(" "
					+ Messages.getString("Exifsorter.label.imageLoadError"));
			progressBar.setVisible(false);
			showCentered();
		});
		fillExifTable();
		fillIptcTable();
		display.syncExec(() -> updateNavigation());
	}

	private void fillExifTable() {
		fillTable(ExifColumn.class, exifTable);
	}

	private void fillIptcTable() {
		fillTable(IptcMetadata.class, iptcTable);
	}

	private void fillTable(Class<? extends Column> type, Table table) {
		// The old rows are cleared even for an unsortable file, which leaves both tables empty.
		display.syncExec(table::removeAll);
		if (!file.isSortable()) {
			return;
		}
		// Maps the label of each enabled tag definition whose column is of the requested kind to
		// the value read from the current file; two definitions with the same label would make
		// Collectors.toMap throw.
		Map<String, String> values = TagLoader.getTags().stream()
				.filter(ColumnDefinition::isEnabled)
				.filter(t -> type.isInstance(t.getColumn()))
				.collect(Collectors.toMap(
						ColumnDefinition::getLabel,
						d -> TagLoader.readTagValue(d, file)));
		display.syncExec(() -> {
			// Entries with no value or an empty value get no row, and rows follow the map's
			// iteration order rather than the tag list order.
			values.entrySet().stream()
					.filter(e -> e.getValue() != null && !e.getValue().isEmpty())
					.forEach(entry -> {
						String value = entry.getValue();
						TableItem tableItem = new TableItem(table, SWT.NONE);
						tableItem.setText(1, entry.getKey() + ":");
						tableItem.setText(2, value);
					});
			TableColumn[] columns = table.getColumns();
			// The label column fits its widest text while the value column is fixed at 200 pixels.
			columns[1].pack();
			columns[2].setWidth(200);
		});
	}

	/**
	 * Closing the shell disposes it, which the loader thread checks through isClosed; the current
	 * image is released here, while one still decoding is released by that thread.
	 */
	final void close() {
		shell.close();
		if (image != null && !image.isDisposed()) {
			image.dispose();
		}
	}

	private void updateNavigation() {
		boolean hasNext = hasNext();
		forwardButton.setEnabled(hasNext);
		lastButton.setEnabled(hasNext);
		boolean hasPrevious = hasPrevious();
		backButton.setEnabled(hasPrevious);
		firstButton.setEnabled(hasPrevious);
	}

	private boolean hasNext() {
		// With five files, index 4 gives 4 + 1 == 5, so forward and last are disabled.
		return index + 1 != files.size();
	}

	private boolean hasPrevious() {
		return index != 0;
	}

	private void setNavigationEnabled(boolean enable) {
		closeLink.setEnabled(enable);
		firstButton.setEnabled(enable);
		backButton.setEnabled(enable);
		forwardButton.setEnabled(enable);
		lastButton.setEnabled(enable);
	}

	final void showPrevious() {
		// Back and forward do nothing at the ends of the list, which matters for the key listener
		// since it bypasses the disabled buttons.
		if (!hasPrevious()) {
			return;
		}
		showFile(files.get(index - 1));
	}

	final void showNext() {
		if (!hasNext()) {
			return;
		}
		showFile(files.get(index + 1));
	}

	final void showFirst() {
		// iterator().next() takes the first element and throws NoSuchElementException on an empty
		// list; like showLast, it reloads even when already on that file.
		showFile(files.iterator().next());
	}

	final void showLast() {
		showFile(files.get(files.size() - 1));
	}

}
