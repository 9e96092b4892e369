/*
 * Starts the application. The constructor installs a handler for uncaught exceptions on every
 * thread. start then obtains the shared settings, which creates the profile manager on first use,
 * shows an optional splash screen and builds the main window on a new shell.
 */
package am.amok.exifsorter.ui;

import am.amok.exifsorter.config.ProfileManager;
import am.amok.exifsorter.model.ApplicationSettings;
import am.amok.exifsorter.dialogs.MainWindow;
import am.amok.exifsorter.ui.util.DesktopHelper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This class represents the exif sorter application.
 */
public class Application {

    private static final Logger LOG = LogManager.getLogger(Application.class);

    private Display display;
    private Shell mainShell;

    /**
     * Creates a new instance of the application.
     */
    public Application() {

        // Installed for all threads, so failures outside the UI thread also reach the error
        // dialog.
        Thread.setDefaultUncaughtExceptionHandler(createUncaughtExceptionHandler());
    }

    public void start() {
        //Load settings
        final ApplicationSettings settings = ProfileManager.getInstance().getSettings();

        //Show main window
        // And create the main window
        mainShell = new Shell();

        if (settings.isSplash())
            showSplashScreen();

        new MainWindow(mainShell);
    }

    private void showSplashScreen() {
        LOG.debug("Displaying the splash screen");
        Image image;
        try (InputStream stream = getClass().getResourceAsStream("/am/amok/exifsorter/ui/images/exiflogo.png")) {
            image = new Image(display, stream);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        try {
            // show returns only once the splash is done, so the image can be disposed right after,
            // whether show ended normally or threw.
            new SplashScreen(null, image).show();
        } finally {
            image.dispose();
        }
    }

    private Thread.UncaughtExceptionHandler createUncaughtExceptionHandler() {
        return (t, e) -> {
            LOG.error("Uncaught error", e);
            // Walks the cause chain to the first throwable with a message. A message-less wrapper
            // around an IOException that has text shows the IOException; a chain with no message
            // anywhere falls back to a generic error.
            while (e != null && e.getMessage() == null) {
                e = e.getCause();
            }
            if (e == null)
                e = new RuntimeException("There was an error. Please see the logs for details.");
            final Throwable error = e;
            // Widgets may only be made on the UI thread, whichever thread failed.
            Display.getDefault().syncExec(() -> DesktopHelper.showError(new Shell(), error));
        };
    }
}
