package shz;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.GenericDeclaration;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalAdjuster;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import shz.cache.MapCache;
import shz.msg.ServerFailure;
import shz.queue.IArrayQueue;

/**
 * <p>
 * 针对访问受限制字段/方法/构造器的辅助工具</p>
 */
public final class AccessibleHelp {

    /**
     * 禁止实例化
     */
    private AccessibleHelp() {
        // Throwing here also blocks instantiation through reflection, where setAccessible would
        // get past the private modifier.
        throw new IllegalStateException();
    }

    /*
     * -------------- 基础功能 --------------
     */

    /**
     * 使用自定义类加载器加载类
     *
     * @param className  类名
     * @param initialize 加载类是否需要初始化
     * @param loader     自定义类加载器
     * @return 类加载结果
     */
    public static Class<?> forName(String className, boolean initialize, ClassLoader loader) {
        if (Validator.isBlank(className)) return null;
        switch (className) {
            case "boolean":
                return boolean.class;
            case "short":
                return short.class;
            case "char":
                return char.class;
            case "int":
                return int.class;
            case "long":
                return long.class;
            case "double":
                return double.class;
            case "byte":
                return byte.class;
            case "float":
                return float.class;
            default:
                try {
                    // Class.forName(String) uses the loader of this class rather than the context
                    // loader. So forName(name, true) and forName(name, false) can resolve through
                    // different loaders.
                    if (initialize && loader == null) return Class.forName(className);
                    return Class.forName(className, initialize,
                                         loader == null ? Thread.currentThread().getContextClassLoader() : loader);
                } catch (ClassNotFoundException e) {
                    // Only a missing class maps to null. Linkage errors, and with initialize true
                    // errors from a static initializer, propagate.
                    return null;
                }
        }
    }

    /**
     * 使用自定义类加载器加载类
     *
     * @param className  类名
     * @param initialize 加载类是否需要初始化
     * @return 类
     */
    public static Class<?> forName(String className, boolean initialize) {
        return forName(className, initialize, null);
    }

    /**
     * 无初始化加载类
     *
     * @param className 类名(如：java.lang.String)
     * @return 类
     */
    public static Class<?> forName(String className) {
        return forName(className, false, null);
    }

    /**
     * 判断指定类型是不是常用的基本类型包装类型
     *
     * @param cls 类型
     * @return 是否是常用基本类型包装类型
     */
    public static boolean isPrimitiveWrap(Class<?> cls) {
        if (cls == null) return false;
        // Void is not counted. canCast relies on exactly these eight.
        return cls == Boolean.class || cls == Byte.class
                || cls == Character.class || cls == Short.class
                || cls == Integer.class || cls == Long.class
                || cls == Double.class || cls == Float.class;
    }

    /**
     * 判断指定类型是不是常用类型<br>
     * 包括：<br>
     * 所有基本数据类型及其包装类<br>
     * 所有CharSequence类型<br>
     * 所有Number类型<br>
     * 所有时间类型<br>
     * 所有Date类型<br>
     * 所有Enum类型
     *
     * @param cls 类型
     * @return 是否是常用类型
     */
    public static boolean isCommon(Class<?> cls) {
        if (cls == null) return false;
        // Boolean and Character are listed because they are not Numbers. The other wrappers,
        // BigDecimal and the atomic numbers come in through Number. void.class also counts, since
        // isPrimitive is true for it.
        return cls.isPrimitive() || cls == Boolean.class || cls == Character.class
                || CharSequence.class.isAssignableFrom(cls)
                || Number.class.isAssignableFrom(cls)
                || TemporalAccessor.class.isAssignableFrom(cls)
                || TemporalAdjuster.class.isAssignableFrom(cls)
                || Date.class.isAssignableFrom(cls)
                || Enum.class.isAssignableFrom(cls);
    }

    /**
     * 判断src类型是否可以被赋值给des类型<br>
     * 该方法相对于直接调用des.isAssignableFrom(src)相比，可以判断基础数据类型与其包装类型间的是否兼容
     *
     * @param src 源类型
     * @param des 目标类型
     * @return src类型是否可赋值给des类型
     */
    public static boolean canCast(Class<?> src, Class<?> des) {
        if (src == null || des == null) return false;
        boolean srcIsP = src.isPrimitive();
        boolean srcIsPw = !srcIsP && isPrimitiveWrap(src);
        boolean desIsP = des.isPrimitive();
        boolean desIsPw = !desIsP && isPrimitiveWrap(des);
        // The XOR is true when exactly one side is a primitive or wrapper. No boxing can bridge
        // that, so isAssignableFrom decides: Integer to Number is true, int to Number is false.
        if ((srcIsP | srcIsPw) ^ (desIsP | desIsPw)) return des.isAssignableFrom(src);
        if (srcIsP | srcIsPw | desIsP | desIsPw) {
            // Both names now belong to the eight primitives and their wrappers. Each suffix picks
            // out exactly one pair among those sixteen names, e.g. "n" matches only boolean and
            // java.lang.Boolean. So a primitive matches its own wrapper and back, with no
            // widening: int to Integer is true, int to long is false.
            String desName = des.getTypeName();
            switch (src.getTypeName()) {
                case "java.lang.Boolean":
                case "boolean":
                    return desName.endsWith("n");
                case "java.lang.Byte":
                case "byte":
                    return desName.endsWith("te");
                case "java.lang.Character":
                case "char":
                    return desName.endsWith("ter") || desName.endsWith("ar");
                case "java.lang.Short":
                case "short":
                    return desName.endsWith("rt");
                case "java.lang.Integer":
                case "int":
                    return desName.endsWith("ger") || desName.endsWith("nt");
                case "java.lang.Long":
                case "long":
                    return desName.endsWith("g");
                case "java.lang.Double":
                case "double":
                    return desName.endsWith("le");
                case "java.lang.Float":
                case "float":
                    return desName.endsWith("at");
                default:
                    return false;
            }
        } else return des.isAssignableFrom(src);
    }

    /**
     * 获取指定类在继承/实现指定父类/父接口时为其指定泛型参数给出的实际类型<br>
     * 无法确定时返回Object.class
     *
     * @param cls              目标类
     * @param superOrInterface 父类/父接口
     * @param typeParamName    父类/父接口的泛型参数名
     * @return 泛型参数类型
     */
    public static Class<?> getParameterizedType(Class<?> cls, Class<?> superOrInterface, String typeParamName) {
        // 以cls类型为入口在其继承树结构中寻找第一个直接显式继承/实现自目标父类/父接口的子类
        Class<?> cur = cls;
        // Each round resolves typeParamName against the nearest type that names superOrInterface
        // directly. When the argument found there is itself a type variable of a class, the search
        // restarts from cls with that class and variable name. Example: A<T> implements I<T> and B
        // extends A<String>. Asking B for I's parameter finds T on A, then asks B for A's T and
        // gets String.
        while ((cur = oneTopChild(cur, superOrInterface)) != null) {
            // 映射泛型参数类型对应的泛型参数在泛型参数列表中的索引
            int idx = -1;
            TypeVariable<?>[] typeParams = superOrInterface.getTypeParameters();
            for (int i = 0; i < typeParams.length; i++) {
                if (typeParamName.equals(typeParams[i].getName())) {
                    idx = i;
                    break; // 映射成功
                }
            }
            if (idx < 0) return Object.class; // 目标父类/父接口中不存在该泛型参数名对应的泛型
            // 取出子类/子接口中直接的父类/父接口的泛型类型信息
            Type genericSuperType = null;
            if (superOrInterface.isInterface()) {
                for (Type type : cur.getGenericInterfaces())
                    if (tryToClass(type) == superOrInterface) {
                        genericSuperType = type;
                        break;
                    }
            } else genericSuperType = cur.getGenericSuperclass();
            if (!(genericSuperType instanceof ParameterizedType)) return Object.class; // 未曾指定泛型参数、按Object类处理
            // 泛型参数类型要么是显式指定的具体类型，要么是子类/子接口定义的泛型参数类型
            Type[] actualTypeParams = ((ParameterizedType) genericSuperType).getActualTypeArguments();
            // idx is in range because the type arguments of a ParameterizedType line up one to one
            // with the type parameters of its raw type.
            Type actualTypeParam = actualTypeParams[idx];
            Class<?> result;
            // Concrete classes, parameterized types (taken raw, e.g. List<String> as List) and
            // one-level generic arrays end the search here. Wildcards resolve to Object.
            if ((result = tryToClass(actualTypeParam)) != null) return result;
            else if (!(actualTypeParam instanceof TypeVariable)) return Object.class;
            // 泛型参数类型为TypeVariable类型
            cur = cls;
            // cur restarts from cls because the next target class must be searched for from the
            // bottom of the hierarchy again.
            TypeVariable<?> v = (TypeVariable<?>) actualTypeParam;
            GenericDeclaration d;
            // A variable declared on a generic method or constructor has no supertype chain to
            // follow, so it resolves to Object.
            if (!((d = v.getGenericDeclaration()) instanceof Class)) return Object.class;
            typeParamName = v.getName();
            // The variable's class must be a supertype of cls, otherwise cls never supplies a
            // value for it. The reassigned superOrInterface and typeParamName drive the next
            // round.
            if (!(superOrInterface = (Class<?>) d).isAssignableFrom(cls)) return Object.class;
        }
        // Reached when no type between cls and superOrInterface names it directly, e.g. when cls
        // is superOrInterface itself or unrelated to it.
        return Object.class;
    }

    /*
     * 获取指定类在目标父类结构中的第一个子类
     */
    private static Class<?> oneTopChild(Class<?> c, Class<?> p) {
        // Returns the subtype of p, on the path from c, that declares p directly as its superclass
        // or in its interface list. Returns null if c is null, is Object or never reaches p. The
        // superclass chain is followed first while it still leads to p. Only then are cur's own
        // interfaces checked, and among interfaces that merely inherit p the first listed is
        // followed.
        if (c == null || c == Object.class) return null;
        Class<?> cur = c, sup;
        while ((sup = cur.getSuperclass()) != p) {
            // sup is null for interfaces, whose getSuperclass returns null. This check sends them
            // straight to the interface list.
            if (sup != null && p.isAssignableFrom(sup)) cur = sup;
            else {
                c = null; // 复用c，尝试在当前类的接口列表中寻找
                // An interface equal to p wins over any that only extend p, whatever their order
                // in the list.
                for (Class<?> cls : cur.getInterfaces()) {
                    if (cls == p) return cur; // 找到指定接口，返回直接实现该接口的类
                    else if (c == null && p.isAssignableFrom(cls)) c = cls;
                }
                // 当前类未直接实现目标接口，继续在继承自目标接口的子接口中寻找
                return oneTopChild(c, p);
            }
        }
        return cur; // 在继承树结构中找到目标父类，返回该父类的顶层子类
    }

    /*
     * 尝试将Type类型转化为Class类型
     */
    private static Class<?> tryToClass(Type type) {
        if (type instanceof ParameterizedType) type = ((ParameterizedType) type).getRawType();
        if (type instanceof Class) return (Class<?>) type;
        else if (type instanceof GenericArrayType) {
            Type componentType = ((GenericArrayType) type).getGenericComponentType();
            if (componentType instanceof ParameterizedType) componentType = ((ParameterizedType) componentType).getRawType();
            if (componentType instanceof Class) return Array.newInstance((Class<?>) componentType, 0).getClass();
        }
        return null;
    }

    /**
     * 获取一个字段的类型参数列表
     *
     * @param field 目标字段
     * @return 泛型参数列表
     */
    public static Type[] getTypes(Field field) {
        // Example: a field declared Map<String, List<Integer>> gives String and List<Integer>. A
        // raw or non-generic field gives none.
        Type genericType = field.getGenericType();
        if (genericType instanceof ParameterizedType) return ((ParameterizedType) genericType).getActualTypeArguments();
        else return Validator.empty(Type[].class);
    }

