/*
 * Builds a modal progress window entirely in its constructor: a message label, a progress bar and
 * a content area from the overridable createContent, sized 300 pixels wide. Callers then open it,
 * which centers it on the parent once unless a location was set. They advance it with step and end
 * it with close. Escape cannot dismiss it.
 */
package am.amok.exifsorter.ui.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public abstract class ProgressDialog {
    private Shell dialogShell;
    private Shell parentShell;
    private ProgressBar progressBar;
    private Display display;
    private Label messageLabel;
    /**
     * Starts at 100, so without a setMaximum call each step is one percent.
     */
    private int maximum = 100;
    private int selection = 0;
    /**
     * Set by the field initializer before the constructor body runs, so this is the color the
     * shell receives. Calling setBackground later does not recolor widgets that are already built.
     */
    private Color background = new Color(display, 255, 255, 255);
    private Point location;
    private boolean indeterminate;

    public ProgressDialog(Shell parentShell, boolean indeterminate) {
        this.parentShell = parentShell;
        this.indeterminate = indeterminate;
        display = this.parentShell.getDisplay();
        dialogShell = new Shell(this.parentShell, SWT.APPLICATION_MODAL);
        dialogShell.setBackground(getBackground());
        dialogShell.addTraverseListener(new TraverseListener() {
            @Override
            public void keyTraversed(TraverseEvent e) {
                // The Escape traversal is vetoed here, so close() is the path that closes the shell.
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                    e.doit = false;
                }
            }
        });

        GridLayout layout = new GridLayout();
        layout.marginHeight = 1;
        layout.marginWidth = 1;
        dialogShell.setLayout(layout);
        dialogShell.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

        messageLabel = new Label(dialogShell, SWT.NONE);
        messageLabel.setBackground(new Color(display, 255,255,255));
        messageLabel.setText("");
        messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

        // An indeterminate bar gets no maximum here, and step ignores it.
        progressBar = new ProgressBar(dialogShell, indeterminate ? SWT.INDETERMINATE : SWT.SMOOTH);
        if (!indeterminate && (getMaximum() != 0)) {
            progressBar.setMaximum(getMaximum());
        }
        progressBar.setBackground(progressBar.getParent().getBackground());
        progressBar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

        // Content without layout data gets a filling GridData. The base version excludes itself
        // from layout, so it takes no space.
        Control content = createContent(dialogShell);
        if (content.getLayoutData() == null) {
            content.setLayoutData(new GridData(GridData.FILL_BOTH));
        }

        // The height is the preferred height, computed once here. Later changes to the text or
        // content do not resize the shell.
        dialogShell.setSize(300, dialogShell.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
    }

    /**
     * Creates the content area below the progress bar.
     * Called from the constructor, so fields of a sub-class are not yet set.
     */
    protected Control createContent(Composite parent) {
        Composite content = new Composite(parent, SWT.NONE);

        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 1;
        layout.horizontalSpacing = 1;
        content.setLayout(layout);

        GridData layoutData = new GridData(GridData.FILL_BOTH);
        layoutData.exclude = true;
        content.setLayoutData(layoutData);

        return content;
    }

    public void setMessage(String message) {
        messageLabel.setText(message);
    }

    public String getMessage() {
        return messageLabel.getText();
    }

    public void open() {
        if (location == null) {
            Point loc = parentShell.getLocation();

            // center the dialog
            Rectangle dialogBounds = dialogShell.getBounds();
            Rectangle parent = parentShell.getBounds();
            // Example: a parent of 800x600 at (100,50) and a dialog of 300x80 give offsets of 250
            // and 260, so the dialog lands at (350,310). The result is cached in location, so
            // later opens reuse it even if the parent has moved.
            int x = (parent.width - dialogBounds.width) / 2;
            int y = (parent.height - dialogBounds.height) / 2;

            location = new Point(loc.x+x, loc.y+y);
        }

        dialogShell.setLocation(location);
        dialogShell.open();
    }

    public void setLocation(Point location) {
        this.location = location;
    }

    /**
     * Applies to the bar at once, unlike setBackground.
     */
    public void setMaximum(int maximum) {
        this.maximum = maximum;
        progressBar.setMaximum(this.maximum);
    }

    public int getMaximum() {
        return maximum;
    }

    /**
     * Synchronized so that concurrent callers each count once. After the bar is disposed the
     * counter still rises, but nothing is drawn.
     */
    public synchronized void step() {
        if (indeterminate) {
            return;
        }
        selection++;
        if (!progressBar.isDisposed()) {
            progressBar.setSelection(selection);
        }
    }

    public void close() {
        dialogShell.close();
    }

    public void setBackground(Color background) {
        this.background  = background;
    }

    public Color getBackground() {
        return background;
    }
}
