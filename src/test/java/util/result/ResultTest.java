package util.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ResultTest {
    @Test
    public void failurePairAndUnit() {
        IllegalStateException error = new IllegalStateException("x");
        Failure failure = new Failure(error);
        assertEquals(failure, new Failure(error));
        // Failures are equal only for the same exception object, not an equal message.
        assertNotEquals(failure, new Failure(new IllegalStateException("x")));
        assertSame(error, Result.exceptionOrNull(failure));
        assertNull(Result.exceptionOrNull("value"));
        assertThrows(NullPointerException.class, () -> new Failure(null));

        assertEquals(new Pair(1, null), new Pair(1, null));
        assertNotEquals(new Pair(1, 2), new Pair(1, 3));
        // 31 × 1 + 2 = 33.
        assertEquals(33, new Pair(1, 2).hashCode());
        assertEquals("(1, 2)", new Pair(1, 2).toString());
        // Matches Kotlin's Unit.
        assertEquals("kotlin.Unit", Unit.INSTANCE.toString());
    }
}
