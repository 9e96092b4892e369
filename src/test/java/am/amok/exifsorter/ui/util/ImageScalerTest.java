package am.amok.exifsorter.ui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import am.amok.exifsorter.model.ImageInfo;
import am.amok.exifsorter.model.data.Orientation;

import java.nio.file.Path;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/**
 * Fitting a picture into the viewer's box and turning it upright.
 */
class ImageScalerTest {

	private static final int RED = 0xFF0000;

	@Test
	void fitsTallAndWidePicturesAndLeavesThoseThatFit() {
		assertNull(scale(null, picture(40, 30), 100, 100));
		assertNull(scale(Orientation.TOP_LEFT, picture(40, 30), 30, 40));
		// the box is 100 high and 200 wide
		assertSize(200, 50, scale(null, picture(400, 100), 100, 200));
		assertSize(25, 100, scale(null, picture(100, 400), 100, 200));
	}

	/** The red quarter is top left in the stored picture; where it ends up shows the turn. */
	@Test
	void turnsByTheOrientation() {
		final ImageData half = scale(Orientation.fromValue(3), picture(40, 30), 100, 100);
		assertSize(40, 30, half);
		assertEquals(RED, half.getPixel(39, 29));
		assertEquals(0, half.getPixel(0, 0));

		final ImageData left = scale(Orientation.fromValue(8), picture(40, 30), 100, 100);
		assertSize(30, 40, left);
		assertEquals(RED, left.getPixel(0, 39));
		assertEquals(0, left.getPixel(0, 0));

		// turned first, the picture is 100 wide and 400 high, so it is halved to fit 200 high
		final ImageData right = scale(Orientation.fromValue(6), picture(400, 100), 200, 100);
		assertSize(50, 200, right);
		assertEquals(RED, right.getPixel(49, 0));
		assertEquals(0, right.getPixel(0, 0));
	}

	private static ImageData scale(final Orientation orientation, final ImageData data, final int height,
			final int width) {
		final ImageInfo image = new ImageInfo(Path.of("x.jpg"));
		image.setMetadataSource(orientation);
		return ImageScaler.scale(Display.getDefault(), image, data, height, width);
	}

	private static ImageData picture(final int width, final int height) {
		final ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int x = 0; x < width / 2; x++) {
			for (int y = 0; y < height / 2; y++) {
				data.setPixel(x, y, RED);
			}
		}
		return data;
	}

	private static void assertSize(final int width, final int height, final ImageData data) {
		assertEquals(width + "x" + height, data.width + "x" + data.height);
	}
}
