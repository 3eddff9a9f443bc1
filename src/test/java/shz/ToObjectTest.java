/*
 * Tests ToObject's conversion between maps and objects, and ToMap's map building and stream
 * collectors. Each test builds its input with the map helper and calls fromMap, fromMaps,
 * copyProperty, fieldMap or merge. It then checks either the fields or one toString of the whole
 * result. Expected date-time values are computed in the system default zone, so the assertions
 * hold whatever zone the test runs in.
 */
package shz;

import static org.junit.Assert.*;

import java.time.*;
import java.util.*;
import java.util.stream.*;

import org.junit.Test;

public class ToObjectTest {
    /**
     * Lets the test check that the text "high" becomes HIGH and that "NONE", which matches no
     * constant, is skipped.
     */
    public enum Level { LOW, HIGH }

    /**
     * Has one field of each kind the conversion test targets: String, primitive int and boolean,
     * boxed Boolean, an enum and four date-time types.
     */
    public static class Person {
        String name;
        int age;
        boolean active;
        Boolean vip;
        Level level;
        Instant at;
        LocalDateTime ldt;
        ZonedDateTime zdt;
        Date date;
    }

    public static class Dto {
        String name;
        int age;
        /**
         * The initial value lets the copy tests see when a field is left untouched.
         */
        String other = "keep";
    }

    /**
     * A leaf has a null kids list rather than an empty one, so toString prints just the key.
     */
    public static class Node {
        String key;
        List<Node> kids;

        Node(String key, Node... kids) {
            this.key = key;
            // Copying into an ArrayList gives a list that can grow, which the fixed-size list from
            // Arrays.asList cannot.
            this.kids = kids.length == 0 ? null : new ArrayList<>(Arrays.asList(kids));
        }

        /**
         * Prints the key, followed by the children in list form when there are any, for example
         * a[x[p, q], y].
         */
        @Override
        public String toString() { return kids == null ? key : key + kids; }
    }

