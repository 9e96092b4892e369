/*
 * Runs MetadataSorter.sortFiles on generated JPEGs and on a text file named .jpg. The first test
 * checks where an image without an EXIF date gets its date, as chosen by the noExifDate setting of
 * the manager's settings, and that an unreadable file is marked NOT_SORTABLE. The second passes a
 * CancellableTask with a slow process method. It checks that every image still reaches the task
 * and that a sidecar is attached only to the image with exactly its base name.
 */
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
import java.util.ArrayList;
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
		// Taken after both files are written, so a date taken from the file comes before it, while
		// a current date taken later does not.
		final LocalDateTime afterWriting = LocalDateTime.now();

		final List<ImageInfo> read = MetadataSorter.sortFiles(List.of(new ImageInfo(undated), new ImageInfo(broken)),
				false, null);
		assertTrue(read.get(0).getOriginalDateTimeValue().isBefore(afterWriting), "the file date");
		assertEquals(SortMode.SORTABLE, read.get(0).getSortMode());
		assertEquals(SortMode.NOT_SORTABLE, read.get(1).getSortMode());

		// The setting is changed on the shared manager, and the next sortFiles call uses it.
		manager.getSettings().setNoExifDate(ExifDateSource.CURRENT_DATE);
		final ImageInfo now = MetadataSorter.sortFiles(List.of(new ImageInfo(undated)), false, null).get(0);
		assertFalse(now.getOriginalDateTimeValue().isBefore(afterWriting), "the current date");
	}

	@Test
	void everyImageIsHandedOnWithTheSidecarOfItsOwnName() throws Exception {
		manager(temp.resolve("settings"));
		final List<ImageInfo> images = new ArrayList<>();
		// The brackets, space and brace test name matching: IMG [1].xmp must attach to IMG [1].jpg
		// only, not to IMG 1.jpg.
		for (final String name : List.of("IMG [1]", "IMG 1", "a{b", "c")) {
			images.add(new ImageInfo(TestImages.jpeg(temp.resolve(name + ".jpg"), 8, 8, null, 0, null, null)));
		}
		final Path sidecar = Files.writeString(temp.resolve("IMG [1].xmp"), "");
		final List<ImageInfo> handedOn = new ArrayList<>();

		MetadataSorter.sortFiles(images, true, new CancellableTask() {
			@Override
			public void process(final ImageInfo image) {
				handedOn.add(image);
				try {
					// Sleeping 100 ms per image keeps the task busy while the other images are
					// read, so the count of 4 shows none of them are dropped meanwhile.
					Thread.sleep(100);
				} catch (final InterruptedException e) {
					// The interrupt flag is set again instead of being lost.
					Thread.currentThread().interrupt();
				}
			}
		});
		assertEquals(4, handedOn.size(), "also those read while the first was handled");
		assertEquals(List.of(sidecar), images.get(0).getFiles());
		assertEquals(List.of(), images.get(1).getFiles());
	}
}
