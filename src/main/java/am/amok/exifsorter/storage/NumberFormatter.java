/*
 * Zero-pads a counter to leadingZeros plus one digits: 1 turns 7 into "07".
 */
package am.amok.exifsorter.storage;

public class NumberFormatter {

	private NumberFormatter() {
		// Hide
	}

	public static String format(int number, int leadingZeros) {
		return leadingZeros == 0
			? String.valueOf(number)
			: String.format("%0" + (leadingZeros + 1) + "d", number);
	}

}