    /**
     * 获取一个类直接继承的父类的类型参数列表<br>
     * 只能获取直接继承关系中的类
     * 间接继承关系无法获取
     *
     * @param cls 继承于泛型类的目标类
     * @return 直接继承的泛型类的类型参数列表
     */
    public static Type[] getTypes(Class<?> cls) {
        // Example: X extends Base<String> gives String. Type arguments given to interfaces or to
        // indirect superclasses are not seen.
        Type genericSuperclass = cls.getGenericSuperclass();
        if (genericSuperclass instanceof ParameterizedType)
            return ((ParameterizedType) genericSuperclass).getActualTypeArguments();
        else return Validator.empty(Type[].class);
    }

    /**
     * 根据指定类型获取对应的类对象
     * 指定子类型、数组子类型均可获取
     *
     * @param type 类型接口
     * @return 类
     */
    public static Class<?> typeToClass(Type type) {
        Class<?> cls;
        if ((cls = tryToClass(type)) != null) return cls;
        else if (type instanceof TypeVariable) {
            TypeVariable<?> v = (TypeVariable<?>) type;
            if (!(v.getGenericDeclaration() instanceof Class)) return Object.class;
        }
        // A type variable of a class, a wildcard or a deeper generic array reaches here. Its type
        // name, e.g. T, is passed to forName, which gives null when no class of that name is
        // found.
        return forName(type.getTypeName());
    }

    /**
     * 根据指定类型数组类型索引获取指定类型的对应的类对象
     *
     * @param types   类型数组
     * @param indexes 目标类型数组索引
     * @return 对应的类对象
     */
    public static Class<?>[] typeToClass(Type[] types, int... indexes) {
        Objects.requireNonNull(types);
        // Indexes may repeat, but there may never be more of them than types has elements, and
        // each must lie in [0, types.length). Example: three types with indexes 2, 0 gives the
        // classes of types[2] and types[0].
        if (types.length < indexes.length) throw new IllegalArgumentException();
        Type[] result = new Type[indexes.length];
        for (int i = 0; i < indexes.length; i++)
            if (indexes[i] < 0 || indexes[i] >= types.length) throw new IllegalArgumentException();
            else result[i] = types[indexes[i]];
        return Arrays.stream(result).map(AccessibleHelp::typeToClass).toArray(Class<?>[]::new);
    }

    /**
     * 获取指定类以及指定类的所有泛型参数的类型的表达式
     *
     * @param cls 获取表达式的类
     * @return 指定类对象的表达式
     */
    public static String identify(Class<?> cls) {
        // Only the direct superclass's type arguments are read, and each argument is expanded
        // through its own superclass's arguments. Leaves are appended as -name followed by their
        // depth. Example: X extends Base<List<String>, Integer> gives
        // X-java.util.List1-java.lang.Integer1, since neither List nor Integer has a parameterized
        // superclass.
        Type[] types = getTypes(cls);
        if (types.length == 0) return cls.getName();
        else {
            StringBuilder sb = new StringBuilder(cls.getName());
            Arrays.stream(types).map(AccessibleHelp::typeToClass).forEach(c -> identify0(c, sb, 1));
            return sb.toString();
        }
    }

    /**
     * Only leaves are written. A class whose superclass is parameterized contributes its arguments
     * at nest + 1 but not its own name.
     */
    private static void identify0(Class<?> cls, StringBuilder sb, int nest) {
        if (cls == null) cls = Object.class; // 类型变量或通配符
        Type[] types = getTypes(cls);
        if (types.length == 0) sb.append("-").append(cls.getName()).append(nest);
        else Arrays.stream(types).map(AccessibleHelp::typeToClass).forEach(c -> identify0(c, sb, nest + 1));
    }

    /*
     * -------------- 反射 --------------
     */

    /**
     * 将指定Field处理为对象字段可访问<br>
     * 该方法会将指定字段的访问权限修改为可访问，这将意味着其他线程亦可访问被修改后的该字段
     * 即是说该方法所影响的字段是全局共享的
     *
     * @param field 目标Field
     * @return 目标Field
     * @throws NullPointerException 参数为null
     */
    public static Field accessible(Field field) {
        Objects.requireNonNull(field);
        // Public fields of public classes are left as they are unless final, because setAccessible
        // is what lets Field.set write a final instance field. A static final field stays
        // unwritable either way. setAccessible can throw, e.g. InaccessibleObjectException when
        // the declaring module does not open the package, and that propagates.
        if (field.isAccessible()) return field;
        // 非public字段、非public类中的字段或final字段需要开启访问权限
        if ((field.getModifiers() & Modifier.PUBLIC) == 0 ||
                (field.getDeclaringClass().getModifiers() & Modifier.PUBLIC) == 0 ||
                (field.getModifiers() & Modifier.FINAL) != 0)
            field.setAccessible(true);
        return field;
    }

    /**
     * 将指定Constructor处理为可访问<br>
     * 该方法会将指定构造器的访问权限修改为可访问，这将意味着其他线程亦可访问被修改后的该构造器
     * 即是说该方法所影响的构造器是全局共享的
     *
     * @param constructor 目标Constructor
     * @return 目标Constructor
     */
    public static <T> Constructor<T> accessible(Constructor<T> constructor) {
        Objects.requireNonNull(constructor);
        if (constructor.isAccessible()) return constructor;
        if ((constructor.getModifiers() & Modifier.PUBLIC) == 0 ||
                (constructor.getDeclaringClass().getModifiers() & Modifier.PUBLIC) == 0)
            constructor.setAccessible(true);
        return constructor;
    }

    /**
     * 将指定Method处理为对象方法可访问<br>
     * 该方法会将指定的方法的访问权限修改为可访问，这将意味着其他线程亦可访问被修改后的该方法，<br>
     * 即是说该方法所影响的方法是全局共享的
     *
     * @param method Method
     * @return 目标Method
     */
    public static Method accessible(Method method) {
        Objects.requireNonNull(method);
        if (method.isAccessible()) return method;
        // Methods need no final case: final only blocks overriding, not invocation.
        if ((method.getModifiers() & Modifier.PUBLIC) == 0 ||
                (method.getDeclaringClass().getModifiers() & Modifier.PUBLIC) == 0) method.setAccessible(true);
        return method;
    }

    /**
     * 可访问、唯一化的Field列表缓存
     */
    private static final MapCache<Class<?>, List<Field>> FIELD_CACHE = new MapCache<>(128);

    /**
     * 获取指定类以及指定类的继承结构中的所有可访问、唯一化的字段列表<br>
     * 字段为单例
     *
     * @param cls       获取字段的类
     * @param predicate 字段过滤条件，不可为null
     * @param limit     获取字段的数量限制，非正数不生效
     * @return 指定类以及指定类的继承结构中的所有可访问、唯一化的字段列表
     * @throws NullPointerException cls与predicate为null
     */
    public static List<Field> fields(Class<?> cls, Predicate<Field> predicate, int limit) {
        Objects.requireNonNull(cls);
        Objects.requireNonNull(predicate);
        // The cache is keyed by class only. predicate and limit are applied on every call, so one
        // scan serves all filters.
        List<Field> fields = FIELD_CACHE.get(cls);
        if (fields == null) {
            fields = new LinkedList<>();
            Class<?> cur = cls;
            // Walks from cls up to, but not including, Object, subclass first. A shadowed field
            // appears once per declaring class with the subclass one first, which is what limit 1
            // callers get.
            do Arrays.stream(cur.getDeclaredFields())
                    .map(AccessibleHelp::accessible)
                    .forEach(fields::add);
            while ((cur = cur.getSuperclass()) != null && cur != Object.class);
            if (fields.isEmpty()) {
                // Empty results are cached too, so a class without fields is not scanned again.
                // null from the cache means not yet scanned. Concurrent first calls may each scan
                // and put lists of the same content.
                FIELD_CACHE.put(cls, Collections.emptyList());
                return Collections.emptyList();
            } else FIELD_CACHE.put(cls, new ArrayList<>(fields));
        }
        if (fields.isEmpty()) return Collections.emptyList();
        Stream<Field> stream = fields.stream().filter(predicate);
        return ToList.collect(limit > 0 ? stream.limit(limit) : stream);
    }

    /**
     * 获取指定类以及指定类的继承结构中的所有可访问、唯一化的字段列表<br>
     * 字段为单例
     *
     * @param cls       获取字段的类
     * @param predicate 字段过滤条件，不可为null
     * @return 指定类以及指定类的继承结构中的所有可访问、唯一化的字段列表
     * @throws NullPointerException cls与predicate为null
     */
    public static List<Field> fields(Class<?> cls, Predicate<Field> predicate) {
        return fields(cls, predicate, 0);
    }

    /**
     * 获取指定类以及指定类的继承结构中的所有可访问、唯一化的非静态字段列表<br>
     * 字段为单例
     *
     * @param cls 获取字段的类
     * @return 指定类以及指定类的继承结构中的所有可访问、唯一化的非静态字段列表
     * @throws NullPointerException cls为null
     */
    public static List<Field> fields(Class<?> cls) {
        // Static fields are filtered here but kept in the cache, so fields(cls, predicate) still
        // sees them.
        return fields(cls, f -> (f.getModifiers() & Modifier.STATIC) == 0, 0);
    }

    /**
     * 字段名称列表
     */
    private static final MapCache<Class<?>, List<String>> FIELD_NAME_CACHE = new MapCache<>(128);

    /**
     * 获取指定类及其继承结构中的非静态字段名称列表
     *
     * @param cls       获取字段的类
     * @param predicate 字段过滤条件，不可为null
     * @param limit     获取字段的数量限制，非正数不生效
     * @return 指定类及其继承结构中的字段名称列表
     */
    public static List<String> fieldNames(Class<?> cls, Predicate<String> predicate, int limit) {
        Objects.requireNonNull(cls);
        Objects.requireNonNull(predicate);
        // This cache holds names of instance fields only, because it is filled from fields(cls).
        // predicate filters names, not fields. Shadowed fields give the same name more than once.
        List<String> fieldNames = FIELD_NAME_CACHE.get(cls);
        if (fieldNames == null) {
            List<Field> fields = fields(cls);
            if (fields.isEmpty()) {
                FIELD_NAME_CACHE.put(cls, Collections.emptyList());
                return Collections.emptyList();
            } else fieldNames = ToList.explicitCollect(fields.stream().map(Field::getName), fields.size());
            FIELD_NAME_CACHE.put(cls, fieldNames);
        }
        if (fieldNames.isEmpty()) return Collections.emptyList();
        Stream<String> stream = fieldNames.stream().filter(predicate);
        return ToList.collect(limit > 0 ? stream.limit(limit) : stream);
    }

    /**
     * 获取指定类及其继承结构中的非静态字段名称列表
     *
     * @param cls       获取字段的类
     * @param predicate 字段过滤条件，不可为null
     * @return 指定类及其继承结构中的字段名称列表
     */
    public static List<String> fieldNames(Class<?> cls, Predicate<String> predicate) {
        return fieldNames(cls, predicate, 0);
    }

    /**
     * 获取指定类及其继承结构中的非静态字段名称列表<br>
     * {@code List<String> names = fieldNames(cls);}
     *
     * @param cls 获取字段的类
     * @return 指定类及其继承结构中的字段名称列表
     */
    public static List<String> fieldNames(Class<?> cls) {
        return fieldNames(cls, f -> true, 0);
    }

    /**
     * 可访问、唯一化的Constructor列表缓存
     */
    private static final MapCache<Class<?>, List<Constructor<?>>> CONSTRUCTOR_CACHE = new MapCache<>(128);

