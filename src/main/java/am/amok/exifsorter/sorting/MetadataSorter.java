/*
 * Reads image metadata for a batch of files in parallel and copies JPEG, EXIF, IPTC and thumbnail
 * values into each ImageInfo. sortFiles can first group same-named companion files with each
 * image. It then runs readMetadata on a worker pool and passes finished images to the
 * CancellableTask as they complete. readMetadata hands each metadata directory it finds to one
 * apply method, then fills missing capture dates from fallbackDate according to the profile
 * settings. The returned list holds the input files that are marked as processed, in input order.
 */
package am.amok.exifsorter.sorting;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.drew.metadata.exif.ExifThumbnailDirectory;
import com.drew.metadata.iptc.IptcDirectory;
import com.drew.metadata.jpeg.JpegDirectory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import am.amok.exifsorter.config.AppConstants;
import am.amok.exifsorter.config.ProfileManager;
import am.amok.exifsorter.model.ImageInfo;
import am.amok.exifsorter.model.adapter.MetadataAdapter;
import am.amok.exifsorter.model.data.ExifDateSource;
import am.amok.exifsorter.model.data.Orientation;
import am.amok.exifsorter.model.data.SortMode;
import am.amok.exifsorter.storage.PathUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MetadataSorter
{
	private static final Logger logger = LogManager.getLogger( MetadataSorter.class );

	/**
	 * Static-only utility; the private constructor prevents instances.
	 */
	private MetadataSorter()
	{
	}

	/**
	 * Blocks until results equal to the list size have been taken or the task is cancelled. The
	 * task may be null, in which case all files are read and nothing is reported. The input
	 * ImageInfo objects are changed in place. The result is a new list of those that are marked,
	 * so files skipped by cancellation or having a null path are left out unless they were already
	 * marked.
	 */
	public static List<ImageInfo> sortFiles( List<ImageInfo> files, boolean relatedFiles, CancellableTask task )
	{
		if ( relatedFiles )
		{
			// Runs on this thread before any job is submitted, so companion files are attached
			// before workers touch the images.
			attachRelatedFiles( files );
		}

		// The pool has twice as many threads as processors, e.g. 8 processors give 16 threads.
		ExecutorService pool = Executors.newFixedThreadPool( 2 * Runtime.getRuntime().availableProcessors() );
		// The completion service yields results in the order reads finish, not in input order.
		ExecutorCompletionService<ImageInfo> completionService = new ExecutorCompletionService<>( pool );

		for ( ImageInfo file : files )
		{
			// Stops submitting once cancelled; jobs already submitted still check again inside the
			// lambda.
			if ( task != null && task.isCancelled() )
			{
				break;
			}
			// Each job re-checks cancellation when it starts, so queued jobs return their file
			// untouched instead of reading it after a cancel.
			completionService.submit( () -> task != null && task.isCancelled() ? file : MetadataSorter.readMetadata( file ) );
		}
		// shutdown accepts no new jobs but lets queued ones run, so the threads end once the queue
		// drains.
		pool.shutdown();

		try
		{
			int size = files.size();
			int index = 0;
			// Stops after files.size() results or on cancellation.
			while ( index != size && ( task == null || !task.isCancelled() ) )
			{
				// take blocks until the next job finishes; get rethrows a job's exception as
				// ExecutionException, which ends the whole loop.
				ImageInfo image = completionService.take().get();
				index++;
				if ( task != null )
				{
					// Images reach process in completion order, on this calling thread.
					task.process( image );
				}
			}
		}
		catch ( InterruptedException | ExecutionException e )
		{
			// After an interrupt or a failed job, the remaining results are not awaited; the files
			// marked so far are still returned.
			logger.error( e.getMessage(), e );
		}

		// Filtering the original list keeps input order regardless of completion order.
		return files.stream().filter( ImageInfo::isMarked ).collect( Collectors.toList() );
	}

	/**
	 * For each image, finds files in the same directory that have the same base name and an
	 * extension outside SUPPORTED_EXTENSIONS, and adds them to the image's file list. Example:
	 * with IMG_1.jpg, IMG_1.png and IMG_1.xmp in one folder and jpg and png supported, IMG_1.jpg
	 * gets IMG_1.xmp. IMG_1.png gets nothing, because the xmp was already claimed and removed, and
	 * supported files are never attached.
	 */
	private static void attachRelatedFiles( List<ImageInfo> files )
	{
		// attach related files
		Map<Path, List<Path>> allFilesInDirs = new HashMap<>();
		// The stream is sequential, so the shared HashMap cache and the removals from its lists
		// are never used concurrently.
		files.stream().forEach(
			imageInfo -> {
				Path path = imageInfo.getPath();
				// A directory is listed only for its first image; later images from it reuse and
				// shrink the same cached list.
				List<Path> filesInDir = listDirectory( allFilesInDirs, path.getParent() );

				String baseName = PathUtils.getBaseName( path );
				// Matches the base name followed by any extension, e.g. "IMG_1.*"; glob characters in
				// the name are escaped.
				PathMatcher matcher = path.getFileSystem()
					.getPathMatcher( "glob:" + baseName.replaceAll( "[\\\\*?\\[\\]{}]", "\\\\$0" ) + ".*" );
				// Matching is by file name only. The image itself and every supported-format file
				// are excluded, so two images that share a base name never absorb each other.
				List<Path> relatedFiles = filesInDir.stream().filter(
					file -> !path.equals( file )
						&& matcher.matches( file.getFileName() )
						&& !AppConstants.SUPPORTED_EXTENSIONS.contains( PathUtils.getExtension( file ) ) )
					.collect( Collectors.toList() );
				imageInfo.getFiles().addAll( relatedFiles );
				// Removing claimed files from the cached list attaches each companion to at most
				// one image, the first such image in list order.
				filesInDir.removeAll( relatedFiles );
			} );
	}

	/**
	 * Lists each directory once, non-recursively, and caches the mutable list for later files. On
	 * failure it logs and returns an empty list.
	 */
	private static List<Path> listDirectory( Map<Path, List<Path>> entireDirs, Path dirpath )
	{
		// computeIfAbsent stores whatever the lambda returns, including the empty list after a
		// failure, so a directory that could not be listed is not retried for later images.
		return entireDirs.computeIfAbsent( dirpath, dir -> {
			List<Path> list = new ArrayList<>();
			try
			{
				logger.debug( "dir {}", dir );
				FileCollector collector = new FileCollector()
					.addRoot( dir )
					.setRecursive( false )
					.collect();
				list = collector.getFiles();
			}
			catch ( Exception e )
			{
				logger.error( e.getMessage(), e );
			}
			return list;
		} );
	}

	/**
	 * Uses metadata extractor to read file metadata.
	 */
	private static ImageInfo readMetadata( final ImageInfo file )
	{
		Path path = file.getPath();
		if ( path == null )
		{
			return file;
		}
		// try-with-resources closes the stream even when parsing throws.
		try ( InputStream inputStream = Files.newInputStream( path ) )
		{
			Metadata metadata = ImageMetadataReader.readMetadata( inputStream );
			// Unsortable files are still parsed, but they receive no values and no fallback dates.
			if ( metadata != null && file.isSortable() )
			{
				// Order matters: JPEG dimensions are set first, and applyExifSubIfd later
				// overwrites them with the EXIF image height and width when those tags exist.
				if ( metadata.containsDirectoryOfType( JpegDirectory.class ) )
				{
					JpegDirectory dir = metadata.getFirstDirectoryOfType( JpegDirectory.class );
					applyJpeg( file, dir );
				}
				if ( metadata.containsDirectoryOfType( ExifIFD0Directory.class ) )
				{
					ExifIFD0Directory dir = metadata.getFirstDirectoryOfType( ExifIFD0Directory.class );
					applyExifIfd0( file, dir );
				}
				if ( metadata.containsDirectoryOfType( ExifSubIFDDirectory.class ) )
				{
					ExifSubIFDDirectory dir = metadata.getFirstDirectoryOfType( ExifSubIFDDirectory.class );
					applyExifSubIfd( file, dir );
				}
				if ( metadata.containsDirectoryOfType( ExifThumbnailDirectory.class ) )
				{
					ExifThumbnailDirectory dir = metadata.getFirstDirectoryOfType( ExifThumbnailDirectory.class );
					applyExifThumbnail( file, dir );
				}
				if ( metadata.containsDirectoryOfType( IptcDirectory.class ) )
				{
					IptcDirectory dir = metadata.getFirstDirectoryOfType( IptcDirectory.class );
					applyIptc( file, dir );
				}

				// Checked after all directories are applied, so only dates that no EXIF tag
				// supplied are replaced.
				boolean originalDateMissing = file.getOriginalDateTimeValue() == null;
				boolean digitizedDateMissing = file.getDigitizedDateTimeValue() == null;

				if ( originalDateMissing || digitizedDateMissing )
				{
					// One fallback value fills both gaps. It is null when the configured source is
					// neither file date nor current date, or when the file attributes cannot be
					// read, and the setters then receive null.
					LocalDateTime fallbackDate = fallbackDate( file );

					if ( originalDateMissing )
					{
						file.setOriginalDateTime( fallbackDate );
						file.setModifiedDateTime( fallbackDate );
					}

					if ( digitizedDateMissing )
					{
						file.setDigitizedDateTime( fallbackDate );
						file.setImportDateTime( fallbackDate );
					}
				}
			}
		}
		catch ( Exception e )
		{
			// Any exception from parsing or from an apply method keeps the fields already set and
			// marks the file unsortable.
			logger.error( path.toString() + ": " + e.getMessage(), e );
			file.setSortMode( SortMode.NOT_SORTABLE );
		}
		finally
		{
			// Because marking happens here, sortFiles returns failed files as well as successfully
			// read ones.
			file.setMarked( true );
		}
		return file;
	}

	/**
	 * Copies each IPTC text field that is present; absent tags leave the existing ImageInfo value
	 * unchanged.
	 */
	private static void applyIptc( final ImageInfo file, final IptcDirectory dir )
	{
		MetadataAdapter adapter = MetadataAdapter.of( dir );

		adapter.getString( IptcDirectory.TAG_CAPTION ).ifPresent( file::setCaption );
		adapter.getString( IptcDirectory.TAG_BY_LINE ).ifPresent( file::setByline );
		adapter.getString( IptcDirectory.TAG_BY_LINE_TITLE ).ifPresent( file::setBylineTitle );
		adapter.getString( IptcDirectory.TAG_CATEGORY ).ifPresent( file::setCategory );
		adapter.getString( IptcDirectory.TAG_CITY ).ifPresent( file::setCity );
		adapter.getString( IptcDirectory.TAG_COPYRIGHT_NOTICE ).ifPresent( file::setCopyrightNotice );
		adapter.getString( IptcDirectory.TAG_COUNTRY_OR_PRIMARY_LOCATION_NAME ).ifPresent( file::setCountryOrPrimaryLocation );
		adapter.getString( IptcDirectory.TAG_CREDIT ).ifPresent( file::setCredit );
		adapter.getString( IptcDirectory.TAG_DATE_CREATED ).ifPresent( file::setDateCreated );
		adapter.getString( IptcDirectory.TAG_HEADLINE ).ifPresent( file::setHeadline );
		adapter.getString( IptcDirectory.TAG_KEYWORDS ).ifPresent( file::setKeywords );
		adapter.getString( IptcDirectory.TAG_OBJECT_NAME ).ifPresent( file::setObjectName );
		adapter.getString( IptcDirectory.TAG_SOURCE ).ifPresent( file::setSource );
		adapter.getString( IptcDirectory.TAG_TIME_CREATED ).ifPresent( file::setTimeCreated );
		adapter.getString( IptcDirectory.TAG_ORIGINAL_TRANSMISSION_REFERENCE ).ifPresent( file::setOriginalTransmissionReference );
		adapter.getString( IptcDirectory.TAG_ORIGINATING_PROGRAM ).ifPresent( file::setOriginatingProgram );
		adapter.getString( IptcDirectory.TAG_PROVINCE_OR_STATE ).ifPresent( file::setProvinceOrState );
		adapter.getString( IptcDirectory.TAG_APPLICATION_RECORD_VERSION ).ifPresent( file::setRecordVersion );
		adapter.getString( IptcDirectory.TAG_RELEASE_DATE ).ifPresent( file::setReleaseDate );
		adapter.getString( IptcDirectory.TAG_RELEASE_TIME ).ifPresent( file::setReleaseTime );
		adapter.getString( IptcDirectory.TAG_CAPTION_WRITER ).ifPresent( file::setWriter );
	}

	/**
	 * Stores the embedded thumbnail bytes only when the directory carries them.
	 */
	private static void applyExifThumbnail( final ImageInfo file, final ExifThumbnailDirectory dir )
	{
		if ( dir.hasThumbnailData() )
		{
			file.setThumbnail( dir.getThumbnailData() );
		}
	}

	/**
	 * Sets pixel dimensions from the JPEG directory; EXIF SubIFD values applied later replace them
	 * when present.
	 */
	private static void applyJpeg( final ImageInfo file, final JpegDirectory dir )
	{
		MetadataAdapter adapter = MetadataAdapter.of( dir );

		adapter.getInteger( JpegDirectory.TAG_IMAGE_HEIGHT ).ifPresent( file::setHeight );
		adapter.getInteger( JpegDirectory.TAG_IMAGE_WIDTH ).ifPresent( file::setWidth );
	}

	/**
	 * The orientation tag is read twice: its text description goes to setOrientation, and its
	 * numeric value, mapped through Orientation.fromValue, goes to setMetadataSource.
	 */
	private static void applyExifIfd0( final ImageInfo file, final ExifIFD0Directory dir )
	{
		MetadataAdapter adapter = MetadataAdapter.of( dir );

		adapter.getDescription( ExifIFD0Directory.TAG_ARTIST ).ifPresent( file::setArtist );
		adapter.getDescription( ExifIFD0Directory.TAG_ORIENTATION ).ifPresent( file::setOrientation );
		adapter.getInteger( ExifIFD0Directory.TAG_ORIENTATION ).map( Orientation::fromValue ).ifPresent( file::setMetadataSource );
		adapter.getDescription( ExifIFD0Directory.TAG_Y_RESOLUTION ).ifPresent( file::setYResolution );
		adapter.getDescription( ExifIFD0Directory.TAG_X_RESOLUTION ).ifPresent( file::setXResolution );

		adapter.getString( ExifIFD0Directory.TAG_MAKE, true ).ifPresent( file::setMake );
		adapter.getString( ExifIFD0Directory.TAG_MODEL, true ).ifPresent( file::setModel );
		adapter.getString( ExifIFD0Directory.TAG_SOFTWARE, true ).ifPresent( file::setSoftware );
		adapter.getString( ExifIFD0Directory.TAG_COPYRIGHT, true ).ifPresent( file::setCopyright );
		adapter.getString( ExifIFD0Directory.TAG_IMAGE_DESCRIPTION, true ).ifPresent( file::setDescription );
	}

	private static void applyExifSubIfd( final ImageInfo file, final ExifSubIFDDirectory dir )
	{
		MetadataAdapter adapter = MetadataAdapter.of( dir );

		adapter.getDescription( ExifSubIFDDirectory.TAG_EXIF_VERSION ).ifPresent( file::setExifVersion );
		adapter.getBoolean( ExifSubIFDDirectory.TAG_FLASH ).ifPresent( file::setFlashUsed );
		// The raw user comment bytes are decoded with the platform default charset and then
		// trimmed of surrounding whitespace.
		adapter.getByteArray( ExifSubIFDDirectory.TAG_USER_COMMENT ).map( String::new ).map( String::trim ).ifPresent( file::setComment );
		adapter.getDescription( ExifSubIFDDirectory.TAG_SHARPNESS ).ifPresent( file::setSharpness );
		adapter.getDescription( ExifSubIFDDirectory.TAG_SATURATION ).ifPresent( file::setSaturation );
		adapter.getDescription( ExifSubIFDDirectory.TAG_CONTRAST ).ifPresent( file::setContrast );
		adapter.getDescription( ExifSubIFDDirectory.TAG_APERTURE ).ifPresent( file::setAperture );
		adapter.getDescription( ExifSubIFDDirectory.TAG_DIGITAL_ZOOM_RATIO ).ifPresent( file::setDigitalZoomRatio );
		adapter.getDescription( ExifSubIFDDirectory.TAG_MAX_APERTURE ).ifPresent( file::setMaxAperture );
		adapter.getDescription( ExifSubIFDDirectory.TAG_BRIGHTNESS_VALUE ).ifPresent( file::setBrightness );
		adapter.getDescription( ExifSubIFDDirectory.TAG_FNUMBER ).ifPresent( file::setFNumber );
		adapter.getInteger( ExifSubIFDDirectory.TAG_ISO_EQUIVALENT ).ifPresent( file::setIsoSpeedRatings );
		adapter.getDescription( ExifSubIFDDirectory.TAG_EXPOSURE_MODE ).ifPresent( file::setExposureMode );
		adapter.getDescription( ExifSubIFDDirectory.TAG_EXPOSURE_TIME ).ifPresent( file::setExposureTime );
		adapter.getDescription( ExifSubIFDDirectory.TAG_EXPOSURE_BIAS ).ifPresent( file::setExposureBias );
		adapter.getDescription( ExifSubIFDDirectory.TAG_EXPOSURE_PROGRAM ).ifPresent( file::setExposureProgram );
		adapter.getDescription( ExifSubIFDDirectory.TAG_FOCAL_LENGTH ).ifPresent( file::setFocalLength );
		adapter.getDescription( ExifSubIFDDirectory.TAG_35MM_FILM_EQUIV_FOCAL_LENGTH ).ifPresent( file::setFocalLength35mm );
		adapter.getDescription( ExifSubIFDDirectory.TAG_SHUTTER_SPEED ).ifPresent( file::setShutterSpeed );

		// DateTimeOriginal sets both the original and the modified date, and DateTimeDigitized
		// sets both the digitized and the import date. readMetadata fills any of these still unset
		// from the fallback.
		adapter.getLocalDateTime( ExifSubIFDDirectory.TAG_DATETIME_ORIGINAL ).ifPresent( dateTime -> {

			file.setOriginalDateTime( dateTime );
			file.setModifiedDateTime( dateTime );
		} );
		adapter.getLocalDateTime( ExifSubIFDDirectory.TAG_DATETIME_DIGITIZED ).ifPresent( dateTime -> {
			file.setDigitizedDateTime( dateTime );
			file.setImportDateTime( dateTime );
		} );
		// These overwrite the JPEG dimensions applied earlier in readMetadata.
		adapter.getInteger( ExifSubIFDDirectory.TAG_EXIF_IMAGE_HEIGHT ).ifPresent( file::setHeight );
		adapter.getInteger( ExifSubIFDDirectory.TAG_EXIF_IMAGE_WIDTH ).ifPresent( file::setWidth );
	}

	/**
	 * Determines a replacement date for a file without EXIF date, depending on the configured source.
	 */
	private static LocalDateTime fallbackDate( ImageInfo file )
	{
		LocalDateTime date = null;
		// The source is read from the current profile settings on each call.
		ExifDateSource noExifDateSource = ProfileManager.getInstance().getSettings().getNoExifDate();

		if ( noExifDateSource == ExifDateSource.FILE_DATE )
		{
			try
			{
				// Uses the file system creation time, converted to wall-clock time in the JVM
				// default zone. On an IOException it logs and returns null.
				FileTime creationTime = Files.readAttributes( file.getPath(), BasicFileAttributes.class ).creationTime();
				date = creationTime.toInstant().atZone( ZoneId.systemDefault() ).toLocalDateTime();
			}
			catch ( IOException e )
			{
				logger.error( e );
			}
		}
		else if ( noExifDateSource == ExifDateSource.CURRENT_DATE )
		{
			date = LocalDateTime.now();
		}
		// Null for any other configured source.
		return date;
	}
}
