package am.amok.exifsorter.config;

/**
 * Listener interface for the profile manager.
 */
@FunctionalInterface
public interface ProfileListener {

    /**
     * Called when the underlying profile list changed.
     */
    void listChanged();
}
