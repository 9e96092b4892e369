/*
 * JAXB root that reads and writes profiles.xml as a profiles element holding one profile element
 * per Profile, bound through the field rather than through getters.
 */
package am.amok.exifsorter.model.xml.profile;

import am.amok.exifsorter.model.Profile;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root element of profiles.xml.
 */
@XmlRootElement(name = "profiles")
@XmlAccessorType(XmlAccessType.FIELD)
public class Profiles {

  @XmlElement(name = "profile")
  private List<Profile> profiles = new ArrayList<>();

  /**
   * JAXB needs a no-argument constructor to create the root before filling the field.
   */
  public Profiles() {
  }

  public Profiles(final List<Profile> profiles) {
    // Keeps the given list itself, not a copy.
    this.profiles = profiles;
  }

  public List<Profile> getProfiles() {
    return profiles;
  }
}
