// Small working replacement for mediautil's Exif (not served): only the members that
// IFDMakerNoteHandler calls, with the IFDs it registers kept by their offset.
package android.mediautil.image.jpeg;

import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class Exif {

	private final ByteOrder order;
	private final Map<Integer, IFD> ifds = new HashMap<Integer, IFD>();

	public Exif(ByteOrder order) {
		this.order = order;
	}

	/** Keeps the IFD that stands at this offset of the Exif data. */
	public void storeIFD(int offset, IFD ifd) {
		ifds.put(offset, ifd);
	}

	public IFD getIFD(int offset) {
		return ifds.get(offset);
	}

	/** The value as length bytes in this Exif's byte order. */
	public byte[] n2s(int value, int length) {
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			int shift = 8 * (order == ByteOrder.BIG_ENDIAN ? length - 1 - i : i);
			bytes[i] = (byte) (value >> shift);
		}
		return bytes;
	}
}
