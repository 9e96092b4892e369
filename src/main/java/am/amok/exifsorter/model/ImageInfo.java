/*
 * Holds the metadata of one image file: the path parts it derives once in the constructor, EXIF
 * and IPTC values filled in later through setters, and the state that decides where the file is
 * sorted to. The annotated getters expose these values as table columns and export fields, and the
 * date getters turn the stored LocalDateTime values into text, giving an empty string when a date
 * is unset. The new file name is built from baseName and fileType and resolved against the
 * optional target folder, while sortMode decides whether the sorted name and path columns show
 * anything. Two instances are equal exactly when their normalized paths are equal. The object is
 * mutable and has no synchronization.
 */
package am.amok.exifsorter.model;

import am.amok.exifsorter.annotation.ExifAnnotation;
import am.amok.exifsorter.annotation.ExifFieldAnnotation;
import am.amok.exifsorter.annotation.IptcFieldAnnotation;
import am.amok.exifsorter.annotation.ExportLabel;
import am.amok.exifsorter.config.AppConstants;
import am.amok.exifsorter.model.column.ExifColumn;
import am.amok.exifsorter.model.column.IptcMetadata;
import am.amok.exifsorter.model.column.SpecialColumn;
import am.amok.exifsorter.model.data.MetadataSource;
import am.amok.exifsorter.model.data.SortMode;
import am.amok.exifsorter.storage.PathUtils;
import am.amok.exifsorter.storage.StringUtils;

import java.nio.file.Path;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.Temporal;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds all infos about an image like dates, camera data, ...
 *
 */
public class ImageInfo {
   private static final Logger LOG = LogManager.getLogger(ImageInfo.class);

   /**
    * DateTimeFormatter instances are immutable and thread-safe, so these static formatters can be
    * shared by every instance; note that "MM" is the month while "mm" is the minute, and "HH"
    * gives the hour on a 24-hour clock.
    */
   private static final DateTimeFormatter YEAR_FORMAT = DateTimeFormatter.ofPattern("yyyy");
   private static final DateTimeFormatter MONTH_FORMAT = DateTimeFormatter.ofPattern("MM");
   private static final DateTimeFormatter DAY_FORMAT = DateTimeFormatter.ofPattern("dd");
   private static final DateTimeFormatter HOUR_FORMAT = DateTimeFormatter.ofPattern("HH");
   private static final DateTimeFormatter MINUTE_FORMAT = DateTimeFormatter.ofPattern("mm");
   private static final DateTimeFormatter SECOND_FORMAT = DateTimeFormatter.ofPattern("ss");

   /**
    * The date and date-time patterns put the year first, so the text they produce sorts lexically
    * in chronological order, e.g. 2021-03-07 14:05:09.
    */
   private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");
   private static final DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");


   /**
    * A plain flag with no effect on sorting or naming; this class only stores it and hands it
    * back.
    */
   private boolean marked = false;
   /**
    * New images start as SORTABLE, so the sorted file name and sorted path columns are filled
    * until a caller sets another mode.
    */
   private SortMode sortMode = SortMode.SORTABLE;

   /**
    * Starts as an empty mutable list, and setFiles replaces the reference without copying it.
    */
   private List<Path> files = new ArrayList<>();

   /**
    * Kept in normalized form; equals and hashCode depend on this field alone.
    */
   private Path path;
   /**
    * Taken from the parent of the path passed in, not of the normalized path, and null when that
    * path has a single name element.
    */
   private Path folder;
   /**
    * Never null after construction; an empty Optional means no target has been chosen yet, which
    * makes resolveTargetPath return empty and getSortedPath return an empty string.
    */
   private Optional<Path> targetFolder = Optional.empty();

   /**
    * fileName keeps the extension, while baseName is derived from it once and then only changes
    * through setBaseName, so after a rename the two can differ.
    */
   private String fileName;
   private String baseName;

   /**
    * Taken from the extension of the constructor path and used as the extension of the new file
    * name.
    */
   private String fileType;

   /**
    * A null date means the value is unknown; each formatted getter then returns an empty string
    * instead of throwing.
    */
   private LocalDateTime originalDateTime;
   private LocalDateTime modifiedDateTime;

   private LocalDateTime digitizedDateTime;
   private LocalDateTime importDateTime;

   private MetadataSource metadataSource;

   private String make;
   private String model;
   private String software;

   private String copyright;
   private String artist;

   private String aperture;
   private String brightness;
   private String contrast;
   private String digitalZoomRatio;
   private String exposureTime;
   private String exposureBias;
   private String exposureMode;
   private String exposureProgram;

   private String exifVersion;

