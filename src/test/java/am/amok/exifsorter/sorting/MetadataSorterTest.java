package am.amok.exifsorter.sorting;

import static am.amok.exifsorter.SwtTestSupport.manager;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import am.amok.exifsorter.TestImages;
import am.amok.exifsorter.config.ProfileManager;
import am.amok.exifsorter.model.ImageInfo;
import am.amok.exifsorter.model.data.ExifDateSource;
import am.amok.exifsorter.model.data.SortMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reading the metadata of images that have no EXIF date or cannot be read.
 */
class MetadataSorterTest {

	@TempDir
	Path temp;

	@Test
	void missingDatesComeFromTheOptionAndUnreadableFilesAreNotSortable() throws Exception {
		final ProfileManager manager = manager(temp.resolve("settings"));
		final Path undated = TestImages.jpeg(temp.resolve("undated.jpg"), 8, 8, null, 0, null, null);
		final Path broken = Files.writeString(temp.resolve("broken.jpg"), "no picture");
		final LocalDateTime afterWriting = LocalDateTime.now();

		final List<ImageInfo> read = MetadataSorter.sortFiles(List.of(new ImageInfo(undated), new ImageInfo(broken)),
				false, null);
		assertTrue(read.get(0).getOriginalDateTimeValue().isBefore(afterWriting), "the file date");
		assertEquals(SortMode.SORTABLE, read.get(0).getSortMode());
		assertEquals(SortMode.NOT_SORTABLE, read.get(1).getSortMode());

		manager.getSettings().setNoExifDate(ExifDateSource.CURRENT_DATE);
		final ImageInfo now = MetadataSorter.sortFiles(List.of(new ImageInfo(undated)), false, null).get(0);
		assertFalse(now.getOriginalDateTimeValue().isBefore(afterWriting), "the current date");
	}
}
