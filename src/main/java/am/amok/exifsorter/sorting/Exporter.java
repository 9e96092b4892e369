/*
 * Writes a list of images to a file as CSV or XML, reading each tag value through TagLoader for
 * the tags it returns as export tags. The CSV holds every image, with a leading file column and
 * then one column per export tag, ordered by column source and then by name. The XML holds only
 * sortable images, with their non-empty EXIF and IPTC values as child elements of each image.
 * Failures inside either export are logged and rethrown as AppException.
 */
package am.amok.exifsorter.sorting;

import am.amok.exifsorter.exception.AppException;
import am.amok.exifsorter.ui.i18n.Messages;
import am.amok.exifsorter.model.ExportTagModel;
import am.amok.exifsorter.model.ImageInfo;
import am.amok.exifsorter.model.column.Column;
import am.amok.exifsorter.model.column.ColumnSource;
import am.amok.exifsorter.model.column.ExifColumn;
import am.amok.exifsorter.storage.TagLoader;

import com.opencsv.CSVWriter;

import java.io.BufferedWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lombok.SneakyThrows;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Exporter {

	private static final Logger logger = LogManager.getLogger(Exporter.class);
	
	private static final String IMAGE_TYPE_ELEMENT = "ImageType";
	private static final String IMAGE_ELEMENT = "Image";
	private static final String EXIF_ELEMENT = "EXIF";
	private static final String IPTC_ELEMENT = "IPTC";

	/**
	 * 
	 * @param p_file
	 *            The file where we write the list of images to
	 * @param p_images
	 *            List of images to export
	 * @throws AppException
	 *             If an exception occurred during the export process
	 */
	@SneakyThrows
	public static void exportCsv(final Path p_file, final List<ImageInfo> p_images) {

		// Checked before the try, so a null path raises IllegalArgumentException directly instead
		// of the wrapped AppException.
		if (p_file == null) {
			throw new IllegalArgumentException("Path must not be null");
		}

		// Sorts by column source, then by name, so columns of one source sit together; the header
		// and every row read this same list, so their positions line up.
		final List<ExportTagModel> l_exportTags = TagLoader.getExportTags().stream()
				.sorted((final ExportTagModel p_t1, final ExportTagModel p_t2) -> {
					int l_comp = p_t1.getColumn().getSource().compareTo(p_t2.getColumn().getSource());
					if (l_comp == 0) {
						l_comp = p_t1.getName().compareTo(p_t2.getName());
					}
					return l_comp;
				}).collect(Collectors.toList());

		// Both writers close at the end of the try, which flushes the CSV.
		try (BufferedWriter l_fwriter = Files.newBufferedWriter(p_file);
				CSVWriter l_writer = new CSVWriter(l_fwriter)) {

			final List<String> l_titles = l_exportTags.stream().map(ExportTagModel::getName)
					.collect(Collectors.toList());

			// Puts the file column first, so title i maps to export tag i-1 below; e.g. three tags
			// give four titles.
			l_titles.add(0, "File");

			final String[] l_csvTitles = l_titles.toArray(new String[l_titles.size()]);

			l_writer.writeNext(l_csvTitles);

			String[] l_row = null;

			for (final ImageInfo l_image : p_images) {

				l_row = new String[l_csvTitles.length];

				int l_i = 0;

				// Cell 0 holds the path, and the loop carries on from index 1.
				l_row[l_i++] = l_image.getPath().toString();

				for (; l_i < l_csvTitles.length; l_i++) {
					final ExportTagModel l_exportTag = l_exportTags.get(l_i - 1);
					final Column l_column = l_exportTag.getColumn();

					String l_value = TagLoader.readTagValue(l_exportTag, l_image);

					if (ExifColumn.EXIF_FNUMBER.equals(l_column)
							|| ExifColumn.EXIF_MAX_APERTURE.equals(l_column)) {
						// Replaces every F with F/ for the two aperture columns only; e.g. F2.8
						// becomes F/2.8.
						l_value = l_value.replaceAll("F", "F/");
					}

					l_row[l_i] = l_value;
				}

				l_writer.writeNext(l_row);
			}
		} catch (final Exception l_e) {
			logger.error(l_e.getMessage(), l_e);
			// Any failure in the try is logged and rethrown with a localized message.
			throw new AppException(Messages.getString("ESExporter.exception.csvExport"), l_e);
		}
	}

	/**
	 * 
	 * @param p_file
	 *            The file where we write the list of images to
	 * @param p_images
	 *            List of images to export
	 * @throws AppException
	 *             If an exception occurred during the export process
	 */
	@SneakyThrows
	public static void exportXml(final Path p_file, final List<ImageInfo> p_images) {

		if (p_file == null) {
			throw new IllegalArgumentException("Path must not be null");
		}

		// Written in the encoding that the XML declaration below names.
		try (BufferedWriter l_fwriter = Files.newBufferedWriter(p_file, StandardCharsets.ISO_8859_1)) {

			final DocumentBuilderFactory l_factory = DocumentBuilderFactory.newInstance();

			l_factory.setNamespaceAware(true);

			final DocumentBuilder l_builder = l_factory.newDocumentBuilder();

			final Document l_document = l_builder.newDocument();

			final Element l_root = l_document.createElement(IMAGE_TYPE_ELEMENT);
			l_document.appendChild(l_root);

			// Only images whose isSortable is true are written, unlike the CSV export.
			p_images.stream().filter(ImageInfo::isSortable).forEach((final ImageInfo p_image) -> {

				final Element l_imageElement = l_document.createElement(IMAGE_ELEMENT);
				l_root.appendChild(l_imageElement);

				final Element l_exif = l_document.createElement(EXIF_ELEMENT);
				l_imageElement.appendChild(l_exif);

				l_imageElement.setAttribute("filename", p_image.getFileName());

				// Export tags are fetched again for each image and filtered to the EXIF source.
				// Each tag name becomes an element name, so a name that is not a valid XML name
				// makes createElement throw.
				TagLoader.getExportTags().stream()
						.filter(p_tag -> p_tag.getColumn().getSource().equals(ColumnSource.EXIF))
						.forEach((final ExportTagModel p_tag) -> {
							final Column l_column = p_tag.getColumn();
							String l_tagValue = TagLoader.readTagValue(p_tag, p_image);

							// An empty value adds no element; the return only ends this lambda
							// call, and the next tag follows.
							if ("".equals(l_tagValue)) {
								return;
							}

							final Element l_element = l_document.createElement(p_tag.getName());
							if (l_column.equals(ExifColumn.EXIF_FNUMBER)
									|| l_column.equals(ExifColumn.EXIF_MAX_APERTURE)) {
								l_tagValue = l_tagValue.replaceAll("F", "F/");
							}

							l_element.setTextContent(l_tagValue);
							l_exif.appendChild(l_element);
						});

				// Created even when no IPTC value follows, so it may be empty.
				final Element l_iptc = l_document.createElement(IPTC_ELEMENT);
				l_imageElement.appendChild(l_iptc);

				TagLoader.getExportTags().stream()
						.filter(p_tag -> p_tag.getColumn().getSource().equals(ColumnSource.IPTC))
						.forEach((final ExportTagModel p_tag) -> {
							final String l_tagValue = TagLoader.readTagValue(p_tag, p_image);

							if ("".equals(l_tagValue)) {
								return;
							}

							final Element l_element = l_document.createElement(p_tag.getName());

							l_element.setTextContent(l_tagValue);
							l_iptc.appendChild(l_element);
						});
			});

			final TransformerFactory l_transfac = TransformerFactory.newInstance();
			final Transformer l_trans = l_transfac.newTransformer();
			// Declares the same charset that the writer above was opened with.
			l_trans.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
			l_trans.setOutputProperty(OutputKeys.METHOD, "xml");
			l_trans.setOutputProperty(OutputKeys.INDENT, "yes");

			final DOMSource l_source = new DOMSource(l_document);
			final StreamResult l_result = new StreamResult(l_fwriter);

			// The file is only written here, after the whole tree is built; newBufferedWriter
			// already truncated it, so a failure while building leaves it empty.
			l_trans.transform(l_source, l_result);
		} catch (final Exception l_e) {
			logger.error(l_e.getMessage(), l_e);
			throw new AppException(Messages.getString("ESExporter.exception.xmlExport"), l_e);
		}
	}
}
