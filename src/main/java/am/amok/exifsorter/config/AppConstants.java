package am.amok.exifsorter.config;

import am.amok.exifsorter.model.column.ExifColumn;
import am.amok.exifsorter.model.column.SpecialColumn;
import am.amok.exifsorter.model.column.Column;
import am.amok.exifsorter.storage.CaseInsensitiveSet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.Year;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Constants of the application. All application constants are gathered in this class.
 */
public final class AppConstants {

    private static final Logger LOG = LogManager.getLogger(AppConstants.class);
    /**
     * The current version
     */
    public static final double VERSION_NUMBER;
    public static final String VERSION;
    public static final String COPYRIGHT;
    /**
     * Start year of the application
     */
    private static final int COPYRIGHT_START_YEAR = 2003;
    private static final int BUILD_YEAR;
    public static final String APP_DIR_NAME = ".amokexifsorter";
    /**
     * The application name
     */
    public static final String APP_NAME = "Example Exif Sorter";
    /**
     * Application was published / code writing started
     */
    public static final int START_YEAR = 2000;
    /**
     * Url to the web site
     */
    public static final String WEBSITE_URL = "http://www.vendor.example";
    /**
     * Name of the author.
     */
    public static final String AUTHOR = "John Doe";
    /**
     * URL of the homepage on updates
     */
    public static final String UPDATE_URL = "http://www.vendor.example/updatecheck.php?prog_id=9";
    public static final String CONTACT_URL_FORMAT = "http://vendor.example/%s/kontakt/";
    /**
     * Current users home directory.
     */
    public static final String USER_HOME = System.getProperty("user.home");
    /**
     * The name of the configuration file.
     */
    public static final String CONF_FILE_NAME = "exifsorter.conf";
    /**
     * The name of the profiles file.
     */
    public static final String PROFILES_FILE_NAME = "profiles.xml";
    public static final String LOG_FILE_NAME = "exifsorter.log";
    /**
     * Line separator string. This will be '\n' on UNIX systems and '\r\n' on Windows / DOS systems.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * A file separator which is safe to use in replaceAll methods.
     */
    public static final String FILE_SEPARATOR_ESCAPED = File.separator.replaceAll("\\\\", "\\\\\\\\");
    /**
     * Key for the versioncheck property.
     */
    public static final String KEY_VERSION_CHECK = "versioncheck";
    public static final String KEY_USE_PROXY = "useproxy";
    public static final String KEY_PROXY_HOST = "proxyhost";
    public static final String KEY_PROXY_PORT = "proxyport";
    public static final String KEY_SPLASH = "splash";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_NO_EXIF_DATE = "noexifdate";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_TOP = "top";
    public static final String KEY_LEFT = "left";
    public static final String KEY_REMEMBER_POSITION = "rememberposition";
    public static final String KEY_LOAD_DEFAULT_PROFILE = "loaddefaultprofile";
    public static final String KEY_COLUMNS = "columns";
    public static final String KEY_LOADED_PROFILE_VERSION = "int_loaded_profile_version";
    public static final String KEY_LATEST_VERSION = "latestversion";
    public static final String VALUE_YES = "yes";
    public static final String VALUE_NO = "no";
    public static final String VALUE_ZERO = "0";
    public static final String VALUE_ONE = "1";
    public static final String DASH = "-";
    public static final String UNDERSCORE = "_";
    public static final String SPACE = " ";
    public static final String HASH = "#";
    public static final String EMPTY = "";
    public static final String KEY_DEST_DIR = "destDir";
    public static final String KEY_FORMAT_STR_DIR = "formatStrDir";
    public static final String KEY_FORMAT_STR_FILE = "formatStrFile";
    public static final String KEY_LEADING_ZEROS = "leadingZeros";
    public static final String KEY_PROFILE_NAME = "profileName";
    public static final String KEY_SEPARATOR = "seperator";
    public static final String KEY_SORT_METHOD = "sortMethod";
    public static final String KEY_SOURCE_DIR = "sourceDir";

    /**
     * Default directory and file name patterns made of percent-delimited placeholder tokens: the
     * directory pattern joins year, month and day with %dir% tokens, and the file pattern joins
     * five date and time parts with underscores.
     */
    public static final String DEFAULT_DIR_FORMAT = "%year%%dir%%month%%dir%%day%";
    public static final String DEFAULT_FILE_FORMAT = "%year%_%month%_%day%_%hour%_%minute%";

