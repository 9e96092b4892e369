/*
 * Tests starting up from stored settings and surviving an error in the main window's loop. The
 * first test writes settings and two profiles through a ProfileManager and calls manager again on
 * the same folder to read them back. It checks that the window applies the stored geometry and the
 * default profile, and that the new bounds reach exifsorter.conf on close. The second test swaps
 * in a default uncaught-exception handler and queues a throwing runnable ahead of one that closes
 * the shell.
 */
package am.amok.exifsorter.dialogs;

import static am.amok.exifsorter.SwtTestSupport.manager;
import static am.amok.exifsorter.SwtTestSupport.withMainWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import am.amok.exifsorter.config.ProfileManager;
import am.amok.exifsorter.model.ApplicationSettings;
import am.amok.exifsorter.model.Profile;
import am.amok.exifsorter.model.data.SortMethod;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starting the main window from stored settings, and errors inside its event loop.
 */
class MainWindowStartTest {

	@TempDir
	Path temp;

	@Test
	void opensWithStoredGeometryAndDefaultProfileAndStoresGeometryOnClose() throws Exception {
		final Path folder = temp.resolve("settings");
		final ProfileManager manager = manager(folder);
		final ApplicationSettings settings = manager.getSettings();
		// Both flags are set so that the window uses the stored bounds and the default profile,
		// which the assertions below check.
		settings.setRememberPosition(true);
		settings.setLoadDefaultProfile(true);
		settings.setLeft(30);
		settings.setTop(40);
		settings.setWidth(900);
		settings.setHeight(700);
		manager.saveSettings();
		final Profile profile = Profile.getStandardProfile();
		profile.setProfileName("Holiday");
		profile.setDefaultProfile(true);
		profile.setFormatStringFile("%day%_x");
		profile.setSortMethod(SortMethod.MOVE);
		profile.setLeadingZeros(4);
		// A second profile that is not the default is added first, so the window must pick Holiday
		// by its default flag and not by its position.
		manager.addProfile(new Profile("Other"));
		manager.addProfile(profile);
		manager.saveProfiles();
		// read back from the files, as on the next start
		manager(folder);

		withMainWindow(window -> {
			assertEquals(new Rectangle(30, 40, 900, 700), window.shell.getBounds());
			assertEquals("%day%_x", window.fileFormatText.getText());
			assertEquals(SortMethod.MOVE, window.sortMethodChoice.getValue());
			assertEquals(4, window.leadingZerosChoice.getValue());
			// New bounds are set just before closing: the file must hold these and not the stored
			// 30, 40, 900, 700.
			window.shell.setBounds(50, 60, 800, 600);
		});

		// exifsorter.conf is read back as a properties file.
		final Properties conf = new Properties();
		try (Reader reader = Files.newBufferedReader(folder.resolve("exifsorter.conf"))) {
			conf.load(reader);
		}
		assertEquals(List.of("50", "60", "800", "600"), List.of(conf.getProperty("left"), conf.getProperty("top"),
				conf.getProperty("width"), conf.getProperty("height")));
	}

	@Test
	void errorInTheEventLoopReachesTheDefaultHandlerAndTheWindowStaysOpen() {
		manager(temp);
		// The previous handler is restored in finally, so later tests keep their own.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		final List<Throwable> caught = new ArrayList<>();
		// A one-element array, so that the runnable can hand its result back to the test.
		final boolean[] openAfterwards = new boolean[1];
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> caught.add(error));
		try {
			final Display display = Display.getDefault();
			final Shell shell = new Shell(display);
			// run by the window's own loop: readAndDispatch is the only caller of posted runnables
			display.asyncExec(() -> {
				throw new IllegalStateException("listener failed");
			});
			// Queued after the throwing runnable, so it runs only if the loop went on after the
			// error. Closing the shell ends the loop.
			display.asyncExec(() -> {
				openAfterwards[0] = !shell.isDisposed();
				shell.close();
			});
			// Runs the window's loop and returns once the shell has been closed.
			new MainWindow(shell);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
		assertTrue(caught.get(0).getMessage().contains("listener failed"), caught.get(0).getMessage());
		// True means the shell was still open when the second runnable ran.
		assertTrue(openAfterwards[0]);
	}
}
