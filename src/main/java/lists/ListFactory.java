package lists;

import java.util.Collections;
import java.util.List;

public final class ListFactory {
    private ListFactory() {
    }

    /** An immutable list holding just element. */
    public static List singletonList(Object element) {
        return Collections.singletonList(element);
    }
}
