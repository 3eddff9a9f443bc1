/*
 * Checks that Serializer round-trips objects through bytes and Base64 strings, and that a
 * non-serializable object or garbage bytes raise PRException. IComparator's factory methods must
 * survive serialization and still sort correctly afterwards.
 */
package shz;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Test;

import shz.Serializer.IComparator;

public class SerializerTest {
    @Test
    public void roundTrips() {
        // Copies the singleton map into a TreeMap; the key and the Arrays.asList value are
        // serializable.
        Map<String, List<Integer>> m = new TreeMap<>(Collections.singletonMap("a", Arrays.asList(1, 2)));
        byte[] bytes = Serializer.serialize(m);
        assertEquals(m, Serializer.deserialize(bytes));
        // The string form is standard Base64 of the serialized bytes.
        assertEquals(Base64.getEncoder().encodeToString(bytes), Serializer.toString(m));
        assertEquals(m, Serializer.fromString(Serializer.toString(m)));
        // Object is not Serializable, and two bytes do not form a stream header.
        for (Runnable r : new Runnable[]{() -> Serializer.serialize(new Object()), () -> Serializer.deserialize(new byte[]{1, 2})})
            try {
                r.run();
                fail();
            } catch (PRException expected) {
            }
    }

    @Test
    public void comparatorsSurviveSerialization() {
        // The method reference inside the comparator must survive serialization as well. The
        // comparator orders by length.
        IComparator<String> byLength = Serializer.fromString(Serializer.toString(IComparator.<String>comparingInt(String::length)));
        IComparator<String> byNumber = Serializer.deserialize(Serializer.serialize(IComparator.<String>comparingLong(Long::parseLong)));
        List<String> words = new ArrayList<>(Arrays.asList("ccc", "a", "bb"));
        words.sort(byLength);
        assertEquals(Arrays.asList("a", "bb", "ccc"), words);
        words = new ArrayList<>(Arrays.asList("100", "9", "-5", "10"));
        words.sort(byNumber);
        // Numeric, not lexical, order puts "9" before "10".
        assertEquals(Arrays.asList("-5", "9", "10", "100"), words);
    }
}
