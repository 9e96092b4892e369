/*
 * Drives the Columns dialog from the main window. Make is added and moved up, then OK is pressed;
 * later Default is pressed and then Cancel. The test checks the table columns, ProfileManager's
 * list and, after the window has closed, the columns read back fresh from exifsorter.conf.
 */
package am.amok.exifsorter.dialogs;

import static am.amok.exifsorter.SwtTestSupport.manager;
import static am.amok.exifsorter.SwtTestSupport.shell;
import static am.amok.exifsorter.SwtTestSupport.withMainWindow;
import static am.amok.exifsorter.dialogs.Widgets.click;
import static am.amok.exifsorter.dialogs.Widgets.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import am.amok.exifsorter.config.ProfileManager;
import am.amok.exifsorter.model.ApplicationSettings;
import am.amok.exifsorter.model.column.ExifColumn;
import am.amok.exifsorter.model.column.SpecialColumn;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Choosing the table's columns through the main window's Columns dialog.
 */
class ColumnSelectDialogTest {

	/**
	 * The six default columns with Make appended and then moved up one place: …Width, Height, Make
	 * becomes …Width, Make, Height.
	 */
	private static final List<String> CHOSEN = List.of("File name", "New file name", "New path", "Date taken",
			"Width", "Make", "Height");

	@TempDir
	Path temp;

	@Test
	void keepsTheColumnsChosenWithOkAndDropsThoseCancelled() {
		final Path folder = temp.resolve("settings");
		manager(folder);
		withMainWindow(window -> {
			inDialog(dialog -> {
				final Table available = find(dialog, Table.class).get(0);
				available.setSelection(texts(available.getItems()).indexOf("Make"));
				// a double click moves it across, to the end
				Widgets.send(available, SWT.DefaultSelection, 0);
				// A null text matches an arrow button of any text.
				click(button(dialog, SWT.ARROW | SWT.UP, null));
				click(button(dialog, SWT.PUSH, "OK"));
			});
			window.selectColumns();
			assertEquals(CHOSEN, texts(window.table.getColumns()));

			inDialog(dialog -> {
				click(button(dialog, SWT.PUSH, "Default"));
				// The second table is the chosen list, and Default refills it with the same six
				// columns the new settings file starts with.
				assertEquals(List.of("File name", "New file name", "New path", "Date taken", "Width", "Height"),
						texts(find(dialog, Table.class).get(1).getItems()));
				click(button(dialog, SWT.PUSH, "Cancel"));
			});
			window.selectColumns();
			assertEquals(CHOSEN, texts(window.table.getColumns()));
			// After Cancel the manager still holds the seven columns confirmed with OK.
			assertEquals(7, ProfileManager.getInstance().getColumns().size());
		});

		// Read after the window has closed, this shows that the confirmed order was written to the
		// file.
		assertEquals(List.of(SpecialColumn.ES_FILE_NAME, SpecialColumn.ES_NEW_FILE_NAME, SpecialColumn.ES_NEW_PATH,
				ExifColumn.EXIF_ORG_DATETIME, ExifColumn.EXIF_WIDTH, ExifColumn.EXIF_MAKE, ExifColumn.EXIF_HEIGHT),
				new ApplicationSettings(folder.resolve("exifsorter.conf")).getColumns());
	}

	/** Posted before the blocking open, so the steps run once the dialog is up. */
	private static void inDialog(final Consumer<Shell> steps) {
		// selectColumns opens the dialog and blocks, so the steps are queued first and then wait
		// for the Columns shell inside its event loop.
		Display.getDefault().asyncExec(() -> steps.accept(shell("Columns")));
	}

	private static Button button(final Shell dialog, final int style, final String text) {
		// All requested style bits must be set, so SWT.PUSH matches any push button. A missing
		// button fails the test through orElseThrow.
		return find(dialog, Button.class).stream()
				.filter(b -> (b.getStyle() & style) == style && (text == null || text.equals(b.getText()))).findFirst()
				.orElseThrow();
	}

	private static List<String> texts(final Item[] items) {
		// Returns texts in their shown order; this works for table items as well as table columns.
		return Arrays.stream(items).map(Item::getText).collect(Collectors.toList());
	}
}
