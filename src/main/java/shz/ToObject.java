/*
 * Fills objects from maps, or from other objects, by reflection. fromMap looks up each field's
 * value under keyTrans(field), passes it through valueTrans, and parse converts it to the field's
 * type. When parse fails or the type is unsupported and a SetFieldStrategy is given, the
 * strategy's supplier for collection, map or plain fields fills the field. copyProperty turns the
 * source into a name-to-value map and writes matching target fields, which it finds through
 * fieldMap and its shared per-class cache. merge collapses elements whose non-collection fields
 * match, pools their collection fields, then recurses into nested collections.
 */
package shz;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import shz.cache.MapCache;

/**
 * <p>
 * 实体转换
 */
public final class ToObject {
    private ToObject() {
        // Throws even when reached through reflection, so no instance can exist and only the
        // static helpers are used.
        throw new IllegalStateException();
    }

    /**
     * Supplies values for fields that parse cannot fill. Each supplier is first applied to the
     * field, and the function it returns then gets keyTrans plus the element class (collections),
     * the key and value classes (maps) or the field type (other fields); a null at either step
     * leaves the field unset.
     */
    public abstract static class SetFieldStrategy implements Cloneable {
        public abstract Function<Field, BiFunction<Function<Field, String>, Class<?>, Collection<?>>> supCollection();

        public abstract Function<Field, BiFunction<Function<Field, String>, Class<?>[], Map<?, ?>>> supMap();

        public abstract Function<Field, BiFunction<Function<Field, String>, Class<?>, Object>> supObject();

        protected abstract Collection<String> keys(Field field);

