/*
 * Hands out SWT icon images through one lazily created instance. Each ButtonIcon is read from the
 * class path on first request, built on the default Display and then kept in a map, so later
 * requests return the same Image object.
 */
package am.amok.exifsorter.ui.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Loads each icon once and keeps it for the rest of the program's run.
 */
public final class ImageCache {

    private static ImageCache instance;
    private final Map<ButtonIcon, Image> images = new EnumMap<>(ButtonIcon.class);

    private ImageCache() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public Image getImage(final ButtonIcon icon) {
        // computeIfAbsent loads an icon only when the map has no entry for it yet.
        return images.computeIfAbsent(icon, key -> {
            try (InputStream stream = ImageCache.class.getResourceAsStream(key.getPath())) {
                return new Image(Display.getDefault(), stream);
            } catch (final IOException e) {
                // The lambda cannot throw a checked exception, so an IOException, for example from
                // closing the stream, is rethrown unchecked.
                throw new IllegalStateException(e.getMessage(), e);
            }
        });
    }
}
