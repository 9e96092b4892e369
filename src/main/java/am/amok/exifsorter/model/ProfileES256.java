/*
 * Mirrors the profile layout of versions before 2.6, so that files written with java.beans XML
 * encoding can be decoded and then converted. Its paths and sort method are plain Strings and the
 * separator is an index, and several properties carry older names: alwaysCount, seperator,
 * adjusteDate and processHomonymousFiles. The legacy decoder fills objects through these setters.
 * toProfile then builds a current Profile: it renames fields, turns strings into Path and enum
 * values, and uses defaults where the separator or sort value cannot be used.
 * ProfileStorage.loadProfiles rewrites class names in old files so that they decode into this
 * class.
 */
package am.amok.exifsorter.model;

import am.amok.exifsorter.model.data.SeparatorType;
import am.amok.exifsorter.model.data.SortMethod;

import java.nio.file.Paths;

/**
 * Profile serializing used for versions 2.6 (excluded) or lower
 */
public class ProfileES256 implements Cloneable {
  private String destinationDirectory;
  private String formatStringDirectory;
  private String formatStringFile;
  private String sourceDirectory;
  private String profileName;
  private String sortMethod;
  /**
   * Shared by getLeadingZeros and getNumberOfDigits.
   */
  private int leadingZeros;
  /**
   * A position in SeparatorType.values(), not the enum value; toProfile checks its bounds.
   */
  private int separatorIndex;
  private boolean alwaysCount;
  private boolean startWithZero;
  private boolean adjustDates;
  private boolean searchSubdirectories;
  /**
   * Becomes Profile's processSidecarFiles in toProfile.
   */
  private boolean processHomonymousFiles;
  private int dayAdjustment;
  private int monthAdjustment;
  private int yearAdjustment;
  private int hourAdjustment;
  private int minuteAdjustment;
  private int secondAdjustment;
  private boolean defaultProfile;

  public ProfileES256(String profileName) {
    this.profileName = profileName;
  }

  /**
   * XMLDecoder creates instances through this public no-arg constructor before it calls the
   * setters.
   */
  public ProfileES256() {
  }

  public boolean isAlwaysCount() {
    return alwaysCount;
  }

  public void setAlwaysCount(boolean alwaysCount) {
    this.alwaysCount = alwaysCount;
  }

  /**
   * Returns a field-by-field copy typed as Object. The class implements Cloneable, so the null
   * branch is not reached.
   */
  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }

  public String getDestinationDirectory() {
    return destinationDirectory;
  }

  public void setDestinationDirectory(String destinationDirectory) {
    this.destinationDirectory = destinationDirectory;
  }

  public String getFormatStringDirectory() {
    return formatStringDirectory;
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

  public String getSourceDirectory() {
    return sourceDirectory;
  }

  public void setSourceDirectory(String sourceDirectory) {
    this.sourceDirectory = sourceDirectory;
  }

  public String getProfileName() {
    return profileName;
  }

  public void setProfileName(String profileName) {
    this.profileName = profileName;
  }

  public String getSortMethod() {
    return sortMethod;
  }

  public void setSortMethod(String sortMethod) {
    this.sortMethod = sortMethod;
  }

  public int getLeadingZeros() {
    return leadingZeros;
  }

  public void setLeadingZeros(int leadingZeros) {
    this.leadingZeros = leadingZeros;
  }

  /**
   * XMLDecoder resolves each stored property to the setter with the matching name, so renaming
   * these accessors, or setAdjusteDate, changes which legacy property names are accepted.
   */
  public int getSeperator() {
    return separatorIndex;
  }

  public void setSeperator(int seperator) {
    this.separatorIndex = seperator;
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
    return leadingZeros;
  }

  public void setNumberOfDigits(int numberOfDigits) {
    this.leadingZeros = numberOfDigits;
  }

  public int getYearAdjustment() {
    return yearAdjustment;
  }

  public void setYearAdjustment(int yearAdjustment) {
    this.yearAdjustment = yearAdjustment;
  }

  public boolean isAdjusteDate() {
    return adjustDates;
  }

  public void setAdjusteDate(boolean adjusteDate) {
    this.adjustDates = adjusteDate;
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

  public boolean isProcessHomonymousFiles() {
    return processHomonymousFiles;
  }

  public void setProcessHomonymousFiles(boolean processHomonymousFiles) {
    this.processHomonymousFiles = processHomonymousFiles;
  }

  public boolean isSearchSubdirectories() {
    return searchSubdirectories;
  }

  public void setSearchSubdirectories(boolean searchSubdirectories) {
    this.searchSubdirectories = searchSubdirectories;
  }

  public Profile toProfile() {
    // Builds a new Profile; most fields map one to one. Both directory strings must be non-null
    // because they go straight to Paths.get.
    Profile profile = new Profile();
    profile.setAdjustDates(isAdjusteDate());
    profile.setCountAlways(isAlwaysCount());
    profile.setDayAdjustment(getDayAdjustment());
    profile.setDefaultProfile(isDefaultProfile());
    profile.setDestinationDirectory(Paths.get(getDestinationDirectory()));
    profile.setFormatStringDirectory(getFormatStringDirectory());
    profile.setFormatStringFile(getFormatStringFile());
    profile.setHourAdjustment(getHourAdjustment());
    // setLeadingZeros and setNumberOfDigits both write Profile's single numberOfDigits field, and
    // here both read leadingZeros, so the result is the same value.
    profile.setLeadingZeros(getLeadingZeros());
    profile.setMinuteAdjustment(getMinuteAdjustment());
    profile.setMonthAdjustment(getMonthAdjustment());
    profile.setNumberOfDigits(getNumberOfDigits());
    profile.setProcessSidecarFiles(processHomonymousFiles);
    profile.setProfileName(getProfileName());
    profile.setSearchSubdirectories(isSearchSubdirectories());
    profile.setSecondAdjustment(getSecondAdjustment());
    SeparatorType[] separatorTypes = SeparatorType.values();
    // Only indexes from 1 up to length minus 1 are kept; index 0, a negative index or one that is
    // too large gives HYPHEN. For example, a stored 0 becomes HYPHEN, not values()[0].
    profile.setSeparator(
        getSeperator() < separatorTypes.length && getSeperator() > 0 ? separatorTypes[getSeperator()]
            : SeparatorType.HYPHEN);
    // A null name falls back to COPY. A name that is not a SortMethod constant throws
    // IllegalArgumentException, which loadProfiles catches and rethrows as AppException.
    SortMethod sortMethod = getSortMethod() != null ? SortMethod.valueOf(getSortMethod()) : null;
    profile.setSortMethod(sortMethod != null ? sortMethod : SortMethod.COPY);
    profile.setSourceDirectory(Paths.get(getSourceDirectory()));
    profile.setStartWithZero(isStartWithZero());
    profile.setYearAdjustment(getYearAdjustment());
    return profile;
  }

}