        protected abstract Object executor(String key, Class<?> type);

        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                // super.clone() only throws for classes that are not Cloneable, and every subclass
                // inherits Cloneable from this class, so a shallow copy is returned instead of
                // this null.
                return null;
            }
        }
    }

    /**
     * parse returns this exact instance for unsupported target types, and setField tests it with
     * ==, so "unsupported type" stays distinct from a null "conversion failed".
     */
    private static final String NULL = "NULL";

    /**
     * A value whose class is assignable to the field type is set as it is; otherwise
     * parse(valueTrans(value), fieldType) is tried. Primitive fields always take the parse path,
     * because int.class is not assignable from Integer.class: for an int field, both "18" and
     * Integer 18 become "18" and then 18.
     */
    @SuppressWarnings("Duplicates")
    private static <T> void setField(
            T t, Field field, Object value,
            Function<Field, String> keyTrans,
            Function<Object, Object> valueTrans,
            SetFieldStrategy strategy) {
        Object obj;
        if (value != null && field.getType().isAssignableFrom(value.getClass())) {
            AccessibleHelp.setField(field, t, value);
        } else if ((obj = parse(valueTrans.apply(value), field.getType())) != null
                || strategy != null) {
            // null means conversion failed (for example "abc" for an int field); NULL means the
            // type is not handled (for example a List field).
            if (obj == null || obj == NULL) {
                if (strategy == null) return;
                if (Collection.class.isAssignableFrom(field.getType())) { // 字段为集合
                    Type[] types;
                    // The collection field must expose exactly one type argument that
                    // AccessibleHelp.typeToClass turns into a class, such as User for List<User>;
                    // otherwise the field is left as it is.
                    if ((types = AccessibleHelp.getTypes(field)) == null || types.length != 1)
                        return;
                    Class<?> cls;
                    if ((cls = AccessibleHelp.typeToClass(types[0])) == null) return;
                    Function<Field, BiFunction<Function<Field, String>, Class<?>, Collection<?>>> supCollection;
                    BiFunction<Function<Field, String>, Class<?>, Collection<?>> supApply;
                    if ((supCollection = strategy.supCollection()) == null
                            || (supApply = supCollection.apply(field)) == null)
                        return;
                    Collection<?> collection;
                    // The supplied collection is written only when Validator.nonEmpty accepts it,
                    // so otherwise the field keeps its current value.
                    if (Validator.nonEmpty(collection = supApply.apply(keyTrans, cls)))
                        AccessibleHelp.setField(field, t, collection);
                } else if (Map.class.isAssignableFrom(field.getType())) { // 字段为字典
                    Type[] types;
                    // A map field needs two type arguments, whose classes are handed to the
                    // supplier in key-then-value order.
                    if ((types = AccessibleHelp.getTypes(field)) == null || types.length != 2)
                        return;
                    Class<?>[] classes;
                    if ((classes = AccessibleHelp.typeToClass(types))[0] == null
                            || classes[1] == null)
                        return;
                    Function<Field, BiFunction<Function<Field, String>, Class<?>[], Map<?, ?>>> supMap;
                    BiFunction<Function<Field, String>, Class<?>[], Map<?, ?>> supApply;
                    if ((supMap = strategy.supMap()) == null
                            || (supApply = supMap.apply(field)) == null)
                        return;
                    Map<?, ?> map;
                    if (Validator.nonEmpty(map = supApply.apply(keyTrans, classes)))
                        AccessibleHelp.setField(field, t, map);
                } else { // 字段为对象
                    Function<Field, BiFunction<Function<Field, String>, Class<?>, Object>> supObject;
                    BiFunction<Function<Field, String>, Class<?>, Object> supApply;
                    if ((supObject = strategy.supObject()) == null
                            || (supApply = supObject.apply(field)) == null)
                        return;
                    // The supplier gets the declared field type; a null result leaves the field
                    // unchanged.
                    if ((obj = supApply.apply(keyTrans, field.getType())) != null) {
                        AccessibleHelp.setField(field, t, obj);
                    }
                }
            } else AccessibleHelp.setField(field, t, obj);
        }
    }

    /**
     * <div>
     * 不支持: {@code byte[]}, {@code char[]}
     * </div>
     * <div>
     * 将值类型为 {@code Boolean}, 且值为 {@code "0"} 时, 转换为 {@code false}
     * </div>
     * <div>
     * 将值类型为 {@code Boolean}, 且值为 {@code "1"} 时, 转换为 {@code true}
     * </div>
     * <div>
     * 转换失败时返回 {@code null}
     * </div>
     * <div>
     * {@value NULL}: 不支持的类型
     * </div>
     *
     * @param value 值
     * @param cls   类型
     * @return 转换后的值
     */
    public static Object parse(Object value, Class<?> cls) {
        if (value == null || cls == null) return null;
        // Every case except the time types converts from this string form; the time types get the
        // original value.
        String s = value.toString();
        if (Enum.class.isAssignableFrom(cls)) {
            List<?> enums = AccessibleHelp.enumSet(cls);
            if (enums.isEmpty()) return null;
            // Enum names match ignoring case, so "red" finds RED; no match gives null.
            return enums.stream()
                    .map(e -> (Enum) e)
                    .filter(e -> e.name().equalsIgnoreCase(s))
                    .findFirst()
                    .orElse(null);
        }
        String typeName = cls.getTypeName();
        try {
            // The switch is on the type name, so each wrapper and its primitive
            // ("java.lang.Integer" and "int") share a case.
            switch (typeName) {
                case "java.lang.Boolean":
                case "boolean":
                    if (s.equals("0")) return false;
                    if (s.equals("1")) return true;
                    // After the "0" and "1" checks, parseBoolean gives true only for "true" in any
                    // case, so "yes" becomes false.
                    return Boolean.parseBoolean(s);
                case "java.lang.Byte":
                case "byte":
                    return Byte.parseByte(s);
                case "java.lang.Character":
                case "char":
                    // An empty string throws here and, through the catch, yields null.
                    return s.charAt(0);
                case "java.lang.Short":
                case "short":
                    // Out-of-range or non-integer text, such as "300" for byte or "12.5" for int,
                    // throws NumberFormatException and ends as null.
                    return Short.parseShort(s);
                case "java.lang.Integer":
                case "int":
                    return Integer.parseInt(s);
                case "java.lang.Long":
                case "long":
                    return Long.parseLong(s);
                case "java.lang.Double":
                case "double":
                    return Double.parseDouble(s);
                case "java.lang.Float":
                case "float":
                    return Float.parseFloat(s);
                case "java.math.BigInteger":
                    return new BigInteger(s);
                case "java.math.BigDecimal":
                    return new BigDecimal(s);
                case "java.lang.String":
                    return s;
                case "java.time.Instant":
                    return TimeHelp.toInstant(value);
                case "java.time.LocalDateTime":
                    return TimeHelp.toLdt(value);
                case "java.time.ZonedDateTime":
                    return TimeHelp.toZdt(value);
                case "java.util.Date":
                    return TimeHelp.toDate(value);
                default:
                    // Unsupported types give the marker, not null, so setField can tell them apart
                    // from failed conversions.
                    return NULL;
            }
        } catch (Throwable ignored) {
            // Any Throwable becomes null, so the caller sees a failed conversion the same way as a
            // null input.
            return null;
        }
    }

    /**
     * 基础默认功能（数据类型支持所有规定类型）
     *
     * @return T
     */
    public static <T> T fromMap(T t, Map<String, ?> map) {
        return fromMap(t, map, Field::getName, Function.identity(), null);
    }

    /**
     * {@link #fromMap(Class, Map, Function, Function, SetFieldStrategy)}
     * <div>{@code keyTrans }: 字段名</div>
     * <div>{@code strategy }: {@code null}</div>
     *
     * @param cls {@link Class}<{@link T}>
     * @param map map
     * @return T
     */
    public static <T> T fromMap(Class<? extends T> cls, Map<String, ?> map) {
        return fromMap(cls, map, Field::getName, Function.identity(), null);
    }

    /**
     * {@link #fromMaps(Class, List, Function, Function, SetFieldStrategy)}
     * <div>{@code keyTrans }: 字段名</div>
     * <div>{@code strategy }: {@code null}</div>
     *
     * @param cls  {@link Class}<{@link T}>
     * @param maps {@link List}<{@link Map}>
     * @return {@link List}<T>
     */
    public static <T> List<T> fromMaps(Class<? extends T> cls, List<Map<String, ?>> maps) {
        return fromMaps(cls, maps, Field::getName, Function.identity(), null);
    }

    /**
     * {@link #fromMap(Class, Map, Function, Function, SetFieldStrategy)}
     *
     * @param cls      {@link Class}<{@link T}>
     * @param maps     {@link List}<{@link Map}>
     * @param keyTrans 字段名 -> key
     * @return {@link List}<T>
     */
    public static <T> List<T> fromMaps(Class<? extends T> cls, List<Map<String, ?>> maps,
                                       Function<Field, String> keyTrans,
                                       Function<Object, Object> valueTrans,
                                       SetFieldStrategy strategy) {
        if (Validator.isAnyNull(cls, keyTrans, valueTrans) || Validator.isEmpty(maps))
            return Collections.emptyList();
        // Each map becomes one instance; an empty map or a failed instantiation leaves a null
        // element in the result, so the list keeps the input's order and length.
        return ToList.explicitCollect(maps.stream().map(map -> fromMap(cls, map, keyTrans, valueTrans, strategy)), maps.size());
    }

    /**
     * 将 {@link Map} 中的数据通过 {@link AccessibleHelp} 的方式转移到给定的对象中
     * <div>{@code t == null} : return {@code null}</div>
     * <div>{@code map} 为空 : return {@code null}</div>
     * <div>{@code keyTrans.apply( field )} : 字段 -> key</div>
     * <div>{@code strategy == null}: 无法转换值的字段会被忽略</div>
     * <div>{@code parse} -> {@link #parse(Object, Class) }</div>
     *
     * @param t          T
     * @param map        {@link Map}&lt;{@link String}, ?&gt; map
     * @param keyTrans   字段 -> key
     * @param valueTrans 值转换方法
     * @param strategy   无法转换值时的填充策略
     * @return T
     */
    @SuppressWarnings("Duplicates")
    public static <T> T fromMap(T t, Map<String, ?> map,
                                Function<Field, String> keyTrans,
                                Function<Object, Object> valueTrans,
                                SetFieldStrategy strategy) {
        // Returns null rather than t when the map is empty, so callers cannot tell "nothing to
        // copy" from a missing target.
        if (Validator.isAnyNull(t, keyTrans, valueTrans) || Validator.isEmpty(map)) return null;
        // Fields are filled on a parallel stream, so keyTrans, valueTrans and the strategy may run
        // concurrently and must tolerate that; each field is written independently.
        AccessibleHelp.fields(t.getClass()).parallelStream()
                .forEach(f -> setField(t, f, map.get(keyTrans.apply(f)), keyTrans, valueTrans, strategy));
        return t;
    }

    /**
     * 创建 {@code cls} 的实例后按 {@link #fromMap(Object, Map, Function, Function, SetFieldStrategy)} 填充
     *
     * @return {@link T}
     */
    @SuppressWarnings("Duplicates")
    public static <T> T fromMap(Class<? extends T> cls, Map<String, ?> map,
                                Function<Field, String> keyTrans,
                                Function<Object, Object> valueTrans,
                                SetFieldStrategy strategy) {
        if (Validator.isAnyNull(cls, keyTrans, valueTrans) || Validator.isEmpty(map)) return null;
        T t;
        // A class that AccessibleHelp.newObject cannot instantiate yields null.
        if (Objects.isNull(t = AccessibleHelp.newObject(cls))) return null;
        AccessibleHelp.fields(cls).parallelStream()
                .forEach(f -> setField(t, f, map.get(keyTrans.apply(f)), keyTrans, valueTrans, strategy));
        return t;
    }

    /**
     * 基础默认功能（拷贝字段名相同的属性）
     *
     * @return {@link T}
     */
    public static <T> T copyProperty(Object src, T des) {
        return copyProperty(src, des, null);
    }

    /**
     * 指定字段名来拷贝属性值
     *
     * @return {@link T}
     */
    public static <T> T copyProperty(Object src, T des, Predicate<String> predicate) {
        if (Objects.isNull(des)) return null;
        // A null source leaves the target as it is and returns it.
        if (Objects.isNull(src)) return des;
        Map<String, ?> srcMap;
        if (src instanceof Map) {
            Map<String, ?> map = (Map<String, ?>) src;
            // A map source is taken as it is, or narrowed to keys the predicate accepts.
            srcMap = Objects.isNull(predicate) ? map : ToMap.explicitCollect(
                    map.keySet().stream().filter(predicate),
                    Function.identity(), map::get, map.size());
        } else {
            // An object source gives one entry per field name the predicate accepts, each value
            // read reflectively.
            List<Field> fields = AccessibleHelp.fields(src.getClass(), Objects.isNull(predicate) ? f -> true : f -> predicate.test(f.getName()));
            if (fields.isEmpty()) srcMap = Collections.emptyMap();
            else srcMap = ToMap.explicitCollect(
                    fields.stream(),
                    Field::getName, f -> AccessibleHelp.getField(f, src), fields.size());
        }
        if (srcMap.isEmpty()) return des;
        // Only target fields whose names occur in srcMap are written, with no parse step: a source
        // with name and age copied onto a target with name and email copies only name.
        fieldMap(des.getClass(), srcMap::containsKey).forEach((k, v) -> AccessibleHelp.setField(v, des, srcMap.get(k)));
        return des;
    }

    /**
     * Shared by all callers and threads, keyed by class; fieldMap fills it lazily on first lookup
     * of each class.
     */
    private static final MapCache<Class<?>, Map<String, Field>> FIELD_MAP_CACHE = new MapCache<>(128);

    /**
     * 字段名 -> 字段
     *
     * @param cls       {@link Class}
     * @param predicate 字段名筛选条件
     * @return {@link Map}&lt;{@link String}, {@link Field}&gt;
     */
    public static Map<String, Field> fieldMap(Class<?> cls, Predicate<String> predicate) {
        Objects.requireNonNull(cls);
        Map<String, Field> fieldMap;
        // Check-then-put is not atomic, so two threads may both build the map for one class; both
        // build it from the same fields.
        if (Objects.isNull(fieldMap = FIELD_MAP_CACHE.get(cls))) {
            List<Field> fields = AccessibleHelp.fields(cls);
            fieldMap = ToMap.explicitCollect(fields.stream(), Field::getName, Function.identity(), fields.size());
            if (fields.isEmpty()) {
                // Classes without fields are cached as an empty map so the reflective scan is not
                // repeated.
                FIELD_MAP_CACHE.put(cls, Collections.emptyMap());
                return Collections.emptyMap();
            }
            FIELD_MAP_CACHE.put(cls, fieldMap);
        }
        if (fieldMap.isEmpty()) return Collections.emptyMap();
        Stream<String> stream = fieldMap.keySet().stream();
        // A null predicate keeps every field name.
        if (Objects.nonNull(predicate)) stream = stream.filter(predicate);
        return ToMap.explicitCollect(stream, Function.identity(), fieldMap::get, fieldMap.size());
    }

    /**
     * 字段名 -> 字段
     *
     * @param cls {@link Class}
     * @return {@link Map}&lt;{@link String}, {@link Field}&gt;
     */
    public static Map<String, Field> fieldMap(Class<?> cls) {
        return fieldMap(cls, null);
    }

    /**
     * 来拷贝属性值
     *
     * @param src       源对象
     * @param des       目标对象
     * @param predicate 字段筛选条件
     * @return {@link T}
     */
    public static <T> T copyProperty(Object src, Class<? extends T> des, Predicate<String> predicate) {
        // If the class cannot be instantiated, des is null and the delegate returns null.
        return copyProperty(src, AccessibleHelp.newObject(des), predicate);
    }

    /**
     * {@link #copyProperty(Object, Object, Predicate)}
     *
     * @param src 源对象
     * @param des 目标对象
     * @return {@link T}
     */
    public static <T> T copyProperty(Object src, Class<? extends T> des) {
        return copyProperty(src, AccessibleHelp.newObject(des), null);
    }

    /**
     * 合并条件<br>
     * 除集合字段外所有字段的hashcode相同<br>
     * 合并操作将把后续重复元素的集合字段全部填充进前一重复元素中，并移除后续重复元素<br>
     * 之后对各元素的非空集合字段递归合并。
     *
     * @param collection {@link Collection}&lt;T&gt;
     */
    public static <T> void merge(Collection<T> collection) {
        // If any non-null element's class is one AccessibleHelp.isCommon accepts, the collection
        // is left untouched.
        if (collection.stream().anyMatch(t -> Objects.nonNull(t) && AccessibleHelp.isCommon(t.getClass()))) return;
        List<T> list = new LinkedList<>(collection);
        // The collection is emptied and refilled at the end, so it must be modifiable; element
        // order is kept.
        collection.clear();
        int size = list.size();
        // Each element i is compared with earlier elements j, scanning downward. On a match, i's
        // collections go into j, i is removed, and j is set to i, so the scan restarts below the
        // element that now occupies index i. Example [A, B, A']: A' matches A, is merged into it
        // and removed, giving [A, B].
        for (int i = 1; i < size; i++)
            for (int j = i - 1; j > -1; j--) {
                T t1, t2;
                // The i < size check stops comparisons once a removal has left no element at index
                // i.
                if (i < size && equals(t1 = list.get(j), t2 = list.get(i))) {
                    // Two nulls count as equal; the later null is dropped with nothing to merge.
                    if (Objects.nonNull(t1)) merge0(t1, t2);
                    list.remove(i);
                    size--;
                    j = i;
                }
            }
        collection.addAll(list);
        // After deduplication, each element's non-empty collection fields are merged recursively,
        // on a parallel stream.
        collection.parallelStream().filter(Objects::nonNull)
                .forEach(t ->
                        AccessibleHelp
                                .fields(t.getClass())
                                .stream()
                                .filter(f -> Collection.class.isAssignableFrom(f.getType()))
                                .map(f -> (Collection) AccessibleHelp.getField(f, t))
                                .filter(Validator::nonEmpty)
                                .forEach(ToObject::merge));
    }

    /**
     * 比较除集合字段外的属性值是否相同
     *
     * @return boolean
     */
    private static <T> boolean equals(T t1, T t2) {
        // Two nulls are equal, and a null never equals a non-null.
        if (Objects.isNull(t1) && Objects.isNull(t2)) return true;
        if (Objects.isNull(t1) || Objects.isNull(t2)) return false;
        // Fields come from t1's class and are read from t2 as well, so both elements are expected
        // to share that class.
        List<Field> fields = AccessibleHelp.fields(t1.getClass());
        for (Field field : fields) {
            if (Collection.class.isAssignableFrom(field.getType())) continue;
            Object obj1 = AccessibleHelp.getField(field, t1), obj2 = AccessibleHelp.getField(field, t2);
            if (Objects.isNull(obj1) && Objects.isNull(obj2)) continue;
            if (Objects.isNull(obj1) || Objects.isNull(obj2)) return false;
            // Values are compared only by hashCode, so distinct values with equal hashes count as
            // equal: "Aa" and "BB" both hash to 2112.
            if (obj1.hashCode() != obj2.hashCode()) return false;
        }
        return true;
    }

    /**
     * 将 t2 的集合字段并入 t1，t1 的集合字段为 null 时直接使用 t2 的集合
     */
    @SuppressWarnings("unchecked")
    private static <T> void merge0(T t1, T t2) {
        List<Field> fields = AccessibleHelp.fields(t1.getClass());
        for (Field field : fields) {
            if (!Collection.class.isAssignableFrom(field.getType())) continue;
            Collection<Object> c1 = (Collection<Object>) AccessibleHelp.getField(field, t1), c2 = (Collection<Object>) AccessibleHelp.getField(field, t2);
            if (Objects.isNull(c2)) continue;
            // When t1's collection is null it takes t2's collection object itself, so both
            // elements then share it; otherwise t1's collection must accept addAll.
            if (Objects.isNull(c1)) AccessibleHelp.setField(field, t1, c2);
            else c1.addAll(c2);
        }
    }
}
