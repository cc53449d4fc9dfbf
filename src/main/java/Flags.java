/**
 * Holds one global switch, tonesEnabled, which starts as true.
 */
public final class Flags {

    public static boolean tonesEnabled = true;
}