   private String fNumber;
   private String focalLength;
   private String focalLength35mm;

   /**
    * Primitive ints default to 0, so a missing height, width or ISO value reads as 0 and cannot be
    * told apart from a real 0.
    */
   private int height;
   private int isoSpeedRatings;
   private String orientation;

   private String maxAperture;

   private String yResolution;
   private String xResolution;

   private String comment;
   private String description;

   private int width;
   private String saturation;
   private String sharpness;
   private String shutterSpeed;

   /**
    * The boxed Boolean has three states: null when the flash state is unknown, otherwise true or
    * false.
    */
   private Boolean flashUsed;

   /**
    * The thumbnail bytes are stored as the array given, and hasThumbnail treats both null and a
    * zero-length array as having no thumbnail.
    */
   private byte[] thumbnail;

   // IPTC
   private String category;
   private String caption;
   private String city;
   private String byline;
   private String bylineTitle;
   private String copyrightNotice;
   private String countryOrPrimaryLocation;
   private String credit;
   /**
    * The IPTC date and time values are kept as the raw strings that were read and are never parsed
    * here, unlike the EXIF dates, which are LocalDateTime values.
    */
   private String dateCreated;
   private String headline;
   private String keywords;
   private String objectName;
   private String source;
   private String timeCreated;
   private String originalTransmissionReference;
   private String originatingProgram;
   private String provinceOrState;
   private String recordVersion;
   private String releaseDate;
   private String releaseTime;
   private String writer;

   /**
    * Creates an instance for the given Path and normalizes it.
    * @param pPath the image path to use
    */
   public ImageInfo(final Path pPath) {
      super();
      // The check runs before any other use of the argument, so a null path fails with
      // IllegalArgumentException instead of a NullPointerException further down.
      if (pPath == null) {
         throw new IllegalArgumentException("The image path must not be null");
      }
      // Only the stored path is normalized; the extension, file name and folder below are read
      // from the path exactly as it was passed in.
      this.path = PathUtils.normalizePath(pPath);
      this.fileType = PathUtils.getExtension(pPath);

      // An unsupported extension is only logged as a warning; the object is still built and used
      // as normal.
      if (!AppConstants.SUPPORTED_EXTENSIONS.contains(this.fileType)) {
         LOG.warn("Unsupported file type {}", this.fileType);
      }

      // The path must end in a name element; for a root path getFileName returns null and the
      // toString call here throws a NullPointerException.
      this.fileName = pPath.getFileName().toString();
      this.folder = pPath.getParent();
      // baseName is worked out from the file name, e.g. "IMG_0001.jpg" gives the base name used
      // later by buildFileName.
      this.baseName = PathUtils.getBaseName(fileName);
      this.targetFolder = Optional.empty();
   }

   /**
    * Uses the week-based year from the JVM default locale, so the same date can give different
    * weeks on different machines: 2021-01-01 is a Friday, which gives "01" under a locale whose
    * first week holds one day, but "53" (week 53 of 2020) under Monday-first, four-day-minimum
    * rules. The result is padded to two digits and is empty for null.
    */
   private String formatWeekOfYear(final Temporal pDateTime) {
      return pDateTime == null ? "" : String.format("%02d", pDateTime.get(WeekFields.of(Locale.getDefault()).weekOfWeekBasedYear()));
   }

   /**
    * Check if the image has a thumbnail.
    * @return true if it has a thumbnail
    */
   public boolean hasThumbnail() {
      // Both a null array and an empty array count as no thumbnail, so callers can use this as the
      // only check before showing one.
      return thumbnail != null && thumbnail.length > 0;
   }

   @Override
   public boolean equals(final Object pObject) {
      // The instanceof check also accepts subclasses and returns false for null, and only the path
      // takes part in the comparison, so two objects for the same file are equal even when their
      // metadata differs.
      boolean equal = false;
      if (pObject instanceof ImageInfo) {
         equal = ((ImageInfo) pObject).path.equals(this.path);
      }
      return equal;
   }

   @Override
   public String toString() {
      // Returns an empty string rather than "null" when no path is set.
      return path == null ? "" : path.toString();
   }

   private String formatDateTime(final LocalDateTime pDateTime, final DateTimeFormatter pFormat) {
      // Shared by every formatted date getter, so each of them returns an empty string for an
      // unset date, never null.
      return pDateTime != null ? pFormat.format(pDateTime) : "";
   }

   public List<Path> getFiles() {
      // Returns the stored list itself, so changes a caller makes to it show up in this object.
      return files;
   }