    /**
     * Reads kv as alternating key and value, so it needs an even length and String keys; a
     * repeated key keeps its last value.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * The expected values show "1" and "0" read as true and false, the Long 30 narrowed into int,
     * "high" matched to HIGH, plain date text read in the local zone, and epoch milliseconds
     * turned into LocalDateTime and Date.
     */
    @Test
    public void fromMapConvertsValuesToFieldTypes() {
        // The same zone is used to build each expected value, so the results do not depend on
        // where the test runs.
        ZoneId zone = ZoneId.systemDefault();
        long ms = 1_700_000_000_123L;
        Person p = ToObject.fromMap(Person.class, map("name", "Ann", "age", 30L, "active", "1", "vip", "0", "level", "high",
                "at", "2024-01-02 03:04:05", "ldt", ms, "zdt", "2024-01-02T03:04:05+08:00", "date", ms));
        assertEquals("Ann 30 true false HIGH", p.name + " " + p.age + " " + p.active + " " + p.vip + " " + p.level);
        // Text without an offset is read as local time in the system zone before it becomes an
        // Instant.
        assertEquals(LocalDateTime.of(2024, 1, 2, 3, 4, 5).atZone(zone).toInstant(), p.at);
        assertEquals(LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), zone), p.ldt);
        // The instant is kept but shown in the system zone; ZonedDateTime.equals also compares the
        // zone, so only that form matches.
        assertEquals(OffsetDateTime.parse("2024-01-02T03:04:05+08:00").atZoneSameInstant(zone), p.zdt);
        assertEquals(new Date(ms), p.date);
        // values that do not convert are skipped; an empty map gives null
        Person q = new Person();
        // The instance overload fills the given object and returns that same object.
        assertSame(q, ToObject.fromMap(q, map("age", "x", "level", "NONE", "at", "soon")));
        assertEquals("0 null null", q.age + " " + q.level + " " + q.at);
        assertNull(ToObject.fromMap(Person.class, new HashMap<>()));
        // The second map gives age as the String "2", which must still become the int 2.
        List<Map<String, ?>> maps = Arrays.asList(map("name", "A", "age", 1), map("name", "B", "age", "2"));
        assertEquals("[A1, B2]", ToObject.fromMaps(Person.class, maps).stream().map(x -> x.name + x.age)
                .collect(Collectors.toList()).toString());
    }

    @Test
    public void copyPropertyBySameFieldNames() {
        Person src = ToObject.fromMap(Person.class, map("name", "Ann", "age", 30));
        // Person has no field named other, so the new Dto keeps its initial "keep".
        Dto d = ToObject.copyProperty(src, Dto.class);
        assertEquals("Ann 30 keep", d.name + " " + d.age + " " + d.other);
        // The predicate tests field names, so only name is copied and age keeps its default 0.
        d = ToObject.copyProperty(src, new Dto(), "name"::equals);
        assertEquals("Ann 0", d.name + " " + d.age);
        // With a map as the source, the filtered-out key "other" and the key "x", which matches no
        // field, are both ignored.
        d = ToObject.copyProperty(map("name", "Bo", "age", 5, "other", "new", "x", 1), new Dto(), k -> !k.equals("other"));
        assertEquals("Bo 5 keep", d.name + " " + d.age + " " + d.other);
        // The names are sorted through a TreeSet, so the check does not depend on the order of the
        // returned map.
        assertEquals("[age, name, other]", new TreeSet<>(ToObject.fieldMap(Dto.class).keySet()).toString());
        assertEquals(Collections.singleton("age"), ToObject.fieldMap(Dto.class, k -> k.startsWith("a")).keySet());
    }

    /**
     * In the expected string, the nodes keyed a and keyed b each become one node where the first
     * of them stood. Their child lists are joined, and children are merged again one level down:
     * the two x children give x[p, q].
     */
    @Test
    public void mergeJoinsCollectionsOfEqualElements() {
        List<Node> list = new ArrayList<>(Arrays.asList(new Node("a"), new Node("b", new Node("b1")),
                new Node("a", new Node("x", new Node("p"))), new Node("b", new Node("b2")), new Node("c"),
                new Node("a", new Node("x", new Node("q")), new Node("y"))));
        // The merge works on the list in place; the same list object is checked afterwards.
        ToObject.merge(list);
        assertEquals("[a[x[p, q], y], b[b1, b2], c]", list.toString());
    }

    public static class Group {
        String name;
        List<String> tags;

        Group(String name, String... tags) {
            this.name = name;
            this.tags = new ArrayList<>(Arrays.asList(tags));
        }

        @Override
        public String toString() { return name + tags; }
    }

    @Test
    public void mergeLeavesCollectionsOfPlainValuesAsTheyAre() {
        List<Group> list = new ArrayList<>(Arrays.asList(new Group("a1", "x"), new Group("b2", "y"), new Group("a1", "z"),
                new Group("c3"), new Group("b2", "w", "v"), new Group("a2", "q")));
        ToObject.merge(list);
        // Only the groups named alike are joined: both a1 groups become a1[x, z] while a2 stays
        // apart. The String tags are all kept, end to end, in the order the groups came.
        assertEquals("[a1[x, z], b2[y, w, v], c3[], a2[q]]", list.toString());
    }

    @Test
    public void toMapBuilderAndCollectors() {
        // The expected text lists b before a, so with these arguments the built map keeps
        // insertion order.
        assertEquals("{b=2, a=1}", ToMap.get(2, 0, true).put("b", 2).put(Collections.singletonMap("a", 1)).build().toString());
        // duplicate keys: the default merge keeps the last non-null value
        assertEquals(map("a", 3, "b", 2), Stream.of("a1", "b2", "a3", "a").collect(ToMap.collector(
                s -> s.substring(0, 1), s -> s.length() > 1 ? Integer.valueOf(s.substring(1)) : null)));
        // The expected sums are built one by one with TreeMap.merge. Map equality ignores the map
        // class, so they can be compared with the collector's result.
        Map<Integer, Integer> sums = new TreeMap<>();
        for (int i = 0; i < 1000; i++) sums.merge(i % 7, i, Integer::sum);
        // The parallel stream makes the collector combine partial maps, and Integer::sum must
        // apply both within a part and across parts.
        assertEquals(sums, IntStream.range(0, 1000).boxed().parallel()
                .collect(ToMap.collector(i -> i % 7, i -> i, Integer::sum, TreeMap::new)));
        // The test expects the shared Collections.emptyMap() instance itself, not a new empty map.
        assertSame(Collections.emptyMap(), ToMap.explicitCollect(Stream.empty(), k -> k, v -> v, 4));
    }
}
