package am.amok.exifsorter.dialogs;

import static am.amok.exifsorter.SwtTestSupport.manager;
import static am.amok.exifsorter.SwtTestSupport.waitFor;
import static am.amok.exifsorter.SwtTestSupport.withMainWindow;
import static am.amok.exifsorter.dialogs.Widgets.later;
import static am.amok.exifsorter.dialogs.Widgets.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The format editors behind the "..." buttons of the main window.
 */
class TextEditDialogTest {

	@TempDir
	Path temp;

	/** What the editor's own styler marked in the line it styled last */
	private String highlighted;

	/** The placeholders that the picker opened last offered */
	private List<Object> offered;

	@Test
	void editsFormatsWithPlaceholdersFromThePicker() {
		manager(temp);
		withMainWindow(window -> {
			window.fileFormatText.setText("");
			edit(window.fileFormatText, editor -> {
				type(editor, 'a', 'a');
				pick(editor.getShell(), "%year%");
				type(editor, '%', '%');
				pick(editor.getShell(), "%week%");
				type(editor, '\0', SWT.PAGE_DOWN);
				pick(editor.getShell(), "%model%");
				// file names never fill the folder separator
				assertFalse(offered.contains("%dir%"), offered.toString());
				editor.getShell().getChildren()[1].notifyListeners(SWT.Selection, new Event());
				for (final char refused : "/:*?\"<>|\\\r\n".toCharArray()) {
					type(editor, refused, refused);
				}
				assertEquals("a%year%%week%%model%", editor.getText());
				assertEquals("%year%,%week%,%model%", highlighted);
				press(editor.getShell(), "OK");
			});
			assertEquals("a%year%%week%%model%", window.fileFormatText.getText());

			final String folderFormat = window.folderFormatText.getText();
			edit(window.folderFormatText, editor -> {
				// the folder format offers the IPTC tags too
				pick(editor.getShell(), "%city%");
				editor.getShell().getChildren()[1].notifyListeners(SWT.Selection, new Event());
				assertEquals("%city%" + folderFormat, editor.getText());
				assertEquals("%city%,%year%,%dir%,%month%,%dir%,%day%", highlighted);
				// the picker offers what formats fill, not the columns that only the table shows
				assertTrue(offered.contains("%dir%"), offered.toString());
				assertTrue(Collections.disjoint(offered, List.of("%filename%", "%newfilename%", "%newpath%")),
						offered.toString());
				press(editor.getShell(), "Cancel");
			});
			assertEquals(folderFormat, window.folderFormatText.getText());
		});
	}

	/** Presses the "..." button after the field and runs the steps in the editor it opens. */
	private void edit(final Text field, final Consumer<StyledText> steps) {
		later(() -> {
			final StyledText editor = child(field.getShell(), StyledText.class);
			editor.addLineStyleListener(event -> highlighted = Arrays.stream(event.styles)
					.map(style -> event.lineText.substring(style.start, style.start + style.length))
					.collect(Collectors.joining(",")));
			steps.accept(editor);
		});
		final List<Control> row = Arrays.asList(field.getParent().getChildren());
		row.get(row.indexOf(field) + 1).notifyListeners(SWT.Selection, new Event());
	}

	/** Picks the placeholder in the picker that the next step opens over the shell. */
	private void pick(final Shell shell, final String placeholder) {
		later(() -> {
			final Table table = child(shell, Table.class);
			offered = Arrays.stream(table.getItems()).map(TableItem::getData).collect(Collectors.toList());
			table.setSelection(Arrays.stream(table.getItems()).filter(item -> placeholder.equals(item.getData()))
					.findFirst().orElseThrow());
			// the focus leaves the table, as it may while a double click closes the picker
			table.notifyListeners(SWT.FocusOut, new Event());
			table.notifyListeners(SWT.DefaultSelection, new Event());
		});
	}

	private static void type(final StyledText editor, final char character, final int keyCode) {
		final Event event = new Event();
		event.character = character;
		event.keyCode = keyCode;
		editor.notifyListeners(SWT.KeyDown, event);
	}

	/** The first control of the type in an open child shell of the shell */
	private static <T extends Control> T child(final Shell shell, final Class<T> type) {
		final Control[] found = new Control[1];
		waitFor(() -> (found[0] = Arrays.stream(shell.getShells()).filter(s -> !s.isDisposed())
				.flatMap(s -> Arrays.stream(s.getChildren())).filter(type::isInstance).findFirst().orElse(null)) != null);
		return type.cast(found[0]);
	}
}
