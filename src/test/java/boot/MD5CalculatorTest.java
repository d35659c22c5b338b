/*
 * Checks calculate against the digests of the empty string and "abc" and against MessageDigest for
 * strings of length 0 to 199, which crosses the one-, two- and three-block padding boundaries.
 */
package boot;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;

public class MD5CalculatorTest {

	/** RFC 1321's vectors, then every length over three blocks (55/56, 63/64, 119/120 are the padding's edges). */
	@Test
	public void digestsAsRfc1321() throws Exception {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Calculator.calculate(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Calculator.calculate("abc"));
		StringBuilder s = new StringBuilder();
		for (int n = 0; n < 200; n++, s.append((char) ('!' + n % 90))) {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.toString().getBytes());
			assertEquals("length " + n, String.format("%032x", new BigInteger(1, d)), MD5Calculator.calculate(s.toString()));
		}
	}
}
