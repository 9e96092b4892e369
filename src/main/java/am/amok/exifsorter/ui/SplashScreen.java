/*
 * Shows an image centered on the primary monitor in a modal, always-on-top shell for a fixed time.
 * The constructor builds and positions the shell. show opens it, queues a countdown task on the UI
 * thread and pumps events until the task finishes, then the shell is closed and its color
 * released.
 */
package am.amok.exifsorter.ui;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The splash screen. This class serves the purpose to display a splash screen
 * while the application is starting up.
 */
public class SplashScreen {

    private static final Logger LOG = LogManager.getLogger(SplashScreen.class);

    private Shell shell;
    private Color background;
    private Display display;
    private int progress = 0;
    private static final int STEP_DELAY_MS = 100;
    private static final int STEP_COUNT = 20;

    public SplashScreen(Shell parentShell, Image image) {
        display = Display.getDefault();
        shell = new Shell(parentShell, SWT.ON_TOP | SWT.SYSTEM_MODAL);
        shell.addListener(64, event -> event.doit = false);
        // This allocated color must be disposed; the countdown task releases it when it ends.
        background = new Color(display, 255, 255, 255);
        shell.setBackground(background);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 1;
        layout.marginWidth = 1;
        shell.setLayout(layout);
        GridData gridData = new GridData();
        gridData.verticalAlignment = GridData.FILL;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        shell.setLayoutData(gridData);
        Label l = new Label(shell, SWT.NONE);
        l.setImage(image);
        // Packing first gives the shell its image-derived size, which the centering needs: a 400
        // pixel wide shell on a 1920 pixel screen gets x = 760.
        shell.pack();
        Rectangle rect = shell.getBounds();
        Rectangle screenBounds = display.getPrimaryMonitor().getBounds();
        int x = (screenBounds.width - rect.width) / 2;
        int y = (screenBounds.height - rect.height) / 2;
        shell.setLocation(x, y);
    }

    public void show() {
        shell.open();

        // The task runs on the UI thread inside readAndDispatch and sleeps STEP_COUNT times
        // STEP_DELAY_MS, 20 × 100 ms, about two seconds, handling no other events meanwhile.
        display.asyncExec(() -> {
            progress = 0;
            while (progress < STEP_COUNT) {
                try {
                    Thread.sleep(STEP_DELAY_MS);
                } catch (InterruptedException e) {
                    // An interrupt only cuts that one delay short; the step still counts, so the
                    // loop always reaches STEP_COUNT.
                    LOG.error(e.getMessage(), e);
                }
                progress++;
            }
            shell.close();
            if (background != null && !background.isDisposed())
                background.dispose();
        });

        // Pumps events so the queued task runs; the loop ends once that task has raised progress
        // to STEP_COUNT.
        while (progress != STEP_COUNT) {
            if (!display.readAndDispatch())
                display.sleep();
        }
    }
}
