// Stands in for AndroidX's FontsContractCompat typeface result: the typeface, or the code of the failure.
// Its package is not the `fonts` that ChannelHandler first named: a `fonts/` folder on the classpath hides Robolectric's system fonts.
package fontresult;

import android.graphics.Typeface;

public final class FontResult {
    public final Typeface typeface;
    /** 0 when the typeface was retrieved, else the failure reason. */
    public final int code;

    public FontResult(Typeface typeface, int code) {
        this.typeface = typeface;
        this.code = code;
    }
}
