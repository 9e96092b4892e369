/*
 * Checks ProfileManager on start-up. A missing folder is created and gets a default
 * exifsorter.conf. Profiles written by XMLEncoder in the old property form are converted and saved
 * in the profiles root format, and the conf header is brought up to AppConstants.VERSION while its
 * other values are kept. A second start leaves the converted file unchanged, and a profiles.xml
 * that cannot be parsed is replaced by an empty list without stopping the start.
 */
package am.amok.exifsorter.config;

import static am.amok.exifsorter.SwtTestSupport.manager;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import am.amok.exifsorter.model.Profile;
import am.amok.exifsorter.model.ProfileES256;
import am.amok.exifsorter.model.data.SeparatorType;
import am.amok.exifsorter.model.data.SortMethod;

import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The first start with no settings folder yet, and the first start on the settings of version 2.5.
 */
class ProfileManagerTest {

	@TempDir
	Path temp;

	@Test
	void createsTheMissingFolderWithDefaultSettings() throws Exception {
		final Path folder = temp.resolve("home/.amokexifsorter");
		// Clears the singleton so that it is built on this folder and not reused from an earlier
		// test.
		ProfileManager.getInstance().clearInstance();
		ProfileManager.getInstance(folder);

		final Properties conf = new Properties();
		try (Reader reader = Files.newBufferedReader(folder.resolve("exifsorter.conf"))) {
			conf.load(reader);
		}
		assertEquals("yes", conf.getProperty("splash"));
		assertEquals("yes", conf.getProperty("loaddefaultprofile"));
		assertEquals("yes", conf.getProperty("versioncheck"));
		// 0 is the id of ExifDateSource.FILE_DATE.
		assertEquals("0", conf.getProperty("noexifdate"));
		assertEquals("ES_FILE_NAME,ES_NEW_FILE_NAME,ES_NEW_PATH,EXIF_ORG_DATETIME,EXIF_WIDTH,EXIF_HEIGHT",
				conf.getProperty("columns"));
		// Cleared again so that later tests do not inherit this folder.
		ProfileManager.getInstance().clearInstance();
	}

	@Test
	void upgradesVersion25SettingsAndKeepsThemCurrent() throws Exception {
		final List<ProfileES256> old = new ArrayList<>();
		for (final String name : List.of("Holiday", "Work")) {
			final ProfileES256 profile = new ProfileES256(name);
			profile.setSourceDirectory("/in/" + name);
			profile.setDestinationDirectory("/out/" + name);
			old.add(profile);
		}
		old.get(0).setFormatStringFile("%day%");
		old.get(0).setSortMethod("MOVE");
		// The separator is stored as an index; 2 is the third SeparatorType constant, SPACE.
		old.get(0).setSeperator(2);
		old.get(0).setNumberOfDigits(3);
		old.get(0).setProcessHomonymousFiles(true);
		old.get(0).setDefaultProfile(true);
		final ByteArrayOutputStream xml = new ByteArrayOutputStream();
		try (XMLEncoder encoder = new XMLEncoder(xml)) {
			encoder.writeObject(old);
		}
		Files.writeString(temp.resolve("profiles.xml"),
				xml.toString(UTF_8).replace(ProfileES256.class.getName(), Profile.class.getName()));
		Files.writeString(temp.resolve("exifsorter.conf"), "#AmoK Exif Sorter 2.5.6\nsplash=no\n");

		final Profile holiday = manager(temp).getProfiles().get(0);
		// Expected trace: MOVE stays MOVE, index 2 becomes SPACE, three digits become 3 leading
		// zeros, and homonymous files become sidecar files. Adding an empty string turns Path,
		// enum, int and boolean values into text for the join.
		assertEquals("Holiday /in/Holiday /out/Holiday %day% MOVE SPACE 3 true true",
				String.join(" ", holiday.getProfileName(), holiday.getSourceDirectory() + "",
						holiday.getDestinationDirectory() + "", holiday.getFormatStringFile(), holiday.getSortMethod() + "",
						holiday.getSeparator() + "", holiday.getLeadingZeros() + "", holiday.isProcessSidecarFiles() + "",
						holiday.isDefaultProfile() + ""));
		// The converted text is kept to prove that the second start does not rewrite it.
		final String profiles = Files.readString(temp.resolve("profiles.xml"));
		assertTrue(profiles.contains("<profiles>"), profiles);
		final List<String> settings = Files.readAllLines(temp.resolve("exifsorter.conf"));
		assertEquals("#AmoK Exif Sorter " + AppConstants.VERSION, settings.get(0));
		assertTrue(settings.contains("splash=no"));

		// A second start reads the converted files, so the values must survive the new format and
		// the conversion must not run again.
		final List<Profile> again = manager(temp).getProfiles();
		assertEquals(Path.of("/out/Work"), again.get(1).getDestinationDirectory());
		assertEquals(SeparatorType.SPACE, again.get(0).getSeparator());
		assertEquals(SortMethod.MOVE, again.get(0).getSortMethod());
		assertEquals(profiles, Files.readString(temp.resolve("profiles.xml")));
	}

	@Test
	void unreadableVersion25ProfilesAreReplacedAndTheStartGoesOn() throws Exception {
		Files.writeString(temp.resolve("profiles.xml"), "not a profile list");
		Files.writeString(temp.resolve("exifsorter.conf"), "#AmoK Exif Sorter 2.5.6\n");

		// No profiles come back, yet the start completes. An empty root may be written
		// self-closing, so only the opening tag text is checked.
		assertTrue(manager(temp).getProfiles().isEmpty());
		assertTrue(Files.readString(temp.resolve("profiles.xml")).contains("<profiles"));
	}
}
