package am.amok.exifsorter.dialogs;

import static am.amok.exifsorter.SwtTestSupport.manager;
import static am.amok.exifsorter.SwtTestSupport.waitFor;
import static am.amok.exifsorter.SwtTestSupport.withMainWindow;
import static am.amok.exifsorter.dialogs.Widgets.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import am.amok.exifsorter.TestImages;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Viewing the listed images from the main window and stepping through them with the keys.
 */
class ImageViewerDialogTest {

	@TempDir
	Path temp;

	@Test
	void showsTheImagesUprightAndStepsThroughThemByKey() throws Exception {
		manager(temp.resolve("settings"));
		final Path source = temp.resolve("photos");
		// orientation 6: stored lying on its side, shown 30 wide and 40 high
		TestImages.jpeg(source.resolve("a.jpg"), 40, 30, "2021:03:04 15:07:09", 6, "Canon", "Turned");
		TestImages.jpeg(source.resolve("b.jpg"), 60, 20, "2021:03:04 15:07:10", 1, "Canon", "Upright");

		withMainWindow(window -> {
			final Shell viewer = viewFirstOfTwo(window, source);
			assertShown(viewer, "Turned", new Rectangle(0, 0, 30, 40));
			Widgets.send(viewer, SWT.KeyUp, SWT.ARROW_RIGHT);
			assertShown(viewer, "Upright", new Rectangle(0, 0, 60, 20));
			Widgets.send(viewer, SWT.KeyUp, SWT.HOME);
			assertShown(viewer, "Turned", new Rectangle(0, 0, 30, 40));
			Widgets.send(viewer, SWT.KeyUp, SWT.END);
			assertShown(viewer, "Upright", new Rectangle(0, 0, 60, 20));
			Widgets.send(viewer, SWT.KeyUp, SWT.ESC);
			assertTrue(viewer.isDisposed());
		});
	}

	@Test
	void showsAFileItCannotReadAndOneItCannotDecode() throws Exception {
		manager(temp.resolve("settings"));
		final Path source = Files.createDirectories(temp.resolve("photos"));
		Files.writeString(source.resolve("a.jpg"), "no picture");
		// a JPEG cut after its EXIF segment
		final byte[] jpeg = Files.readAllBytes(TestImages.jpeg(source.resolve("b.jpg"), 40, 30, null, 0, null, "Cut"));
		final int end = 4 + ((jpeg[4] & 0xFF) << 8 | jpeg[5] & 0xFF);
		Files.write(source.resolve("b.jpg"),
				ByteBuffer.allocate(end + 2).put(jpeg, 0, end).putShort((short) 0xFFD9).array());

		withMainWindow(window -> {
			final Shell viewer = viewFirstOfTwo(window, source);
			// the file that could not be read opens the viewer with its load error
			assertTrue(viewer.isVisible());
			Widgets.send(viewer, SWT.KeyUp, SWT.ARROW_RIGHT);
			// the decoding error goes to the uncaught exception handler, and the viewer can be closed
			waitFor(() -> !find(viewer, ProgressBar.class).get(0).getVisible());
			assertTrue(find(viewer, Link.class).get(0).getEnabled());
			Widgets.send(viewer, SWT.KeyUp, SWT.ESC);
		});
	}

	/** Reads the folder's two images and opens the viewer on the first by file name. */
	private static Shell viewFirstOfTwo(final MainWindow window, final Path source) {
		window.sourceText.setText(source.toString());
		window.readFolder();
		waitFor(() -> window.table.getItemCount() == 2);
		window.orderBy(window.table.getColumn(0));
		window.table.setSelection(0);
		window.viewImage();
		return Arrays.stream(Display.getDefault().getShells()).filter(s -> s.getParent() == window.shell).findFirst()
				.orElseThrow();
	}

	/** The EXIF tab lists the model at once; the picture follows from the loading thread. */
	private static void assertShown(final Shell viewer, final String model, final Rectangle size) {
		final Table exif = find(viewer, Table.class).get(0);
		assertTrue(Arrays.stream(exif.getItems())
				.anyMatch(item -> "Model:".equals(item.getText(1)) && model.equals(item.getText(2))), model);
		final ProgressBar progress = find(viewer, ProgressBar.class).get(0);
		waitFor(() -> !progress.getVisible());
		assertTrue(viewer.isVisible());
		assertEquals(size, find(viewer, Label.class).get(0).getImage().getBounds());
	}
}
