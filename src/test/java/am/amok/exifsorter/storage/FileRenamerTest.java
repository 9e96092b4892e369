/*
 * Runs FileRenamer.renameFiles on ImageInfo objects with fixed dates and a standard profile whose
 * folder format is %year%, then reads each planned target path. The tests cover numbering when
 * names clash with an existing file or with each other, and keeping a name that already equals its
 * first numbered form. They also check that tag text goes into names unchanged, and that a minute
 * adjustment does not build up across runs and disappears when switched off.
 */
package am.amok.exifsorter.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import am.amok.exifsorter.model.ImageInfo;
import am.amok.exifsorter.model.Profile;
import am.amok.exifsorter.model.data.SeparatorType;
import am.amok.exifsorter.model.data.SortMethod;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * New names and folders from the profile.
 */
class FileRenamerTest {

	private static final LocalDateTime TAKEN = LocalDateTime.of(2021, 3, 4, 15, 7, 9);

	@TempDir
	Path temp;

	/**
	 * Both the modified and the original date are set, so the name follows the given time
	 * whichever date the profile uses.
	 */
	private ImageInfo image(final String name, final LocalDateTime taken) {
		final ImageInfo image = new ImageInfo(temp.resolve("in").resolve(name));
		image.setModifiedDateTime(taken);
		image.setOriginalDateTime(taken);
		return image;
	}

	private Profile profile() {
		final Profile profile = Profile.getStandardProfile();
		profile.setDestinationDirectory(temp.resolve("out"));
		profile.setFormatStringDirectory("%year%");
		return profile;
	}

	private static List<String> names(final List<ImageInfo> images) {
		return images.stream().map(image -> image.getTargetPath().get().toString()).collect(Collectors.toList());
	}

	@Test
	void clashesWithFilesThereAndWithEachOtherAreNumbered() throws Exception {
		// 2021_03_04_15_07.jpg already exists, so no image from 15:07 can take the plain name.
		final Path year = Files.createDirectories(temp.resolve("out/2021"));
		Files.writeString(year.resolve("2021_03_04_15_07.jpg"), "");
		// a at 15:07:09 and b at 15:07:29 share a minute, while c at 15:08:09 is alone in its
		// minute.
		final List<ImageInfo> images = List.of(image("a.jpg", TAKEN), image("b.jpg", TAKEN.plusSeconds(20)),
				image("c.jpg", TAKEN.plusMinutes(1)));

		FileRenamer.renameFiles(images, profile());
		// a and b become -001 and -002 because the plain name is taken. c keeps the plain name
		// since nothing clashes with it.
		assertEquals(List.of(year + "/2021_03_04_15_07-001.jpg", year + "/2021_03_04_15_07-002.jpg",
				year + "/2021_03_04_15_08.jpg"), names(images));

		final Profile counting = profile();
		// With countAlways every name gets a number, starting at 0, with no padding and an
		// underscore, so even the lone c becomes _0.
		counting.setCountAlways(true);
		counting.setStartWithZero(true);
		counting.setLeadingZeros(0);
		counting.setSeparator(SeparatorType.UNDERSCORE);
		FileRenamer.renameFiles(images, counting);
		assertEquals(List.of(year + "/2021_03_04_15_07_0.jpg", year + "/2021_03_04_15_07_1.jpg",
				year + "/2021_03_04_15_08_0.jpg"), names(images));
	}

	@Test
	void renamingKeepsANameThatIsAlreadyTheFirstNumberedOne() throws Exception {
		// The file already has the first numbered name for its date, and the profile renames in
		// place with countAlways.
		final ImageInfo image = image("2021_03_04_15_07-001.jpg", TAKEN);
		Files.createDirectories(image.getFolder());
		Files.writeString(image.getPath(), "");
		final Profile profile = profile();
		profile.setSortMethod(SortMethod.RENAME);
		profile.setCountAlways(true);

		FileRenamer.renameFiles(List.of(image), profile);
		// The target equals the current path, so the file does not count as clashing with itself.
		assertEquals(List.of(image.getPath().toString()), names(List.of(image)));
	}

	@Test
	void tagValuesGoIntoTheNameAsTheyAre() {
		final ImageInfo image = image("a.jpg", TAKEN);
		// $ and a backslash are special in Java regex replacement strings, so they show the tag
		// text is inserted unchanged.
		image.setModel("C$1\\D");
		final Profile profile = profile();
		profile.setFormatStringFile("%model%_%day%");

		FileRenamer.renameFiles(List.of(image), profile);
		assertEquals(List.of(temp.resolve("out/2021/C$1\\D_04.jpg").toString()), names(List.of(image)));
	}

	@Test
	void dateAdjustmentCanBeRepeatedAndUndone() {
		// 23:30 on 31 December plus 45 minutes gives 00:15 on 1 January 2022, so the year folder
		// changes as well as the name.
		final ImageInfo image = image("a.jpg", LocalDateTime.of(2021, 12, 31, 23, 30));
		// The digitized fields follow the import date: 22:10 plus 45 minutes gives the D2255 in
		// the name.
		image.setImportDateTime(LocalDateTime.of(2021, 12, 31, 22, 10));
		final List<ImageInfo> images = List.of(image);
		final Profile profile = profile();
		profile.setFormatStringFile("%year%_%month%_%day%_%hour%_%minute%_D%hour_digitized%%minute_digitized%");
		profile.setAdjustDates(true);
		profile.setMinuteAdjustment(45);
		FileRenamer.renameFiles(images, profile);
		// Running the rename twice still gives a single 45-minute shift, so the adjustment does
		// not add up across runs.
		FileRenamer.renameFiles(images, profile);
		assertEquals(List.of(temp.resolve("out/2022/2022_01_01_00_15_D2255.jpg").toString()), names(images));

		profile.setAdjustDates(false);
		// With adjustment switched off, the 2021 times come back, so the earlier runs did not
		// change the dates the renamer reads.
		FileRenamer.renameFiles(images, profile);
		assertEquals(List.of(temp.resolve("out/2021/2021_12_31_23_30_D2210.jpg").toString()), names(images));
	}
}
