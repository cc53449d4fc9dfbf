/*
 * Turns a line-based text description of interface records into a big-endian binary file. main
 * reads the source line by line and split breaks each line into words. write then finds the record
 * named by the first word in RECORDS and writes its code, its fields and, for items, the shared
 * attributes, using writeInts and number. The output starts with a fixed ASCII identifier,
 * followed by the records back to back in source order with no count or terminator. A
 * RuntimeException on any line stops the run and is rethrown with the source name and line number.
 */
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Writes the binary interface file read by InterfaceBinLoader and
 * RecordReader from its text source (see interface_176x220.txt).
 *
 * Usage: java WriteInterface.java SRC OUT
 */
public class WriteInterface {

	/**
	 * Record name, record code, fields, and "item" when the common item
	 * attributes follow. Fields: i int, s string, o optional string (- none),
	 * k optional int (- none), r optional region rx,ry,rw,rh (- none),
	 * l int list a,b,c written as count + ints (- empty), z a 0 taking no word.
	 */
	static final String[][] RECORDS = {
		{ "group", "0", "i", "" },
		{ "screen", "1", "ii", "" },
		{ "font", "5", "iii", "" },
		{ "color", "6", "i", "" },
		{ "highlight", "7", "i", "" },
		{ "softkeypos", "10", "iiiii", "" },
		{ "softkey", "11", "sii", "" },
		{ "label", "2", "iisi", "item" },
		{ "image", "3", "iisir", "item" },
		{ "button", "4", "iisiook", "item" },
		{ "cycle", "25", "iisioo", "item" },
		{ "wrap", "12", "iisiii", "item" },
		{ "scroll", "22", "iisiiii", "item" },
		{ "selector", "23", "iisir", "item" },
		{ "arrows", "13", "iiiiiioo", "item" },
		{ "rect", "14", "iiiii", "item" },
		{ "blank", "26", "iiiii", "item" },
		{ "standings", "102", "iiziil", "item" },
		{ "charpicker", "103", "iiiiiiiii", "item" },
	};

