/*
 * Keeps the user's application settings as string properties in one file, with the file's values
 * laid over built-in defaults. The constructor sets the defaults first and then loads the file, so
 * any key found in the file overwrites its default. When the file does not exist yet, the defaults
 * are saved to create it. Typed getters and setters convert to and from strings: booleans as
 * "yes"/"no", numbers through String.valueOf, and columns as a comma-joined key list. Changes stay
 * in memory until save is called.
 */
package am.amok.exifsorter.model;

import am.amok.exifsorter.config.AppConstants;
import am.amok.exifsorter.exception.AppException;
import am.amok.exifsorter.messages.ApplicationMessages;
import am.amok.exifsorter.model.column.Column;
import am.amok.exifsorter.model.column.ColumnSource;
import am.amok.exifsorter.model.data.ExifDateSource;
import am.amok.exifsorter.storage.PathUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ApplicationSettings extends Properties {
  private static final long serialVersionUID = 3901564306183975696L;
  private static final Logger logger = LogManager.getLogger(ApplicationSettings.class);
  /**
   * Default column list taken from AppConstants; getColumns returns it only when the "columns" key
   * is absent.
   */
  private List<Column> columns;
  private final Path propertiesFile;

  public ApplicationSettings(final Path propertiesFile) {
    Objects.requireNonNull(propertiesFile, "Property file is not set");
    this.propertiesFile = propertiesFile;
    // Defaults must be set before load, so that file values overwrite them and not the other way
    // round.
    initDefaults();
    load();
  }

  private void load() {
    try {
      // A missing file is created by saving the defaults just set, so the next start finds it. An
      // IOException is logged and rethrown as AppException with a localized message that names the
      // file.
      if (Files.exists(propertiesFile)) {
        PathUtils.loadProperties(propertiesFile, this);
      } else {
        save();
      }
    } catch (IOException e) {
      String message = MessageFormat.format(
          ApplicationMessages.getMessage("Application.exception.failedToLoadConfigurationFile"), propertiesFile);
      logger.error(message, e);
      throw new AppException(message, e);
    }
    if (isEmpty()) {
      logger.warn("props are empty");
    }
  }

  private void initDefaults() {
    // Set the defaults, values from the property file are loaded over them
    columns = AppConstants.getDefaultColumns();
    // Window geometry, language and proxy host/port get no default here; their getters return null
    // or fall back when read.
    setVersionCheck(true);
    setUseProxy(false);
    setSplash(true);
    setLoadDefaultProfile(true);
    // Use the file date when there is no exif date
    setNoExifDate(ExifDateSource.FILE_DATE);
    // Set default table columns
    setColumns(columns);
  }

  /**
   * A null value is ignored, so the key keeps its earlier entry. Taking Number lets Integer and
   * Double callers share this method.
   */
  private void setNumber(String key, Number value) {
    if (value != null) {
      setProperty(key, String.valueOf(value));
    }
  }

  private void setBoolean(String key, boolean value) {
    setProperty(key, value ? "yes" : "no");
  }

  /**
   * Anything other than exactly "yes" reads as false, including a missing key or "Yes".
   */
  private boolean getBoolean(String key) {
    return "yes".equals(getProperty(key, "no"));
  }

  /**
   * A missing or empty value yields defaultValue. A value that is not an integer, such as "12px",
   * is logged and yields null, not the default.
   */
  private Integer getInteger(String key, Integer defaultValue) {
    String property = getProperty(key);
    Integer result = null;
    if (property == null || property.isEmpty()) {
      result = defaultValue;
    } else {
      try {
        result = Integer.valueOf(property);
      } catch (NumberFormatException e) {
        logger.warn(e.getMessage(), e);
      }
    }
    return result;
  }

  /**
   * Same rules as getInteger: "2.5" gives 2.5, a missing key gives defaultValue, and "abc" gives
   * null.
   */
  private Double getDouble(String key, Double defaultValue) {
    String property = getProperty(key);
    Double result = null;
    if (property == null || property.isEmpty()) {
      result = defaultValue;
    } else {
      try {
        result = Double.valueOf(property);
      } catch (NumberFormatException e) {
        logger.warn(e.getMessage(), e);
      }
    }
    return result;
  }

  private Integer getInteger(String key) {
    return getInteger(key, null);
  }

  // remember the window position
  public boolean isRememberPosition() {
    return getBoolean("rememberposition");
  }

  public void setRememberPosition(boolean rememberPosition) {
    setBoolean("rememberposition", rememberPosition);
  }

  // previous left side position of the application
  public void setLeft(int left) {
    setNumber("left", left);
  }

  /**
   * Null when never stored or not parseable; hasWindowGeometry relies on this.
   */
  public Integer getLeft() {
    return getInteger("left");
  }

  // a y coordinate of the previous application position
  public void setTop(int top) {
    setNumber("top", top);
  }

  public Integer getTop() {
    return getInteger("top");
  }

  // the previous width
  public void setWidth(int width) {
    setNumber("width", width);
  }

  public Integer getWidth() {
    return getInteger("width");
  }

  // the previous height
  public void setHeight(int height) {
    setNumber("height", height);
  }

  public Integer getHeight() {
    return getInteger("height");
  }

  // load default profile
  public boolean isLoadDefaultProfile() {
    return getBoolean("loaddefaultprofile");
  }

  public void setLoadDefaultProfile(boolean loadDefaultProfile) {
    setBoolean("loaddefaultprofile", loadDefaultProfile);
  }

  // use proxy settings
  public boolean isUseProxy() {
    return getBoolean("useproxy");
  }

  public void setUseProxy(boolean useProxy) {
    setBoolean("useproxy", useProxy);
  }

  public String getProxyHost() {
    return getProperty("proxyhost");
  }

  public void setProxyHost(String proxyHost) {
    setProperty("proxyhost", proxyHost);
  }

  public Integer getProxyPort() {
    return getInteger("proxyport");
  }

  public void setProxyPort(Integer proxyPort) {
    setNumber("proxyport", proxyPort);
  }

  // display the splash screen
  public boolean isSplash() {
    return getBoolean("splash");
  }

  public void setSplash(boolean splash) {
    setBoolean("splash", splash);
  }

  // GUI language
  public String getLanguage() {
    // Falls back to the JVM default locale's string form, such as "en_US", when no language is
    // stored.
    return getProperty("language", Locale.getDefault().toString());
  }

  public void setLanguage(String language) {
    setProperty("language", language);
  }

  // version check setting
  public void setVersionCheck(boolean check) {
    setBoolean("versioncheck", check);
  }

  public boolean isVersionCheck() {
    return getBoolean("versioncheck");
  }

  // noexifdate setting
  public void setNoExifDate(ExifDateSource noExifDate) {
    setNumber("noexifdate", noExifDate.getId());
  }

  public ExifDateSource getNoExifDate() {
    // A missing key gives FILE_DATE's id, but a malformed stored value passes null to fromId.
    return ExifDateSource.fromId(getInteger("noexifdate", ExifDateSource.FILE_DATE.getId()));
  }

  public boolean hasWindowGeometry() {
    // True only when remembering is on and all four of height, width, left and top are stored as
    // parseable integers.
    return isRememberPosition() && getHeight() != null && getWidth() != null && getLeft() != null
        && getTop() != null;
  }

  public void setColumns(List<Column> columns) {
    // Keeps list order: columns with keys date and name are stored as "date,name", and getColumns
    // splits on the comma to rebuild them through ColumnSource.
    setProperty("columns", columns.stream().map(Column::getKey).collect(Collectors.joining(",")));
  }

  public List<Column> getColumns() {
    String property = getProperty("columns");
    return property != null ? ColumnSource.fromKeys(property.split(",")) : columns;
  }

  public void setLoadedProfileVersion(Double version) {
    setNumber("int_loaded_profile_version", version);
  }

  /**
   * With no stored entry this reports the running AppConstants.VERSION_NUMBER. If the value is
   * passed to ProfileStorage.loadProfiles, anything below 2.6 selects its legacy decoder.
   */
  public double getLoadedProfileVersion() {
    return getDouble("int_loaded_profile_version", AppConstants.VERSION_NUMBER);
  }

  public void removeInternalProperties() {
    // Removes every key starting with "int_", such as int_loaded_profile_version. Removal goes
    // through the iterator, so the key set is not changed behind the loop. Keys are cast to
    // String, so a non-String key would throw ClassCastException.
    for (Iterator<Object> iterator = keySet().iterator(); iterator.hasNext();) {
      if (((String) iterator.next()).startsWith("int_")) {
        iterator.remove();
      }
    }
  }

  public void save() {
    // Writes every current property, including the "int_" ones unless removeInternalProperties ran
    // first.
    PathUtils.storeProperties(propertiesFile, this);
  }

  public Path getPropertiesFile() {
    return propertiesFile;
  }
}
