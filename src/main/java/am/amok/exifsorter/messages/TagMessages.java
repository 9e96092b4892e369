/*
 * Resolves tag labels by key from the tags resource bundle, which is loaded once when the class
 * initializes. An unknown key is logged and comes back as "!key!", so callers get a string instead
 * of an exception.
 */
package am.amok.exifsorter.messages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TagMessages
{
	private static final Logger logger = LogManager.getLogger( TagMessages.class );

	private static final String BUNDLE_NAME = "am.amok.exifsorter.messages.tags";
	private static final ResourceBundle bundle = ResourceBundle.getBundle( BUNDLE_NAME );

	public static String getTag( String key )
	{
		try
		{
			return bundle.getString( key );
		}
		catch ( MissingResourceException e )
		{
			logger.error( e.getMessage(), e );
			return '!' + key + '!';
		}
	}
}
