/*
 * Checks on its own thread whether a newer release exists. run fetches a properties document over
 * HTTP, parses its latestversion value and then passes this checker to the callback, which can
 * read isFinished, isUpdateAvailable and getLatestVersion. The constructor writes the profile's
 * proxy settings into the JVM-wide HTTP system properties before the thread starts.
 */
package am.amok.exifsorter.sorting;

import am.amok.exifsorter.config.AppConstants;
import am.amok.exifsorter.config.ProfileManager;
import am.amok.exifsorter.model.ApplicationSettings;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateChecker extends Thread
{
	private static final Logger logger = LogManager.getLogger( UpdateChecker.class );
	private ProfileManager profileManager;
	/**
	 * Stays 0 when the fetch fails, so isUpdateAvailable then returns false for any non-negative
	 * current version.
	 */
	private double latestVersion = 0;
	private boolean finished;
	private Consumer<UpdateChecker> callback;

	public UpdateChecker( Consumer<UpdateChecker> callback )
	{
		this.callback = callback;
		profileManager = ProfileManager.getInstance();

		ApplicationSettings settings = profileManager.getSettings();
		// These are global system properties, so they affect every later HTTP connection in the
		// JVM; a null host or port leaves any existing value in place.
		if ( settings.isUseProxy() )
		{
			Properties systemProperties = System.getProperties();
			if ( settings.getProxyHost() != null )
			{
				systemProperties.setProperty( "http.proxyHost", settings.getProxyHost() );
			}
			if ( settings.getProxyPort() != null )
			{
				systemProperties.setProperty( "http.proxyPort", settings.getProxyPort().toString() );
			}
		}
	}

	/**
	 * gets latest version number from our server
	 */
	private boolean fetchLatestVersion()
	{
		boolean result = false;
		Properties props = new Properties();
		try
		{
			try ( InputStream in = new URL( "http://updates.example/updatecheck.php?prog_id=9" ).openStream() )
			{
				props.load( in );
			}

			// A missing key yields 0. A non-numeric value throws, is caught below and leaves
			// latestVersion unchanged.
			latestVersion = Double.parseDouble( props.getProperty( "latestversion", "0" ) );

			result = true;
		}
		catch ( Exception e )
		{
			logger.error( e.getMessage(), e );
		}
		return result;
	}

	public boolean isUpdateAvailable()
	{
		return latestVersion > AppConstants.VERSION_NUMBER;
	}

	public double getLatestVersion()
	{
		return latestVersion;
	}

	@Override
	public void run()
	{
		finished = fetchLatestVersion();
		// The callback runs on this checker thread even when the fetch failed, so it should check
		// isFinished.
		callback.accept( this );

	}

	public boolean isFinished()
	{
		return finished;
	}
}
