/*
 * Points the settings' proxy at a free loopback port, then runs UpdateChecker threads while a
 * Python script on that port answers with a given version, or while nothing listens there. Each
 * check joins the thread with a timeout and asserts that the callback ran exactly once with that
 * checker. A version higher than the program's counts as an update and an equal one does not. With
 * no server the check stays unfinished. The proxy system properties are cleared after each test so
 * that none stay set for later tests.
 */
package am.amok.exifsorter.sorting;

import static am.amok.exifsorter.SwtTestSupport.manager;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import am.amok.exifsorter.config.AppConstants;
import am.amok.exifsorter.model.ApplicationSettings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The version check through the proxy from the options, against the stand-in update server.
 */
class UpdateCheckerTest {

	@TempDir
	Path temp;

	private int port;

	@AfterEach
	void clearProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	void tellsOnlyANewerVersionAndNothingWithoutTheServer() throws Exception {
		// Binding port 0 lets the system pick a free port. The socket closes at once so the script
		// can bind that port.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		final ApplicationSettings settings = manager(temp).getSettings();
		settings.setUseProxy(true);
		// Through the proxy settings, the checker's request goes to the local script whatever URL
		// it asks for.
		settings.setProxyHost("127.0.0.1");
		settings.setProxyPort(port);

		final UpdateChecker newer = check("9.9");
		assertTrue(newer.isFinished());
		assertTrue(newer.isUpdateAvailable());
		assertEquals(9.9, newer.getLatestVersion());

		final UpdateChecker same = check(String.valueOf(AppConstants.VERSION_NUMBER));
		assertTrue(same.isFinished());
		assertFalse(same.isUpdateAvailable());

		final UpdateChecker none = check(null);
		assertFalse(none.isFinished());
		assertFalse(none.isUpdateAvailable());
	}

	/** Runs a check with the stand-in serving the version, or with no server for null. */
	private UpdateChecker check(final String version) throws Exception {
		final Process server = version == null ? null
				: new ProcessBuilder("python3", "stubs/update_server.py", String.valueOf(port), version)
						.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		try {
			if (server != null) {
				// The check starts only after the script prints its first line. A null line fails
				// the test, because the process ended without any output.
				assertNotNull(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine(), "no stand-in");
			}
			final List<UpdateChecker> told = new ArrayList<>();
			final UpdateChecker checker = new UpdateChecker(told::add);
			checker.start();
			// Waits at most 10 seconds. The told list then has to hold this checker exactly once,
			// even when the check failed.
			checker.join(10_000);
			assertEquals(List.of(checker), told, "the callback comes whatever the outcome");
			return checker;
		} finally {
			if (server != null) {
				// Stopped and awaited even when an assertion fails, so the port is free before the
				// next check starts.
				server.destroy();
				server.waitFor();
			}
		}
	}
}
