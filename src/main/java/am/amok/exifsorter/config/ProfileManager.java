/*
 * Keeps one shared settings object and the in-memory profile list, both stored in a single profile
 * directory. The first getInstance call builds the instance: it creates the directory if needed,
 * reads the settings file and then loads the profiles. Later calls return that instance whatever
 * directory they pass, until clearInstance drops it. Loading rewrites both files when the stored
 * profiles came from an older version, and each add, removal or reload tells registered listeners.
 */
package am.amok.exifsorter.config;

import am.amok.exifsorter.exception.AppException;
import am.amok.exifsorter.messages.ApplicationMessages;
import am.amok.exifsorter.model.ApplicationSettings;
import am.amok.exifsorter.model.Profile;
import am.amok.exifsorter.model.column.Column;
import am.amok.exifsorter.storage.ProfileStorage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class acts as a wrapper to the profiles and the settings of the application. The class ensures that only one instance exists.
 */
public class ProfileManager {

    private static final Logger LOG = LogManager.getLogger(ProfileManager.class);

    /**
     * Set by the first getInstance call and reset only by clearInstance.
     */
    private static ProfileManager instance;
    private final ApplicationSettings settings;
    private final List<ProfileListener> listeners = new ArrayList<>();
    private final List<Profile> profiles = new ArrayList<>();
    private final Path profileDir;
    private final Path profilesFile;

    private ProfileManager(final Path profileDir) {
        Objects.requireNonNull(profileDir, "No profile directory set");
        this.profileDir = profileDir;
        this.profilesFile = this.profileDir.resolve(AppConstants.PROFILES_FILE_NAME);
        final Path confFile = this.profileDir.resolve(AppConstants.CONF_FILE_NAME);
        // The directory must exist before the settings object is built on a file inside it and
        // before profiles are read or saved there.
        if (!profileDirectoryExists())
            createProfileDirectory();
        this.settings = new ApplicationSettings(confFile);
        // No listener can be registered yet, so the notification at the end of this first load
        // reaches none.
        loadProfiles();
    }

    /**
     * A null directory means the application folder under the user's home. Once an instance exists
     * the argument is ignored, so a different directory takes effect only after clearInstance.
     */
    public static ProfileManager getInstance(Path profileDir) {
        if (profileDir == null)
            profileDir = Paths.get(AppConstants.USER_HOME).resolve(AppConstants.APP_DIR_NAME);
        if (instance == null)
            instance = new ProfileManager(profileDir);
        return instance;
    }

    public static ProfileManager getInstance() {
        return getInstance(null);
    }

    private void createProfileDirectory() {
        // Checked again so the call does nothing for an existing directory; any failure, checked
        // or not, becomes an AppException with a localized message naming the directory.
        if (!profileDirectoryExists()) {
            LOG.info("Profile directory does not exist. Creating a new directory.");
            try {
                Files.createDirectories(profileDir);
            } catch (final Exception e) {
                final String msg = MessageFormat
                    .format(ApplicationMessages.getMessage("Application.exception.failedToCreateConfigurationDirectory"), profileDir);
                LOG.error(msg, e);
                throw new AppException(msg, e);
            }
        }
    }

    private boolean profileDirectoryExists() {
        return Files.exists(profileDir);
    }


    public void setColumns(final List<Column> columns) {
        this.settings.setColumns(columns);
    }


    public List<Column> getColumns() {
        return this.settings.getColumns();
    }

    public void loadProfiles() {
        try {
            // The version stored in the settings decides how ProfileStorage reads the file: with a
            // stored 1.2 and a current 1.23, the list is replaced and both files are written back.
            final double loadedVersion = this.getSettings().getLoadedProfileVersion();
            final List<Profile> loadedProfiles = ProfileStorage.loadProfiles(profilesFile, loadedVersion);
            profiles.clear();
            profiles.addAll(loadedProfiles);
            if (loadedVersion < AppConstants.VERSION_NUMBER) {
                // Written by an older version: both files are kept in the current form from now on,
                // so the next start reads them as such.
                saveProfiles();
                settings.save();
            }
            notifyListeners();

        } catch (final AppException ae) {
            LOG.error(ae.getMessage(), ae);
            // Written in the current form and read once more as such; a second failure goes to the
            // caller.
            settings.save();
            saveProfiles();
            profiles.clear();
            profiles.addAll(ProfileStorage.loadProfiles(profilesFile, AppConstants.VERSION_NUMBER));
            notifyListeners();
        }
    }

    public void saveProfiles() {
        // Skipped without notice when the directory no longer exists.
        if (profileDirectoryExists())
            ProfileStorage.storeProfiles(profilesFile, getProfiles());
    }


    public ApplicationSettings getSettings() {
        return this.settings;
    }


    /**
     * The live list: changes made through it are not reported to listeners and reach the file only
     * when saveProfiles runs.
     */
    public List<Profile> getProfiles() {
        return this.profiles;
    }


    public boolean removeProfile(final Profile profile) {
        // Matching is by equals; listeners hear only about an actual removal.
        final boolean removed = profiles.remove(profile);
        if (removed)
            notifyListeners();
        return removed;
    }


    public boolean addProfile(final Profile profile) {
        boolean added = false;
        // A profile equal to one already held is refused with false and no notification.
        if (!profiles.contains(profile)) {
            profiles.add(profile);
            added = true;
            notifyListeners();
        }
        return added;
    }

    public void saveSettings() throws IOException {
        settings.save();
    }

    public Path getSettingsPath() {
        return settings != null ? settings.getPropertiesFile() : null;
    }

    private void notifyListeners() {
        // Runs on the calling thread in registration order; a listener registered twice is called
        // twice.
        listeners.forEach(ProfileListener::listChanged);
    }


    public void addListener(final ProfileListener listener) {
        this.listeners.add(listener);
    }


    public boolean removeListener(final ProfileListener listener) {
        return this.listeners.remove(listener);
    }


    /**
     * Only drops the static reference: this object keeps working, and the next getInstance builds
     * a fresh one that reads the files again.
     */
    public void clearInstance() {
        ProfileManager.instance = null;
    }
}
