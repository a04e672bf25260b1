package iterables;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kotlin.collections.EmptyList;
import kotlin.sequences.SequencesKt;

public class IterablesTest {
    @Test
    public void toListForZeroOneAndManyElements() {
        assertSame(EmptyList.INSTANCE, ListUtils.toList(SequencesKt.emptySequence()));
        assertEquals(Arrays.asList(), EmptyList.INSTANCE);

        List one = ListUtils.toList(SequencesKt.sequenceOf("a"));
        assertEquals(Arrays.asList("a"), one);
        assertThrows(UnsupportedOperationException.class, () -> one.add("b"));

        List many = ListUtils.toList(SequencesKt.sequenceOf("a", "b", "c"));
        assertEquals(Arrays.asList("a", "b", "c"), many);
        many.add("d");
        assertEquals(4, many.size());
    }

    @Test
    public void iterableWrapperIteratesItsSourceAfresh() {
        IterableWrapper wrapper = new IterableWrapper(() -> Arrays.asList(1, 2, 3).iterator());
        List<Object> seen = new ArrayList<>();
        for (Object o : wrapper) {
            seen.add(o);
        }
        for (Object o : wrapper) {
            seen.add(o);
        }
        assertEquals(Arrays.asList(1, 2, 3, 1, 2, 3), seen);
    }
}
