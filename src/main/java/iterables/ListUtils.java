/*
 * Copies a Kotlin Sequence into a List in one pass and picks the list type by size: none gives the
 * shared EmptyList, one gives a single-element list, and more gives a new ArrayList.
 */
package iterables;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.sequences.Sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ListUtils extends AbstractListUtils {


    public static List toList(Sequence iterable) {
        Iterator it = iterable.iterator();
        if (!it.hasNext()) {
            return EmptyList.INSTANCE;
        }
        Object first = it.next();
        if (!it.hasNext()) {
            return CollectionsKt.listOf(first);
        }
        // Reached only with two or more elements; for a three-element sequence this list ends with
        // size 3.
        ArrayList arrayList = new ArrayList();
        arrayList.add(first);
        while (it.hasNext()) {
            arrayList.add(it.next());
        }
        return arrayList;
    }
}
