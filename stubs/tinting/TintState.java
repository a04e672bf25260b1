// Stands in for AndroidX's TintInfo: the tint list and mode to apply to a drawable.
package tinting;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public final class TintState {
    public final ColorStateList tintList;
    public final PorterDuff.Mode tintMode;

    public TintState(ColorStateList tintList, PorterDuff.Mode tintMode) {
        this.tintList = tintList;
        this.tintMode = tintMode;
    }
}
