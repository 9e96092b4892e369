/*
 * In a StyledText, opens a placeholder picker when Page Down is pressed or when '%' is typed
 * outside a %word% token. The picked text is inserted in place of the keystroke. If the picker
 * returns null, the key is handled normally.
 */
package am.amok.exifsorter.ui.widget;

import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

import am.amok.exifsorter.dialogs.ChoiceDialog;

public class PlaceholderKeyListener implements VerifyKeyListener {
    private final boolean showAll;
    private final Shell shell;
    private final Pattern tokenPattern = Pattern.compile("(%\\w+%)", Pattern.CASE_INSENSITIVE);

    public PlaceholderKeyListener(Shell shell) {
        this(shell, false);
    }

    public PlaceholderKeyListener(Shell shell, boolean showAll) {
        this.shell = shell;
        this.showAll = showAll;
    }

    /**
     * Splitting on complete %word% tokens leaves the trailing text, and if that text starts with
     * '%', a token is still open. For "%b%%c" the parts are "" and "%c", so a token is open. "%b%"
     * splits to nothing and counts as outside.
     */
    protected boolean endsOutsideToken(String text) {
        String[] parts = tokenPattern.split(text);

        return parts.length == 0 || !parts[parts.length-1].startsWith("%");
    }

    @Override
    public void verifyKey(VerifyEvent event) {
        StyledText st = (StyledText)event.widget;
        if ((event.character == '%') || (event.keyCode == SWT.PAGE_DOWN)) {
            int len = st.getText().length();
            int idx = st.getCaretOffset();

            int prevIdx = idx-1;
            if (prevIdx < 0) {
                prevIdx = 0;
            }
            // getText's end offset is inclusive, so caret-1 covers the text before the caret. The
            // len check avoids calling it on empty text.
            if ((event.keyCode == SWT.PAGE_DOWN) || (len == 0) || endsOutsideToken(st.getText(0, prevIdx))) {
                String insert = openPicker(st);
                if (insert != null) {
                    event.doit = false;
                    st.insert(insert);
                    st.setSelection(st.getCaretOffset() + insert.length());
                }
            }
        }
    }

    private String openPicker(StyledText st) {
        // The x position comes from the caret and the y position from the widget, converted to
        // display coordinates for the dialog.
        Point loc = st.toDisplay(st.getCaret().getLocation().x, st.getLocation().y);
        ChoiceDialog dlg = new ChoiceDialog(shell);
        dlg.setLocation(loc.x, loc.y);
        dlg.setShowAll(showAll);
        return dlg.open();
    }
}
