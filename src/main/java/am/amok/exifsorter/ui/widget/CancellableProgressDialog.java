/*
 * Extends the progress dialog with a right-aligned Cancel button below the bar. Pressing it
 * forwards the request to the given Cancellable and disables the button, so each dialog sends the
 * cancel request at most once.
 */
package am.amok.exifsorter.ui.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import am.amok.exifsorter.sorting.Cancellable;
import am.amok.exifsorter.ui.i18n.Messages;

public class CancellableProgressDialog extends ProgressDialog {
    Cancellable cancelHandler;

    public CancellableProgressDialog(Shell parentShell, Cancellable cancellable, boolean indeterminate) {
        super(parentShell, indeterminate);
        cancelHandler = cancellable;
    }

    @Override
    protected Control createContent(Composite parent) {
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;

        Color bg = parent.getBackground();
        Composite buttonCont = new Composite(parent, SWT.NONE);
        buttonCont.setBackground(bg);
        buttonCont.setLayout(layout);
        buttonCont.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Button cancelButton = new Button(buttonCont, SWT.FLAT);
        cancelButton.setBackground(bg);
        cancelButton.setText(Messages.getString("common.button.cancel.text"));
        // END alignment with horizontal grab pushes the button to the right edge of the full-width
        // container.
        cancelButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, true));
        cancelButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The handler is read when the button is pressed, not when the listener is built.
                // createContent runs inside super(), before this field is assigned, and the null
                // check also covers a null argument.
                if (cancelHandler != null) {
                    cancelHandler.cancel();
                }
                ((Button)e.widget).setEnabled(false);
            }
        });

        return buttonCont;
    }
}
