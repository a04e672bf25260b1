/*
 * The private constructor keeps UNINITIALIZED the single instance of this marker.
 */
package app.result;

/** Marks a lazy value that has not been computed yet. */
public final class Uninitialized {
    public static final Uninitialized UNINITIALIZED = new Uninitialized();

    private Uninitialized() {
    }
}