    /**
     * 获取指定类以及指定类的继承结构中的所有可访问、唯一化的构造器列表<br>
     * 构造器为单例
     *
     * @param cls       获取构造器的类
     * @param predicate 构造器过滤条件，不可为null
     * @param limit     获取构造器的数量限制，非正数不生效
     * @return 指定类以及指定类的继承结构中的所有可访问、唯一化的构造器列表
     * @throws NullPointerException 指定类为null
     */
    public static List<Constructor<?>> constructors(Class<?> cls, Predicate<Constructor<?>> predicate, int limit) {
        Objects.requireNonNull(cls);
        Objects.requireNonNull(predicate);
        List<Constructor<?>> constructors = CONSTRUCTOR_CACHE.get(cls);
        if (constructors == null) {
            constructors = new LinkedList<>();
            Class<?> cur = cls;
            // Superclass constructors are collected too, subclass first. Callers that need a
            // constructor of cls itself must test getDeclaringClass, as newObject does.
            do Arrays.stream(cur.getDeclaredConstructors())
                    .map(AccessibleHelp::accessible)
                    .forEach(constructors::add);
            while ((cur = cur.getSuperclass()) != null && cur != Object.class);
            if (constructors.isEmpty()) {
                CONSTRUCTOR_CACHE.put(cls, Collections.emptyList());
                return Collections.emptyList();
            } else CONSTRUCTOR_CACHE.put(cls, new ArrayList<>(constructors));
        }
        if (constructors.isEmpty()) return Collections.emptyList();
        Stream<Constructor<?>> stream = constructors.stream().filter(predicate);
        return ToList.collect(limit > 0 ? stream.limit(limit) : stream);
    }

    /**
     * 获取指定类以及指定类的继承结构中的所有可访问、唯一化的构造器列表<br>
     * 构造器为单例
     *
     * @param cls       获取构造器的类
     * @param predicate 构造器过滤条件，不可为null
     * @return 指定类以及指定类的继承结构中的所有可访问、唯一化的构造器列表
     * @throws NullPointerException 指定类为null
     */
    public static List<Constructor<?>> constructors(Class<?> cls, Predicate<Constructor<?>> predicate) {
        return constructors(cls, predicate, 0);
    }

    /**
     * 获取指定类以及指定类的继承结构中的所有可访问、唯一化的构造器列表<br>
     * 构造器为单例
     *
     * @param cls 获取构造器的类
     * @return 指定类以及指定类的继承结构中的所有可访问、唯一化的构造器列表
     * @throws NullPointerException 指定类为null
     */
    public static List<Constructor<?>> constructors(Class<?> cls) {
        return constructors(cls, c -> true, 0);
    }

    /**
     * 可访问、唯一化的Method列表缓存
     */
    private static final MapCache<Class<?>, List<Method>> METHOD_CACHE = new MapCache<>(128);

    /**
     * 获取指定类以及指定类的继承结构中的所有可访问、唯一化的Method列表<br>
     * Method为单例
     *
     * @param cls       获取方法的类
     * @param predicate 方法过滤条件，不可为null
     * @param limit     获取方法的数量限制，非正数不生效
     * @return 指定类以及指定类的继承结构中的所有可访问、唯一化的Method列表
     * @throws NullPointerException cls与predicate为null
     */
    public static List<Method> methods(Class<?> cls, Predicate<Method> predicate, int limit) {
        Objects.requireNonNull(cls);
        Objects.requireNonNull(predicate);
        List<Method> methods = METHOD_CACHE.get(cls);
        if (methods == null) {
            methods = new LinkedList<>();
            Class<?> cur = cls;
            // Only the superclass chain is walked, so methods declared only in interfaces, default
            // methods included, are missing. An overridden method appears once per declaring
            // class, subclass first, so limit 1 gets the most-derived one.
            do Arrays.stream(cur.getDeclaredMethods())
                    .map(AccessibleHelp::accessible)
                    .forEach(methods::add);
            while ((cur = cur.getSuperclass()) != null && cur != Object.class);
            if (methods.isEmpty()) {
                METHOD_CACHE.put(cls, Collections.emptyList());
                return Collections.emptyList();
            } else METHOD_CACHE.put(cls, new ArrayList<>(methods));
        }
        if (methods.isEmpty()) return Collections.emptyList();
        Stream<Method> stream = methods.stream().filter(predicate);
        return ToList.collect(limit > 0 ? stream.limit(limit) : stream);
    }

    /**
     * 获取指定类以及指定类的继承结构中的所有可访问、唯一化的Method列表<br>
     * Method为单例
     *
     * @param cls       获取方法的类
     * @param predicate 方法过滤条件，不可为null
     * @return 指定类以及指定类的继承结构中的所有可访问、唯一化的Method列表
     * @throws NullPointerException cls与predicate为null
     */
    public static List<Method> methods(Class<?> cls, Predicate<Method> predicate) {
        return methods(cls, predicate, 0);
    }

    /**
     * 获取指定类以及指定类的继承结构中的所有可访问、唯一化的非静态Method列表<br>
     * Method为单例
     *
     * @param cls 获取方法的类
     * @return 指定类以及指定类的继承结构中的所有可访问、唯一化的非静态Method列表
     * @throws NullPointerException cls为null
     */
    public static List<Method> methods(Class<?> cls) {
        return methods(cls, m -> !Modifier.isStatic(m.getModifiers()), 0);
    }

    /**
     * 获取匹配的方法对象<br>
     * 即是获取指定类中无参方法
     *
     * @param cls        获取方法的类
     * @param methodName 目标方法的名称
     * @return 匹配的方法对象（首选被该方法/重写的该方法的隶属子类中的该方法）
     * @throws NullPointerException     指定类为null
     * @throws IllegalArgumentException 不存在匹配的方法
     */
    public static Method getMethod(Class<?> cls, String methodName) {
        // Static methods count as well. The predicate does not exclude them.
        List<Method> methods = methods(cls, m -> m.getName().equals(methodName) && m.getParameterCount() == 0, 1);
        if (methods.isEmpty()) throw new IllegalArgumentException();
        else return methods.get(0);
    }

    /**
     * 获取匹配指定参数类型的方法对象
     *
     * @param cls        获取方法的类
     * @param methodName 目标方法的名称
     * @param ptype      实参类型
     * @return 匹配的方法对象（首选被该方法/重写的该方法的隶属子类中的该方法）
     * @throws NullPointerException     指定类为null
     * @throws IllegalArgumentException 不存在匹配的方法
     */
    public static Method getMethod(Class<?> cls, String methodName, Class<?> ptype) {
        List<Method> methods = methods(cls, m -> {
            if (!m.getName().equals(methodName)) return false;
            Class<?>[] ptypes = m.getParameterTypes();
            // isAssignableFrom does no boxing: a parameter declared int matches only ptype
            // int.class, not Integer.class.
            return ptypes.length == 1 && ptypes[0].isAssignableFrom(ptype);
        });
        if (methods.isEmpty()) throw new IllegalArgumentException();
        else if (methods.size() == 1) return methods.get(0);
        Class<?>[] pa = methods.stream().map(m -> m.getParameterTypes()[0]).toArray(Class<?>[]::new);
        int idx = 0;
        // An exact parameter-type match ends the search. Otherwise idx moves to each later
        // candidate whose type is equal to or narrower than the current one. Example: candidates
        // (Object), (Number), (Integer) with ptype Integer end at (Integer).
        for (int i = 1; i < pa.length && pa[idx] != ptype; i++) if (pa[idx].isAssignableFrom(pa[i])) idx = i;
        return methods.get(idx);
    }

    /**
     * 获取匹配指定参数类型的方法对象(<b>只支持两个参数的方法列表获取</b>)
     *
     * @param cls        获取方法的类
     * @param methodName 目标方法的名称
     * @param ptype1     实参1类型
     * @param ptype2     实参2类型
     * @return 匹配的方法对象（首选被该方法/重写的该方法的隶属子类中的该方法）
     * @throws NullPointerException     指定类为null
     * @throws IllegalArgumentException 不存在匹配的方法
     */
    public static Method getMethod(Class<?> cls, String methodName, Class<?> ptype1, Class<?> ptype2) {
        List<Method> methods = methods(cls, m -> {
            if (!m.getName().equals(methodName)) return false;
            Class<?>[] ptypes = m.getParameterTypes();
            return ptypes.length == 2 &&
                    ptypes[0].isAssignableFrom(ptype1) &&
                    ptypes[1].isAssignableFrom(ptype2);
        });
        if (methods.isEmpty()) throw new IllegalArgumentException();
        else if (methods.size() == 1) return methods.get(0);
        Class<?>[][] psa = methods.stream().map(Method::getParameterTypes).toArray(Class<?>[][]::new);
        return methods.get(match(psa, ptype1, ptype2));
    }

    /*
     * 根据参数属性获取对应的方法
     */
    private static int match(Class<?>[][] psa, Class<?>... ptypes) {
        // Picks one index of psa, the parameter-type arrays of methods that all accept ptypes.
        // Positions are decided left to right. At each position before the last, candidates whose
        // declared type equals the argument type exactly are preferred. If none match exactly,
        // those sharing the most specific declared type go on. The last position takes an exact
        // match if any, else the most specific type. Example: psa = {(Object, Number), (String,
        // Object), (String, Integer)} with ptypes (String, Integer). Position 0 keeps indexes 1
        // and 2, and position 1 picks 2 by exact match.
        int mlen = psa.length, j = 0, i = 0;
        IArrayQueue ia = IArrayQueue.of(mlen);
        for (; i < mlen; i++) ia.offer(i); // 添加所有目标方法的索引
        for (; j < ptypes.length - 1; j++) {
            // 按第j个参数类型是否与实参类型完全一致拆分候选方法
            IArrayQueue nia = IArrayQueue.of(mlen);
            // mlen always equals the number of indexes queued in ia, so this pass polls each
            // remaining candidate exactly once and re-queues it. Candidates that differ go to nia
            // and are dropped unless no exact match survives.
            for (int k = 0; k < mlen; k++) {
                i = ia.poll();
                if (psa[i][j] == ptypes[j]) ia.offer(i);
                else nia.offer(i);
            }
            if ((mlen = ia.size()) == 1) return ia.poll(); // 获得仅剩的最佳匹配方法
            else if (mlen == 0) { // 第j个参数没有完全一致的候选方法
                // 找出候选方法中第j号参数最具体的类型
                int nmlen = nia.size();
                // The first candidate seeds cls and is rotated to the back. Each later one is kept
                // only if its type is equal to or narrower than the current cls, which then
                // narrows to it. nmlen was taken before the loop, so each is polled once.
                Class<?> cls = psa[nia.head()][j];
                nia.offer(nia.poll());
                for (int k = 1, l; k < nmlen; k++) if (cls.isAssignableFrom(psa[l = nia.poll()][j])) {
                    nia.offer(l);
                    cls = psa[l][j];
                }
                if (nia.size() == 1) return nia.poll(); // 获得仅剩的最佳匹配方法
                // 提取所有第j号参数为该类型的方法
                while (!nia.isEmpty()) if (psa[i = nia.poll()][j] == cls) ia.offer(i);
                if ((mlen = ia.size()) == 1) return ia.poll(); // 获得仅剩的最佳匹配方法
            }
        }
        // 最后一个参数：优先完全一致，否则取类型最具体的方法
        int idx = ia.poll();
        // j now equals ptypes.length - 1. The first queued index is the fallback. Each later one
        // replaces it when its type is narrower or equal, so ties go to the later index.
        if (psa[idx][j] == ptypes[j]) return idx;
        while (!ia.isEmpty()) {
            if (psa[i = ia.poll()][j] == ptypes[j]) return i;
            if (psa[idx][j].isAssignableFrom(psa[i][j])) idx = i;
        }
        return idx;
    }

    /**
     * 获取指定名称和参数类型的方法
     *
     * @param cls        获取方法的类
     * @param methodName 目标方法的名称
     * @param ptypes     实参类型数组
     * @return 匹配的方法对象（首选被该方法/重写的该方法的隶属子类中的该方法）
     * @throws NullPointerException     指定类为null
     * @throws IllegalArgumentException 不存在匹配的方法
     */
    public static Method getMethod(Class<?> cls, String methodName, Class<?>... ptypes) {
        List<Method> methods = methods(cls, m -> {
            if (!m.getName().equals(methodName)) return false;
            Class<?>[] paramTypes = m.getParameterTypes();
            if (paramTypes.length != ptypes.length) return false;
            for (int i = 0; i < paramTypes.length; i++)
                if (!paramTypes[i].isAssignableFrom(ptypes[i])) return false;
            return true;
        });
        if (methods.isEmpty()) throw new IllegalArgumentException();
        else if (methods.size() == 1 || ptypes.length == 0) return methods.get(0);
        Class<?>[][] psa = methods.stream().map(Method::getParameterTypes).toArray(Class<?>[][]::new);
        return methods.get(match(psa, ptypes));
    }

