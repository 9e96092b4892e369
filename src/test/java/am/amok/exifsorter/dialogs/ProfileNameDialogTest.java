/*
 * Tests which names enable the OK button of the name dialog. With Home and Trip stored, a new
 * dialog starts empty with OK disabled, while a rename dialog for Trip accepts its own name. okFor
 * types each candidate and records those for which OK is enabled. The expected "Trip abc" means
 * that "ab" (two characters), "Home" (already taken) and "" are refused and "abc" is accepted.
 */
package am.amok.exifsorter.dialogs;

import static am.amok.exifsorter.SwtTestSupport.manager;
import static am.amok.exifsorter.dialogs.Widgets.find;
import static am.amok.exifsorter.dialogs.Widgets.first;
import static org.junit.jupiter.api.Assertions.assertEquals;

import am.amok.exifsorter.config.ProfileManager;
import am.amok.exifsorter.model.Profile;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Which names the name dialog lets through with OK.
 */
class ProfileNameDialogTest {

	@TempDir
	Path temp;

	@Test
	void acceptsNewNamesOfThreeCharactersAndTheOwnName() {
		final ProfileManager manager = manager(temp);
		manager.addProfile(new Profile("Home"));
		manager.addProfile(new Profile("Trip"));
		final Shell parent = new Shell();
		try {
			new ProfileNameDialog(parent);
			assertEquals("", okFor(parent.getShells()[0]));
			// Disposed so that the next dialog is again the parent's first child shell.
			parent.getShells()[0].dispose();
			new ProfileNameDialog(parent, "Trip");
			assertEquals("Trip abc", okFor(parent.getShells()[0], "ab", "Home", "", "abc"));
		} finally {
			parent.dispose();
		}
	}

	/** The initial name and those typed after it for which OK is enabled */
	private static String okFor(final Shell dialog, final String... names) {
		final Text text = first(dialog, Text.class);
		// OK is taken to be the first button in creation order.
		final Button ok = find(dialog, Button.class).get(0);
		// The starting text counts only if OK is already enabled. Otherwise the result starts
		// empty.
		String accepted = ok.isEnabled() ? text.getText() : "";
		for (final String name : names) {
			text.setText(name);
			accepted += ok.isEnabled() ? " " + name : "";
		}
		return accepted;
	}
}
