package am.amok.exifsorter.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import am.amok.exifsorter.config.AppConstants;
import am.amok.exifsorter.model.ApplicationSettings;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The version that the first line of the settings file gives.
 */
class PathUtilsTest {

	@TempDir
	Path temp;

	@Test
	void readsTheVersionFromTheFirstLine() throws Exception {
		assertEquals(2.56, version("#AmoK Exif Sorter 2.5.6\nsplash=no"));
		assertEquals(1.02, version("#1.0.2"));
		// what the program writes itself, a later line and none count as the current version
		assertEquals(AppConstants.VERSION_NUMBER, version("#AmoK Exif Sorter " + AppConstants.VERSION));
		assertEquals(AppConstants.VERSION_NUMBER, version("#Fri Dec 18\n#AmoK Exif Sorter 2.5.6"));
		assertEquals(AppConstants.VERSION_NUMBER, version("splash=no"));
	}

	private double version(final String content) throws Exception {
		// the settings read their file with PathUtils.loadProperties
		return new ApplicationSettings(Files.writeString(temp.resolve("exifsorter.conf"), content))
				.getLoadedProfileVersion();
	}
}
