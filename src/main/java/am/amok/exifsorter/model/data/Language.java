package am.amok.exifsorter.model.data;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

/**
 * The languages the user interface is offered in.
 */
public enum Language {
  ENGLISH(Locale.ENGLISH);

  private final Locale locale;

  Language(final Locale locale) {
    this.locale = locale;
  }

  public Locale getLocale() {
    return locale;
  }

  /**
   * The locale of the language a code such as "en" or "en_US" names, if it is offered.
   */
  public static Optional<Locale> fromCode(final String code) {
    return Arrays.stream(values()).map(Language::getLocale)
        .filter(locale -> code != null && locale.getLanguage().equals(code.split("_")[0]))
        .findFirst();
  }
}
