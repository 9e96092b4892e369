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
		assertFalse(listener.endsOutsideToken("%ye"));
		assertFalse(listener.endsOutsideToken("a%year%%mon"));
		assertTrue(listener.endsOutsideToken("a%year%_"));
		assertTrue(listener.endsOutsideToken("%year%%month%"));
	}
}
