/*
 * Holds one named sorting profile: the source and destination directories, the directory and file
 * name patterns, counter formatting, and optional date shifts for each unit from years to seconds.
 * JAXB reads and writes the fields directly through field access, with name and default as XML
 * attributes and Path fields converted by PathAdapter, so the setters play no part in the XML
 * mapping. Identity is the profile name alone; equals and hashCode ignore every other setting.
 * getStandardProfile returns a preset, and ProfileStorage also builds profiles from the older
 * format through ProfileES256.toProfile.
 */
package am.amok.exifsorter.model;

import am.amok.exifsorter.model.data.SeparatorType;
import am.amok.exifsorter.model.data.SortMethod;
import am.amok.exifsorter.model.xml.profile.path.PathAdapter;

import java.nio.file.Path;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "profile")
public class Profile implements Cloneable {
  private static final Logger LOGGER = LogManager.getLogger(Profile.class);
  @XmlAttribute(name = "name")
  private String profileName;
  @XmlAttribute(name = "default")
  private boolean defaultProfile;
  // directory configuration
  @XmlJavaTypeAdapter(PathAdapter.class)
  private Path destinationDirectory;
  private String formatStringDirectory;
  private String formatStringFile;
  @XmlJavaTypeAdapter(PathAdapter.class)
  private Path sourceDirectory;
  private SortMethod sortMethod;
  /**
   * Backs both the leading-zeros and the number-of-digits accessors, so setting either one changes
   * what both report.
   */
  private int numberOfDigits;
  @XmlElement(required = true)
  private SeparatorType separator;
  private boolean countAlways;
  private boolean startWithZero;
  // date configuration
  private boolean adjustDates;
  private boolean searchSubdirectories;
  private boolean processSidecarFiles;
  private int dayAdjustment;
  private int monthAdjustment;
  private int yearAdjustment;
  private int hourAdjustment;
  private int minuteAdjustment;
  private int secondAdjustment;

  public Profile(String profileName) {
    super();
    this.profileName = profileName;
  }

  /**
   * JAXB needs this no-arg constructor to create instances while unmarshalling.
   */
  public Profile() {
  }

  public static Profile getStandardProfile() {
    // The name, both directories and all date adjustments stay unset. Adjustments are 0, and
    // adjustDates, countAlways and startWithZero are false.
    Profile profile = new Profile();
    profile.setFormatStringDirectory("%year%%dir%%month%%dir%%day%");
    profile.setFormatStringFile("%year%_%month%_%day%_%hour%_%minute%");
    profile.setLeadingZeros(2);
    profile.setSeparator(SeparatorType.HYPHEN);
    profile.setSortMethod(SortMethod.COPY);
    profile.setSearchSubdirectories(true);
    return profile;
  }

  public boolean isCountAlways() {
    return countAlways;
  }

  public void setCountAlways(boolean countAlways) {
    this.countAlways = countAlways;
  }

