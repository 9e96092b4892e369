/*
 * Vetoes key events whose character is one of " / ? | \ < > : *, so those characters never reach
 * the text.
 */
package am.amok.exifsorter.ui.widget;

import java.util.regex.Pattern;

import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;

public class FilenameKeyFilter implements VerifyKeyListener {
    private final Pattern validPattern = Pattern.compile("[^\\\"/?|\\\\<>:*]+?");

    @Override
    public void verifyKey(VerifyEvent event) {
        if (isForbiddenChar(event.character)) {
            event.doit = false;
        }
    }

    protected boolean isForbiddenChar(char character) {
        // Every other character matches the one-character class, including control keys.
        return !validPattern.matcher(String.valueOf(character)).matches();
    }
}
