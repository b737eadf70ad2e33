/*
 * Converts numbers to and from big-endian byte arrays and finds single bytes in arrays. Each
 * decoder reads from index 0 and throws if the array is shorter than its type.
 */
package com.lorsatix.newcllay.util;

/**
 * Big-endian number codecs and byte searches for the MQTT payload frames.
 */
public class ByteUtils {

	public static byte[] toBytes(int v) {
		// Most significant byte first: 0x01020304 gives {1, 2, 3, 4}.
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	public static byte[] toBytes(long v) {
		byte[] b = new byte[8];
		for (int i = 7; i >= 0; i--) {
			b[i] = (byte) v;
			v >>= 8;
		}
		return b;
	}

	public static byte[] shortToByte(short v) {
		return new byte[] { (byte) (v >> 8), (byte) v };
	}

	public static int toInt(byte[] b) {
		return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
	}

	public static long toLong(byte[] b) {
		long v = 0;
		for (int i = 0; i < 8; i++) {
			v = v << 8 | (b[i] & 0xff);
		}
		return v;
	}

	/**
	 * Unsigned, 0..65535.
	 */
	public static int shortByteToInt(byte[] b) {
		// The & 0xff stops sign extension: {0xFF, 0xFE} gives 65534, not a negative value.
		return (b[0] & 0xff) << 8 | (b[1] & 0xff);
	}

	public static int toLastIndexByte(byte[] data, byte b) {
		for (int i = data.length - 1; i >= 0; i--) {
			if (data[i] == b) return i;
		}
		return -1;
	}

	/**
	 * A from at or past the end gives -1; a negative from throws.
	 */
	public static int toIndexByte(byte[] data, int from, byte b) {
		for (int i = from; i < data.length; i++) {
			if (data[i] == b) return i;
		}
		return -1;
	}
}
