/*
 * Converts a version 2.5 profile with toProfile and checks how its integer separator index and its
 * sort method string map to the current enums.
 */
package am.amok.exifsorter.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import am.amok.exifsorter.model.data.SeparatorType;
import am.amok.exifsorter.model.data.SortMethod;

import org.junit.jupiter.api.Test;

/**
 * How the separator index and sort method name of version 2.5 become the current values.
 */
class ProfileES256Test {

	@Test
	void mapsSeparatorIndexAndSortMethodName() {
		final ProfileES256 old = new ProfileES256("Old");
		old.setSourceDirectory("/in");
		old.setDestinationDirectory("/out");
		// Paired with the array below: 0 gives HYPHEN and 2 gives SPACE, while -1 and 3 also end
		// up as HYPHEN.
		final int[] indexes = { -1, 0, 2, 3 };
		final SeparatorType[] separators = { SeparatorType.HYPHEN, SeparatorType.HYPHEN, SeparatorType.SPACE,
				SeparatorType.HYPHEN };
		for (int i = 0; i < indexes.length; i++) {
			old.setSeperator(indexes[i]);
			assertEquals(separators[i], old.toProfile().getSeparator(), "index " + indexes[i]);
		}
		// With no sort method set, the converted profile uses COPY.
		assertEquals(SortMethod.COPY, old.toProfile().getSortMethod());
		old.setSortMethod("RENAME");
		assertEquals(SortMethod.RENAME, old.toProfile().getSortMethod());
		// The string has to match the enum constant exactly, so lowercase makes toProfile throw
		// IllegalArgumentException.
		old.setSortMethod("rename");
		assertThrows(IllegalArgumentException.class, old::toProfile);
	}
}