   /**
    * Each digitized part is cut from the same stored value; for 2021-03-07 14:05:09 the getters
    * below give "2021", "03", "07", "14", "05", "09", "2021-03-07" and "2021-03-07 14:05:09".
    */
   @ExifFieldAnnotation(type = ExifColumn.EXIF_DIG_DAY, key="tags.exif.day_digitized", enabled = false)
   public String getDigitizedDay() {
      return formatDateTime(digitizedDateTime, DAY_FORMAT);
   }

   /**
    * Gives the same text as getDigitizedDateString below, since both use DATE_FORMAT.
    */
   public String getDigitizedDate() {
      return formatDateTime(digitizedDateTime, DATE_FORMAT);
   }

   @ExportLabel(label="dateTimeDigitized")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_DIG_DATETIME, key="tags.exif.dateTimeDigitized", enabled = false)
   public String getDigitizedDateTimeString() {
      return formatDateTime(digitizedDateTime, DATE_TIME_FORMAT);
   }

   public String getDigitizedDateString() {
      return formatDateTime(digitizedDateTime, DATE_FORMAT);
   }

   @ExifFieldAnnotation(type = ExifColumn.EXIF_DIG_HOUR, key="tags.exif.hour_digitized", enabled = false)
   public String getDigitizedHour() {
      return formatDateTime(digitizedDateTime, HOUR_FORMAT);
   }

   /**
    * The week column is the only digitized date column enabled by default; the others are declared
    * with enabled = false.
    */
   @ExifFieldAnnotation(type = ExifColumn.EXIF_DIG_WEEK, key="tags.exif.week_digitized")
   public String getDigitizedWeek() {
      return formatWeekOfYear(digitizedDateTime);
   }

   @ExifFieldAnnotation(type = ExifColumn.EXIF_DIG_MINUTE, key="tags.exif.minute_digitized", enabled = false)
   public String getDigitizedMinute() {
      return formatDateTime(digitizedDateTime, MINUTE_FORMAT);
   }

   @ExifFieldAnnotation(type = ExifColumn.EXIF_DIG_MONTH, key="tags.exif.month_digitized", enabled = false)
   public String getDigitizedMonth() {
      return formatDateTime(digitizedDateTime, MONTH_FORMAT);
   }

   @ExifFieldAnnotation(type = ExifColumn.EXIF_DIG_SECOND, key="tags.exif.second_digitized", enabled = false)
   public String getDigitizedSecond() {
      return formatDateTime(digitizedDateTime, SECOND_FORMAT);
   }

   @ExifFieldAnnotation(type = ExifColumn.EXIF_DIG_YEAR, key="tags.exif.year_digitized", enabled = false)
   public String getDigitizedYear() {
      return formatDateTime(digitizedDateTime, YEAR_FORMAT);
   }

   @ExifAnnotation(type = SpecialColumn.ES_DIR, key = "tags.misc.directory", visible = false, enabled = false)
   public String getDirectory() {
      // Always returns the same escaped separator constant and reads no field of this image, so it
      // is the same for every instance.
      return AppConstants.FILE_SEPARATOR_ESCAPED;
   }

   public String getFileType() {
      return fileType;
   }

   @ExportLabel(label="Aperture")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_APERTURE, key="tags.exif.aperture")
   public String getAperture() {
      return aperture;
   }

   @ExportLabel(label="Artist")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_ARTIST, key="tags.exif.artist")
   public String getArtist() {
      return artist;
   }

   @ExportLabel(label="Brightness")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_BRIGHTNESS, key="tags.exif.brightness")
   public String getBrightness() {
      return brightness;
   }

   @ExportLabel(label="Comment")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_COMMENT, key="tags.exif.comment")
   public String getComment() {
      return comment;
   }

   @ExportLabel(label="Contrast")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_CONTRAST, key="tags.exif.contrast")
   public String getContrast() {
      return contrast;
   }

   @ExportLabel(label="Copyright")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_COPYRIGHT, key="tags.exif.copyright")
   public String getCopyright() {
      return copyright;
   }

   public LocalDateTime getDigitizedDateTimeValue() {
      return digitizedDateTime;
   }

   public LocalDateTime getImportDateTime() {
      return importDateTime;
   }

   public LocalDateTime getOriginalDateTimeValue() {
      return originalDateTime;
   }

   public LocalDateTime getModifiedDateTime() {
      return modifiedDateTime;
   }

   @ExportLabel(label="Description")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_DESCRIPTION, key="tags.exif.description")
   public String getDescription() {
      return description;
   }
   
   @ExportLabel(label="DigitalZoomRatio")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_DIGITAL_ZOOM_RATIO, key="tags.exif.digitalZoomRatio")
   public String getDigitalZoomRatio() {
      return digitalZoomRatio;
   }

   @ExportLabel(label="ExposureBias")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_EXPOSURE_BIAS, key="tags.exif.exposureBias")
   public String getExposureBias() {
      return exposureBias;
   }

   @ExportLabel(label="ExposureMode")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_EXPOSURE_MODE, key="tags.exif.exposureMode")
   public String getExposureMode() {
      return exposureMode;
   }

   @ExportLabel(label="ExposureProgram")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_EXPOSURE_PROGRAM, key="tags.exif.exposureProgram")
   public String getExposureProgram() {
      return exposureProgram;
   }

   @ExportLabel(label="ExposureTime")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_EXPOSUERE_TIME, key="tags.exif.exposureTime")
   public String getExposureTime() {
      return exposureTime;
   }

   @ExportLabel(label="FNumber")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_FNUMBER, key="tags.exif.fNumber")
   public String getFNumber() {
      return fNumber;
   }

   @ExportLabel(label="FocalLength")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_FOCAL_LENGTH, key="tags.exif.focalLength")
   public String getFocalLength() {
      return focalLength;
   }

   @ExportLabel(label="FocalLength35mm")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_FOCAL_LENGTH_35MM, key="tags.exif.focalLength35mm")
   public String getFocalLength35mm() {
      return focalLength35mm;
   }

   @ExportLabel(label="Height")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_HEIGHT, key="tags.exif.height")
   public int getHeight() {
      // Returns 0 when no height has been set.
      return height;
   }

   @ExportLabel(label="ISOSpeedRatings")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_ISO_SPEED_RATING, key="tags.exif.isoSpeedRatings")
   public int getIsoSpeedRatings() {
      return isoSpeedRatings;
   }

   @ExportLabel(label="Make")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_MAKE, key="tags.exif.make")
   public String getMake() {
      return make;
   }

   @ExportLabel(label="MaxAperture")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_MAX_APERTURE, key="tags.exif.maxAperture")
   public String getMaxAperture() {
      return maxAperture;
   }

   @ExportLabel(label="Model")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_MODEL, key="tags.exif.model")
   public String getModel() {
      return model;
   }

   @ExportLabel(label="Orientation")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_ORIENTATION, key="tags.exif.orientation")
   public String getOrientation() {
      return orientation;
   }

   @ExportLabel(label="Saturation")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_SATURATION, key="tags.exif.saturation")
   public String getSaturation() {
      return saturation;
   }

   @ExportLabel(label="Sharpness")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_SHARPNESS, key="tags.exif.sharpness")
   public String getSharpness() {
      return sharpness;
   }

   @ExportLabel(label="ShutterSpeed")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_SHUTTERSPEED, key="tags.exif.shutterSpeed")
   public String getShutterSpeed() {
      return shutterSpeed;
   }

   @ExportLabel(label="Software")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_SOFTWARE, key="tags.exif.software")
   public String getSoftware() {
      return software;
   }

   public byte[] getThumbnail() {
      return thumbnail;
   }

   @ExportLabel(label="ExifVersion")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_VERSION, key="tags.exif.exifVersion")
   public String getExifVersion() {
      return exifVersion;
   }

   @ExportLabel(label="Width")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_WIDTH, key="tags.exif.width")
   public int getWidth() {
      return width;
   }

   @ExportLabel(label="XResolution")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_X_RESOLUTION, key="tags.exif.xResolution")
   public String getXResolution() {
      return xResolution;
   }

   @ExportLabel(label="YResolution")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_Y_RESOLUTION, key="tags.exif.yResolution")
   public String getYResolution() {
      return yResolution;
   }

   public Path getPath() {
      return path;
   }

   /**
    * The IPTC getters return the stored strings unchanged, which is null for any tag that was
    * never set.
    */
   @ExportLabel(label="Byline")
   @IptcFieldAnnotation(type = IptcMetadata.IPTC_BY_LINE, key="tags.iptc.byLine")
   public String getByline() {
      return byline;
   }

   @ExportLabel(label="BylineTitle")
   @IptcFieldAnnotation(type = IptcMetadata.IPTC_BY_LINE_TITLE, key="tags.iptc.byLineTitle")
   public String getBylineTitle() {
      return bylineTitle;
   }

   @ExportLabel(label="Caption")
   @IptcFieldAnnotation(type = IptcMetadata.IPTC_CAPTION, key="tags.iptc.caption")
   public String getCaption() {
      return caption;
   }

   @ExportLabel(label="Category")
   @IptcFieldAnnotation(type = IptcMetadata.IPTC_CATEGORY, key="tags.iptc.category")
   public String getCategory() {
      return category;
   }

   @ExportLabel(label="City")
   @IptcFieldAnnotation(type = IptcMetadata.IPTC_CITY, key="tags.iptc.city")
   public String getCity() {
      return city;
   }

   @ExportLabel(label="CopyrightNotice")
   @IptcFieldAnnotation(type = IptcMetadata.IPTC_COPYRIGHT_NOTICE, key="tags.iptc.copyrightNotice")
   public String getCopyrightNotice() {
      return copyrightNotice;
   }

   @ExportLabel(label="CountryOrPrimaryLocation")
   @IptcFieldAnnotation(type = IptcMetadata.IPTC_COUNTRY_OR_PRIMARY_LOCATION, key="tags.iptc.countryOrPrimaryLocation")
   public String getCountryOrPrimaryLocation() {
      return countryOrPrimaryLocation;
   }

   @ExportLabel(label="Credit")
   @IptcFieldAnnotation(type = IptcMetadata.IPTC_CREDIT, key="tags.iptc.credit")
   public String getCredit() {
      return credit;
   }

   @ExportLabel(label="DateCreated")
   @IptcFieldAnnotation(type = IptcMetadata.IPTC_DATE_CREATED, key="tags.iptc.dateCreated")
   public String getDateCreated() {
      return dateCreated;
   }

   @ExportLabel(label="Headline")
   @IptcFieldAnnotation(type = IptcMetadata.IPTC_HEADLINE, key="tags.iptc.headline")
   public String getHeadline() {
      return headline;
   }

   @ExportLabel(label="Keywords")
   @IptcFieldAnnotation(type = IptcMetadata.IPTC_KEYWORDS, key="tags.iptc.keywords")
   public String getKeywords() {
      return keywords;
   }

   @IptcFieldAnnotation(type = IptcMetadata.IPTC_OBJECT_NAME, key="tags.iptc.objectName")
   public String getObjectName() {
      return objectName;
   }

   @ExportLabel(label="OriginalTransmissionReference")
   @IptcFieldAnnotation(type = IptcMetadata.IPTC_ORIGINAL_TRANSMISSION_REFERENCE, key="tags.iptc.originalTransmissionReference")
   public String getOriginalTransmissionReference() {
      return originalTransmissionReference;
   }

   @ExportLabel(label="OriginatingProgram")
   @IptcFieldAnnotation(type = IptcMetadata.IPTC_ORIGINATING_PROGRAM, key="tags.iptc.originatingProgram")
   public String getOriginatingProgram() {
      return originatingProgram;
   }

   @ExportLabel(label="ProvinceOrState")
   @IptcFieldAnnotation(type = IptcMetadata.IPTC_PROVINCE_OR_STATE, key="tags.iptc.provinceOrState")
   public String getProvinceOrState() {
      return provinceOrState;
   }

   @ExportLabel(label="RecordVersion")
   @IptcFieldAnnotation(type = IptcMetadata.IPTC_RECORD_VERSION, key="tags.iptc.recordVersion")
   public String getRecordVersion() {
      return recordVersion;
   }

   @ExportLabel(label="ReleaseDate")
   @IptcFieldAnnotation(type = IptcMetadata.IPTC_RELEASE_DATE, key="tags.iptc.releaseDate")
   public String getReleaseDate() {
      return releaseDate;
   }

   @ExportLabel(label="ReleaseTime")
   @IptcFieldAnnotation(type = IptcMetadata.IPTC_RELEASE_TIME, key="tags.iptc.releaseTime")
   public String getReleaseTime() {
      return releaseTime;
   }

   @ExportLabel(label="Source")
   @IptcFieldAnnotation(type = IptcMetadata.IPTC_SOURCE, key="tags.iptc.source")
   public String getSource() {
      return source;
   }

   @ExportLabel(label="TimeCreated")
   @IptcFieldAnnotation(type = IptcMetadata.IPTC_TIME_CREATED, key="tags.iptc.timeCreated")
   public String getTimeCreated() {
      return timeCreated;
   }

   @ExportLabel(label="Writer")
   @IptcFieldAnnotation(type = IptcMetadata.IPTC_WRITER, key="tags.iptc.writer")
   public String getWriter() {
      return writer;
   }

   /**
    * Check if this image should be sorted.
    * @return true if it can be sorted.
    */
   public boolean isSortable() {
      // Only SORTABLE counts; any other mode, and also a null set through setSortMode, makes this
      // return false.
      return sortMode == SortMode.SORTABLE;
   }

   /**
    * Checks if the image is not sortable.
    * @return true if it is not sortable, otherwise false
    */
   public boolean isNotSortable() {
      return !isSortable();
   }

   public Optional<Path> getTargetPath() {
      // The new name is built from the current baseName and fileType, so earlier calls to
      // setBaseName or setFileType change the result.
      final String newFileName = getNewFileName();
      // The fallback is lazy, so folder is only read when no target folder is set. Without a
      // target folder the result is a relative path made of the new file name alone, not a path
      // inside the source folder.
      // resolve never returns null, so the returned Optional is never empty.
      return Optional.ofNullable(targetFolder.map(target -> target.resolve(newFileName))
         .orElseGet(() -> folder.getFileSystem().getPath(newFileName)));
   }

   /**
    * Unlike getTargetPath, this returns an empty Optional when no target folder is set and lets
    * the caller pick the extension; a null extension gives the bare base name.
    */
   public Optional<Path> resolveTargetPath(final String pExtension) {
      return targetFolder.map(path -> path.resolve(buildFileName(pExtension)));
   }

   public String getBaseName() {
      return baseName;
   }

   public String buildFileName(final String pExtension) {
      // With a non-null extension, a base name of "IMG_0001" and an extension of "jpg" give
      // "IMG_0001.jpg"; an empty extension keeps the dot and gives "IMG_0001.". With a null
      // extension the base name is returned unchanged, which is null if no base name is set.
      return pExtension == null ? baseName : MessageFormat.format("{0}.{1}", StringUtils.nullToEmpty(baseName), pExtension);
   }

   public String getNewFileName() {
      // Keeps the current file type as the extension, so without a setFileType call the original
      // extension is kept.
      return buildFileName(getFileType());
   }

   @ExifAnnotation(type=SpecialColumn.ES_NEW_FILE_NAME, key="tags.misc.newFileName", editable = false)
   public String getSortedFileName() {
      // An image that is not sortable shows an empty new file name, even though getNewFileName
      // would still build one.
      return isSortable() ? getNewFileName() : "";
   }

   @ExifAnnotation(type=SpecialColumn.ES_NEW_PATH, key="tags.misc.newPath", editable = false)
   public String getSortedPath() {
      // Holds the target folder only, not the full file path, and is empty either when the image
      // is not sortable or when no target folder is set.
      return targetFolder.filter(path -> isSortable()).map(Path::toString).orElse("");
   }

   @ExifAnnotation(type=SpecialColumn.ES_FILE_NAME, key="tags.misc.fileName", enabled=false, editable = false)
   public String getFileName() {
      return fileName;
   }

   @ExifAnnotation(type=SpecialColumn.ES_FILE_NAME_WO_ENDING, key="tags.misc.fileName", enabled=true)
   public String getFileNameWithoutExtension() {
      // Computed from fileName on each call rather than read from baseName, so after setBaseName
      // this still shows the name without extension of the original file.
      return PathUtils.getBaseName(fileName);
   }

   public Optional<Path> getTargetFolder() {
      return targetFolder;
   }

   public Path getFolder() {
      return folder;
   }

   /**
    * The original-date getters follow the same scheme as the digitized ones, with the week column
    * enabled and the other parts disabled by default.
    */
   @ExifFieldAnnotation(type = ExifColumn.EXIF_ORG_DAY, key="tags.exif.day", enabled = false)
   public String getOriginalDay() {
      return formatDateTime(originalDateTime, DAY_FORMAT);
   }

   public String getOriginalDate() {
      return formatDateTime(originalDateTime, DATE_FORMAT);
   }

   @ExportLabel(label="DateTimeOriginal")
   @ExifFieldAnnotation(type = ExifColumn.EXIF_ORG_DATETIME, key="tags.exif.dateTimeOriginal", enabled = false)
   public String getOriginalDateTimeString() {
      return formatDateTime(originalDateTime, DATE_TIME_FORMAT);
   }

   /**
    * Gives the same text as getOriginalDate, since both format with DATE_FORMAT.
    */
   public String getOriginalIsoDate() {
      return formatDateTime(originalDateTime, DATE_FORMAT);
   }

   @ExifFieldAnnotation(type = ExifColumn.EXIF_ORG_HOUR, key="tags.exif.hour", enabled = false)
   public String getOriginalHour() {
      return formatDateTime(originalDateTime, HOUR_FORMAT);
   }

   @ExifFieldAnnotation(type = ExifColumn.EXIF_ORG_MINUTE, key="tags.exif.minute", enabled = false)
   public String getOriginalMinute() {
      return formatDateTime(originalDateTime, MINUTE_FORMAT);
   }

   @ExifFieldAnnotation(type = ExifColumn.EXIF_ORG_MONTH, key="tags.exif.month", enabled = false)
   public String getOriginalMonth() {
      return formatDateTime(originalDateTime, MONTH_FORMAT);
   }

   @ExifFieldAnnotation(type = ExifColumn.EXIF_ORG_SECOND, key="tags.exif.second", enabled = false)
   public String getOriginalSecond() {
      return formatDateTime(originalDateTime, SECOND_FORMAT);
   }

   @ExifFieldAnnotation(type = ExifColumn.EXIF_ORG_YEAR, key="tags.exif.year", enabled = false)
   public String getOriginalYear() {
      return formatDateTime(originalDateTime, YEAR_FORMAT);
   }

   @ExifFieldAnnotation(type = ExifColumn.EXIF_ORG_WEEK, key="tags.exif.week")
   public String getOriginalWeek() {
      return formatWeekOfYear(originalDateTime);
   }

   public SortMode getSortMode() {
      return sortMode;
   }

   @Override
   public int hashCode() {
      // Hashes the same field that equals compares, which keeps the two consistent for hash-based
      // collections; without a path it falls back to the identity hash.
      return path == null ? super.hashCode() : path.hashCode();
   }

   /**
    * Returns null rather than false when the flash state is unknown.
    */
   @ExifFieldAnnotation(type = ExifColumn.EXIF_FLASH_USED, key="tags.exif.flashUsed")
   public Boolean getFlashUsed() {
      return flashUsed;
   }

   public boolean isMarked() {
      return marked;
   }

   public void setFiles(final List<Path> pFiles) {
      // Stores the caller's list as given, so later changes by the caller show up here.
      files = pFiles;
   }

   public void setFileType(final String pFileType) {
      // Changes the extension used by getNewFileName and getTargetPath, but not fileName or the
      // stored path.
      fileType = pFileType;
   }

   public void setAperture(final String pAperture) {
      aperture = pAperture;
   }

   public void setArtist(final String pArtist) {
      artist = pArtist;
   }

   public void setBrightness(final String pBrightness) {
      brightness = pBrightness;
   }

   public void setComment(final String pComment) {
      comment = pComment;
   }

   public void setContrast(final String pContrast) {
      contrast = pContrast;
   }

   public void setCopyright(final String pCopyright) {
      copyright = pCopyright;
   }

   public void setDigitizedDateTime(final LocalDateTime pDigitizedDateTime) {
      // Setting null clears the date, and the formatted digitized getters then return empty
      // strings.
      digitizedDateTime = pDigitizedDateTime;
   }

   public void setImportDateTime(final LocalDateTime pImportDateTime) {
      importDateTime = pImportDateTime;
   }

   public void setOriginalDateTime(final LocalDateTime pOriginalDateTime) {
      originalDateTime = pOriginalDateTime;
   }

   public void setModifiedDateTime(final LocalDateTime pModifiedDateTime) {
      modifiedDateTime = pModifiedDateTime;
   }

   public void setDescription(final String pDescription) {
      description = pDescription;
   }

   public void setDigitalZoomRatio(final String pDigitalZoomRatio) {
      digitalZoomRatio = pDigitalZoomRatio;
   }

   public void setExposureBias(final String pExposureBias) {
      exposureBias = pExposureBias;
   }

   public void setExposureMode(final String pExposureMode) {
      exposureMode = pExposureMode;
   }

   public void setExposureProgram(final String pExposureProgram) {
      exposureProgram = pExposureProgram;
   }

   public void setExposureTime(final String pExposureTime) {
      exposureTime = pExposureTime;
   }

   public void setFNumber(final String pFNumber) {
      fNumber = pFNumber;
   }

   public void setFocalLength(final String pFocalLength) {
      focalLength = pFocalLength;
   }

   public void setFocalLength35mm(final String pFocalLength35mm) {
      focalLength35mm = pFocalLength35mm;
   }

   public void setHeight(final int pHeight) {
      // No range check is made; any int, including a negative one, is stored.
      height = pHeight;
   }

   public void setIsoSpeedRatings(final int pIsoSpeedRatings) {
      isoSpeedRatings = pIsoSpeedRatings;
   }

   public void setMake(final String pMake) {
      make = pMake;
   }

   public void setMaxAperture(final String pMaxAperture) {
      maxAperture = pMaxAperture;
   }

   public void setModel(final String pModel) {
      model = pModel;
   }

   public void setOrientation(final String pOrientation) {
      orientation = pOrientation;
   }

   public void setSaturation(final String pSaturation) {
      saturation = pSaturation;
   }

   public void setSharpness(final String pSharpness) {
      sharpness = pSharpness;
   }

   public void setShutterSpeed(final String pShutterSpeed) {
      shutterSpeed = pShutterSpeed;
   }

   public void setSoftware(final String pSoftware) {
      software = pSoftware;
   }

   public void setFlashUsed(final Boolean pFlashUsed) {
      flashUsed = pFlashUsed;
   }

   public void setMarked(final boolean pMarked) {
      marked = pMarked;
   }

   public void setThumbnail(final byte[] pThumbnail) {
      // The array is stored without copying, so hasThumbnail and getThumbnail see later changes
      // the caller makes to it.
      thumbnail = pThumbnail;
   }

   public void setExifVersion(final String pExifVersion) {
      exifVersion = pExifVersion;
   }

   public void setWidth(final int pWidth) {
      width = pWidth;
   }

   public void setXResolution(final String pXResolution) {
      xResolution = pXResolution;
   }

   public void setYResolution(final String pYResolution) {
      yResolution = pYResolution;
   }

   public void setPath(final Path pPath) {
      // Only the path is replaced; fileName, folder, baseName and fileType keep the values taken
      // from the old path, so a caller moving the image must update them too.
      path = PathUtils.normalizePath(pPath);
   }

   public void setByline(final String pByline) {
      byline = pByline;
   }

   public void setBylineTitle(final String pBylineTitle) {
      bylineTitle = pBylineTitle;
   }

   public void setCaption(final String pCaption) {
      caption = pCaption;
   }

   public void setCategory(final String pCategory) {
      category = pCategory;
   }

   public void setCity(final String pCity) {
      city = pCity;
   }

   public void setCopyrightNotice(final String pCopyrightNotice) {
      copyrightNotice = pCopyrightNotice;
   }

   public void setCountryOrPrimaryLocation(final String pCountryOrPrimaryLocation) {
      countryOrPrimaryLocation = pCountryOrPrimaryLocation;
   }

   public void setCredit(final String pCredit) {
      credit = pCredit;
   }

   public void setDateCreated(final String pDateCreated) {
      dateCreated = pDateCreated;
   }

   public void setHeadline(final String pHeadline) {
      headline = pHeadline;
   }

   public void setKeywords(final String pKeywords) {
      keywords = pKeywords;
   }

   public void setObjectName(final String pObjectName) {
      objectName = pObjectName;
   }

   public void setOriginalTransmissionReference(final String pOriginalTransmissionReference) {
      originalTransmissionReference = pOriginalTransmissionReference;
   }

   public void setOriginatingProgram(final String pOriginatingProgram) {
      originatingProgram = pOriginatingProgram;
   }

   public void setProvinceOrState(final String pProvinceOrState) {
      provinceOrState = pProvinceOrState;
   }

   public void setRecordVersion(final String pRecordVersion) {
      recordVersion = pRecordVersion;
   }

   public void setReleaseDate(final String pReleaseDate) {
      releaseDate = pReleaseDate;
   }

   public void setReleaseTime(final String pReleaseTime) {
      releaseTime = pReleaseTime;
   }

   public void setSource(final String pSource) {
      source = pSource;
   }

   public void setTimeCreated(final String pTimeCreated) {
      timeCreated = pTimeCreated;
   }

   public void setWriter(final String pWriter) {
      writer = pWriter;
   }

   public void setBaseName(final String pBaseName) {
      // The base name feeds buildFileName, so this is how the new file name is renamed while the
      // extension stays the same.
      baseName = pBaseName;
   }

   public void setTargetFolder(final Optional<Path> pTargetFolder) {
      // Expects an Optional and not null; Optional.empty() clears the target, and the target-path
      // getters call methods on this field without checking for null.
      targetFolder = pTargetFolder;
   }

   public void setFileName(final String pFileName) {
      fileName = pFileName;
   }

   public void setFolder(final Path pFolder) {
      // Used by getTargetPath and getTargetOrFolder when no target folder is set.
      folder = pFolder;
   }

   public void setSortMode(final SortMode pSortMode) {
      // Decides whether getSortedFileName and getSortedPath return values or empty strings.
      this.sortMode = pSortMode;
   }

   public MetadataSource getMetadataSource() {
      return metadataSource;
   }

   public void setMetadataSource(final MetadataSource pMetadataSource) {
      metadataSource = pMetadataSource;
   }

   /**
    * Returns the target folder or the image folder if no target folder is set.
    * @return the target folder or the image folder
    */
   public Path getTargetOrFolder() {
      // The folder is read lazily only when no target is set, and the result is null when there is
      // no target and the image path had no parent.
      return getTargetFolder().orElseGet(this::getFolder);
   }
}
