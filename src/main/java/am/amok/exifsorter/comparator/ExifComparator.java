package am.amok.exifsorter.comparator;

import am.amok.exifsorter.model.ImageInfo;
import am.amok.exifsorter.model.ColumnDefinition;
import am.amok.exifsorter.storage.TagLoader;

import java.util.Comparator;

/**
 * This class allows to compare ImageInfo objects
 * 
 */
public class ExifComparator implements Comparator {
	/** Indicates on which ImageInfo tag to be sorted on. */
	private ColumnDefinition m_source;
	/** Indicates the sort order. */
	private boolean m_desc;

	/**
	 * Compares the values of two exif entries in an alphabetical way.
	 * 
	 * @param p_e1
	 *            First entry
	 * @param p_e2
	 *            Second entry
	 * @return the comparison result, inverted for a descending order
	 */
	public int compareValues(final ImageInfo p_e1, final ImageInfo p_e2) {
		final String l_value1 = TagLoader.readTagValue(m_source, p_e1);
		final String l_value2 = TagLoader.readTagValue(m_source, p_e2);

		int l_result = 0;
		
		// Null values sort after non-null ones in ascending order, and two nulls compare equal.
		// Descending order reverses this, so nulls come first.
		if (l_value1 != null && l_value2 == null) {
			l_result = -1;
		} else if (l_value1 == null && l_value2 != null) {
			l_result = 1;
		} else if (l_value1 != null && l_value2 != null) {
			l_result = l_value1.compareToIgnoreCase(l_value2);
		}
		
		// The sign flip reverses any order, e.g. -1 becomes 1 when descending.
		return l_result * (m_desc ? -1 : 1);
	}

	/**
	 * Defines the tag on which we sort.
	 * 
	 * @param p_source
	 *            {@link ColumnDefinition}
	 */
	public void setSource(final ColumnDefinition p_source) {
		m_source = p_source;
	}

	/**
	 * Defines the sort order.
	 * 
	 * @param p_desc
	 *            true: sort in a descending order
	 */
	public void setDescending(final boolean p_desc) {
		m_desc = p_desc;
	}


	@Override
	public int compare(final Object p_o1, final Object p_o2) {

		// Raw Comparator: arguments that are not ImageInfo throw ClassCastException.
		return compareValues((ImageInfo)p_o1, (ImageInfo)p_o2);
	}
}
