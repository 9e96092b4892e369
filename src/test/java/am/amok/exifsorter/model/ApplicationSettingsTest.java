/*
 * Saves an ApplicationSettings to a temporary exifsorter.conf, then builds a second instance on
 * the same path and checks that every value set comes back. This includes a negative window
 * coordinate and the exact order of a list that mixes EXIF and special columns. An option that was
 * never set keeps its default.
 */
package am.amok.exifsorter.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import am.amok.exifsorter.model.column.ExifColumn;
import am.amok.exifsorter.model.column.SpecialColumn;
import am.amok.exifsorter.model.data.ExifDateSource;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * exifsorter.conf written and read back.
 */
class ApplicationSettingsTest {

	@TempDir
	Path temp;

	@Test
	void valuesAndColumnOrderSurviveTheFile() {
		final Path file = temp.resolve("exifsorter.conf");
		final ApplicationSettings settings = new ApplicationSettings(file);
		settings.setSplash(false);
		settings.setRememberPosition(true);
		// A negative left edge is included so the round trip is checked for a coordinate below
		// zero, not only for positive ones.
		settings.setLeft(-20);
		settings.setTop(10);
		settings.setWidth(800);
		settings.setHeight(600);
		settings.setLanguage("en_GB");
		settings.setNoExifDate(ExifDateSource.CURRENT_DATE);
		// The two column types are interleaved, so the read list has to keep the saved order
		// rather than group the columns by type.
		settings.setColumns(List.of(ExifColumn.EXIF_MAKE, SpecialColumn.ES_FILE_NAME, ExifColumn.EXIF_WIDTH));
		settings.save();

		// A fresh instance on the same path can only know what save wrote to the file.
		final ApplicationSettings read = new ApplicationSettings(file);
		assertFalse(read.isSplash());
		assertTrue(read.isLoadDefaultProfile(), "a default kept");
		assertTrue(read.hasWindowGeometry());
		assertEquals(List.of(-20, 10, 800, 600), List.of(read.getLeft(), read.getTop(), read.getWidth(), read.getHeight()));
		assertEquals("en_GB", read.getLanguage());
		assertEquals(ExifDateSource.CURRENT_DATE, read.getNoExifDate());
		assertEquals(List.of(ExifColumn.EXIF_MAKE, SpecialColumn.ES_FILE_NAME, ExifColumn.EXIF_WIDTH), read.getColumns());
	}
}
