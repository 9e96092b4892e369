package am.amok.exifsorter.ui;

import static am.amok.exifsorter.SwtTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * An error on another thread is shown to the user and logged as it was thrown.
 */
class ApplicationTest {

	@Test
	void errorOnAnotherThreadOpensTheErrorBox() throws IOException {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		final Display display = Display.getDefault();
		final List<Shell> shells = Arrays.asList(display.getShells());
		// The box is native: SWT tells when its own loop starts and ends, and Return closes it.
		final int[] boxes = new int[2];
		final Listener listener = event -> boxes[event.type == SWT.PreExternalEventDispatch ? 0 : 1]++;
		final Runnable[] pressReturn = new Runnable[1];
		pressReturn[0] = () -> {
			if (boxes[0] > boxes[1]) {
				for (final int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
					final Event key = new Event();
					key.type = type;
					key.keyCode = SWT.CR;
					display.post(key);
				}
			}
			display.timerExec(300, pressReturn[0]);
		};
		display.addListener(SWT.PreExternalEventDispatch, listener);
		display.addListener(SWT.PostExternalEventDispatch, listener);
		display.timerExec(300, pressReturn[0]);
		try {
			new Application();
			// the second has no message, so the box shows a text of its own
			for (final RuntimeException failure : new RuntimeException[] { new IllegalStateException("worker failed"),
					new UnsupportedOperationException() }) {
				final Thread worker = new Thread(() -> {
					throw failure;
				});
				worker.start();
				waitFor(() -> !worker.isAlive());
			}
		} finally {
			display.timerExec(-1, pressReturn[0]);
			display.removeListener(SWT.PreExternalEventDispatch, listener);
			display.removeListener(SWT.PostExternalEventDispatch, listener);
			Thread.setDefaultUncaughtExceptionHandler(previous);
			Arrays.stream(display.getShells()).filter(shell -> !shells.contains(shell)).forEach(Shell::dispose);
		}
		assertEquals(2, boxes[1], "a box shown and closed for each");
		// the log keeps the exception as it was thrown
		final String log = Files.readString(
				Paths.get(System.getProperty("user.home"), ".amokexifsorter", "exifsorter.log"));
		assertTrue(log.substring(log.lastIndexOf("Uncaught error"))
				.contains(UnsupportedOperationException.class.getName()));
	}
}
