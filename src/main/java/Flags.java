public final class Flags {

    public static boolean enabled = true;
}
