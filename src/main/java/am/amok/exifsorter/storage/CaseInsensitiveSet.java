/*
 * Keeps every stored string lower-cased, and lower-cases String arguments to add, contains and
 * remove, so lookups ignore case; null is kept as itself.
 */
package am.amok.exifsorter.storage;

import java.util.HashSet;

/**
 * A case-insensitive HashSet<String>.
 *
 */
public class CaseInsensitiveSet extends HashSet {

	private static final long serialVersionUID = -3545617002012708542L;

	@Override
	public boolean contains(Object o) {
		boolean contains = false;
		if (o instanceof String) {
			// Non-String, non-null arguments fall through and yield false.
			contains = super.contains(((String) o).toLowerCase());
		} else if (o == null) {
			contains = super.contains(null);
		}
		return contains;
	}

	public boolean addIgnoreCase(String s) {
		return super.add(s == null ? null : s.toLowerCase());
	}

	@Override
	public boolean remove(Object o) {
		boolean remove = false;
		if (o instanceof String) {
			remove = super.remove(((String) o).toLowerCase());
		} else if (o == null) {
			remove = super.remove(null);
		}
		return remove;
	}

	@Override
	public boolean add(Object o) {
		// Any non-String argument fails this cast with a ClassCastException.
		return addIgnoreCase((String) o);
	}
}
