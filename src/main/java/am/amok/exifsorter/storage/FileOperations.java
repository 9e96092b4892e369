package am.amok.exifsorter.storage;

import am.amok.exifsorter.model.ErrorEntry;
import am.amok.exifsorter.model.ImageInfo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * File operations working with a list of {@link ImageInfo} entries.
 *
 */
public class FileOperations {

	private static final Logger logger = LogManager.getLogger(FileOperations.class);

	private FileOperations() {
		// Hide
	}

	/**
	 * The listener is optional; null skips the notification.
	 */
	private static void notifyNextFile(FileListener fileListener, ImageInfo imageInfo) {
		if (fileListener != null) {
			fileListener.nextFile(imageInfo.getFileName());
		}
	}

	private static void ensureDirectory(Path path) throws IOException {
		if (!Files.exists(path)) {
			Files.createDirectories(path);
		}
	}

	/**
	 * Renames the main image file and the auxiliary files of all sortable {@link ImageInfo} entries of a given
	 * list to their new names inside their current folder.
	 *
	 * @param imageList to process.
	 * @param fileListener to notify next file. Optional.
	 * @return list of {@link ErrorEntry}.
	 */
	public static List<ErrorEntry> renameFiles(List<ImageInfo> imageList, FileListener fileListener) {
		List<ErrorEntry> renameErrors = new ArrayList<>();
		for (ImageInfo imageInfo : selectFiles(imageList)) {
			// Every processed image gets an entry, added in the finally block. An entry without an
			// error message means the image succeeded.
			ErrorEntry errorEntry = new ErrorEntry().forImage(imageInfo);

			try {
				notifyNextFile(fileListener, imageInfo);

				Path newFile = imageInfo.getTargetPath()
					.orElseThrow(() -> new RuntimeException("New file name is not set"));

				// An image already at its target is skipped entirely, auxiliary files included.
				if (!imageInfo.getPath().equals(newFile)) {
					// Rename the main image file
					final Path folder = imageInfo.getFolder();
					// ATOMIC_MOVE throws instead of falling back to copy and delete when the move
					// cannot be done atomically.
					Files.move(imageInfo.getPath(), newFile, StandardCopyOption.ATOMIC_MOVE);
					// Set right after the main move, so the record follows the file even if a
					// later auxiliary move fails.
					imageInfo.setPath(newFile);

					//Rename the auxiliary Files
					List<Path> auxFiles = new ArrayList<>();
					for (Path filepath : imageInfo.getFiles()) {
						String extension = PathUtils.getExtension(filepath);
						Path newname = folder.resolve(imageInfo
							.buildFileName(extension));
						Files.move(filepath, newname, StandardCopyOption.ATOMIC_MOVE);
						auxFiles.add(newname);
					}

					//Update auxiliary file entries in the image file
					imageInfo.setFiles(auxFiles);
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				errorEntry.setErrorMessage(e.getLocalizedMessage());
			} finally {
				renameErrors.add(errorEntry);
			}
		}

		return renameErrors;
	}

	/**
	 * Copy the main image file and the auxiliary files of all sortable {@link ImageInfo} entries of a given
	 * list to their target paths.<br>
	 * Create folder(s) if they don't exist.
	 *
	 * @param imageList to process.
	 * @param fileListener to notify next file. Optional.
	 * @return list of {@link ErrorEntry}.
	 */
	public static List<ErrorEntry> copyFiles(List<ImageInfo> imageList, FileListener fileListener) {
		List<ErrorEntry> copyErrors = new ArrayList<>();
		for (ImageInfo imageInfo : selectFiles(imageList)) {
			ErrorEntry errorEntry = new ErrorEntry().forImage(imageInfo);
			try {
				notifyNextFile(fileListener, imageInfo);

				Path newFile = imageInfo.getTargetPath()
					.orElseThrow(() -> new RuntimeException("New file name is not set"));

				// Always create folder if it doesn't exist.
				ensureDirectory(newFile.getParent());

				// Copy the main image file
				Files.copy(imageInfo.getPath(), newFile, StandardCopyOption.COPY_ATTRIBUTES);

				//Copy the auxiliary Files
				List<Path> auxFiles = new ArrayList<>();
				for (Path filepath : imageInfo.getFiles()) {
					String extension = PathUtils.getExtension(filepath);
					Path aux = imageInfo.resolveTargetPath(extension)
						.orElseThrow(() -> new RuntimeException("New absolute file name is not set"));

					Files.copy(filepath, aux, StandardCopyOption.COPY_ATTRIBUTES);
					auxFiles.add(aux);
				}

				//Update auxiliary entries in the image file
				imageInfo.setFiles(auxFiles);
				// Switched to the copy only after all auxiliary copies succeed; on a failure the
				// image keeps pointing at its source.
				imageInfo.setPath(newFile);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				errorEntry.setErrorMessage(e.getLocalizedMessage());
			} finally {
				copyErrors.add(errorEntry);
			}
		}

		return copyErrors;
	}

	/**
	 * Each loop gets a fresh lazy stream over the sortable entries only; other entries get no
	 * error entry.
	 */
	private static Iterable<ImageInfo> selectFiles(List<ImageInfo> imageList) {
		return () -> imageList.stream().filter(ImageInfo::isSortable).iterator();
	}

	/**
	 * Move the main image file and the auxiliary files of all sortable {@link ImageInfo} entries of a given
	 * list to their target paths.<br>
	 * Create folder(s) if they don't exist.
	 *
	 * @param imageList to process.
	 * @param fileListener to notify next file. Optional.
	 * @return list of {@link ErrorEntry}.
	 */
	public static List<ErrorEntry> moveFiles(List<ImageInfo> imageList, FileListener fileListener) {
		List<ErrorEntry> moveErrors = new ArrayList<>();
		for (ImageInfo imageInfo : selectFiles(imageList)) {
			ErrorEntry errorEntry = new ErrorEntry().forImage(imageInfo);
			try {
				notifyNextFile(fileListener, imageInfo);

				Path newFile = imageInfo.getTargetPath()
					.orElseThrow(() -> new RuntimeException("New file name is not set"));

				// Always create folder if it doesn't exist.
				ensureDirectory(newFile.getParent());

				Files.move(imageInfo.getPath(), newFile);
				imageInfo.setPath(newFile);

				//Move the auxiliary Files
				List<Path> auxFiles = new ArrayList<>();
				for (Path filepath : imageInfo.getFiles()) {
					String extension = PathUtils.getExtension(filepath);
					Path targetPath = imageInfo.resolveTargetPath(extension)
						.orElseThrow(() -> new RuntimeException("New absolute file name is not set"));

					// Like the main file, auxiliary files use a plain move, which may copy and delete
					// across file stores.
					Files.move(filepath, targetPath);
					auxFiles.add(targetPath);
				}

				//Update auxiliary entries in the image file
				imageInfo.setFiles(auxFiles);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				errorEntry.setErrorMessage(e.getLocalizedMessage());
			} finally {
				moveErrors.add(errorEntry);
			}
		}

		return moveErrors;
	}

}
