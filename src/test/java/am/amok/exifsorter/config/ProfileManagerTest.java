package am.amok.exifsorter.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The first start: no settings folder yet.
 */
class ProfileManagerTest {

	@TempDir
	Path temp;

	@Test
	void createsTheMissingFolderWithDefaultSettings() throws Exception {
		final Path folder = temp.resolve("home/.amokexifsorter");
		ProfileManager.getInstance().clearInstance();
		ProfileManager.getInstance(folder);

		final Properties conf = new Properties();
		try (Reader reader = Files.newBufferedReader(folder.resolve("exifsorter.conf"))) {
			conf.load(reader);
		}
		assertEquals("yes", conf.getProperty("splash"));
		assertEquals("yes", conf.getProperty("loaddefaultprofile"));
		assertEquals("yes", conf.getProperty("versioncheck"));
		assertEquals("0", conf.getProperty("noexifdate"));
		assertEquals("ES_FILE_NAME,ES_NEW_FILE_NAME,ES_NEW_PATH,EXIF_ORG_DATETIME,EXIF_WIDTH,EXIF_HEIGHT",
				conf.getProperty("columns"));
		ProfileManager.getInstance().clearInstance();
	}
}
