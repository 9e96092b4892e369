package am.amok.exifsorter.dialogs;

import static am.amok.exifsorter.SwtTestSupport.manager;
import static am.amok.exifsorter.SwtTestSupport.waitFor;
import static am.amok.exifsorter.SwtTestSupport.withMainWindow;
import static am.amok.exifsorter.dialogs.Widgets.choose;
import static am.amok.exifsorter.dialogs.Widgets.find;
import static am.amok.exifsorter.dialogs.Widgets.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import am.amok.exifsorter.config.AppConstants;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Help > About.
 */
class AboutDialogTest {

	@TempDir
	Path temp;

	@Test
	void showsTheVersionAndYearsAndCloses() {
		// Settings go to the temporary folder, with the version check switched off.
		manager(temp);
		withMainWindow(window -> {
			choose(window, "MainWindow.menu.help", "MainWindow.menu.about");
			// The dialog is looked up as the first shell owned by the main window.
			final Shell about = window.shell.getShells()[0];
			assertEquals(AppConstants.APP_NAME + " " + AppConstants.VERSION, about.getText());
			assertTrue(find(about, Label.class).stream().anyMatch(label -> label.getText().contains(AppConstants.COPYRIGHT)));
			press(find(about, Button.class).get(0));
			// Closing may be handled through events, so the event loop runs until disposal, for
			// ten seconds at most.
			waitFor(about::isDisposed);
		});
	}
}
