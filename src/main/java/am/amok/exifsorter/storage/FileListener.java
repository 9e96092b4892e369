package am.amok.exifsorter.storage;

/**
 * Listener notified about the file currently processed.
 *
 */
public interface FileListener {

	/**
	 * Notify next file name.
	 * @param filename current file.
	 */
	void nextFile(String filename);

}
