/*
 * Checks ordering of the main window's table by header clicks: three JPEGs are read from a
 * temporary folder, then the name and "Date taken" headers are clicked and the row order is
 * compared after each click. rows reads the first-column text of every table item in display
 * order. Name order and date order differ on purpose, so a date click that did not reorder would
 * fail.
 */
package am.amok.exifsorter.dialogs;

import static am.amok.exifsorter.SwtTestSupport.manager;
import static am.amok.exifsorter.SwtTestSupport.waitFor;
import static am.amok.exifsorter.SwtTestSupport.withMainWindow;
import static am.amok.exifsorter.dialogs.Widgets.click;
import static org.junit.jupiter.api.Assertions.assertEquals;

import am.amok.exifsorter.TestImages;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Ordering the table by clicking a column's header.
 */
class MainWindowOrderTest {

	@TempDir
	Path temp;

	@Test
	void ordersByTheClickedColumnAndReversesOnTheSecondClick() throws Exception {
		manager(temp.resolve("settings"));
		final Path source = temp.resolve("photos");
		// The capture dates are set apart so that the two orders differ: b is earliest (2020), a
		// is in the middle (2021) and c is latest (2022).
		TestImages.jpeg(source.resolve("a.jpg"), 40, 30, "2021:03:04 15:07:09", 1, null, null);
		TestImages.jpeg(source.resolve("b.jpg"), 40, 30, "2020:12:24 18:00:00", 1, null, null);
		TestImages.jpeg(source.resolve("c.jpg"), 40, 30, "2022:01:01 00:00:00", 1, null, null);

		withMainWindow(window -> {
			window.sourceText.setText(source.toString());
			window.readFolder();
			// Waits until all three rows are shown before clicking, so the clicks never sort a
			// partial table.
			waitFor(() -> window.table.getItemCount() == 3);
			final TableColumn name = window.table.getColumn(0);
			final TableColumn date = window.table.getColumn(3);
			// Guards the column index: if column 3 were not the date column, the order checks
			// below would test the wrong column.
			assertEquals("Date taken", date.getText());
			click(name);
			assertEquals(List.of("a.jpg", "b.jpg", "c.jpg"), rows(window));
			// another column starts ascending, whatever the last direction was
			click(date);
			// First click on the date column sorts ascending: 2020 (b), then 2021 (a), then 2022
			// (c).
			assertEquals(List.of("b.jpg", "a.jpg", "c.jpg"), rows(window));
			click(date);
			// A second click on the same column reverses the order, and the table then reports
			// SWT.DOWN as its direction.
			assertEquals(List.of("c.jpg", "a.jpg", "b.jpg"), rows(window));
			assertEquals(SWT.DOWN, window.table.getSortDirection());
		});
	}

	/**
	 * Returns the file name of each row, in the order the table shows them.
	 */
	private static List<String> rows(final MainWindow window) {
		return Arrays.stream(window.table.getItems()).map(TableItem::getText).collect(Collectors.toList());
	}
}
