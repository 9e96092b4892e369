/*
 * Returns user-interface texts from a resource bundle loaded once, when the class is first used. A
 * missing key is logged and comes back marked instead of throwing.
 */
package am.amok.exifsorter.ui.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Texts of the user interface.
 */
public class Messages
{
	private static final Logger logger = LogManager.getLogger( Messages.class );

	private static final String BUNDLE_NAME = "am.amok.exifsorter.ui.i18n.messages";
	private static final ResourceBundle bundle = ResourceBundle.getBundle( BUNDLE_NAME );

	public static String getString( String key )
	{
		try
		{
			return bundle.getString( key );
		}
		catch ( MissingResourceException e )
		{
			logger.error( e.getMessage(), e );
			// A missing key such as menu.x shows as !menu.x!, so the gap is visible in the
			// interface while the program goes on.
			return '!' + key + '!';
		}
	}
}
