// Stands in for AndroidX AppCompat's R.styleable.AppCompatImageView; with no AppCompat resources on this host the
// framework's attributes take their places: 1 the drawable (srcCompat), 2 tint, 3 tintMode (sorted ascending).
package res;

public final class Styleables {
    public static final int[] imageViewAttrs = {
        android.R.attr.background, android.R.attr.src, android.R.attr.tint, android.R.attr.tintMode,
    };

    private Styleables() {
    }
}
