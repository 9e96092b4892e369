package am.amok.exifsorter.ui;

import static am.amok.exifsorter.SwtTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * An error on another thread is shown to the user.
 */
class ApplicationTest {

	@Test
	void errorOnAnotherThreadOpensTheErrorBox() {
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
			final Thread worker = new Thread(() -> {
				throw new IllegalStateException("worker failed");
			});
			worker.start();
			waitFor(() -> !worker.isAlive());
		} finally {
			display.timerExec(-1, pressReturn[0]);
			display.removeListener(SWT.PreExternalEventDispatch, listener);
			display.removeListener(SWT.PostExternalEventDispatch, listener);
			Thread.setDefaultUncaughtExceptionHandler(previous);
			Arrays.stream(display.getShells()).filter(shell -> !shells.contains(shell)).forEach(Shell::dispose);
		}
		assertEquals(1, boxes[1], "one box shown and closed");
	}
}
