package am.amok.exifsorter;

import static org.junit.jupiter.api.Assertions.fail;

import am.amok.exifsorter.config.ProfileManager;
import am.amok.exifsorter.dialogs.MainWindow;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Shared steps of the tests: a settings folder of their own, the main window driven from inside
 * its event loop, and waiting for the UI.
 */
public final class SwtTestSupport {

	private SwtTestSupport() {
	}

	/** A new ProfileManager on the folder, with no version check. */
	public static ProfileManager manager(final Path settingsFolder) {
		ProfileManager.getInstance().clearInstance();
		final ProfileManager manager = ProfileManager.getInstance(settingsFolder);
		manager.getSettings().setVersionCheck(false);
		return manager;
	}

	/** Opens the main window and runs the steps in its event loop; the window closes after them. */
	public static void withMainWindow(final Consumer<MainWindow> steps) {
		final Display display = Display.getDefault();
		final Shell shell = new Shell(display);
		display.asyncExec(() -> {
			try {
				steps.accept((MainWindow) shell.getData());
			} finally {
				shell.close();
			}
		});
		new MainWindow(shell);
	}

	/** Runs the event loop until the condition holds, for ten seconds at most. */
	public static void waitFor(final BooleanSupplier condition) {
		final Display display = Display.getDefault();
		final long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (final InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/** The open shell with the title, once it is there. */
	public static Shell shell(final String title) {
		final Shell[] found = new Shell[1];
		waitFor(() -> (found[0] = find(title).orElse(null)) != null);
		return found[0];
	}

	private static Optional<Shell> find(final String title) {
		return Arrays.stream(Display.getDefault().getShells()).filter(s -> !s.isDisposed() && title.equals(s.getText()))
				.findFirst();
	}
}
