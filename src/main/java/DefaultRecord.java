/**
 * Empty subclass of {@link KeyState}.
 *
 *
 */
public final class DefaultRecord extends KeyState {
}