	public static void main(String[] args) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(args[0]), "UTF-8"));
		DataOutputStream out = new DataOutputStream(new FileOutputStream(args[1]));
		// writeBytes keeps only the low byte of each char, which loses nothing here because the
		// identifier is plain ASCII.
		out.writeBytes("AJInterfaceBin_v01");
		String line;
		int number = 0;
		while ((line = in.readLine()) != null) {
			number++;
			try {
				String[] words = split(line);
				// Blank lines and comment-only lines split into no words, so they write nothing.
				if (words.length > 0)
					write(out, words);
			} catch (RuntimeException e) {
				// A bad value in the source gives a message such as "SRC:12: unknown record foo",
				// where 12 is the 1-based line count.
				throw new IllegalArgumentException(args[0] + ":" + number + ": " + e.getMessage());
			}
		}
		in.close();
		out.close();
	}

	static void write(DataOutputStream out, String[] words) throws IOException {
		String[] record = null;
		// The scan does not stop at a match, so if two entries shared a name the later one would
		// be used.
		for (int i = 0; i < RECORDS.length; i++)
			if (RECORDS[i][0].equals(words[0]))
				record = RECORDS[i];
		if (record == null)
			throw new IllegalArgumentException("unknown record " + words[0]);
		out.writeInt(Integer.parseInt(record[1]));
		String fields = record[2];
		int w = 1;
		for (int f = 0; f < fields.length(); f++) {
			char type = fields.charAt(f);
			// A 'z' field takes no source word, so standings ("iiziil") reads five values from the
			// line but writes six field values.
			if (type == 'z') {
				out.writeInt(0);
				continue;
			}
			if (w >= words.length)
				throw new IllegalArgumentException("too few values for " + words[0]);
			String word = words[w++];
			// "-" means none only for o, k, r and l; for an i field it fails in Long.decode, and
			// for s it is written as the text "-".
			boolean none = word.equals("-");
			if (type == 'i') {
				out.writeInt(number(word));
			} else if (type == 's') {
				out.writeUTF(word);
			} else if (type == 'o' || type == 'k' || type == 'r') {
				// Each optional field is written as a presence boolean, followed by its value only
				// when it is present.
				out.writeBoolean(!none);
				if (none)
					continue;
				if (type == 'o')
					out.writeUTF(word);
				else if (type == 'k')
					out.writeInt(number(word));
				else
					writeInts(out, word, false);
			} else if (type == 'l') {
				// An empty list is written as just a zero count, the same bytes as a counted list
				// with no elements.
				if (none)
					out.writeInt(0);
				else
					writeInts(out, word, true);
			}
		}
		if (record[3].equals("item")) {
			// colour, optional font, visible, enabled
			if (w >= words.length)
				throw new IllegalArgumentException("missing colour for " + words[0]);
			out.writeInt(number(words[w++]));
			// Only the literal word "font" right after the colour starts this group, e.g.
			// "0xFFFFFF font 0 1 8" writes true, 0, 1, 8.
			boolean font = w < words.length && words[w].equals("font");
			out.writeBoolean(font);
			if (font) {
				if (w + 4 > words.length)
					throw new IllegalArgumentException("font needs face, style and size");
				out.writeInt(number(words[w + 1]));
				out.writeInt(number(words[w + 2]));
				out.writeInt(number(words[w + 3]));
				w += 4;
			}
			// Visible and enabled are always written as 1, because the source format has no way to
			// set them.
			out.writeInt(1);
			out.writeInt(1);
		}
		// Leftover words are rejected, including a stray word sitting where "font" could have
		// been.
		if (w != words.length)
			throw new IllegalArgumentException("too many values for " + words[0]);
	}

	static void writeInts(DataOutputStream out, String word, boolean count) throws IOException {
		// split(",") drops trailing empty strings, so "1,2," gives two parts, while an empty
		// middle part fails in Long.decode.
		String[] parts = word.split(",");
		if (count)
			out.writeInt(parts.length);
		else if (parts.length != 4)
			throw new IllegalArgumentException("a region is rx,ry,rw,rh");
		for (int i = 0; i < parts.length; i++)
			out.writeInt(number(parts[i]));
	}

	static int number(String word) {
		// "none" gives Integer.MIN_VALUE.
		if (word.equals("none"))
			return 0x80000000;
		// Long.decode accepts decimal, 0x or # hex, and leading-zero octal ("010" is 8), and the
		// cast keeps the low 32 bits, so 0xFFFFFFFF becomes -1 instead of failing as
		// Integer.parseInt would.
		return (int) Long.decode(word).longValue();
	}

	/** Splits a line into words; "..." is one word (quotes kept); # ends the line. */
	static String[] split(String line) {
		// A line can hold at most one word per character, so its length bounds the word count.
		String[] words = new String[line.length()];
		int count = 0;
		int i = 0;
		while (i < line.length()) {
			char c = line.charAt(i);
			if (c == ' ' || c == '\t') {
				i++;
				continue;
			}
			if (c == '#')
				break;
			int end;
			// A quoted word runs to the next quote even across spaces and #, but an unquoted word
			// ends only at a space or tab, so "a#b" stays one word.
			if (c == '"') {
				end = line.indexOf('"', i + 1);
				if (end < 0)
					throw new IllegalArgumentException("unclosed quote: " + line);
				// The closing quote is kept in the word, and writeUTF writes both quotes as they
				// are; any text right after the closing quote starts a new word.
				end++;
			} else {
				end = i;
				while (end < line.length() && line.charAt(end) != ' ' && line.charAt(end) != '\t')
					end++;
			}
			words[count++] = line.substring(i, end);
			i = end;
		}
		String[] result = new String[count];
		System.arraycopy(words, 0, result, 0, count);
		return result;
	}
}
