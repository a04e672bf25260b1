// Stands in for AndroidX's TintTypedArray: styled attributes whose colour lists resolve through the context.
package styles;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class StyledValues {
    private final Context context;
    public final TypedArray array;

    private StyledValues(Context context, TypedArray array) {
        this.context = context;
        this.array = array;
    }

    public static StyledValues obtain(Context context, AttributeSet set, int[] attrs, int defStyleAttr) {
        return new StyledValues(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0));
    }

    public ColorStateList getColorStateList(int index) {
        if (array.hasValue(index)) {
            int resourceId = array.getResourceId(index, 0);
            if (resourceId != 0) {
                // Uses the framework lookup; TintTypedArray goes through AppCompatResources, which
                // also reads AppCompat's colour-list attributes on older APIs.
                return context.getColorStateList(resourceId);
            }
        }
        return array.getColorStateList(index);
    }

    public void recycle() {
        array.recycle();
    }
}
