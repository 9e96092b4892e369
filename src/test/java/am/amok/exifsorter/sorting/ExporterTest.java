/*
 * Reads one valid JPEG and one text file named .jpg through MetadataSorter.sortFiles, then exports
 * both. The CSV holds a header row plus one row per image, and the unreadable file gets empty
 * cells. The XML holds only the sortable image. The test also checks formatted values, non-ASCII
 * text surviving the XML round trip, and a write into a folder that does not exist failing with an
 * AppException.
 */
package am.amok.exifsorter.sorting;

import static am.amok.exifsorter.SwtTestSupport.manager;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import am.amok.exifsorter.TestImages;
import am.amok.exifsorter.exception.AppException;
import am.amok.exifsorter.model.ImageInfo;

import com.opencsv.CSVReader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Exporting the metadata of images read the way the program reads them.
 */
class ExporterTest {

	@TempDir
	Path temp;

	@Test
	void exportsCsvOfAllImagesAndXmlOfTheSortableOnes() throws Exception {
		// A ProfileManager rooted in a temporary settings folder is set up before sortFiles runs.
		manager(temp.resolve("settings"));
		final Path photo = TestImages.jpeg(temp.resolve("a.jpg"), 40, 30, "2021:03:04 15:07:09", 1, "Canon", "EOS");
		final Path broken = Files.writeString(temp.resolve("b.jpg"), "no picture");
		final List<ImageInfo> images = MetadataSorter.sortFiles(List.of(new ImageInfo(photo), new ImageInfo(broken)),
				false, null);

		final Path csv = temp.resolve("images.csv");
		Exporter.exportCsv(csv, images);
		final List<String[]> rows;
		try (CSVReader reader = new CSVReader(Files.newBufferedReader(csv))) {
			rows = reader.readAll();
		}
		// One header row, then one row for the photo and one for the broken file.
		assertEquals(3, rows.size());
		final List<String> header = List.of(rows.get(0));
		assertEquals("File", header.get(0));
		// File comes first, and Aperture right after it shows the EXIF columns follow in name
		// order.
		assertEquals("Aperture", header.get(1), "EXIF first, by name");
		assertEquals(photo.toString(), rows.get(1)[0]);
		assertEquals("f/2.8", rows.get(1)[header.indexOf("FNumber")]);
		// The EXIF date 2021:03:04 is written with hyphens in the date part.
		assertEquals("2021-03-04 15:07:09", rows.get(1)[header.indexOf("DateTimeOriginal")]);
		// The broken file still gets a row, with an empty FNumber cell.
		assertEquals("", rows.get(2)[header.indexOf("FNumber")]);

		final Path xml = temp.resolve("images.xml");
		// The make is changed after reading, so the XML has to write the current ImageInfo value,
		// and the ü must come back intact.
		images.get(0).setMake("Müller");
		Exporter.exportXml(xml, images);
		final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.toFile());
		// Only one Image element appears, because the file that could not be read is left out of
		// the XML.
		assertEquals(1, document.getElementsByTagName("Image").getLength());
		final Element image = (Element) document.getElementsByTagName("Image").item(0);
		assertEquals("a.jpg", image.getAttribute("filename"));
		assertEquals("f/2.8", image.getElementsByTagName("FNumber").item(0).getTextContent());
		assertEquals("Müller", image.getElementsByTagName("Make").item(0).getTextContent());

		// The missing folder does not exist, so the write fails and surfaces as an AppException
		// with this message.
		final AppException failure = assertThrows(AppException.class,
				() -> Exporter.exportCsv(temp.resolve("missing/images.csv"), images));
		assertEquals("The CSV export failed.", failure.getMessage());
	}
}
