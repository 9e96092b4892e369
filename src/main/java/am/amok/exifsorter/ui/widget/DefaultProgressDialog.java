/*
 * A determinate progress dialog whose base content area is excluded from layout.
 */
package am.amok.exifsorter.ui.widget;

import org.eclipse.swt.widgets.Shell;

public class DefaultProgressDialog extends ProgressDialog {
    public DefaultProgressDialog(Shell parentShell) {
        super(parentShell, false);
    }
}
