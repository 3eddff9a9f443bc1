/*
 * Builds a HashMap or LinkedHashMap with load factor 1 and a capacity computed by reduce, either
 * fluently through get, put and build or as stream collectors. Each collector passes elements
 * through merge, which by default keeps the newest non-null value for a repeated key. The collect
 * methods first gather into a default-sized map, then copy into a larger presized map only when
 * the requested extra room calls for it. The explicitCollect methods presize up front and replace
 * an empty result with Collections.emptyMap().
 */
package shz;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Stream;

public final class ToMap<K, V> {
    /**
     * build hands out this same instance, so later put calls on the builder still change a map
     * that was already returned.
     */
    private final Map<K, V> map;

    /**
     * With load factor 1 the table resizes only once its entry count exceeds its capacity.
     */
    private ToMap(int initialCapacity, int loaded, boolean linked) {
        map = linked
                ? new LinkedHashMap<>(reduce(initialCapacity, loaded), 1F)
                : new HashMap<>(reduce(initialCapacity, loaded), 1F);
    }

    /**
     * Turns an expected entry count into a requested capacity. When loaded <= 0 or cap is 1, the
     * result is cap / 0.75 rounded up, e.g. 100 gives 134. Otherwise cap is rounded up to a power
     * of two, halved loaded times, then divided by 0.75, e.g. cap 100 with loaded 1 goes 128, 64,
     * 86.
     */
    static int reduce(int cap, int loaded) {
        if (loaded <= 0 || cap == 1) return (int) Math.ceil(cap / 0.75F);
        // 向上取整到 2 的幂，再按 loaded 次数逐次减半
        int n = cap - 1;
        // Copies the highest set bit of cap - 1 into every lower bit, so 99 becomes 127 and adding
        // 1 gives the next power of two; starting from cap - 1 leaves an exact power such as 64
        // unchanged.
        n |= n >>> 1;
        n |= n >>> 2;
        n |= n >>> 4;
        n |= n >>> 8;
        n |= n >>> 16;
        n = n >= MAX ? MAX : n + 1;
        // Halving stops once n reaches 1, so a large loaded value cannot drive n to zero.
        for (; loaded-- > 0 && n >= 2; n >>>= 1) ;
        return (int) Math.ceil(n / 0.75F);
    }

    public static <K, V> ToMap<K, V> get(int initialCapacity, int loaded, boolean linked) {
        return new ToMap<>(initialCapacity, loaded, linked);
    }

    public static <K, V> ToMap<K, V> get(int initialCapacity, int loaded) {
        return new ToMap<>(initialCapacity, loaded, false);
    }

    public static <K, V> ToMap<K, V> get(int initialCapacity) {
        return new ToMap<>(initialCapacity, 0, false);
    }

    /**
     * The cast is unchecked: the caller picks T, and a non-Map type fails with a
     * ClassCastException only where the result is used.
     */
    public <T> T build() {
        return (T) map;
    }

    public ToMap<K, V> put(Map<? extends K, ? extends V> m) {
        map.putAll(m);
        return this;
    }

    public <KK extends K, VV extends V> ToMap<K, V> put(KK k, VV v) {
        map.put(k, v);
        return this;
    }

    public static <E, K, V, M extends Map<K, V>> Collector<E, ?, M> collector(
            Function<? super E, ? extends K> keyMapper,
            Function<? super E, ? extends V> valueMapper,
            BinaryOperator<V> mergeFunction, Supplier<M> mapSupplier) {
        // The combiner folds every entry of the second partial map into the first and returns the
        // first.
        return Collector.of(
                mapSupplier,
                (map, element) -> merge(keyMapper.apply(element), valueMapper.apply(element), map, mergeFunction),
                (m1, m2) -> {
                    for (Map.Entry<K, V> e : m2.entrySet()) merge(e.getKey(), e.getValue(), m1, mergeFunction);
                    return m1;
                });
    }

    /**
     * A missing key and a key mapped to null both read as null here, so a stored null is
     * overwritten without calling mergeFunction.
     */
    private static <K, V, M extends Map<K, V>> void merge(K key, V value, M map, BinaryOperator<V> mergeFunction) {
        V oldValue;
        if ((oldValue = map.get(key)) == null) map.put(key, value);
        else map.put(key, mergeFunction.apply(oldValue, value));
    }

