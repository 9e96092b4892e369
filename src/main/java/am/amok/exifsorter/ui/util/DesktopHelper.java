package am.amok.exifsorter.ui.util;

import am.amok.exifsorter.config.AppConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Helpers for dialogs and the desktop.
 */
public final class DesktopHelper {

    private static final Logger LOG = LogManager.getLogger(DesktopHelper.class);

    private DesktopHelper() {
    }

    /**
     * Shows the error's message in a modal box over the shell; a throwable without a message
     * shows its class name.
     */
    public static void showError(final Shell shell, final Throwable error) {
        final MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        box.setText(AppConstants.APP_NAME);
        box.setMessage(error.getMessage() != null ? error.getMessage() : error.toString());
        box.open();
    }

    /**
     * Hands the address to the desktop's browser on the UI thread; where there is none, nothing
     * happens but a log line.
     */
    public static void openUrl(final String url) {
        Display.getDefault().asyncExec(() -> {
            try {
                if (!Program.launch(url)) {
                    LOG.warn("No program to open {}", url);
                }
            } catch (final RuntimeException e) {
                LOG.warn(e.getMessage(), e);
            }
        });
    }

    /**
     * Places the shell in the middle of its parent.
     */
    public static void centerOver(final Shell parent, final Shell shell) {
        final Rectangle parentBounds = parent.getBounds();
        final Rectangle bounds = shell.getBounds();
        shell.setLocation(parentBounds.x + (parentBounds.width - bounds.width) / 2,
                parentBounds.y + (parentBounds.height - bounds.height) / 2);
    }
}
