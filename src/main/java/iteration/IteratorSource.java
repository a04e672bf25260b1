/*
 * SourceIterator takes one iterator from it when it is constructed.
 */
package iteration;

import java.util.Iterator;

/** Hands out a fresh iterator over its elements each time it is asked. */
public interface IteratorSource {
    Iterator iterator();
}