    /*
     * -------------- 类加载器 --------------
     */

    /**
     * 自定义类加载器
     */
    public static final class CustomClassLoader extends ClassLoader {

        /**
         * Class字节转换函数<br>
         * 根据类名返回对应的Class字节码
         */
        private final Function<String, byte[]> classByteFunc;

        /**
         * 创建类加载器
         *
         * @param classByteFunc Class字节转换函数<br>
         *                      根据类名返回对应的Class字节码
         */
        public CustomClassLoader(Function<String, byte[]> classByteFunc) {
            // The parent is the loader of this class, and loadClass asks it first. So
            // classByteFunc is only consulted for classes the parent cannot find.
            super(CustomClassLoader.class.getClassLoader());
            this.classByteFunc = classByteFunc;
        }

        /**
         * 创建类加载器
         */
        public CustomClassLoader() {
            this(null);
        }

        /**
         * 类加载<br>
         * 首先尝试从已加载类中返回 Class 对象<br>
         * 若不存在则从父加载器中查找<br>
         * 父加载器无法找到类时调用 {@link CustomClassLoader#findClass}方法查找类<br>
         * 类名为空时以 classByteFunc.apply(null) 返回的字节码定义类
         *
         * @param name 加载的类名
         * @return 类
         * @throws ClassNotFoundException 类加载失败
         */
        @Override
        public Class<?> loadClass(String name) throws ClassNotFoundException {
            // A blank name defines whatever class classByteFunc returns for null. Without a
            // function the result is null rather than an exception.
            return Validator.nonBlank(name) ? super.loadClass(name, true) :
                    classByteFunc == null ? null : loadClass(classByteFunc.apply(null));
        }

        /**
         * 根据字节码加载类
         *
         * @param bytes 字节码
         * @return 类
         */
        public Class<?> loadClass(byte[] bytes) {
            if (Validator.isEmpty(bytes)) throw new IllegalArgumentException();
            // With a null name, defineClass takes the name from the bytes. A loader may define
            // each name once, so passing bytes of an already defined class again fails with
            // LinkageError.
            return defineClass(null, bytes, 0, bytes.length);
        }

