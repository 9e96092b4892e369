package am.amok.exifsorter.ui.util;

import am.amok.exifsorter.model.ImageInfo;
import am.amok.exifsorter.model.data.MetadataSource;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

/**
 * Fits a picture into a box, keeping its aspect ratio, and turns it upright by its EXIF
 * orientation.
 */
public final class ImageScaler {

    private ImageScaler() {
    }

    /**
     * @return the fitted and turned picture, or null when it fits already and stands upright
     */
    public static ImageData scale(final Display display, final ImageInfo image, final ImageData data,
            final int height, final int width) {
        final MetadataSource orientation = image.getMetadataSource();
        final int rotation = orientation != null ? orientation.getRotation() : 0;
        final boolean quarter = rotation == 90 || rotation == 270;
        // the size the picture has once it is turned
        final int shownWidth = quarter ? data.height : data.width;
        final int shownHeight = quarter ? data.width : data.height;
        final double factor = Math.min(1.0, Math.min((double) width / shownWidth, (double) height / shownHeight));
        if (factor == 1.0 && rotation == 0) {
            return null;
        }
        final ImageData scaled = factor == 1.0 ? data
                : data.scaledTo(Math.max(1, (int) (data.width * factor)), Math.max(1, (int) (data.height * factor)));
        return rotation == 0 ? scaled : rotate(scaled, rotation);
    }

    /** Turns clockwise by 90, 180 or 270 degrees. */
    private static ImageData rotate(final ImageData source, final int rotation) {
        final int w = source.width;
        final int h = source.height;
        final boolean quarter = rotation == 90 || rotation == 270;
        final ImageData target = new ImageData(quarter ? h : w, quarter ? w : h, source.depth, source.palette);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                final int pixel = source.getPixel(x, y);
                if (rotation == 90) {
                    target.setPixel(h - 1 - y, x, pixel);
                } else if (rotation == 180) {
                    target.setPixel(w - 1 - x, h - 1 - y, pixel);
                } else {
                    target.setPixel(y, w - 1 - x, pixel);
                }
            }
        }
        return target;
    }
}
