package am.amok.exifsorter.ui.widget;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * When a typed % offers the picker: not when it closes a placeholder being typed.
 */
class PlaceholderKeyListenerTest {

	@Test
	void percentClosingAnOpenPlaceholderOffersNoPicker() {
		final PlaceholderKeyListener listener = new PlaceholderKeyListener(null);
		assertFalse(listener.endsInsideToken("%ye"));
		assertFalse(listener.endsInsideToken("a%year%%mon"));
		assertTrue(listener.endsInsideToken("a%year%_"));
		assertTrue(listener.endsInsideToken("%year%%month%"));
	}
}