    public static <E, K, V> Collector<E, ?, Map<K, V>> collector(
            Function<? super E, ? extends K> keyMapper,
            Function<? super E, ? extends V> valueMapper,
            int initialCapacity, int loaded,
            boolean linked) {
        return collector(
                keyMapper,
                valueMapper,
                (oldValue, newValue) -> newValue == null ? oldValue : newValue,
                () -> ToMap.<K, V>get(initialCapacity, loaded, linked).build());
    }

    public static <E, K, V> Collector<E, ?, Map<K, V>> collector(
            Function<? super E, ? extends K> keyMapper,
            Function<? super E, ? extends V> valueMapper,
            int initialCapacity, int loaded) {
        return collector(keyMapper, valueMapper, initialCapacity, loaded, false);
    }

    public static <E, K, V> Collector<E, ?, Map<K, V>> collector(
            Function<? super E, ? extends K> keyMapper,
            Function<? super E, ? extends V> valueMapper,
            int initialCapacity) {
        return collector(keyMapper, valueMapper, initialCapacity, 0, false);
    }

    public static <E, K, V> Map<K, V> explicitCollect(
            Stream<E> stream,
            Function<? super E, ? extends K> keyMapper,
            Function<? super E, ? extends V> valueMapper,
            int initialCapacity, int loaded, boolean linked) {
        Map<K, V> map = stream.collect(collector(keyMapper, valueMapper, initialCapacity, loaded, linked));
        // Collections.emptyMap() is immutable, so callers cannot add to an empty result.
        return map.isEmpty() ? Collections.emptyMap() : map;
    }

    public static <E, K, V> Map<K, V> explicitCollect(
            Stream<E> stream,
            Function<? super E, ? extends K> keyMapper,
            Function<? super E, ? extends V> valueMapper,
            int initialCapacity) {
        return explicitCollect(stream, keyMapper, valueMapper, initialCapacity, 0, false);
    }

    public static <E, K, V> Collector<E, ?, Map<K, V>> collector(
            Function<? super E, ? extends K> keyMapper,
            Function<? super E, ? extends V> valueMapper,
            boolean linked) {
        return collector(keyMapper, valueMapper, (t, u) -> u == null ? t : u,
                linked ? LinkedHashMap::new : HashMap::new);
    }

    public static <E, K, V> Collector<E, ?, Map<K, V>> collector(
            Function<? super E, ? extends K> keyMapper,
            Function<? super E, ? extends V> valueMapper) {
        return collector(keyMapper, valueMapper, false);
    }

    public static <E, K, V> Map<K, V> collect(
            Stream<E> stream,
            Function<? super E, ? extends K> keyMapper,
            Function<? super E, ? extends V> valueMapper,
            boolean linked, int extra) {
        // A negative extra counts as zero.
        int size = Math.max(extra, 0);
        Map<K, V> map = stream.collect(collector(keyMapper, valueMapper, linked));
        if (map.isEmpty()) return size == 0 ? Collections.emptyMap() : ToMap.<K, V>get(size, 0, linked).build();
        if (size == 0) return map;
        // Compares the capacity for the collected entries with a halved estimate for the combined
        // count. For example, 10 entries with extra 5 give 14 against reduce(15, 1) = 11, so the
        // map is returned as is; with extra 20 the estimate is 22, which forces a copy.
        int oldCap = reduce(map.size(), 0);
        int newCap = reduce(size + map.size(), 1);
        if (oldCap >= newCap) return map;
        // Sized for the full combined count, e.g. 30 gives 40; load factor 1 lets every entry fit
        // without a resize.
        newCap = reduce(size + map.size(), 0);
        Map<K, V> result = linked
                ? new LinkedHashMap<>(newCap, 1F)
                : new HashMap<>(newCap, 1F);
        // putAll follows the source's iteration order, so a linked result keeps the stream's
        // insertion order.
        result.putAll(map);
        return result;
    }

    public static <E, K, V> Map<K, V> collect(
            Stream<E> stream,
            Function<? super E, ? extends K> keyMapper,
            Function<? super E, ? extends V> valueMapper,
            boolean linked) {
        return collect(stream, keyMapper, valueMapper, linked, 0);
    }

    public static <E, K, V> Map<K, V> collect(
            Stream<E> stream,
            Function<? super E, ? extends K> keyMapper,
            Function<? super E, ? extends V> valueMapper,
            int extra) {
        return collect(stream, keyMapper, valueMapper, false, extra);
    }

    public static <E, K, V> Map<K, V> collect(
            Stream<E> stream,
            Function<? super E, ? extends K> keyMapper,
            Function<? super E, ? extends V> valueMapper) {
        return collect(stream, keyMapper, valueMapper, false, 0);
    }

    private static final int MAX = 1 << 30;
}