        /**
         * 查询类<br>
         * 优先使用 {@link CustomClassLoader#classByteFunc}获取的字节码定义类，
         * 获取不到时交由父类处理
         *
         * @param name 类加载名称
         * @return 类
         * @throws ClassNotFoundException 类查找失败
         */
        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            byte[] bytes;
            // Null or empty bytes fall back to ClassLoader.findClass, which throws
            // ClassNotFoundException.
            return classByteFunc != null && Validator.nonEmpty(bytes = classByteFunc.apply(name)) ?
                    defineClass(name, bytes, 0, bytes.length) : super.findClass(name);
        }

    }

    /**
     * 创建类加载器<br>
     * 获取到的类加载器用于加载非本地的类文件输入流<br>
     * 用于从jar包中加载类时将classIs参数编排为 classLoader.getResourceAsStream(%s.replace('.','/')+".class") 形式
     *
     * @param classIs 类文件字节输入流
     * @return 获取到的类加载器用于加载非本地的类文件输入流
     */
    public static ClassLoader getClassLoader(Function<String, InputStream> classIs) {
        Objects.requireNonNull(classIs);
        return new CustomClassLoader(name -> IOHelp.read(classIs.apply(name)));
    }

    /**
     * 创建类加载器
     *
     * @param classIs  类文件字节输入流
     * @param modifier 类字节码输出前修改器
     * @return 获取到的类加载器用于加载非本地的类文件输入流
     */
    public static ClassLoader getClassLoader(Function<String, InputStream> classIs, Function<byte[], byte[]> modifier) {
        Objects.requireNonNull(classIs);
        return new CustomClassLoader(name -> modifier.apply(IOHelp.read(classIs.apply(name))));
    }

    /**
     * 创建类加载器<br>
     * 用于从jar包中加载类时将classIs参数编排为 classLoader.getResourceAsStream(%s.replace('.','/')+".class") 形式
     *
     * @param classIs   类文件字节输入流
     * @param modifiers 类字节码输出前修改器链
     * @return 获取到的类加载器用于加载非本地的类文件输入流
     */
    @SafeVarargs
    public static ClassLoader getClassLoader(Function<String, InputStream> classIs,
                                             Function<byte[], byte[]>... modifiers) {
        Objects.requireNonNull(classIs);
        return new CustomClassLoader(name -> {
            // modifiers must hold at least one element, since the first is read on every lookup.
            // They run in order: with m1, m2 the bytes pass through m1 and then m2. The chain is
            // rebuilt for each class lookup.
            Function<byte[], byte[]> modifier = modifiers[0];
            for (int i = 1; i < modifiers.length; i++) modifier = modifier.andThen(modifiers[i]);
            return modifier.apply(IOHelp.read(classIs.apply(name)));
        });
    }

    /**
     * 创建类加载器
     *
     * @param classpath 本地类加载路径<br>
     *                  为null或空字符串时将从当前线程的上下文类加载器获取
     *                  匹配指定名称的类文件
     * @return 获取到的类加载器加载本地的类文件
     */
    public static ClassLoader getClassLoader(String classpath) {
        return getClassLoader(name -> getLocalClassIs(classpath, name));
    }

    /**
     * 获取本地的类文件的输入流
     *
     * @param classpath 本地类加载路径<br>
     *                  为null或空字符串时将从当前线程的上下文类加载器获取
     *                  匹配指定名称的类文件
     * @param name      类名
     * @return 本地的类文件流
     */
    public static InputStream getLocalClassIs(String classpath, String name) {
        if (Validator.isBlank(name)) throw new IllegalArgumentException();
        // Example: name x.y.Z gives x/y/Z.class. It is resolved under classpath, or under the root
        // resource of the context class loader when classpath is blank.
        String path = name.replace('.', '/') + ".class";
        try {
            return IOHelp.getBis(Validator.isBlank(classpath) ?
                                         new File(FileHelp.urlToFile(Thread.currentThread().getContextClassLoader()
                                                                             .getResource("")), path) :
                                         new File(classpath, path));
        } catch (Throwable t) {
            // Any failure of the local lookup falls back to IOHelp.getIsFromURL with the same
            // relative path. If that fails too, the result is null.
            try {
                return IOHelp.getIsFromURL(path);
            } catch (Throwable cause) {
                return null;
            }
        }
    }

    /**
     * 创建类加载器
     *
     * @param classpath 本地类加载路径<br>
     *                  为null或空字符串时将从当前线程的上下文类加载器获取
     *                  匹配指定名称的类文件
     * @param modifier  类字节码输出前修改器
     * @return 获取到的类加载器用于加载本地或网络路径中的类文件
     */
    public static ClassLoader getClassLoader(String classpath, Function<byte[], byte[]> modifier) {
        return getClassLoader(name -> getLocalClassIs(classpath, name), modifier);
    }


    /**
     * 创建类加载器
     *
     * @param classpath 本地类加载路径<br>
     *                  为null或空字符串时将从当前线程的上下文类加载器获取
     *                  匹配指定名称的类文件
     * @param modifiers 类字节码输出前修改器链
     * @return 获取到的类加载器用于加载本地或网络路径中的类文件
     */
    @SafeVarargs
    public static ClassLoader getClassLoader(String classpath, Function<byte[], byte[]>... modifiers) {
        return getClassLoader(name -> getLocalClassIs(classpath, name), modifiers);
    }

    /*
     * -------------- 重要特征 --------------
     */

    /**
     * 获取继承链中某个类的所有父类（不含Object）<br>
     * 该方法仅支持单继承类型类
     *
     * @param cls 继承子类
     * @return 直接父类为第一个元素，顶层父类为最后一个元素的父类列表
     */
    public static <T> List<Class<? super T>> getSuperClasses(Class<T> cls) {
        Objects.requireNonNull(cls);
        List<Class<? super T>> result = new LinkedList<>();
        // Interfaces and primitives have no superclass, so they give the empty list. The empty
        // result is the shared immutable list; a non-empty one is a new LinkedList.
        Class<? super T> cur = cls.getSuperclass();
        while (cur != null && cur != Object.class) {
            result.add(cur);
            cur = cur.getSuperclass();
        }
        return result.isEmpty() ? Collections.emptyList() : result;
    }

    /**
     * 以广度遍历的方式获取给定类的所有层内部类
     *
     * @param cls 外部类
     * @return 所有内部类
     */
    public static List<Class<?>> getInnerClasses(Class<?> cls) {
        Objects.requireNonNull(cls);
        List<Class<?>> result = new LinkedList<>();
        Queue<Class<?>[]> queue = new LinkedList<>();
        // Breadth-first: all member classes of cls come before any of theirs. getDeclaredClasses
        // lists member classes only, so anonymous and local classes are not included.
        queue.offer(cls.getDeclaredClasses());
        while (queue.size() > 0) for (Class<?> c : queue.poll()) {
            result.add(c);
            queue.offer(c.getDeclaredClasses());
        }
        return result.isEmpty() ? Collections.emptyList() : result;
    }

    /**
     * -------------- 批量获取类 --------------<br>
     * 获取指定包内的所有符合条件的类<br>
     * 若给定的包名为空字符串，则扫描整个classpath
     *
     * @param predicate   类过滤器
     * @param limit       最大获取类个数，非正数不生效
     * @param packageName 包名
     * @return 包路径内的所有类类实例
     */
    public static List<Class<?>> getClasses(Predicate<Class<?>> predicate, int limit, String packageName) {
        Objects.requireNonNull(predicate);
        Objects.requireNonNull(packageName);
        String packagePath = packageName.replace('.', '/');
        Enumeration<URL> resources;
        try {
            // On IOException nothing is scanned and the result is empty.
            resources = Thread.currentThread().getContextClassLoader().getResources(packagePath);
        } catch (IOException e) {
            return Collections.emptyList();
        }
        // From here on packageName is the prefix for class names found in directories, e.g. a.b
        // becomes a.b. The empty name stays empty so root classes get no leading dot.
        packageName = "".equals(packageName) ? "" : (packageName + ".");
        List<Class<?>> result = new LinkedList<>();
        while (resources.hasMoreElements()) {
            URL url = resources.nextElement();
            String protocol = url.getProtocol();
            if ("file".equals(protocol)) try {
                // The file part of the URL is percent-encoded, e.g. a space as %20, and must be
                // decoded before it names a real directory.
                getClassesFromFile(predicate, limit, packageName, new File(URLDecoder.decode(url.getFile(), StandardCharsets.UTF_8.name())), result);
            } catch(UnsupportedEncodingException e) {} else if ("jar".equals(protocol)) try {
                // packageName already carries the trailing dot, so its slashed form ends with '/',
                // e.g. a.b becomes a/b/.
                getClassesFromJarFile(predicate, limit, packageName, ((JarURLConnection) url.openConnection()).getJarFile(), packageName.replace('.', '/'), result);
            } catch(IOException e) {}
            // The helpers check limit after every add and before every file, so result never grows
            // past a positive limit. This check stops further resources.
            if (limit > 0 && result.size() >= limit) break;
        }
        return result.isEmpty() ? Collections.emptyList() : result;
    }

    /**
     * 类文件后缀".class"的长度
     */
    private static final int CLASS_SUFFIX_LENGTH = 6;

    /*
     * -------------- 批量获取类 --------------<br>
     * 获取本地包所有符合要求的class文件<br>
     * file                  本地，目标包所在路径
     * packageName           文件包名前缀
     * predicate             类过滤器
     * result                类实例收集容器
     */
    private static void getClassesFromFile(Predicate<Class<?>> predicate, int limit, String packageName, File file, List<Class<?>> result) {
        // Directories add their name and a dot to the prefix: a. plus directory b gives a.b., so
        // C.class inside loads as a.b.C.
        File[] files = file.listFiles(f -> f.isDirectory() || f.getName().endsWith(".class"));
        if (Validator.isEmpty(files)) return;
        // The limit is tested before each entry, so once a recursive call fills result this loop
        // also ends on its next file.
        for (File f : files) if (limit > 0 && result.size() >= limit) return;
        else if (f.isDirectory()) getClassesFromFile(predicate, limit, packageName + f.getName() + '.', f, result);
        else try {
            // Classes are loaded without initialization, so scanning runs no static initializers.
            // Any Throwable from loading or from the predicate skips just that file.
            Class<?> cls = forName(packageName + f.getName().substring(0, f.getName().length() - CLASS_SUFFIX_LENGTH), false, null);
            if (predicate.test(cls)) {
                result.add(cls);
                if (limit > 0 && result.size() >= limit) return;
            }
        } catch(Throwable e) {}
    }

    /*
     * -------------- 批量获取类 --------------<br>
     * 获取jar包中所有满足要求的class类<br>
     * jarFile               jar文件
     * packagePath           文件包名路径
     * packageName           文件包名前缀
     * predicate             类过滤器
     * result                类实例收集容器
     */
    private static void getClassesFromJarFile(Predicate<Class<?>> predicate, int limit, String packageName, JarFile jarFile, String packagePath, List<Class<?>> result) {
        Enumeration<JarEntry> entries = jarFile.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            String name = entry.getName();
            // A leading '/' is stripped so that the prefix test against packagePath still matches.
            name = name.charAt(0) == '/' ? name.substring(1) : name;
            // packagePath ends with '/' unless it is empty, so a/b/ does not also match a/bc/. An
            // empty path matches every entry. Entries in sub-directories are included.
            if (!name.startsWith(packagePath)) continue;
            int last = name.lastIndexOf('/');
            // packageName is recomputed from each entry's own directory, so classes in nested
            // packages get their full package name rather than the scanned one.
            packageName = last != -1 ? (name.substring(0, last).replace('/', '.') + '.') : "";
            if (name.endsWith(".class") && !entry.isDirectory()) try {
                // The dotted package prefix has the same length as the slashed directory prefix,
                // so cutting packageName.length() characters off the entry name leaves the file
                // name. Example: a/b/C$D.class gives packageName a.b. (4 characters) and
                // substring(4, length - 6) C$D, loaded as a.b.C$D.
                Class<?> cls = forName(packageName + name.substring(packageName.length(), name.length() - CLASS_SUFFIX_LENGTH), false, null);
                if (!predicate.test(cls)) continue;
                result.add(cls);
                if (limit > 0 && result.size() >= limit) break;
            } catch(Throwable e) {}
        }
    }

    /**
     * 扫描整个classpath，获取所有符合条件的类
     *
     * @param predicate 类过滤规则
     * @param limit     最大获取类个数，非正数不生效
     * @return 加载的类
     */
    public static List<Class<?>> getClasses(Predicate<Class<?>> predicate, int limit) {
        return getClasses(predicate, limit, "");
    }

    /**
     * 扫描指定包，获取所有符合条件的类
     *
     * @param predicate   类过滤规则
     * @param packageName 包名
     * @return 加载的类
     */
    public static List<Class<?>> getClasses(Predicate<Class<?>> predicate, String packageName) {
        return getClasses(predicate, 0, packageName);
    }

    /**
     * 扫描整个classpath，获取所有符合条件的类
     *
     * @param predicate 类过滤规则
     * @return 加载的类
     */
    public static List<Class<?>> getClasses(Predicate<Class<?>> predicate) {
        return getClasses(predicate, 0, "");
    }

    /**
     * -------------- 批量获取类 --------------<br>
     * 扫描给定的多个包，获取所有符合条件的类<br>
     * 空白的包名将被忽略
     *
     * @param predicate    类过滤器
     * @param limit        最大获取类个数，非正数不生效
     * @param packageNames 包名列表
     * @return 包路径内的所有类类实例
     */
    public static List<Class<?>> getClasses(Predicate<Class<?>> predicate, int limit, String... packageNames) {
        Objects.requireNonNull(predicate);
        List<Class<?>> result = new LinkedList<>();
        for (String name : packageNames) if (!Validator.isBlank(name)) if (limit > 0) {
            // Each package gets only the remaining quota, e.g. limit 10 with 7 found so far leaves
            // 3. Packages are scanned independently, so overlapping names such as a and a.b can
            // add a class twice.
            if (result.size() < limit) result.addAll(getClasses(predicate, limit - result.size(), name));
            else break;
        } else result.addAll(getClasses(predicate, limit, name));
        return result.isEmpty() ? Collections.emptyList() : result;
    }

    /**
     * -------------- 批量获取类 --------------<br>
     * 扫描给定的多个包，获取所有符合条件的类<br>
     * 空白的包名将被忽略
     *
     * @param predicate    类过滤器
     * @param packageNames 包名列表
     * @return 包路径内的所有类类实例
     */
    public static List<Class<?>> getClasses(Predicate<Class<?>> predicate, String... packageNames) {
        return getClasses(predicate, 0, packageNames);
    }

    /**
     * 获取指定包内继承于给定父类的所有非抽象、非接口的类
     *
     * @param cls         继承的父类
     * @param predicate   子类的实现规则
     * @param limit       最大获取类个数，非正数不生效
     * @param packageName 包名
     * @return 包路径内的所有类类实例
     */
    public static List<Class<?>> getChildClasses(Class<?> cls, Predicate<Class<?>> predicate, int limit, String packageName) {
        Objects.requireNonNull(cls);
        Objects.requireNonNull(predicate);
        Objects.requireNonNull(packageName);
        // Modifiers are tested before the subtype check and the caller's predicate, so the
        // predicate only sees concrete subtypes. cls itself passes when concrete, since
        // isAssignableFrom is reflexive.
        return getClasses(c -> !(Modifier.isAbstract(c.getModifiers()) || Modifier.isInterface(c.getModifiers())) &&
                cls.isAssignableFrom(c) && predicate.test(c), limit, packageName);
    }

    /**
     * 获取整个classpath内继承于给定父类的所有非抽象、非接口的类
     *
     * @param cls       继承的父类
     * @param predicate 子类的实现规则
     * @param limit     最大获取类个数，非正数不生效
     * @return 包路径内的所有类类实例
     */
    public static List<Class<?>> getChildClasses(Class<?> cls, Predicate<Class<?>> predicate, int limit) {
        return getChildClasses(cls, predicate, limit, "");
    }

    /**
     * 获取指定包内继承于给定父类的所有非抽象、非接口的类
     *
     * @param cls         继承的父类
     * @param predicate   子类的实现规则
     * @param packageName 包名
     * @return 包路径内的所有类类实例
     */
    public static List<Class<?>> getChildClasses(Class<?> cls, Predicate<Class<?>> predicate, String packageName) {
        return getChildClasses(cls, predicate, 0, packageName);
    }

    /**
     * 获取整个classpath内继承于给定父类的所有非抽象、非接口的类
     *
     * @param cls       继承的父类
     * @param predicate 子类的实现规则
     * @return 包路径内的所有类类实例
     */
    public static List<Class<?>> getChildClasses(Class<?> cls, Predicate<Class<?>> predicate) {
        return getChildClasses(cls, predicate, 0, "");
    }

    /**
     * 获取给定的多个包内继承于给定父类的所有非抽象、非接口的类
     *
     * @param cls          继承的父类
     * @param predicate    子类的实现规则
     * @param limit        最大获取类个数，非正数不生效
     * @param packageNames 包名列表
     * @return 包路径内的所有类类实例
     */
    public static List<Class<?>> getChildClasses(Class<?> cls, Predicate<Class<?>> predicate, int limit, String... packageNames) {
        Objects.requireNonNull(cls);
        Objects.requireNonNull(predicate);
        return getClasses(c -> !(Modifier.isAbstract(c.getModifiers()) || Modifier.isInterface(c.getModifiers())) &&
                cls.isAssignableFrom(c) && predicate.test(c), limit, packageNames);
    }

    /**
     * 获取给定的多个包内继承于给定父类的所有非抽象、非接口的类
     *
     * @param cls          继承的父类
     * @param predicate    子类的实现规则
     * @param packageNames 包名列表
     * @return 包路径内的所有类类实例
     */
    public static List<Class<?>> getChildClasses(Class<?> cls, Predicate<Class<?>> predicate, String... packageNames) {
        return getChildClasses(cls, predicate, 0, packageNames);
    }

    /**
     * 获取指定包内继承于给定父类的所有非抽象、非接口的类
     *
     * @param cls         继承的父类
     * @param limit       最大获取类个数，非正数不生效
     * @param packageName 包名
     * @return 包路径内的所有类类实例
     */
    public static List<Class<?>> getChildClasses(Class<?> cls, int limit, String packageName) {
        return getChildClasses(cls, c -> true, limit, packageName);
    }

    /**
     * 获取整个classpath内继承于给定父类的所有非抽象、非接口的类
     *
     * @param cls   继承的父类
     * @param limit 最大获取类个数，非正数不生效
     * @return 包路径内的所有类类实例
     */
    public static List<Class<?>> getChildClasses(Class<?> cls, int limit) {
        return getChildClasses(cls, limit, "");
    }

    /**
     * 获取指定包内继承于给定父类的所有非抽象、非接口的类
     *
     * @param cls         继承的父类
     * @param packageName 包名
     * @return 包路径内的所有类类实例
     */
    public static List<Class<?>> getChildClasses(Class<?> cls, String packageName) {
        return getChildClasses(cls, 0, packageName);
    }

    /**
     * 获取整个classpath内继承于给定父类的所有非抽象、非接口的类
     *
     * @param cls 继承的父类
     * @return 包路径内的所有类类实例
     */
    public static List<Class<?>> getChildClasses(Class<?> cls) {
        return getChildClasses(cls, 0, "");
    }

    /*
     * -------------- 实例类 --------------
     */

    /**
     * 利用默认构造器创建指定类
     *
     * @param cls 要被创建的类
     * @return 该类对象
     * --------------
     * 该方法<br>
     * 若目标类为基本类型，则会返回包装类的默认值<br>
     * 若目标类为抽象类或接口，则会返回获取其子类列表中的第一个子类对象<br>
     * 若目标存在默认构造器，则会返回指定类的相应类对象实例<br>
     * 若目标没有默认构造器，则会返回null
     */
    @SuppressWarnings("unchecked")
    public static <T> T newObject(Class<? extends T> cls) {
        Objects.requireNonNull(cls);
        // 基本类型的修饰符同样带有abstract，需先排除
        if (!cls.isPrimitive() && (Modifier.isAbstract(cls.getModifiers()) || Modifier.isInterface(cls.getModifiers()))) {
            // This scans the whole classpath and takes the first concrete subtype in classpath
            // order.
            List<Class<?>> childClasses = getChildClasses(cls, 1);
            if (childClasses.isEmpty()) return null;
            else cls = (Class<? extends T>) childClasses.get(0);
        }
        if (cls.isPrimitive()) {
            if (cls == boolean.class) return (T) Boolean.FALSE;
            else if (cls == byte.class) return (T) Byte.valueOf((byte) 0);
            else if (cls == char.class) return (T) Character.valueOf('\0');
            else if (cls == short.class) return (T) Short.valueOf((short) 0);
            else if (cls == int.class) return (T) Integer.valueOf(0);
            else if (cls == long.class) return (T) Long.valueOf(0L);
            else if (cls == double.class) return (T) Double.valueOf(0D);
            else if (cls == float.class) return (T) Float.valueOf(0F);
            else throw PRException.impossible();
        }
        List<Constructor<?>> constructors = constructors(cls,
                                                         c -> c.getParameterCount() == 0, 1);
        // constructors also lists superclass constructors. With limit 1, the first zero-parameter
        // one may come from a superclass when cls declares none, and it is refused so no
        // superclass instance stands in for cls. A non-static inner class gives null here, since
        // its constructors take the enclosing instance.
        if (constructors.isEmpty() || constructors.get(0).getDeclaringClass() != cls) return null;
        else try {
            // An exception thrown by the constructor itself arrives as InvocationTargetException
            // and also becomes null.
            return (T) constructors.get(0).newInstance();
        } catch(InstantiationException | InvocationTargetException | IllegalAccessException e) {
            return null;
        }
    }

    /**
     * 利用单参构造器创建指定类
     *
     * @param cls     要被创建的类
     * @param initarg 初始化对象参数
     * @return 该类/其任意子类/null
     */
    @SuppressWarnings("unchecked")
    public static <T> T newObject(Class<? extends T> cls, Object initarg) {
        Objects.requireNonNull(cls);
        // Every concrete subtype on the classpath is tried in parallel. findFirst keeps classpath
        // order among those that succeed.
        if (Modifier.isAbstract(cls.getModifiers()) || Modifier.isInterface(cls.getModifiers()))
            return getChildClasses(cls).parallelStream().map(c -> (T) newObject(c, initarg))
                    .filter(Objects::nonNull).findFirst().orElse(null);
        else {
            // The declaring-class test drops inherited superclass constructors. The first
            // one-parameter constructor that accepts initarg wins. getDeclaredConstructors has no
            // fixed order, so the pick among several matching overloads is not predictable. A
            // wrong argument type raises IllegalArgumentException and moves on to the next.
            for (Constructor<?> constructor : constructors(cls, c -> c.getParameterCount() == 1 && c.getDeclaringClass() == cls))
                try {
                    return (T) constructor.newInstance(initarg);
                } catch(InstantiationException | IllegalAccessException | InvocationTargetException | IllegalArgumentException e) {
                }
            return null;
        }
    }

    /**
     * 利用参数个数匹配的构造器创建指定类
     *
     * @param cls      要被创建的类
     * @param initargs 初始化对象参数列表
     * @return 该类/其任意子类/null
     */
    @SuppressWarnings("unchecked")
    public static <T> T newObject(Class<? extends T> cls, Object... initargs) {
        Objects.requireNonNull(cls);
        // findAny on a parallel stream may return any subtype that succeeded, not the first in
        // classpath order.
        if (Modifier.isAbstract(cls.getModifiers()) || Modifier.isInterface(cls.getModifiers()))
            return getChildClasses(cls).parallelStream().map(c -> (T) newObject(c, initargs)).filter(Objects::nonNull)
                    .findAny().orElse(null);
        else {
            // Only the parameter count is matched. Types are checked by newInstance, whose
            // IllegalArgumentException moves on to the next constructor.
            for (Constructor<?> constructor : constructors(cls, c -> c.getParameterCount() == initargs.length && c.getDeclaringClass() == cls))
                try {
                    return (T) constructor.newInstance(initargs);
                } catch(InstantiationException | IllegalAccessException | InvocationTargetException | IllegalArgumentException e) {
                }
            return null;
        }
    }

    /**
     * 实例化{@link Class#forName(String, boolean, ClassLoader)}
     *
     * @param className   类全名
     * @param classLoader 类加载器
     * @return 类实例
     */
    @SuppressWarnings("unchecked")
    public static <T> T newObject(String className, ClassLoader classLoader) {
        try {
            // A null loader goes through forName with initialization. An unknown name makes
            // forName return null and newObject throw, which, like every other failure, ends as
            // null.
            return newObject((Class<? extends T>) (classLoader == null ? forName(className, true) : classLoader.loadClass(className)));
        } catch(Throwable t) {
            return null;
        }
    }

    /**
     * 利用单参构造器创建指定类
     *
     * @param className   类全名
     * @param classLoader 类加载器
     * @param initarg     初始化对象参数
     * @return 该类/其任意子类/null
     */
    @SuppressWarnings("unchecked")
    public static <T> T newObject(String className, ClassLoader classLoader, Object initarg) {
        try {
            return newObject((Class<? extends T>) (classLoader == null ?
                                     forName(className, true) : classLoader.loadClass(className)), initarg);
        } catch(Throwable t) {
            return null;
        }
    }

    /**
     * 利用参数个数匹配的构造器创建指定类
     *
     * @param className   类全名
     * @param classLoader 类加载器
     * @param initargs    初始化对象参数列表
     * @return 该类/其任意子类/null
     */
    @SuppressWarnings("unchecked")
    public static <T> T newObject(String className, ClassLoader classLoader, Object... initargs) {
        try {
            return newObject((Class<? extends T>) (classLoader == null ?
                                     forName(className, true) : classLoader.loadClass(className)), initargs);
        } catch(Throwable t) {
            return null;
        }
    }

    /**
     * 利用默认构造器创建指定类
     *
     * @param className 类加载名称
     * @param classpath 本地类加载路径
     * @return 该类/其任意子类/null
     */
    public static <T> T newObject(String className, String classpath) {
        return newObject(className, getClassLoader(classpath));
    }

    /**
     * 利用单参构造器创建指定类
     *
     * @param className 类加载名称
     * @param classpath 本地类加载路径
     * @param initarg   初始化对象参数
     * @return 该类/其任意子类/null
     */
    public static <T> T newObject(String className, String classpath, Object initarg) {
        return newObject(className, getClassLoader(classpath), initarg);
    }

    /**
     * 利用参数个数匹配的构造器创建指定类
     *
     * @param className 类加载名称
     * @param classpath 本地类加载路径
     * @param initargs  初始化对象参数列表
     * @return 该类/其任意子类/null
     */
    public static <T> T newObject(String className, String classpath, Object... initargs) {
        return newObject(className, getClassLoader(classpath), initargs);
    }

    /**
     * 克隆一个新的对象
     *
     * @param t   被克隆的对象
     * @param <T> 对象类型
     * @return 被克隆的对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T cloneObject(T t) {
        Objects.requireNonNull(t);
        Class<T> cls = (Class<T>) t.getClass();
        T obj;
        // newObject gives null unless the runtime class itself declares a zero-parameter
        // constructor, and that null becomes a NullPointerException here.
        Objects.requireNonNull(obj = newObject(cls));
        // The copy is shallow: reference fields of obj point to the same objects as in t. Only
        // instance fields of the runtime class and its superclasses are copied. Each field is
        // written once, so the parallel writes never overlap.
        fields(cls).parallelStream().forEach(f -> setField(f, obj, getField(f, t)));
        return obj;
    }

    /**
     * 获取对象某个字段元素
     *
     * @param field 对象字段
     * @param obj   对象
     * @return 该字段对应的对象元素
     */
    @SuppressWarnings("unchecked")
    public static <T> T getField(Field field, Object obj) {
        try {
            // For a static field obj is ignored. For an instance field, a null obj throws
            // NullPointerException. A null result can mean a null value or an
            // IllegalAccessException.
            return (T) field.get(obj);
        } catch(IllegalAccessException e) {
            return null;
        }
    }

    /**
     * 设置对象字段值
     *
     * @param field 对象字段
     * @param obj   对象
     * @param val   字段值
     */
    public static void setField(Field field, Object obj, Object val) {
        try {
            // A static final field cannot be written even after setAccessible. Its
            // IllegalAccessException is swallowed, so the field keeps its value. A value of the
            // wrong type still throws IllegalArgumentException.
            field.set(obj, val);
        } catch(IllegalAccessException e) {
        }
    }

    /*
     * -------------- 枚举类与枚举对象 --------------
     */

    /**
     * 枚举类缓存
     */
    private static final MapCache<Class<?>, List<?>> ENUM_CACHE = new MapCache<>(128);

    /**
     * 获取枚举类的全部枚举对象
     *
     * @param cls 枚举类
     * @return 全部枚举对象
     */
    @SuppressWarnings("unchecked")
    public static <T extends Enum<T>> List<T> enumSet(Class<?> cls) {
        Objects.requireNonNull(cls);
        if (!Enum.class.isAssignableFrom(cls))
            return Collections.emptyList();
        // Keys here are enum classes. enumSets stores interface keys in the same cache, so the two
        // do not collide.
        List<T> result = (List<T>) ENUM_CACHE.get(cls);
        if (result != null) return result;
        EnumSet<T> enumSet = null;
        try {
            // allOf lists constants in ordinal order. Any failure is cached as the empty list, so
            // the class is not tried again.
            enumSet = EnumSet.allOf((Class<T>) cls);
        } catch(Throwable e) {
        }
        if (enumSet == null) {
            ENUM_CACHE.put(cls, Collections.emptyList());
            return Collections.emptyList();
        } else result = ToList.collectArray(enumSet.stream());
        ENUM_CACHE.put(cls, result);
        return result;
    }

    /**
     * 获取接口对应的所有枚举对象
     *
     * @param cls 接口
     * @return 该接口的所有枚举类对象
     */
    @SuppressWarnings("unchecked")
    public static <S> List<S> enumSets(Class<S> cls) {
        Objects.requireNonNull(cls);
        List<S> result = (List<S>) ENUM_CACHE.get(cls);
        if (result != null) return result;
        // A class that is not an interface is handled as an enum class.
        if (!Modifier.isInterface(cls.getModifiers()))
            return (List<S>) enumSet(cls);
        // Every concrete implementer on the classpath is scanned once, and the merged constants
        // are cached under the interface.
        result = ToList.collectArray(getChildClasses(cls).parallelStream()
                                             .map(AccessibleHelp::enumSet)
                                             .filter(Validator::nonEmpty)
                                             .flatMap(Collection::stream)
                                             .map(t -> (S) t));
        ENUM_CACHE.put(cls, result);
        return result;
    }

    /*
     * -------------- 反射方法调用 --------------
     */

    /**
     * 反射调用类中无参执行方法
     *
     * @param receiver   方法接受者
     * @param methodName 方法名
     * @param <T>        方法接受者的类型
     * @param <U>        返回对象的类型
     * @return 根据方法接受者调用的方法对象和方法名获取到函数执行结果
     * @throws NullPointerException     接受者为null
     * @throws IllegalArgumentException 方法名为null或空字符串
     * @throws PRException              反射执行方法实现异常
     */
    @SuppressWarnings("unchecked")
    public static <T, U> U invoke(T receiver, String methodName) {
        Objects.requireNonNull(receiver);
        if (Validator.isBlank(methodName)) throw new IllegalArgumentException();
        try {
            // A missing method surfaces as IllegalArgumentException from getMethod, not as
            // PRException. Only access errors and exceptions thrown by the method itself are
            // wrapped.
            Method method = getMethod(receiver.getClass(), methodName);
            if (method.getReturnType() == void.class) {
                method.invoke(receiver);
                return null;
            } else return (U) method.invoke(receiver);
        } catch(IllegalAccessException | InvocationTargetException e) {
            throw PRException.of(e);
        }
    }

    /**
     * 反射调用类中单参方法
     *
     * @param receiver   方法接受者
     * @param methodName 方法名
     * @param ptype      参数类型
     * @param arg        方法参数
     * @param <T>        方法接受者的类型
     * @param <U>        返回对象的类型
     * @return 根据方法接受者调用的方法对象和方法名获取到函数执行结果
     * @throws NullPointerException     接受者或参数类型为null
     * @throws IllegalArgumentException 方法名为null或空字符串
     * @throws PRException              反射执行方法实现异常
     */
    @SuppressWarnings("unchecked")
    public static <T, U> U invoke(T receiver, String methodName, Class<?> ptype, Object arg) {
        Objects.requireNonNull(receiver);
        Objects.requireNonNull(ptype);
        if (Validator.isBlank(methodName)) throw new IllegalArgumentException();
        try {
            // Method.invoke unboxes arg for a primitive parameter, but ptype must still be the
            // primitive class for such a method to be found.
            Method method = getMethod(receiver.getClass(), methodName, ptype);
            if (method.getReturnType() == void.class) {
                method.invoke(receiver, arg);
                return null;
            } else return (U) method.invoke(receiver, arg);
        } catch(IllegalAccessException | InvocationTargetException e) {
            throw PRException.of(e);
        }
    }

    /**
     * 反射调用类中多参方法
     *
     * @param receiver   方法接受者
     * @param methodName 方法名
     * @param ptypes     参数类型列表
     * @param args       方法参数列表
     * @param <T>        方法接受者的类型
     * @param <U>        返回对象的类型
     * @return 根据方法接受者调用的方法对象和方法名获取到函数执行结果
     * @throws NullPointerException     接受者或参数为null
     * @throws IllegalArgumentException 方法名为null或空字符串
     * @throws PRException              反射执行方法实现异常
     */
    @SuppressWarnings("unchecked")
    public static <T, U> U invoke(T receiver, String methodName, Class<?>[] ptypes, Object[] args) {
        Objects.requireNonNull(receiver);
        Objects.requireNonNull(ptypes);
        Objects.requireNonNull(args);
        if (Validator.isBlank(methodName)) throw new IllegalArgumentException();
        if (ptypes.length != args.length) throw new IllegalArgumentException();
        try {
            Method method = getMethod(receiver.getClass(), methodName, ptypes);
            if (method.getReturnType() == void.class) {
                method.invoke(receiver, args);
                return null;
            } else return (U) method.invoke(receiver, args);
        } catch(IllegalAccessException | InvocationTargetException e) {
            throw PRException.of(e);
        }
    }

    /**
     * 反射调用指定类路径中的指定类的无参方法
     *
     * @param name        方法所在类
     * @param methodName  方法名称
     * @param classLoader 类加载器
     * @param <T>         返回对象的类型
     * @return 根据方法接受者调用的方法对象和方法名获取到函数执行结果
     */
    public static <T> T invoke(String name, ClassLoader classLoader, String methodName) {
        // newObject may give null, which then fails the requireNonNull of the called overload.
        return invoke(newObject(name, classLoader), methodName);
    }

    /**
     * 反射调用指定类路径中的指定类的带参方法
     *
     * @param name        方法所在类
     * @param methodName  方法名称
     * @param classLoader 类加载器
     * @param ptype       参数类型
     * @param arg         方法参数
     * @param <T>         返回对象的类型
     * @return 根据方法接受者调用的方法对象和方法名获取到函数执行结果
     */
    public static <T> T invoke(String name, ClassLoader classLoader, String methodName,
                               Class<?> ptype, Object arg) {
        return invoke(newObject(name, classLoader), methodName,
                      ptype, arg);
    }

    /**
     * 反射调用指定类路径中的指定类的多参方法
     *
     * @param name        方法所在类
     * @param methodName  方法名称
     * @param classLoader 类加载器
     * @param ptypes      参数类型列表
     * @param args        方法参数列表
     * @param <T>         返回对象的类型
     * @return 根据方法接受者调用的方法对象和方法名获取到函数执行结果
     */
    public static <T> T invoke(String name, ClassLoader classLoader, String methodName,
                               Class<?>[] ptypes, Object[] args) {
        return invoke(newObject(name, classLoader), methodName,
                      ptypes, args);
    }

    /**
     * 利用MethodHandle反射调用类中无参执行方法<br>
     * 方法句柄调用类型不符时退回普通反射调用，方法自身的异常直接抛出
     *
     * @param receiver   方法接受者
     * @param methodName 方法名
     * @param limit      限制方法执行类型
     *                   static : 仅查找静态方法,
     *                   其它值 : 先查找实例方法，找不到时再查找静态方法
     * @param <T>        方法接受者的类型
     * @param <U>        返回对象的类型
     * @return 根据方法接受者调用的方法对象和方法名获取到函数执行结果
     * @throws NullPointerException     接受者为null
     * @throws IllegalArgumentException 方法名为null或空字符串
     * @throws PRException              反射执行方法实现异常
     */
    @SuppressWarnings("unchecked")
    public static <T, U> U invoke(T receiver, String methodName, String limit, Class<?> rtype) {
        Objects.requireNonNull(receiver);
        if (Validator.isBlank(methodName)) throw new IllegalArgumentException();
        // The lookup belongs to this class, so only methods this class may access are found. find*
        // needs the exact type: rtype must equal the declared return type, so Object does not find
        // a method declared to return String. A null rtype means void.
        MethodHandle methodHandle = getMethodHandle(limit,
                                                    MethodHandles.lookup(), receiver, methodName,
                                                    MethodType.methodType(rtype == null ? void.class : rtype));
        try {
            if (rtype == null || rtype == void.class) {
                methodHandle.invokeWithArguments();
                return null;
            } else return (U) methodHandle.invokeWithArguments();
        } catch(WrongMethodTypeException e) {
            // Only a type mismatch during the call falls back to reflection. Lookup failures were
            // already thrown by getMethodHandle as PRException.
            return invoke(receiver, methodName);
        } catch(Throwable t) {
            throw PRException.of(t);
        }
    }

    /*
     * 获取类方法句柄
     */
    private static <T> MethodHandle getMethodHandle(String limit,
                                                    MethodHandles.Lookup lookup, T receiver, String name, MethodType type) {
        try {
            // Both lookups use the receiver's runtime class. bindTo fixes the receiver, so the
            // handle is invoked with the arguments alone.
            if ("static".equals(limit)) return lookup.findStatic(receiver.getClass(), name, type);
            else try {
                return lookup.findVirtual(receiver.getClass(), name, type).bindTo(receiver);
            } catch(NoSuchMethodException | IllegalAccessException e) {
                ServerFailure.NoSuchMethodException.requireNon(e instanceof NoSuchMethodException);
                // When no instance method of that type exists, a static one of the same type is
                // tried. Its failure is wrapped as PRException below.
                return lookup.findStatic(receiver.getClass(), name, type);
            }
        } catch(Throwable t) {
            throw PRException.of(t);
        }
    }

    /**
     * 利用MethodHandle反射调用类中无参执行方法
     *
     * @param receiver   方法接受者
     * @param methodName 方法名
     * @param <T>        方法接受者的类型
     * @param <U>        返回对象的类型
     * @return 根据方法接受者调用的方法对象和方法名获取到函数执行结果
     * @throws NullPointerException     接受者为null
     * @throws IllegalArgumentException 方法名为null或空字符串
     * @throws PRException              反射执行方法实现异常
     */
    public static <T, U> U invoke(T receiver, String methodName, Class<?> rtype) {
        // The empty string is not "static", so instance methods are searched first.
        return invoke(receiver, methodName, "", rtype);
    }

    /**
     * 利用MethodHandle反射调用类中的带参执行方法<br>
     * 方法句柄调用类型不符时退回普通反射调用，方法自身的异常直接抛出
     *
     * @param receiver   方法接受者
     * @param methodName 方法名
     * @param limit      限制方法执行类型
     *                   static : 仅查找静态方法,
     *                   其它值 : 先查找实例方法，找不到时再查找静态方法
     * @param rtype      返回类型
     * @param ptype      参数类型
     * @param arg        方法参数
     * @param <T>        方法接受者的类型
     * @param <U>        返回对象的类型
     * @return 根据方法接受者调用的方法对象和方法名获取到函数执行结果
     * @throws NullPointerException     接受者或参数类型为null
     * @throws IllegalArgumentException 方法名为null或空字符串
     * @throws PRException              反射执行方法实现异常
     */
    @SuppressWarnings("unchecked")
    public static <T, U> U invoke(T receiver, String methodName, String limit, Class<?> rtype,
                                  Class<?> ptype, Object arg) {
        Objects.requireNonNull(receiver);
        Objects.requireNonNull(ptype);
        if (Validator.isBlank(methodName)) throw new IllegalArgumentException();
        MethodHandle methodHandle = getMethodHandle(limit,
                                                    MethodHandles.lookup(), receiver, methodName,
                                                    MethodType.methodType(rtype == null ? void.class : rtype, ptype));
        try {
            if (rtype == null || rtype == void.class) {
                methodHandle.invokeWithArguments(arg);
                return null;
            } else return (U) methodHandle.invokeWithArguments(arg);
        } catch(WrongMethodTypeException e) {
            return invoke(receiver, methodName, ptype, arg);
        } catch(Throwable t) {
            throw PRException.of(t);
        }
    }

    /**
     * 利用MethodHandle反射调用类中的带参执行方法
     *
     * @param receiver   方法接受者
     * @param methodName 方法名
     * @param rtype      返回类型
     * @param ptype      参数类型
     * @param arg        方法参数
     * @param <T>        方法接受者的类型
     * @param <U>        返回对象的类型
     * @return 根据方法接受者调用的方法对象和方法名获取到函数执行结果
     * @throws NullPointerException     接受者或参数类型为null
     * @throws IllegalArgumentException 方法名为null或空字符串
     * @throws PRException              反射执行方法实现异常
     */
    public static <T, U> U invoke(T receiver, String methodName, Class<?> rtype, Class<?> ptype,
                                  Object arg) {
        return invoke(receiver, methodName, null, rtype, ptype, arg);
    }

    /**
     * 利用MethodHandle反射调用类中多参执行方法<br>
     * 方法句柄调用类型不符时退回普通反射调用，方法自身的异常直接抛出
     *
     * @param receiver   方法接受者
     * @param methodName 方法名
     * @param limit      限制方法执行类型
     *                   static : 仅查找静态方法,
     *                   其它值 : 先查找实例方法，找不到时再查找静态方法
     * @param <T>        方法接受者的类型
     * @param <U>        返回对象的类型
     * @param ptypes     参数类型列表
     * @param args       方法参数列表
     * @return 根据方法接受者调用的方法对象和方法名获取到函数执行结果
     * @throws NullPointerException     接受者或参数列表为null
     * @throws IllegalArgumentException 参数列表与参数类型列表长度不一致
     * @throws IllegalArgumentException 方法名为null或空字符串
     * @throws PRException              反射执行方法实现异常
     */
    @SuppressWarnings("unchecked")
    public static <T, U> U invoke(T receiver, String methodName, String limit, Class<?> rtype,
                                  Class<?>[] ptypes, Object[] args) {
        Objects.requireNonNull(receiver);
        Objects.requireNonNull(ptypes);
        Objects.requireNonNull(args);
        if (Validator.isBlank(methodName)) throw new IllegalArgumentException();
        if (ptypes.length != args.length) throw new IllegalArgumentException();
        MethodHandle methodHandle = getMethodHandle(limit,
                                                    MethodHandles.lookup(), receiver, methodName,
                                                    MethodType.methodType(rtype == null ? void.class : rtype, ptypes));
        try {
            if (rtype == null || rtype == void.class) {
                methodHandle.invokeWithArguments(args);
                return null;
            } else return (U) methodHandle.invokeWithArguments(args);
        } catch(WrongMethodTypeException e) {
            return invoke(receiver, methodName, ptypes, args);
        } catch(Throwable t) {
            throw PRException.of(t);
        }
    }

    /**
     * 利用MethodHandle反射调用类中多参执行方法
     *
     * @param receiver   方法接受者
     * @param methodName 方法名
     * @param <T>        方法接受者的类型
     * @param ptypes     参数类型列表
     * @param args       方法参数列表
     * @param <U>        返回对象的类型
     * @return 根据方法接受者调用的方法对象和方法名获取到函数执行结果
     * @throws NullPointerException     接受者或参数列表为null
     * @throws IllegalArgumentException 参数列表与参数类型列表长度不一致
     * @throws IllegalArgumentException 方法名为null或空字符串
     * @throws PRException              反射执行方法实现异常
     */
    public static <T, U> U invoke(T receiver, String methodName, Class<?> rtype, Class<?>[] ptypes,
                                  Object[] args) {
        return invoke(receiver, methodName, null, rtype, ptypes, args);
    }

    /**
     * 反射调用指定类路径中的指定类的无参方法
     *
     * @param name        方法所在类
     * @param methodName  方法名称
     * @param classLoader 类加载器
     * @param limit       限制方法执行类型
     *                    static : 仅查找静态方法,
     *                    其它值 : 先查找实例方法，找不到时再查找静态方法
     * @param <T>         返回对象的类型
     * @return 根据方法接受者调用的方法对象和方法名获取到函数执行结果
     * @throws NullPointerException     类无法实例化
     * @throws IllegalArgumentException 方法名为null或空字符串
     * @throws PRException              反射执行方法实现异常
     */
    public static <T> T invoke(String name, ClassLoader classLoader, String methodName, String limit,
                               Class<?> rtype) {
        return invoke(newObject(name, classLoader), methodName, limit, rtype);
    }

    /**
     * 反射调用指定类路径中的指定类的无参方法
     *
     * @param name        方法所在类
     * @param methodName  方法名称
     * @param classLoader 类加载器
     * @param <T>         返回对象的类型
     * @return 根据方法接受者调用的方法对象和方法名获取到函数执行结果
     * @throws NullPointerException     类无法实例化
     * @throws IllegalArgumentException 方法名为null或空字符串
     * @throws PRException              反射执行方法实现异常
     */
    public static <T> T invoke(String name, ClassLoader classLoader, String methodName,
                               Class<?> rtype) {
        return invoke(newObject(name, classLoader), methodName, rtype);
    }

    /**
     * 反射调用指定类路径中的指定类的带参方法
     *
     * @param name        方法所在类
     * @param methodName  方法名称
     * @param classLoader 类加载器
     * @param limit       限制方法执行类型
     *                    static : 仅查找静态方法,
     *                    其它值 : 先查找实例方法，找不到时再查找静态方法
     * @param rtype       返回类型
     * @param ptype       参数类型
     * @param arg         方法参数
     * @param <T>         返回对象的类型
     * @return 根据方法接受者调用的方法对象和方法名获取到函数执行结果
     * @throws NullPointerException     类无法实例化或参数类型为null
     * @throws IllegalArgumentException 方法名为null或空字符串
     */
    public static <T> T invoke(String name, ClassLoader classLoader, String methodName, String limit,
                               Class<?> rtype, Class<?> ptype, Object arg) {
        return invoke(newObject(name, classLoader), methodName, limit, rtype,
                      ptype, arg);
    }

    /**
     * 反射调用指定类路径中的指定类的带参方法
     *
     * @param name        方法所在类
     * @param methodName  方法名称
     * @param classLoader 类加载器
     * @param rtype       返回类型
     * @param ptype       参数类型
     * @param arg         方法参数
     * @param <T>         返回对象的类型
     * @return 根据方法接受者调用的方法对象和方法名获取到函数执行结果
     * @throws NullPointerException     类无法实例化或参数类型为null
     * @throws IllegalArgumentException 方法名为null或空字符串
     */
    public static <T> T invoke(String name, ClassLoader classLoader, String methodName, Class<?> rtype,
                               Class<?> ptype, Object arg) {
        return invoke(newObject(name, classLoader), methodName, rtype,
                      ptype, arg);
    }

    /**
     * 反射调用指定类路径中的指定类的多参方法
     *
     * @param name        方法所在类
     * @param methodName  方法名称
     * @param classLoader 类加载器
     * @param limit       限制方法执行类型
     *                    static : 仅查找静态方法,
     *                    其它值 : 先查找实例方法，找不到时再查找静态方法
     * @param rtype       返回类型
     * @param ptypes      参数类型列表
     * @param args        方法参数列表
     * @param <T>         返回对象的类型
     * @return 根据方法接受者调用的方法对象和方法名获取到函数执行结果
     * @throws NullPointerException     类无法实例化或参数数组为null
     * @throws IllegalArgumentException 方法名为null或空字符串
     * @throws IllegalArgumentException 参数数组与参数类型数组长度不一致
     */
    public static <T> T invoke(String name, ClassLoader classLoader, String methodName, String limit,
                               Class<?> rtype, Class<?>[] ptypes, Object[] args) {
        return invoke(newObject(name, classLoader), methodName, limit, rtype,
                      ptypes, args);
    }

    /**
     * 反射调用指定类路径中的指定类的多参方法
     *
     * @param name        方法所在类
     * @param methodName  方法名称
     * @param classLoader 类加载器
     * @param rtype       返回类型
     * @param ptypes      参数类型列表
     * @param args        方法参数列表
     * @param <T>         返回对象的类型
     * @return 根据方法接受者调用的方法对象和方法名获取到函数执行结果
     * @throws NullPointerException     类无法实例化或参数数组为null
     * @throws IllegalArgumentException 方法名为null或空字符串
     * @throws IllegalArgumentException 参数数组与参数类型数组长度不一致
     */
    public static <T> T invoke(String name, ClassLoader classLoader, String methodName,
                               Class<?> rtype, Class<?>[] ptypes, Object[] args) {
        return invoke(newObject(name, classLoader), methodName, rtype,
                      ptypes, args);
    }

    /*
     * -------------- 注解 --------------
     */

    /**
     * 判断指定注解元素是否被指定注解标注
     *
     * @param a 注解元素
     * @param c 注解
     * @return 是否被标注
     */
    public static boolean isAnnotationPresent(AnnotatedElement a, Class<? extends Annotation> c) {
        // A null element or annotation type counts as not present.
        return a != null && c != null && a.isAnnotationPresent(c);
    }

    /**
     * 判断指定注解元素是否没有被指定注解标注
     *
     * @param a 注解元素
     * @param c 注解
     * @return 是否没有被标注
     */
    public static boolean nonAnnotationPresent(AnnotatedElement a, Class<? extends Annotation> c) {
        return !isAnnotationPresent(a, c);
    }

    /**
     * 判断指定注解元素是否被任意一个指定注解标注
     *
     * @param a  注解元素
     * @param c1 注解1
     * @param c2 注解2
     * @return 是否被任意一个指定注解标注
     */
    public static boolean isAnyAnnotationPresent(AnnotatedElement a,
                                                 Class<? extends Annotation> c1,
                                                 Class<? extends Annotation> c2) {
        return isAnnotationPresent(a, c1) || isAnnotationPresent(a, c2);
    }

    /**
     * 判断指定注解元素是否没有被任何指定注解标注
     *
     * @param a  注解元素
     * @param c1 注解1
     * @param c2 注解2
     * @return 是否没有被任何指定注解标注
     */
    public static boolean nonAnyAnnotationPresent(AnnotatedElement a,
                                                  Class<? extends Annotation> c1,
                                                  Class<? extends Annotation> c2) {
        return !isAnyAnnotationPresent(a, c1, c2);
    }

    /**
     * 判断指定注解元素是否被任意一个指定注解标注
     *
     * @param a  注解元素
     * @param cs 注解组
     * @return 是否被任意一个指定注解标注
     */
    public static boolean isAnyAnnotationPresent(AnnotatedElement a, Class<? extends Annotation>... cs) {
        // With no annotation types the result is false.
        return Arrays.stream(cs).parallel().anyMatch(c -> isAnnotationPresent(a, c));
    }

    /**
     * 判断指定注解元素是否没有被任何指定注解标注
     *
     * @param a  注解元素
     * @param cs 注解组
     * @return 是否没有被任何指定注解标注
     */
    public static boolean nonAnyAnnotationPresent(AnnotatedElement a, Class<? extends Annotation>... cs) {
        return !isAnyAnnotationPresent(a, cs);
    }

    /**
     * 判断指定注解元素是否被指定的所有注解同时标注
     *
     * @param a  注解元素
     * @param c1 注解1
     * @param c2 注解2
     * @return 是否被指定的所有注解同时标注
     */
    public static boolean isAllAnnotationPresent(AnnotatedElement a,
                                                 Class<? extends Annotation> c1,
                                                 Class<? extends Annotation> c2) {
        return isAnnotationPresent(a, c1) && isAnnotationPresent(a, c2);
    }

    /**
     * 判断指定注解元素是否存在任意一个指定注解没有标注
     *
     * @param a  注解元素
     * @param c1 注解1
     * @param c2 注解2
     * @return 是否存在任意一个指定注解没有标注
     */
    public static boolean nonAllAnnotationPresent(AnnotatedElement a,
                                                  Class<? extends Annotation> c1,
                                                  Class<? extends Annotation> c2) {
        return !isAllAnnotationPresent(a, c1, c2);
    }

    /**
     * 判断指定注解元素是否被指定的所有注解同时标注
     *
     * @param a  注解元素
     * @param cs 注解组
     * @return 是否被指定的所有注解同时标注
     */
    public static boolean isAllAnnotationPresent(AnnotatedElement a, Class<? extends Annotation>... cs) {
        // allMatch over no annotation types is true, so an empty cs counts as all present.
        return Arrays.stream(cs).parallel().allMatch(c -> isAnnotationPresent(a, c));
    }

    /**
     * 判断指定注解元素是否存在任意一个指定注解没有标注
     *
     * @param a  注解元素
     * @param cs 注解组
     * @return 是否存在任意一个指定注解没有标注
     */
    public static boolean nonAllAnnotationPresent(AnnotatedElement a, Class<? extends Annotation>... cs) {
        return !isAllAnnotationPresent(a, cs);
    }

    /*
     * -------------- 注解变量 --------------
     */


    /**
     * 获取对象字段
     *
     * @param obj       对象
     * @param predicate 字段前置过滤器
     * @return 对象字段值
     */
    public static <T> T getField(Object obj, Predicate<Field> predicate) {
        List<Field> fields;
        // Static fields are included, and only the first match is read. Fields of the subclass
        // come before those of its superclasses.
        return obj == null || (fields = fields(obj.getClass(), predicate, 1)).isEmpty() ?
                null : getField(fields.get(0), obj);
    }

    /**
     * 获取对象字段中存在指定注解的字段的值
     *
     * @param obj        注解字段所属对象
     * @param annotation 注解类
     * @param predicate  过滤规则
     * @param <T>        字段的值的类型
     * @param <A>        注解类型
     * @return 字段的值
     */
    public static <T, A extends Annotation> T getFieldByAnnotation(Object obj, Class<A> annotation,
                                                                   Predicate<A> predicate) {
        // A null predicate accepts any field that carries the annotation.
        return getField(obj, f -> isAnnotationPresent(f, annotation) &&
                (predicate == null || predicate.test(f.getAnnotation(annotation))));
    }

    /**
     * 获取对象字段中存在指定注解的字段的值
     *
     * @param obj        注解字段所属对象
     * @param annotation 注解类
     * @param <T>        字段的值的类型
     * @param <A>        注解类型
     * @return 字段的值
     */
    public static <T, A extends Annotation> T getFieldByAnnotation(Object obj, Class<A> annotation) {
        return getField(obj, f -> isAnnotationPresent(f, annotation));
    }

    /**
     * 为对象的目标字段赋值
     *
     * @param obj       字段所属对象
     * @param predicate 目标字段的过滤条件
     * @param value     字段值
     */
    public static void setField(Object obj, Predicate<Field> predicate, Object value) {
        List<Field> fields;
        // Only the first matching field is written. When none matches, nothing happens.
        if (obj == null || (fields = fields(obj.getClass(), predicate, 1)).isEmpty()) return;
        setField(fields.get(0), obj, value);
    }

    /**
     * 为存在指定注解的字段赋值
     *
     * @param obj        指定字段所属对象
     * @param annotation 指定字段的注解类型
     * @param predicate  字段注解判断规则
     * @param value      字段值
     */
    public static <A extends Annotation> void setFieldByAnnotation(Object obj, Class<A> annotation,
                                                                   Predicate<A> predicate, Object value) {
        setField(obj, f -> isAnnotationPresent(f, annotation) &&
                (predicate == null || predicate.test(f.getAnnotation(annotation))), value);
    }

    /**
     * 为存在指定注解的字段赋值
     *
     * @param obj        指定字段所属对象
     * @param annotation 指定字段的注解类型
     * @param value      字段值
     */
    public static <A extends Annotation> void setFieldByAnnotation(Object obj, Class<A> annotation, Object value) {
        setField(obj, f -> isAnnotationPresent(f, annotation), value);
    }

}
