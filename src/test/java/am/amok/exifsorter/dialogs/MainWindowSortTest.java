/*
 * Tests moving and renaming through the main window, moving across file stores, and the reporting
 * of a file that vanished before sorting. The window tests set MainWindow fields directly and wait
 * on the SWT loop with waitFor. sortAndWait blocks until the progress dialog is gone, so each
 * later step sees finished files. readErrorsWhenShown polls for the "Errors" shell through timer
 * and async runnables and copies its first row into an array that the test checks after the window
 * closes.
 */
package am.amok.exifsorter.dialogs;

import static am.amok.exifsorter.SwtTestSupport.manager;
import static am.amok.exifsorter.SwtTestSupport.waitFor;
import static am.amok.exifsorter.SwtTestSupport.withMainWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import am.amok.exifsorter.SwtTestSupport;
import am.amok.exifsorter.TestImages;
import am.amok.exifsorter.model.ImageInfo;
import am.amok.exifsorter.model.Profile;
import am.amok.exifsorter.model.data.SortMethod;
import am.amok.exifsorter.sorting.MetadataSorter;
import am.amok.exifsorter.storage.FileOperations;
import am.amok.exifsorter.storage.FileRenamer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Moving and renaming through the main window, moving onto another file store, and the list of
 * files that failed.
 */
class MainWindowSortTest {

	@TempDir
	Path temp;

	@Test
	void movesIntoDateFoldersThenRenamesInPlace() throws Exception {
		manager(temp.resolve("settings"));
		final Path source = temp.resolve("photos");
		TestImages.jpeg(source.resolve("a.jpg"), 40, 30, "2021:03:04 15:07:09", 1, null, null);
		// A sidecar with the image's base name: with the sidecar box ticked, it is moved and
		// renamed along with a.jpg.
		Files.writeString(source.resolve("a.xmp"), "<xmp/>");
		// The year/month/day folder under sorted that the capture date 2021:03:04 lands in.
		final Path day = temp.resolve("sorted/2021/03/04");

		withMainWindow(window -> {
			window.sourceText.setText(source.toString());
			window.destinationText.setText(temp.resolve("sorted").toString());
			window.sidecarButton.setSelection(true);
			window.sortMethodChoice.setValue(SortMethod.MOVE);
			window.readFolder();
			waitFor(() -> window.table.getItemCount() == 1);
			sortAndWait(window);

			// Kept so the test can see when the second read has replaced the list, because the new
			// ImageInfo is a different object.
			final ImageInfo moved = window.images.get(0);
			window.sourceText.setText(day.toString());
			window.sortMethodChoice.setValue(SortMethod.RENAME);
			window.readFolder();
			// Waits for the object to change rather than for a count, since both reads yield one
			// image.
			waitFor(() -> window.images.get(0) != moved);
			window.fileFormatText.setText("pic_%day%");
			// Waits until the preview in column 1 shows the new name, with %day% giving 04, before
			// sorting.
			waitFor(() -> "pic_04.jpg".equals(window.table.getItem(0).getText(1)));
			sortAndWait(window);
		});

		// After the move, neither the image nor its sidecar is left in the source folder.
		try (var files = Files.list(source)) {
			assertEquals(0, files.count(), "moving empties the source");
		}
		try (var files = Files.list(day)) {
			// Renaming in place keeps both files in the day folder and gives the sidecar the
			// image's new base name.
			assertEquals(Set.of("pic_04.jpg", "pic_04.xmp"),
					files.map(file -> file.getFileName().toString()).collect(Collectors.toSet()));
		}
	}