    public static final String EXT_JPG = "jpg";
    public static final String EXT_JPE = "jpe";
    public static final String EXT_JPEG = "jpeg";
    public static final String EXT_THM = "thm";

    /**
     * Field initializers run in text order before the static block, so both collections exist when
     * the block adds to them.
     */
    public static final Set<String> SUPPORTED_EXTENSIONS = new CaseInsensitiveSet();
    /**
     * Shared and mutable: getDefaultColumns hands out this list itself, so a caller's change
     * alters the defaults every later caller sees.
     */
    public static final List<Column> DEFAULT_COLUMNS = new LinkedList<>();

    static {
        SUPPORTED_EXTENSIONS.add(EXT_JPG);
        SUPPORTED_EXTENSIONS.add(EXT_JPEG);
        SUPPORTED_EXTENSIONS.add(EXT_JPE);
        SUPPORTED_EXTENSIONS.add(EXT_THM);

        // The order of these adds is the default column order: the three SpecialColumn entries
        // first, then the three ExifColumn entries.
        DEFAULT_COLUMNS.add(SpecialColumn.ES_FILE_NAME);
        DEFAULT_COLUMNS.add(SpecialColumn.ES_NEW_FILE_NAME);
        DEFAULT_COLUMNS.add(SpecialColumn.ES_NEW_PATH);
        DEFAULT_COLUMNS.add(ExifColumn.EXIF_ORG_DATETIME);
        DEFAULT_COLUMNS.add(ExifColumn.EXIF_WIDTH);
        DEFAULT_COLUMNS.add(ExifColumn.EXIF_HEIGHT);

        /* Versionsnummer und Datum auslesen */
        try (InputStream is = AppConstants.class.getResourceAsStream("/program.properties")) {
            // The resource is read from the classpath root; an IOException while loading it is
            // logged and rethrown unchecked, which aborts class initialization.
            final Properties props = new Properties();
            props.load(is);
            final String version = props.getProperty("version");
            final String buildTimestamp = props.getProperty("buildTimestamp");
            // All four derived fields are assigned only inside this try; the catch always throws,
            // which lets the compiler accept these blank finals as definitely assigned.
            VERSION = normalizeVersion(version);
            VERSION_NUMBER = parseVersionNumber(version);
            BUILD_YEAR = parseBuildYear(buildTimestamp);
            COPYRIGHT = COPYRIGHT_START_YEAR + " - " + BUILD_YEAR;
        } catch (final IOException ex) {
            LOG.error(ex.getMessage(), ex);
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * Expects a timestamp in the form yyyy-MM-dd HH:mm; any other form, such as a date without a
     * time, throws DateTimeParseException and falls back to the current clock's year.
     */
    private static int parseBuildYear(final String timestamp) {
        int year;
        try {
            year = LocalDateTime.parse(timestamp, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")).getYear();
        } catch (final DateTimeParseException e) {
            year = Year.now().getValue();
        }
        return year;
    }

    /**
     * Keeps the first digit before the point and glues the next two after it, so 1.2.3-SNAPSHOT
     * matches as 1, 2, 3 and gives 1.23. The pattern needs single digits and at least one
     * character after the third, and any string that does not match returns Double.MAX_VALUE.
     */
    private static double parseVersionNumber(final String version) {
        final Matcher matcher = Pattern.compile("(\\d)\\.(\\d)\\.(\\d).+").matcher(version);
        double versionNumber = Double.MAX_VALUE;
        if (matcher.matches())
            versionNumber = Double.parseDouble(matcher.group(1) + "." + matcher.group(2) + matcher.group(3));
        return versionNumber;
    }

    /**
     * Any version string containing a dollar sign is shown as DEV; every other string is returned
     * unchanged.
     */
    private static String normalizeVersion(final String version) {
        String normalizedVersion = version;
        if (version.contains("$"))
            normalizedVersion = "DEV";
        return normalizedVersion;
    }

    /**
     * Returns the shared list itself, not a copy.
     */
    public static List<Column> getDefaultColumns() {
        return AppConstants.DEFAULT_COLUMNS;
    }
}
