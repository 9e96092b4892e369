/*
 * Reads and writes the file that holds the list of profiles. loadProfiles chooses the format from
 * the version it is given: below 2.6 it decodes java.beans XML into ProfileES256 objects and
 * converts each one with toProfile; otherwise it unmarshals a JAXB Profiles document.
 * storeProfiles always writes the JAXB format, so a saved file has the newer layout. Failures in
 * either direction are logged and rethrown as AppException carrying the original message.
 */
package am.amok.exifsorter.storage;

import am.amok.exifsorter.model.Profile;
import am.amok.exifsorter.model.ProfileES256;
import am.amok.exifsorter.model.xml.profile.Profiles;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.transform.stream.StreamSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import am.amok.exifsorter.exception.AppException;

public class ProfileStorage {
  private static final Logger logger = LogManager.getLogger(ProfileStorage.class);

  /**
   * Only static methods; no instances.
   */
  private ProfileStorage() {
  }

  public static List<Profile> loadProfiles(final Path profileFile, final double loadedProfileVersion) {
    if (logger.isDebugEnabled()) {
      logger.debug("Loading profiles from file {}", profileFile.toAbsolutePath().toString());
    }
    List<Profile> profiles = new ArrayList<>();
    // Check if profile exists
    if (!Files.exists(profileFile)) {
      // A missing file gives an empty, mutable list instead of an error.
      return profiles;
    }
    // Check loaded profiles version
    if (loadedProfileVersion < 2.6) {
      logger.info("Upgrading profile from {}", loadedProfileVersion);
      // The whole file is read as UTF-8 and every occurrence of Profile's class name is replaced
      // with ProfileES256's. replaceAll treats the name as a regex, so each dot in it matches any
      // character.
      try {
        // Turn all invalid classes old Profile->ProfileES256
        String content = new String(Files.readAllBytes(profileFile), StandardCharsets.UTF_8).replaceAll(
            Profile.class.getName(), ProfileES256.class.getName());
        // Use a stream of the version 256 profiles
        try (XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)))) {
          // The decoded top-level object must be a List whose elements are ProfileES256; anything
          // else throws ClassCastException, which is caught below.
          profiles = ((List<Object>) decoder.readObject()).stream() //
              .map(p -> ((ProfileES256) p).toProfile()) //
              .collect(Collectors.toList());
          
        }
      } catch (Exception e) {
        logger.error(e.getMessage(), e);
        throw new AppException("Failed to load the profiles: " + e.getMessage());
      }
    } else {
      try (InputStream in = Files.newInputStream(profileFile)) {
        try (BufferedInputStream bin = new BufferedInputStream(in)) {
          // Creates a new JAXBContext on every call and reads the document as a Profiles root.
          Profiles loaded = JAXBContext.newInstance(Profiles.class) //
              .createUnmarshaller() //
              .unmarshal(new StreamSource(bin), Profiles.class) //
              .getValue();
          if (loaded != null) {
            profiles = loaded.getProfiles();
          }
        }
      } catch (Exception e) {
        logger.error(e.getMessage(), e);
        throw new AppException("Failed to load the profiles: " + e.getMessage());
      }
    }
    logger.debug("Profile loading done.");
    // Covers a Profiles object whose getProfiles returned null.
    return profiles != null ? profiles : new ArrayList<>();
  }

  public static void storeProfiles(final Path profileFile, final List<Profile> profiles) {
    if (logger.isDebugEnabled()) {
      logger.debug("Storing profiles in file {}", profileFile.toAbsolutePath().toString());
    }
    // Try to put the profiles into the file
    try (OutputStream out = Files.newOutputStream(profileFile)) {
      Marshaller marshaller = JAXBContext.newInstance(Profiles.class) //
          .createMarshaller();
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
      // A null list is written as an empty Profiles wrapper.
      marshaller.marshal(new Profiles(profiles != null ? profiles : new ArrayList<>()), out);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      throw new AppException("Unable to save the profiles: " + e.getMessage());
    }
  }
}
