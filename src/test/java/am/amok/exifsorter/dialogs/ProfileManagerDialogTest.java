/*
 * Tests saving two profiles from the main window, switching back through the profile combo, and
 * renaming, setting the default and deleting in the Manage profiles dialog. It then checks that
 * only the kept profile is saved and reloaded. Dialog steps are queued with later or name before
 * the call that opens the dialog. Deleting asks through a native box, so dismiss sends Escape
 * every second until a shared flag is cleared, and the removal that Yes would make is done
 * directly on the ProfileManager.
 */
package am.amok.exifsorter.dialogs;

import static am.amok.exifsorter.SwtTestSupport.manager;
import static am.amok.exifsorter.SwtTestSupport.shell;
import static am.amok.exifsorter.SwtTestSupport.withMainWindow;
import static am.amok.exifsorter.dialogs.Widgets.first;
import static am.amok.exifsorter.dialogs.Widgets.later;
import static am.amok.exifsorter.dialogs.Widgets.name;
import static am.amok.exifsorter.dialogs.Widgets.press;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import am.amok.exifsorter.config.ProfileManager;
import am.amok.exifsorter.model.Profile;
import am.amok.exifsorter.model.data.SortMethod;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Saving, choosing and managing profiles from the main window.
 */
class ProfileManagerDialogTest {

	@TempDir
	Path temp;

	@Test
	void savesChoosesAndManagesProfiles() throws Exception {
		manager(temp);
		final String source = temp.resolve("in").toString();
		withMainWindow(window -> {
			window.sourceText.setText(source);
			window.sortMethodChoice.setValue(SortMethod.MOVE);
			// The queued name entry answers the name dialog that saveProfile opens.
			name("Save profile", "Holiday");
			window.saveProfile();
			// The source changes before the second save, so choosing Holiday must bring back the
			// first source.
			window.sourceText.setText(temp.toString());
			name("Save profile", "Work");
			window.saveProfile();
			window.sortMethodChoice.setValue(SortMethod.RENAME);

			final Combo combo = window.profileChoice.getControl();
			combo.select(0);
			// select sends no event, so the listener is notified by hand to load the chosen
			// profile.
			combo.notifyListeners(SWT.Selection, new Event());
			assertEquals(source, window.sourceText.getText());
			assertEquals(SortMethod.MOVE, window.sortMethodChoice.getValue());

			manage(window, dialog -> {
				// Row 0 is renamed to Trip and made the default, and row 1 is the one deleted.
				select(dialog, 0);
				name("Rename profile", "Trip");
				press(dialog, "Rename");
				select(dialog, 0);
				press(dialog, "Set default");
				select(dialog, 1);
				// The question is a native box, which a test can only dismiss: with Escape, until it is gone.
				final boolean[] asking = { true };
				dismiss(asking);
				press(dialog, "Delete");
				asking[0] = false;
				final Table table = first(dialog, Table.class);
				// Both rows remain, because Escape turned down the question.
				assertEquals(2, table.getItemCount());
				// Yes would remove it from the manager, which OK then saves.
				ProfileManager.getInstance().removeProfile((Profile) table.getItem(1).getData());
				press(dialog, "OK");
			});
			// After OK, only Trip is left in the combo.
			assertArrayEquals(new String[] { "Trip" }, combo.getItems());
			manage(window, dialog -> {
				select(dialog, 0);
				name("Rename profile", "Gone");
				press(dialog, "Rename");
				// Cancel drops the rename to Gone.
				press(dialog, "Cancel");
			});
			assertArrayEquals(new String[] { "Trip" }, combo.getItems());
		});
		// The saved file marks Trip as the default.
		assertTrue(Files.readString(temp.resolve("profiles.xml")).contains("name=\"Trip\" default=\"true\""));

		// Reloading from the folder and opening a new window loads the default, Trip, which still
		// holds the first source.
		manager(temp);
		withMainWindow(window -> assertEquals(source, window.sourceText.getText()));
	}

	private static void manage(final MainWindow window, final Consumer<Shell> steps) {
		later(() -> steps.accept(shell("Manage profiles")));
		window.manageProfiles();
	}

	private static void dismiss(final boolean[] asking) {
		// Reschedules itself every 1000 ms while asking is true. Each round posts an Escape press
		// and release as native input.
		Display.getDefault().timerExec(1000, () -> {
			if (asking[0]) {
				for (final int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
					final Event key = new Event();
					key.type = type;
					key.keyCode = SWT.ESC;
					Display.getDefault().post(key);
				}
				dismiss(asking);
			}
		});
	}

	/**
	 * setSelection sends no event, so a Selection event is sent to let the dialog see the chosen
	 * row.
	 */
	private static void select(final Shell dialog, final int row) {
		final Table table = first(dialog, Table.class);
		table.setSelection(row);
		table.notifyListeners(SWT.Selection, new Event());
	}
}
