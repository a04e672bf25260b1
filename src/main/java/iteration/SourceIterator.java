/*
 * Pulls the iterator once, in the constructor, and forwards hasNext and next to it. remove keeps
 * Iterator's default, which throws UnsupportedOperationException.
 */
package iteration;

import java.util.Iterator;

/** Walks the elements of one iterator taken from an IteratorSource. */
public final class SourceIterator implements Iterator {
    private final Iterator delegate;

    public SourceIterator(IteratorSource source) {
        this.delegate = source.iterator();
    }

    @Override
    public boolean hasNext() {
        return delegate.hasNext();
    }

    @Override
    public Object next() {
        return delegate.next();
    }
}
