// Stands in for AndroidX's FontsContractCompat.FontRequestCallback.
package widgets;

import android.graphics.Typeface;

public interface FontCallback {
    void onTypefaceRetrieved(Typeface typeface);

    void onTypefaceRequestFailed(int reason);
}
