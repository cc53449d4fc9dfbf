import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Loads localised strings from a language resource file.
 * <p>The language is taken from the system property {@code "Force-Locale"} or, failing that,
 * from {@code "microedition.locale"}. The resource is searched as
 * {@code prefix + language_country.lng}, then {@code prefix + language.lng}, then
 * {@code prefix + baseBundleName.lng}.</p>
 * <p>After a three-byte header, each line of the file holds:</p>
 * <pre>id {TAB} string</pre>
 *
 * @see #loadStrings(java.lang.String, java.lang.String)
 */
public class Localizer {

	private static Hashtable strings = new Hashtable();
	private static String prefix = null;	// Resource path prefix
	private static String language = "en";    // Language code
	private static String country = null;    // Country code
	private static String extension = ".lng";// File extension for resource bundle

	// ------------------------------------------------------------------------
	// Public methods
	// ------------------------------------------------------------------------

	/**
	 * Loads the string resources for the current locale into the string table.
	 * The id {@code "-1"} is always mapped to {@code "Error"}.
	 *
	 * @param aPrefix		 path prefix of the resource files
	 * @param baseBundleName base resource bundle name, used when no file for the language is found
	 */
	public static void loadStrings(String aPrefix, String baseBundleName) {
		// Initialise
		String fileName = null;
		InputStream is = null;
		DataInputStream dis;
		String forcedLocale = System.getProperty("Force-Locale");
		String currentLocale = System.getProperty("microedition.locale");
		prefix = aPrefix;

		// Process result
		if(forcedLocale == null) {
			if(currentLocale != null) {
				int pos = currentLocale.indexOf('-'); // Target Language-Country locale

				if(pos == -1)
					pos = currentLocale.indexOf('_');

				if(pos != -1) {
					language = currentLocale.substring(0, pos);
					currentLocale = currentLocale.substring(pos + 1);
					pos = currentLocale.indexOf('-');
					if(pos == -1) {
						pos = currentLocale.indexOf('_');
						if(pos == -1)
							country = currentLocale;
						else
							country = currentLocale.substring(0, pos); // Target country code
					} else
						country = currentLocale.substring(0, pos);
				} else {
					language = currentLocale;
				}
			}
		} else {
			language = forcedLocale;
		}

		// Check if the given locale exists
		if(country != null) {
			fileName = language + "_" + country + extension;
		}
		is = (loaderClass == null ? loaderClass = loadClass("Localizer") : loaderClass).getResourceAsStream(prefix + fileName);

		// If the resource was not found, try just the language...
		if(is == null) {
			fileName = language + extension;
			is = (loaderClass == null ? loaderClass = loadClass("Localizer") : loaderClass).getResourceAsStream(prefix + fileName);

			if(is == null) {
				// If it still was not found, try the base bundle name...
				fileName = baseBundleName + extension;

				is = (loaderClass == null ? loaderClass = loadClass("Localizer") : loaderClass).getResourceAsStream(prefix + fileName);
			}
		}

		// Load default constant
		strings.put("-1", "Error");

		if(is != null) {
			dis = new DataInputStream(is);
			try {
				// Strip off unicode marker
				dis.readByte();
				dis.readByte();
				dis.readByte();

				// Read translated strings
				StringBuffer buffer = new StringBuffer();
				while(Utf8LineReader.readLine(dis, buffer) != -1) {
					// Process result
					if((buffer.toString().compareTo("") == 0) ||
							(buffer.toString().indexOf('\t', 0) == -1))
						continue;
					String id = buffer.toString().substring(0, buffer.toString().indexOf('\t', 0));
					String res = buffer.toString().substring(buffer.toString().indexOf('\t', 0) + 1);
					// Replace characters other than letters and digits in the id with spaces
					for(int i = id.length(); --i >= 0;) {
						char save = Character.toUpperCase(id.charAt(i));
						if(!Character.isDigit(save) && (save < 'A' || save > 'Z'))
							id = id.replace(id.charAt(i), ' ');
					}
					// Save resource
					id = id.trim();
					strings.put(id, res);
				}
				dis.close();
			} catch(IOException e) {
			}
		}
	}

	/**
	 * Gets the localised string {@link String} object value by the given id.
	 * <p>Usage:</p>
	 * <pre>
	 * Localizer.loadStrings("/bundles/", "myBundle");
	 * String localisedValue = Localizer.getString("idName1");
	 * </pre>
	 * If the given id is not found, returns {@code null}.
	 *
	 * @return stored localised value, empty value, or {@code null}
	 * @see #loadStrings(java.lang.String, java.lang.String)
	 */
	public static String getString(String id) {
		return (strings != null) ? (String) strings.get(id) : null;
	}

	/**
	 * Loads a class by name.
	 *
	 * @param classname name of the class
	 * @return loaded class
	 */
	public static Class loadClass(String classname) {
		try {
			return Class.forName(classname);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	public static Class loaderClass = null;
}