	@Test
	void movesOntoAnotherFileStore() throws Exception {
		manager(temp.resolve("settings"));
		final Path photo = TestImages.jpeg(temp.resolve("photos/a.jpg"), 40, 30, "2021:03:04 15:07:09", 1, null, null);
		// Reads the image without the window. renameFiles runs before moveFiles, so that each
		// image has its target under the profile's destination when the move starts.
		final List<ImageInfo> images = MetadataSorter.sortFiles(List.of(new ImageInfo(photo)), false, null);
		final Profile profile = Profile.getStandardProfile();
		// /dev/shm is a memory file system on Linux, so it usually sits on another file store than
		// the temporary folder.
		profile.setDestinationDirectory(Files.createTempDirectory(Path.of("/dev/shm"), "sorted"));
		// Fails early if both folders share a store, because the move would then not cross stores.
		assertNotEquals(Files.getFileStore(temp), Files.getFileStore(profile.getDestinationDirectory()));

		try {
			FileRenamer.renameFiles(images, profile);
			// A null message on the first result means that moving this image reported no error.
			assertNull(FileOperations.moveFiles(images, null).get(0).getMessage());
			assertTrue(Files.exists(profile.getDestinationDirectory().resolve("2021/03/04/2021_03_04_15_07.jpg")));
		} finally {
			// Deletes the tree under /dev/shm itself, since @TempDir does not cover it. Reverse
			// path order lists children before their parents, so each folder is already empty when
			// it is deleted.
			try (var files = Files.walk(profile.getDestinationDirectory())) {
				files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
			}
		}
	}

	@Test
	void fileGoneBeforeSortingIsListedInTheErrorDialog() throws Exception {
		manager(temp.resolve("settings"));
		final Path image = TestImages.jpeg(temp.resolve("photos/a.jpg"), 40, 30, "2021:03:04 15:07:09", 1, null, null);
		// Filled on the UI thread by readErrorsWhenShown: index 0 holds the file path and index 1
		// the message.
		final String[] row = new String[2];

		withMainWindow(window -> {
			window.sourceText.setText(image.getParent().toString());
			window.destinationText.setText(temp.resolve("sorted").toString());
			window.readFolder();
			waitFor(() -> window.table.getItemCount() == 1);
			// Deleting the file after the read leaves a table row whose file no longer exists.
			assertTrue(image.toFile().delete());
			// Scheduled before sortImages, so that the polling runs from the error dialog's own
			// loop while that dialog is open.
			readErrorsWhenShown(row, 200);
			window.sortImages();
			// row[0] is written last, so once it is set, row[1] is set too.
			waitFor(() -> row[0] != null);
		});

		assertEquals(image.toString(), row[0]);
		assertTrue(row[1].contains("a.jpg"), row[1]);
		// Nothing may appear at the destination for the missing file.
		assertFalse(Files.exists(temp.resolve("sorted/2021/03/04/2021_03_04_15_07.jpg")));
	}

	/**
	 * Sorts and waits until the progress dialog has closed, after its last update; Escape leaves it
	 * open.
	 */
	private static void sortAndWait(final MainWindow window) {
		window.sortImages();
		// Takes the first child shell of the window as the progress dialog.
		final Shell progress = window.shell.getShells()[0];
		// Sends Escape to check that the dialog does not close before the sort has finished.
		progress.traverse(SWT.TRAVERSE_ESCAPE);
		assertFalse(progress.isDisposed());
		// The dialog has closed once no child shells remain.
		waitFor(() -> window.shell.getShells().length == 0);
	}

	/**
	 * Reads the first row of the error dialog and closes it. The check runs as an asyncExec, which
	 * SWT runs in the dialog's loop but not while Shell.open waits for the window to show.
	 */
	private static void readErrorsWhenShown(final String[] row, final int tries) {
		final Display display = Display.getDefault();
		// Checks every 50 ms, up to tries + 1 times (200 tries make about ten seconds). Each check
		// is posted with asyncExec so that it runs from a loop.
		display.timerExec(50, () -> display.asyncExec(() -> {
			if (Arrays.stream(display.getShells()).noneMatch(shell -> "Errors".equals(shell.getText()))) {
				// After the last try it stops quietly, and row[0] then stays null.
				if (tries > 0) {
					readErrorsWhenShown(row, tries - 1);
				}
				return;
			}
			final Shell dialog = SwtTestSupport.shell("Errors");
			final TableItem item = Arrays.stream(dialog.getChildren()).filter(Table.class::isInstance)
					.map(table -> ((Table) table).getItem(0)).findFirst().get();
			// row[1] is set before row[0], because the test waits only on row[0].
			row[1] = item.getText(1);
			row[0] = item.getText(0);
			// Closing the dialog hands control back to the sort that opened it.
			dialog.close();
		}));
	}
}
