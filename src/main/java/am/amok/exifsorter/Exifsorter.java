/*
 * Starts the program: logs the launch, builds the Application, sets the default locale from the
 * language saved in the profile settings, then starts it, logging and rethrowing any failure.
 */
package am.amok.exifsorter;

import am.amok.exifsorter.config.AppConstants;
import am.amok.exifsorter.config.ProfileManager;
import am.amok.exifsorter.ui.Application;
import am.amok.exifsorter.model.data.Language;

import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Main entry
 * 
 */
public class Exifsorter {
	
	private static final Logger LOG = LogManager.getLogger(Exifsorter.class);
	
	public static void main(final String[] p_arg) {

		LOG.info("Launching {}, Version {}", "Exif Sorter", AppConstants.VERSION);
		
		try {
			
			final Application app = new Application();

			// An unknown language code falls back to English. The constructor above runs under the
			// previous default locale; only start sees this one.
			Locale.setDefault(Language.fromCode(ProfileManager.getInstance().getSettings()
					.getLanguage()).orElse(Language.ENGLISH.getLocale()));

			app.start();

		} catch (final Exception l_ex) {

			LOG.error(l_ex.getMessage(), l_ex);
			throw l_ex;
		}
	}

}
