/*
 * Value holder for a list of display features, whose equality, hash and text form all come from
 * that list.
 */
package window.backend;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class WindowLayoutInfo {
    public final Object displayFeatures;

    public WindowLayoutInfo(List list) {
        this.displayFeatures = list;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same class, so subclasses never compare equal.
        return obj != null && WindowLayoutInfo.class.equals(obj.getClass()) && this.displayFeatures.equals(((WindowLayoutInfo) obj).displayFeatures);
    }

    public final int hashCode() {
        return this.displayFeatures.hashCode();
    }

    public final String toString() {
        // With features A and B this yields "WindowLayoutInfo{ DisplayFeatures[A, B] }".
        return CollectionsKt.joinToString((Iterable) this.displayFeatures, ", ", "WindowLayoutInfo{ DisplayFeatures[", "] }", -1, "...", null);
    }
}
