package am.amok.exifsorter.ui.widget.binding.choice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import am.amok.exifsorter.ui.widget.binding.ComboBinding;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The selection of a bound combo.
 */
class ComboChoiceTest {

	@Test
	void selectionFollowsTheValues() {
		final Shell shell = new Shell();
		try {
			final ComboBinding<Combo, String> choice = ComboBinding.<String>forCombo(new Combo(shell, SWT.READ_ONLY))
					.create(String::toUpperCase);
			choice.setItems(List.of("a", "b"));
			assertFalse(choice.hasSelection());
			assertEquals(-1, choice.getSelectedIndex());
			assertNull(choice.getValue());
			choice.setValue("b");
			choice.setValue("unknown");
			assertTrue(choice.hasSelection());
			assertEquals(1, choice.getSelectedIndex());
			assertEquals("b", choice.getValue());
			assertEquals("B", choice.getControl().getText());
		} finally {
			shell.dispose();
		}
	}
}
