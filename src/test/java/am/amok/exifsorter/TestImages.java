/*
 * Builds small test JPEGs with chosen EXIF data. ImageIO encodes a picture whose top-left quarter
 * is red, then an APP1 segment is spliced in right after the two-byte start marker. The segment
 * holds a big-endian TIFF structure: IFD0 with optional orientation, make and model plus a pointer
 * to a sub-IFD, and the sub-IFD with the optional date and one fixed rational value.
 */
package am.amok.exifsorter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes JPEGs for the tests: a picture from ImageIO with an EXIF APP1 segment put in after the
 * start marker.
 */
public final class TestImages {

	private TestImages() {
	}

	/**
	 * @param dateTaken EXIF date such as "2021:03:04 15:07:09", or null for none
	 * @param orientation EXIF orientation, 0 for none
	 */
	public static Path jpeg(final Path file, final int width, final int height, final String dateTaken,
			final int orientation, final String make, final String model) throws IOException {
		final BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = picture.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, width / 2, height / 2);
		g.dispose();
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(picture, "jpg", out);
		final byte[] jpeg = out.toByteArray();
		final byte[] exif = exif(dateTaken, orientation, make, model);
		// The four extra bytes are the APP1 marker and its two-byte length.
		final ByteBuffer result = ByteBuffer.allocate(jpeg.length + exif.length + 4);
		// The JPEG length field counts itself, so an 80-byte payload is written as 82.
		result.put(jpeg, 0, 2).put((byte) 0xFF).put((byte) 0xE1).putShort((short) (exif.length + 2)).put(exif)
				.put(jpeg, 2, jpeg.length - 2);
		Files.createDirectories(file.getParent());
		return Files.write(file, result.array());
	}

	private static byte[] exif(final String dateTaken, final int orientation, final String make, final String model) {
		final List<int[]> ifd0 = new ArrayList<>();
		final List<byte[]> ifd0Data = new ArrayList<>();
		if (orientation > 0) {
			add(ifd0, ifd0Data, 0x0112, 3, 1, new byte[] { 0, (byte) orientation, 0, 0 });
		}
		if (make != null) {
			// The count includes the trailing NUL that ascii adds, so Canon gives 6, which is more
			// than four bytes and is stored after the IFD.
			add(ifd0, ifd0Data, 0x010F, 2, make.length() + 1, ascii(make));
		}
		if (model != null) {
			add(ifd0, ifd0Data, 0x0110, 2, model.length() + 1, ascii(model));
		}
		final List<int[]> sub = new ArrayList<>();
		final List<byte[]> subData = new ArrayList<>();
		if (dateTaken != null) {
			// The count is fixed at 20, a 19-character date plus NUL, so the date must have
			// exactly that form.
			add(sub, subData, 0x9003, 2, 20, ascii(dateTaken));
		}
		// A rational is two 4-byte integers, here 28 over 10, so its eight bytes go after the IFD.
		add(sub, subData, 0x829D, 5, 1, ByteBuffer.allocate(8).putInt(28).putInt(10).array());
		// the pointer to the EXIF sub-IFD is filled in below
		add(ifd0, ifd0Data, 0x8769, 4, 1, new byte[4]);
		// Two-byte entry count, 12 bytes per entry, four-byte next pointer, then the values that
		// do not fit inline. With orientation, Canon, Turned and the pointer this is 2 + 48 + 4 +
		// 6 + 7 = 67.
		final int ifd0Size = 2 + ifd0.size() * 12 + 4 + size(ifd0Data);
		final ByteBuffer buffer = ByteBuffer.allocate(6 + 8 + ifd0Size + 2 + sub.size() * 12 + 4 + size(subData));
		// MM declares big-endian, which matches ByteBuffer's default order. 42 marks TIFF, and 8
		// is where IFD0 begins, counted from the MM.
		buffer.put("Exif\0\0".getBytes(StandardCharsets.US_ASCII)).put("MM".getBytes(StandardCharsets.US_ASCII))
				.putShort((short) 42).putInt(8);
		// The sub-IFD follows IFD0 directly, at 8 + ifd0Size from the TIFF header.
		ifd0Data.set(ifd0Data.size() - 1, ByteBuffer.allocate(4).putInt(8 + ifd0Size).array());
		writeIfd(buffer, ifd0, ifd0Data, 8);
		writeIfd(buffer, sub, subData, 8 + ifd0Size);
		return buffer.array();
	}

	private static void add(final List<int[]> entries, final List<byte[]> data, final int tag, final int type,
			final int count, final byte[] value) {
		entries.add(new int[] { tag, type, count });
		data.add(value);
	}

	private static byte[] ascii(final String text) {
		return (text + "\0").getBytes(StandardCharsets.US_ASCII);
	}

	private static int size(final List<byte[]> data) {
		// Values of four bytes or less sit inside their entry and take no extra room.
		return data.stream().filter(value -> value.length > 4).mapToInt(value -> value.length).sum();
	}

	/** Values of more than four bytes follow the IFD; offsets count from the TIFF header. */
	private static void writeIfd(final ByteBuffer buffer, final List<int[]> entries, final List<byte[]> data,
			final int offset) {
		// The first outside value starts after the count, the entries and the next-IFD pointer.
		int dataOffset = offset + 2 + entries.size() * 12 + 4;
		buffer.putShort((short) entries.size());
		final List<byte[]> outside = new ArrayList<>();
		for (int i = 0; i < entries.size(); i++) {
			final byte[] value = data.get(i);
			buffer.putShort((short) entries.get(i)[0]).putShort((short) entries.get(i)[1]).putInt(entries.get(i)[2]);
			if (value.length > 4) {
				buffer.putInt(dataOffset);
				dataOffset += value.length;
				outside.add(value);
			} else {
				// Inline values are padded on the right to fill the four-byte field.
				buffer.put(value).put(new byte[4 - value.length]);
			}
		}
		// A zero next-IFD offset ends the chain.
		buffer.putInt(0);
		// Outside values are written in entry order, matching the offsets handed out in the loop.
		outside.forEach(buffer::put);
	}
}
