package am.amok.exifsorter.storage;

import am.amok.exifsorter.config.AppConstants;
import am.amok.exifsorter.model.ColumnDefinition;
import am.amok.exifsorter.model.ImageInfo;
import am.amok.exifsorter.model.Profile;
import am.amok.exifsorter.model.data.SortMethod;
import am.amok.exifsorter.sorting.FileCollector;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Rename files in memory based the supplied profile.
 *
 */
public class FileRenamer {

	/**
	 * Recognises directory strings made of separators only.
	 */
	private static final Pattern separatorPattern = Pattern.compile(Pattern.quote(AppConstants.FILE_SEPARATOR_ESCAPED) + "+");

	protected FileRenamer() {
		// Hide
	}

	/**
	 * Format the supplied filename based on a format string.
	 *
	 * @param formatString The {@link String format string} to format the filename.
	 * @param imageInfo The current {@link ImageInfo}.
	 * @param allTags Use all formattable tags, not only those meant for file names.
	 * @return the formatted filename.
	 * @throws IllegalArgumentException if {@code formatString} is {@code null}
	 */
	protected static String applyFormat(String formatString, ImageInfo imageInfo, boolean allTags) {
		if (formatString == null) {
			throw new IllegalArgumentException("No format string given");
		}
		// Each placeholder found in the format string becomes one replace step. reduce keeps
		// encounter order even in parallel, so the steps run in tag order. replace takes placeholders
		// and values as they are.
		return TagLoader.getTags().stream().parallel()
			.filter(ColumnDefinition::isFormattable)
			.filter(accessor -> allTags || accessor.isFileNameTag())
			.filter(accessor -> formatString.contains(accessor.getColumn().getPlaceholder()))
			.map(accessor -> (Function<String, String>) s ->
				s.replace(accessor.getColumn().getPlaceholder(), TagLoader.readTagValue(accessor, imageInfo))
			).reduce(Function.identity(), Function::andThen)
			.apply(formatString);
	}

	/**
	 * Constructs a new name for the {@link ImageInfo} entries in the {@code imageList} based on the
	 * configuration settings in the {@code profile}.
	 *
	 * @param imageList list of {@link ImageInfo} to process.
	 * @param profile {@link Profile}
	 * @throws IllegalArgumentException if the profile has no separator
	 */
	public static void renameFiles(List<ImageInfo> imageList, final Profile profile) {
		// Check for mandatory fields ---------------------------------------------------
		if (profile.getSeparator() == null) {
			throw new IllegalArgumentException("No separator defined");
		}

		// Check if renaming inside the same directory
		boolean renaming = SortMethod.RENAME == profile.getSortMethod();

		boolean countAlways = profile.isCountAlways();
		String separatorString = profile.getSeparator().getSeparator();

		// Fill the set with all files already available in the destination directories.
		Set<Path> availableFiles = new HashSet<>();

		// Also adjusts dates and stores each image's target folder. Both must happen before the
		// base names are formatted below.
		Set<Path> destinationDirectories = collectTargetFolders(imageList, profile, renaming);

		// Search all candidates for already available files
		searchFiles(profile, renaming, destinationDirectories).stream()
			.map(Path::toAbsolutePath)
			.distinct().forEachOrdered(availableFiles::add);

		// Rename each entry one by one
		imageList.stream()
			.filter(ImageInfo::isSortable)
			.forEach(entry -> {
				// Declared per entry, so numbering restarts at this value for every image; the
				// increments advance it only while this entry is being named.
				int startNumber = profile.isStartWithZero() ? 0 : 1;
				String baseName = applyFormat(profile.getFormatStringFile(), entry, false);

				entry.setBaseName(baseName);

				if (countAlways) {
					// With countAlways even the first candidate carries a number, for example
					// base name, separator and 1.
					baseName = buildIndexedName(profile, separatorString, entry, startNumber++);
				}

				// When renaming, a file that already carries its new name keeps its current base name.
				boolean alreadyThere = false;
				// alreadyThere can only become true when renaming; such a file is never renumbered
				// against itself.
				if (renaming && (alreadyThere = entry.getFileName().equals(buildFileName(entry, baseName)))) {
					baseName = entry.getFileNameWithoutExtension();
				}

				// Increase the index until the target path is not yet taken.
				Path target = entry.getTargetOrFolder().resolve(buildFileName(entry, baseName));
				search:
				{
					if (availableFiles.contains(target) && !alreadyThere) {
						String indexedName;
						do {
							// Stops before the counter overflows. baseName stays null, so the
							// entry keeps the base name set above and reserves nothing.
							if (startNumber == Integer.MAX_VALUE) {
								break search;
							}
							baseName = null;
							indexedName = buildIndexedName(profile, separatorString, entry, startNumber++);

							// When renaming, hitting the image's own file name means the image is done.
							if (renaming && entry.getFileName().equals(buildFileName(entry, indexedName))) {
								baseName = indexedName;
								break search;
							}
							target = entry.getTargetOrFolder().resolve(buildFileName(entry, indexedName));
						} while (availableFiles.contains(target));
						baseName = indexedName;
					}
				}

				if (baseName != null) {
					// we can accept this base name
					entry.setBaseName(baseName);

					// Reserve the target so following entries don't take it.
					availableFiles.add(target);
				}

			});

	}