  /**
   * Object.clone copies field by field. The fields are primitives, enums, Strings and Paths, so
   * the copy holds the same references. Because the class implements Cloneable, the branch
   * returning null is not reached.
   */
  @Override
  public Profile clone() {
    try {
      return (Profile) super.clone();
    } catch (CloneNotSupportedException e) {
      LOGGER.error(e.getMessage(), e);
      return null;
    }
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((profileName == null) ? 0 : profileName.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    Profile other = (Profile) obj;
    if (profileName == null) {
      if (other.profileName != null) {
        return false;
      }
    } else if (!profileName.equals(other.profileName)) {
      return false;
    }
    return true;
  }

  public Path getDestinationDirectory() {
    return destinationDirectory;
  }

  public void setDestinationDirectory(Path destinationDirectory) {
    this.destinationDirectory = destinationDirectory;
  }

  public String getFormatStringDirectory() {
    return formatStringDirectory;
  }

  public boolean isFormatStringDirectorySet() {
    // Null and empty both count as not set.
    return formatStringDirectory != null && !formatStringDirectory.isEmpty();
  }

  public void setFormatStringDirectory(String formatStringDirectory) {
    this.formatStringDirectory = formatStringDirectory;
  }

  public String getFormatStringFile() {
    return formatStringFile;
  }

  public void setFormatStringFile(String formatStringFile) {
    this.formatStringFile = formatStringFile;
  }

  public Path getSourceDirectory() {
    return sourceDirectory;
  }

  public void setSourceDirectory(Path sourceDirectory) {
    this.sourceDirectory = sourceDirectory;
  }

  public String getProfileName() {
    return profileName;
  }

  public void setProfileName(String profileName) {
    this.profileName = profileName;
  }

  public SortMethod getSortMethod() {
    return sortMethod;
  }

  public void setSortMethod(SortMethod sortMethod) {
    this.sortMethod = sortMethod;
  }

  public int getLeadingZeros() {
    // Same field as getNumberOfDigits.
    return numberOfDigits;
  }

  public void setLeadingZeros(int leadingZeros) {
    this.numberOfDigits = leadingZeros;
  }

  public SeparatorType getSeparator() {
    return separator;
  }

  public void setSeparator(SeparatorType seperator) {
    this.separator = seperator;
  }

  public boolean isStartWithZero() {
    return startWithZero;
  }

  public void setStartWithZero(boolean startWithZero) {
    this.startWithZero = startWithZero;
  }

  public int getDayAdjustment() {
    return dayAdjustment;
  }

  public void setDayAdjustment(int dayAdjustment) {
    this.dayAdjustment = dayAdjustment;
  }

  public int getMonthAdjustment() {
    return monthAdjustment;
  }

  public void setMonthAdjustment(int monthAdjustment) {
    this.monthAdjustment = monthAdjustment;
  }

  public int getNumberOfDigits() {
    return numberOfDigits;
  }

  public void setNumberOfDigits(int numberOfDigits) {
    this.numberOfDigits = numberOfDigits;
  }

  public int getYearAdjustment() {
    return yearAdjustment;
  }

  public void setYearAdjustment(int yearAdjustment) {
    this.yearAdjustment = yearAdjustment;
  }

  public boolean isAdjustDates() {
    return adjustDates;
  }

  public void setAdjustDates(boolean adjustDate) {
    this.adjustDates = adjustDate;
  }

  public int getHourAdjustment() {
    return hourAdjustment;
  }

  public void setHourAdjustment(int hourAdjustment) {
    this.hourAdjustment = hourAdjustment;
  }

  public int getMinuteAdjustment() {
    return minuteAdjustment;
  }

  public void setMinuteAdjustment(int minuteAdjustment) {
    this.minuteAdjustment = minuteAdjustment;
  }

  public int getSecondAdjustment() {
    return secondAdjustment;
  }

  public void setSecondAdjustment(int secondAdjustment) {
    this.secondAdjustment = secondAdjustment;
  }

  public boolean isDefaultProfile() {
    return defaultProfile;
  }

  public void setDefaultProfile(boolean defaultProfile) {
    this.defaultProfile = defaultProfile;
  }

  public boolean isProcessSidecarFiles() {
    return processSidecarFiles;
  }

  public void setProcessSidecarFiles(boolean processSidecarFiles) {
    this.processSidecarFiles = processSidecarFiles;
  }

  public boolean isSearchSubdirectories() {
    return searchSubdirectories;
  }

  public void setSearchSubdirectories(boolean searchSubdirectories) {
    this.searchSubdirectories = searchSubdirectories;
  }

  // sets the separator by its index, null if the index is too large
  public void setSeperator(int seperatorIndex) {
    // An index of values().length or more gives null, and a negative index throws
    // ArrayIndexOutOfBoundsException. Index 0 maps to values()[0] here, while
    // ProfileES256.toProfile turns 0 into HYPHEN.
    separator = SeparatorType.values().length > seperatorIndex ? SeparatorType.values()[seperatorIndex] : null;
  }

  // sets the sort method by its name
  public void setSortMethod(String sortMethod) {
    // Matching is case-sensitive. A name that is not a SortMethod constant makes valueOf throw
    // IllegalArgumentException.
    this.sortMethod = sortMethod != null ? SortMethod.valueOf(sortMethod) : null;
  }

}
