/*
 * Tests that each option changed in the Options dialog reaches exifsorter.conf, and that a port
 * that is no number, or Cancel, leaves the file as it was. options posts its steps with asyncExec
 * before choosing the menu item, so the steps run once the dialog is open. After each dialog a new
 * ApplicationSettings is read from the file, so the checks see what was saved and not the settings
 * in memory.
 */
package am.amok.exifsorter.dialogs;

import static am.amok.exifsorter.SwtTestSupport.manager;
import static am.amok.exifsorter.SwtTestSupport.shell;
import static am.amok.exifsorter.SwtTestSupport.withMainWindow;
import static am.amok.exifsorter.dialogs.Widgets.button;
import static am.amok.exifsorter.dialogs.Widgets.choose;
import static am.amok.exifsorter.dialogs.Widgets.find;
import static am.amok.exifsorter.dialogs.Widgets.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import am.amok.exifsorter.config.AppConstants;
import am.amok.exifsorter.model.ApplicationSettings;
import am.amok.exifsorter.model.data.ExifDateSource;
import am.amok.exifsorter.ui.i18n.Messages;

import java.nio.file.Path;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The options as set through Extras > Options and kept in exifsorter.conf.
 */
class OptionsDialogTest {

	@TempDir
	Path temp;

	@Test
	void keepsEveryChangedOptionInTheSettingsFile() {
		final Path folder = temp.resolve("settings");
		// an unknown language leaves the combo empty, so choosing English is a change
		manager(folder).getSettings().setLanguage("de");
		// The settings file that is read back after each dialog.
		final Path conf = folder.resolve(AppConstants.CONF_FILE_NAME);

		withMainWindow(window -> {
			options(window, dialog -> {
				final Button proxy = button(dialog, "OptionsDialog.button.useProxyServer");
				// Text fields come in creation order: index 0 is the proxy host and index 1 the
				// port.
				final Text host = find(dialog, Text.class).get(0);
				// Enabling is chained: the proxy box depends on the version check, and the host
				// field depends on the proxy box.
				assertFalse(proxy.getEnabled(), "the proxy needs the version check");
				press(button(dialog, "OptionsDialog.button.checkForNewVersoinOnStartup"));
				assertTrue(proxy.getEnabled());
				assertFalse(host.getEnabled());
				press(proxy);
				assertTrue(host.getEnabled());
				host.setText("proxy.example");
				find(dialog, Text.class).get(1).setText("8081");
				press(button(dialog, "OptionsDialog.button.showSplashScreen"));
				press(button(dialog, "OptionsDialog.button.rememberWindowPosition"));
				press(button(dialog, "OptionsDialog.button.loadDefaultProfileOnStartup"));
				press(button(dialog, "OptionsDialog.button.useCurrentDate"));
				press(button(dialog, "OptionsDialog.button.useFileDate"));
				// Selects the first language entry, which is saved as "en".
				find(dialog, Combo.class).get(0).select(0);
				press(button(dialog, "common.button.ok.text"));
			});
			// A new ApplicationSettings built on the file reads what the dialog saved.
			final ApplicationSettings saved = new ApplicationSettings(conf);
			assertTrue(saved.isVersionCheck());
			assertTrue(saved.isUseProxy());
			assertEquals("proxy.example", saved.getProxyHost());
			// The port typed as text is stored as the number 8081.
			assertEquals(8081, saved.getProxyPort());
			assertFalse(saved.isSplash());
			assertTrue(saved.isRememberPosition());
			assertFalse(saved.isLoadDefaultProfile());
			assertEquals(ExifDateSource.CURRENT_DATE, saved.getNoExifDate());
			assertEquals("en", saved.getLanguage());

			// a port that is no number keeps the one before; Cancel keeps everything
			options(window, dialog -> {
				find(dialog, Text.class).get(1).setText("80a");
				press(button(dialog, "common.button.ok.text"));
			});
			assertEquals(8081, new ApplicationSettings(conf).getProxyPort());
			options(window, dialog -> {
				// Switches the splash back on and then cancels, so the file still holds false.
				press(button(dialog, "OptionsDialog.button.showSplashScreen"));
				press(button(dialog, "common.button.cancel.text"));
			});
			assertFalse(new ApplicationSettings(conf).isSplash());
		});
	}

	/** Opens Extras > Options and runs the steps on the open dialog. */
	private static void options(final MainWindow window, final Consumer<Shell> steps) {
		// Posted before the menu item is chosen, because choosing it opens the dialog and the
		// steps have to run inside it.
		Display.getDefault().asyncExec(() -> steps.accept(shell(Messages.getString("OptionsDialog.title"))));
		choose(window, "MainWindow.menu.extras", "MainWindow.menu.options");
	}

}
