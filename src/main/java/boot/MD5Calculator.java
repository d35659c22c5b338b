/*
 * Computes the MD5 digest of a string's bytes in the platform default encoding and returns it as
 * 32 lower-case hex digits. calculate pads the bytes into whole 64-byte blocks, runs 64 steps over
 * each block using the T and S tables, and adds each block's result into four chaining words. It
 * then writes those words out low byte first. All working state is local, so calls share only the
 * constant tables.
 */
package boot;

/**
 * MD5 message digest after RFC 1321, for phone profiles that carry no
 * java.security.MessageDigest. Gives the digest as 32 lower-case hex digits.
 */
public class MD5Calculator {

	/** Sine table of RFC 1321 section 3.4: T[i] = floor(2^32 * |sin(i + 1)|). */
	private static final int[] T = {
		0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
		0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
		0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
		0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
		0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
		0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
		0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
		0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391
	};

	/** Rotation amounts, four per round. */
	private static final int[] S = { 7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21 };

	private static final String HEX = "0123456789abcdef";

	public static String calculate(String s) {
		// getBytes uses the default charset, so for non-ASCII text the digest depends on the
		// platform encoding.
		byte[] msg = s.getBytes();
		int len = msg.length;
		// pad with 0x80 and zeros, then the bit length as 64-bit little-endian, to whole 64-byte blocks
		int total = ((len + 8) / 64 + 1) * 64;
		// The new array is zero-filled, which supplies the zero padding. For example, len 55 gives
		// total 64 (one block), and len 56 gives 128, because the 0x80 byte and the 8 length bytes
		// no longer fit in one block.
		byte[] buf = new byte[total];
		System.arraycopy(msg, 0, buf, 0, len);
		// total is always at least len + 9, so this index and the 8 length bytes at the end never
		// overlap the message.
		buf[len] = (byte) 0x80;
		// The shift is done as a long, so byte counts of 2^29 or more do not overflow the bit
		// length.
		long bits = (long) len << 3;
		for (int i = 0; i < 8; i++) {
			// The bit length is stored low byte first, at byte i of the last eight.
			buf[total - 8 + i] = (byte) (bits >>> (i << 3));
		}

		int h0 = 0x67452301, h1 = 0xefcdab89, h2 = 0x98badcfe, h3 = 0x10325476;
		int[] x = new int[16];
		for (int off = 0; off < total; off += 64) {
			for (int i = 0; i < 16; i++) {
				int p = off + (i << 2);
				// The & 0xff strips the sign extension of Java's signed bytes before the four
				// bytes are joined into one little-endian word.
				x[i] = (buf[p] & 0xff) | (buf[p + 1] & 0xff) << 8
						| (buf[p + 2] & 0xff) << 16 | (buf[p + 3] & 0xff) << 24;
			}
			int a = h0, b = h1, c = h2, d = h3;
			for (int i = 0; i < 64; i++) {
				// Steps 0-15, 16-31, 32-47 and 48-63 are rounds 0 to 3, and each round has its own
				// mixing function and word order.
				int round = i >> 4;
				int f, k;
				if (round == 0) {
					f = (b & c) | (~b & d);
					k = i;
				} else if (round == 1) {
					f = (b & d) | (c & ~d);
					// Only k & 15 is used, so this walks the words as 1, 6, 11 and so on. For
					// example, i = 16 gives 81 & 15 = 1.
					k = 5 * i + 1;
				} else if (round == 2) {
					f = b ^ c ^ d;
					k = 3 * i + 5;
				} else {
					f = c ^ (b | ~d);
					k = 7 * i;
				}
				// Additions wrap modulo 2^32 through int overflow, as MD5 requires.
				int t = a + f + x[k & 15] + T[i];
				// The rotation is picked by round and step within the round. For example, i = 17
				// gives S[4 + 1] = 9.
				int r = S[(round << 2) | (i & 3)];
				// The registers shift one place. b's new value uses the old b, which is still
				// unchanged at that point, and a has already been read into t.
				a = d;
				d = c;
				c = b;
				b = b + ((t << r) | (t >>> (32 - r)));
			}
			// Each block's result is added into the chaining words that the next block starts
			// from.
			h0 += a;
			h1 += b;
			h2 += c;
			h3 += d;
		}

		int[] h = { h0, h1, h2, h3 };
		StringBuffer sb = new StringBuffer(32);
		for (int i = 0; i < 16; i++) {
			// Byte i comes from word i >> 2, lowest byte first. For example, i = 5 takes bits 8-15
			// of h1.
			int v = (h[i >> 2] >>> ((i & 3) << 3)) & 0xff;
			sb.append(HEX.charAt(v >> 4));
			sb.append(HEX.charAt(v & 15));
		}
		return sb.toString();
	}
}
