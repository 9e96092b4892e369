package am.amok.exifsorter.dialogs;

import static am.amok.exifsorter.SwtTestSupport.shell;
import static org.junit.jupiter.api.Assertions.assertTrue;

import am.amok.exifsorter.ui.i18n.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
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

	/** Selects the menu item under the menu, both given by their message keys. */
	static void choose(final MainWindow window, final String menu, final String item) {
		MenuItem found = null;
		for (final String key : new String[] { menu, item }) {
			found = Arrays.stream(found == null ? window.shell.getMenuBar().getItems() : found.getMenu().getItems())
					.filter(each -> each.getText().equals(Messages.getString(key))).findFirst().orElseThrow();
		}
		found.notifyListeners(SWT.Selection, new Event());
	}

	/** Clicks the button: a check box or radio changes its state. */
	static void press(final Button button) {
		if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	static Button button(final Composite parent, final String key) {
		return find(parent, Button.class).stream().filter(button -> button.getText().equals(Messages.getString(key)))
				.findFirst().orElseThrow();
	}

	static <T extends Control> T first(final Composite parent, final Class<T> type) {
		return find(parent, type).get(0);
	}

	/** Presses the enabled button with the text. */
	static void press(final Composite parent, final String text) {
		final Button button = find(parent, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst()
				.orElseThrow();
		assertTrue(button.isEnabled(), text);
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Runs the steps once the current one has opened its dialog. */
	static void later(final Runnable steps) {
		Display.getDefault().asyncExec(steps);
	}

	/** Enters the name in the name dialog with the title and presses OK. */
	static void name(final String title, final String name) {
		later(() -> {
			final Composite dialog = shell(title);
			first(dialog, Text.class).setText(name);
			press(dialog, "OK");
		});
	}
}
