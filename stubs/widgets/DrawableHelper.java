// Stands in for AndroidX's DrawableUtils.
package widgets;

import android.graphics.PorterDuff;
import android.graphics.Rect;

public final class DrawableHelper {
    public static final Rect emptyRect = new Rect();

    private DrawableHelper() {
    }

    /** Reads an android:tintMode enum value; other values give defaultMode. */
    public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode) {
        switch (value) {
            case 3: return PorterDuff.Mode.SRC_OVER;
            case 5: return PorterDuff.Mode.SRC_IN;
            case 9: return PorterDuff.Mode.SRC_ATOP;
            case 14: return PorterDuff.Mode.MULTIPLY;
            case 15: return PorterDuff.Mode.SCREEN;
            case 16: return PorterDuff.Mode.ADD;
            default: return defaultMode;
        }
    }
}
