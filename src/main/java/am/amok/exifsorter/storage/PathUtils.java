package am.amok.exifsorter.storage;

import am.amok.exifsorter.config.AppConstants;
import am.amok.exifsorter.model.ApplicationSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Helpers for file names, paths and property files.
 *
 */
public class PathUtils {

	private static final Logger logger = LogManager.getLogger(PathUtils.class);

	private PathUtils() {
		// Hide
	}

	/**
	 * Read the base name of a file.
	 *
	 * @param file as {@link Path}
	 * @return base name as {@link String}, {@code null} if {@code file} is {@code null}
	 */
	public static String getBaseName(Path file) {
		String baseName = null;
		if (file != null) {
			String fileName = file.getFileName().toString();
			// Only the last dot splits: "a.b.jpg" gives "a.b", and ".x" gives an empty string.
			baseName = fileName.contains(".")
					   ? fileName.substring(0, fileName.lastIndexOf('.'))
					   : fileName;
		}
		return baseName;
	}

	/**
	 * Read the base name of a file.
	 *
	 * @param file the file name
	 * @return base name as {@link String}, {@code null} if {@code file} is {@code null}
	 */
	public static String getBaseName(String file) {
		return file == null ? null : getBaseName(Paths.get(file));
	}

	public static String getExtension(Path file) {
		return getExtension(file.getFileName().toString());
	}

	/**
	 * Without a dot lastIndexOf returns -1, so the whole name comes back; "a.b.jpg" gives "jpg".
	 */
	public static String getExtension(String fileName) {
		return fileName.substring(fileName.lastIndexOf('.') + 1, fileName.length());
	}

	/**
	 * Load properties from a {@link Path} into the supplied store object.
	 * The version found in the first line is passed on to the store.
	 *
	 * @param file to load
	 * @param store a properties store {@link ApplicationSettings}
	 * @return the {@link ApplicationSettings} instance filled with the properties
	 */
	@SneakyThrows
	public static ApplicationSettings loadProperties(Path file, ApplicationSettings store) throws IOException {
		if (logger.isDebugEnabled()) {
			logger.debug("Loading properties from file {}", file.toAbsolutePath().toString());
		}

		Double version = null;
		try (InputStream fis = Files.newInputStream(file)) {
			try (InputStreamReader ir = new InputStreamReader(fis)) {
				try (BufferedReader br = new BufferedReader(ir)) {
					// The first line must be a comment ending in a version such as 1.2.3, read as
					// the double 1.23. Only single digits match, and any other first line leaves
					// the version null.
					Pattern versionPattern = Pattern.compile("#.*(\\d)\\.(\\d).(\\d)");
					String firstLine = br.readLine();
					if (firstLine != null) {
						Matcher matcher = versionPattern.matcher(firstLine);
						if (matcher.matches()) {
							version = Double.valueOf(
									matcher.group(1) + "." + matcher.group(2) + matcher.group(3));
						}
					}
				}
			}
		}

		// Opened again because the first stream was used to read the version line.
		try (InputStream isp = Files.newInputStream(file)) {
			store.load(isp);
		}
		store.setLoadedProfileVersion(version);
		return store;
	}

	/**
	 * Write properties to a file.
	 *
	 * @param file to write into
	 * @param store a properties store {@link ApplicationSettings}
	 */
	@SneakyThrows
	public static void storeProperties(Path file, ApplicationSettings store) {
		if (logger.isDebugEnabled()) {
			logger.debug("Storing properties in file {}", file.toAbsolutePath().toString());
		}

		// This changes the supplied store itself, not only the file.
		store.removeInternalProperties();
		try (OutputStream fos = Files.newOutputStream(file)) {
			// Properties.store writes this comment as the first line, which loadProperties reads
			// back as the version.
			store.store(fos, "AmoK Exif Sorter " + AppConstants.VERSION);
		}
	}

	/**
	 * Create a normalized absolute path with no redundant elements.
	 *
	 * @param path to normalize
	 * @return {@code null} if {@code path == null}.
	 */
	public static Path normalizePath(Path path) {
		return path == null ? null : path.toAbsolutePath().normalize();
	}

}