	/**
	 * Joins the formatted base name, separator and number; with leadingZeros 2 and i 7 the number part is
	 * "007".
	 */
	private static String buildIndexedName(Profile profile, String separatorString,
										   ImageInfo entry, int i) {
		return new StringBuilder(entry.getBaseName())
			.append(separatorString)
			.append(NumberFormatter.format(i, profile.getLeadingZeros()))
			.toString();
	}

	private static Set<Path> collectTargetFolders(List<ImageInfo> imageList, Profile profile, boolean renaming) {
		Set<Path> destinationDirectories = new HashSet<>();
		imageList.stream()
			.filter(ImageInfo::isSortable)
			.forEach(imageInfo -> {
				if (profile.isAdjustDates()) {
					adjustDates(profile, imageInfo);
				} else {
					imageInfo.setOriginalDateTime(imageInfo.getModifiedDateTime());
					imageInfo.setDigitizedDateTime(imageInfo.getImportDateTime());
				}

				Optional<Path> targetDirectory = Optional.empty();
				Optional<Path> targetFolder;
				if (renaming) {
					// Renaming stays in the same folder
					targetFolder = Optional.of(imageInfo.getFolder());
				} else {
					// Directory formatting may use any formattable tag, not only file name tags.
					String dirString = profile.isFormatStringDirectorySet()
										   ? applyFormat(profile.getFormatStringDirectory(), imageInfo, true)
										   : "";

					// Skip directory strings made up of separators only
					if (!separatorPattern.matcher(dirString).matches()) {
						// Without a destination directory there is no target either.
						targetDirectory = Optional.ofNullable(profile.getDestinationDirectory() == null
																  ? null
																  : profile.getDestinationDirectory().resolve(dirString));
					}
					// A target equal to the current folder counts as no move, so the target folder
					// is empty.
					targetFolder = targetDirectory.filter(path -> !imageInfo.getFolder().equals(path));
				}
				imageInfo.setTargetFolder(targetFolder);

				// Collect the target folder of this image; the set drops duplicates.
				targetFolder.ifPresent(destinationDirectories::add);
				});
		return destinationDirectories;
	}

	/**
	 * Use the base name to reconstruct the filename, adding the extension of the file type.
	 *
	 * @param imageInfo the {@link ImageInfo}.
	 * @param baseName the new name.
	 * @return the file name, or {@code null} if {@code baseName} or the file type is {@code null}.
	 * @throws NullPointerException if {@code imageInfo} is {@code null}
	 */
	@SuppressWarnings("WeakerAccess")
	public static String buildFileName(ImageInfo imageInfo, String baseName) {
		// get extension of the file from the image type
		Objects.requireNonNull(imageInfo, "Image file is null");
		String extension = imageInfo.getFileType();

		return (baseName == null || extension == null)
			   ? null
			   : baseName + "." + extension;
	}

	private static List<Path> searchFiles(Profile profile, boolean renaming, Set<Path> destinationDirectories) {
		// No usage for non existing directories so pick only those ones which are available.
		List<Path> roots = destinationDirectories.stream().filter(Files::exists).collect(Collectors.toList());

		return new FileCollector()
			.addExtensions(AppConstants.SUPPORTED_EXTENSIONS)
			.setRecursive(profile.isFormatStringDirectorySet() && !renaming ? profile.isSearchSubdirectories() : false)
			.addRoots(roots)
			.collect()
				   .getFiles();
	}

	public static void adjustDates(Profile profile, ImageInfo imageInfo) {
		int year = profile.getYearAdjustment();
		int month = profile.getMonthAdjustment();
		int day = profile.getDayAdjustment();
		int hour = profile.getHourAdjustment();
		int minute = profile.getMinuteAdjustment();
		int second = profile.getSecondAdjustment();

		imageInfo.setOriginalDateTime(
			adjustDateTime(imageInfo.getModifiedDateTime(),
						   year, month, day, hour, minute, second)
		);
		imageInfo.setDigitizedDateTime(
			adjustDateTime(imageInfo.getImportDateTime(),
						   year, month, day, hour, minute, second)
		);
	}

	/**
	 * Fields are added from largest to smallest, and adding months clamps the day, so Jan 31 plus
	 * one month gives Feb 28 or 29. Nanoseconds are dropped and null stays null.
	 */
	public static LocalDateTime adjustDateTime(LocalDateTime date,
											   int year, int month, int day, int hour, int minute, int second) {
		if (date == null) {
			return null;
		}
		return date
			.plusYears(year)
			.plusMonths(month)
			.plusDays(day)
			.plusHours(hour)
			.plusMinutes(minute)
			.plusSeconds(second)
			.withNano(0);
	}

}
