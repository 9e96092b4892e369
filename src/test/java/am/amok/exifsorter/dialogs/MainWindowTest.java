/*
 * Tests the copy path end to end. Two JPEGs taken in the same minute and a sidecar are read, the
 * preview name is checked, and sorting copies them into year/month/day folders. Because both names
 * map to 2021_03_04_15_07, the second one gets the -001 suffix, which the test waits for. It then
 * waits for the progress dialog to close, and finally checks the destination and that the source
 * file is still there.
 */
package am.amok.exifsorter.dialogs;

import static am.amok.exifsorter.SwtTestSupport.manager;
import static am.amok.exifsorter.SwtTestSupport.waitFor;
import static am.amok.exifsorter.SwtTestSupport.withMainWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import am.amok.exifsorter.TestImages;
import am.amok.exifsorter.model.data.SortMethod;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reading a folder, previewing and sorting it through the main window.
 */
class MainWindowTest {

	@TempDir
	Path temp;

	@Test
	void readsPreviewsAndCopiesIntoDateFolders() throws Exception {
		manager(temp.resolve("settings"));
		final Path source = temp.resolve("photos");
		TestImages.jpeg(source.resolve("a.jpg"), 40, 30, "2021:03:04 15:07:09", 1, "Canon", "EOS");
		// Taken in the same minute as a.jpg (15:07:40 against 15:07:09), so the new names collide
		// at minute precision.
		TestImages.jpeg(source.resolve("b.jpg"), 40, 30, "2021:03:04 15:07:40", 1, "Canon", "EOS");
		Files.writeString(source.resolve("a.xmp"), "<xmp/>");
		final Path destination = temp.resolve("sorted");

		withMainWindow(window -> {
			window.sourceText.setText(source.toString());
			window.destinationText.setText(destination.toString());
			window.sidecarButton.setSelection(true);
			window.readFolder();
			waitFor(() -> window.table.getItemCount() == 2);
			// Appending "" turns a null text into "null", so a missing preview fails as a plain
			// mismatch.
			assertEquals("2021_03_04_15_07.jpg", window.table.getItem(0).getText(1) + "");
			window.sortImages();
			waitFor(() -> Files.exists(destination.resolve("2021/03/04/2021_03_04_15_07-001.jpg")));
			// the progress dialog closes last: nothing of this sort is left queued for a later window
			waitFor(() -> window.shell.getShells().length == 0);
		});

		final Path day = destination.resolve("2021/03/04");
		assertTrue(Files.exists(day.resolve("2021_03_04_15_07.jpg")));
		try (var files = Files.list(day)) {
			// the sidecar goes with whichever of the two images was a.jpg
			assertEquals(1, files.filter(file -> file.toString().endsWith(".xmp")).count());
		}
		assertTrue(Files.exists(source.resolve("a.jpg")), "copying leaves the source");
	}
}
