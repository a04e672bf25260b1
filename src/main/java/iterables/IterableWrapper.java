/*
 * Adapts an IteratorSource to Java's Iterable. Each iterator() call makes a new SourceIterator
 * over the same source, so a for-each loop can walk it more than once.
 */
package iterables;

import iteration.IteratorSource;
import iteration.SourceIterator;
import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Iterator;

public final class IterableWrapper implements Iterable, KMappedMarker {
    public final IteratorSource source;

    public IterableWrapper(IteratorSource source) {
        this.source = source;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        IteratorSource source = this.source;
        return new SourceIterator(source);
    }
}
