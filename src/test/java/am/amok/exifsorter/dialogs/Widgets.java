package am.amok.exifsorter.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;

/**
 * Reaches the controls of a dialog that keeps them to itself, in creation order.
 */
final class Widgets {

	private Widgets() {
	}

	static <T extends Control> List<T> find(final Composite parent, final Class<T> type) {
		final List<T> found = new ArrayList<>();
		for (final Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	/** Sends the event as a click or key of the user would. */
	static void send(final Widget widget, final int type, final int keyCode) {
		final Event event = new Event();
		event.keyCode = keyCode;
		widget.notifyListeners(type, event);
	}

	static void click(final Widget widget) {
		send(widget, SWT.Selection, 0);
	}
}
