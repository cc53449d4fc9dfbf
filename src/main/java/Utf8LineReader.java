/*
 * Decodes one line of one-to-three-byte UTF-8 from the stream into the buffer, which is cleared
 * first. Decoding stops at a newline byte or at a byte whose signed value is -1, which includes
 * end of stream. Bad marker bits or overlong forms throw RuntimeException.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Utf8LineReader {

	// Reads one line into the buffer; after a newline the following byte is consumed and returned
	public static int readLine(DataInputStream dataInputStream, StringBuffer stringBuffer) throws IOException {

		int first;
		int last;
		int second;

		// Each read is narrowed to a signed byte, so bytes 0x80 and above are negative.
		for (first = 0, last = 0, stringBuffer.setLength(first); (first = last = (byte)dataInputStream.read()) != -1; ) {

			if (last == 10) {
				last = (byte)dataInputStream.read();
				break;
			}

			char c;
			byte third;

			if (first >= 0) {
				c = (char)first;
				stringBuffer.append(c);
				continue;
			}

			second = (byte)dataInputStream.read();

			// Leads 0x80 to 0xDF are below -32 and take the two-byte path, e.g. C3 A9 gives
			// (3<<6)|0x29 = 0xE9.
			if (first < -32) {

				c = (char)((first & 0x1F) << 6 | (second & 0x3F));
				stringBuffer.append(c);

				// The char is appended before these checks, so the buffer keeps it when they
				// throw.
				if ((first & '\u00e0') != 192 || (second & '\u00c0') != 128) {
					throw new RuntimeException("invalid marker bits for double byte char");
				}
				if (c < '\u0080') {
					throw new RuntimeException("encountered double byte char that should have been single byte");
				}
				if (c > '\u07ff') {
					throw new RuntimeException("encountered double byte char that should have been triple byte");
				}

			} else {

				third = (byte)dataInputStream.read();
				// E2 82 AC gives 0x2000|0x80|0x2C = 0x20AC.
				c = (char)((first & 0xF) << 12 | (second & 0x3F) << 6 | (third & 0x3F));
				stringBuffer.append(c);

				if ((first & '\u00f0') != 224 || (second & '\u00c0') != 128 || (third & '\u00c0') != 128) {
					throw new RuntimeException("invalid marker bits for triple byte char");
				}
				if (c < '\u0800') {
					throw new RuntimeException("encountered triple byte char that should have been fewer bytes");
				}
			}
		}

		// This is -1 if the loop ended on a -1 byte.
		return last;
	}
}
