// Stands in for AndroidX's ResourceManagerInternal.tintDrawable.
package widgets;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import tinting.TintState;

public final class DrawableManager {
    private DrawableManager() {
    }

    /** Filters the drawable with the tint list's colour for the state; no tint list clears the filter. */
    public static void tintDrawable(Drawable drawable, TintState tint, int[] state) {
        // Unlike AndroidX, skips the check that the drawable mutates to itself.
        if (tint.tintList == null) {
            drawable.setColorFilter(null);
            return;
        }
        PorterDuff.Mode mode = tint.tintMode != null ? tint.tintMode : PorterDuff.Mode.SRC_IN;
        int color = tint.tintList.getColorForState(state, tint.tintList.getDefaultColor());
        drawable.setColorFilter(new PorterDuffColorFilter(color, mode));
    }
}
