/*
 * Checks for blank text, empty containers and null arguments that accept null without throwing,
 * plus a factory for zero-length arrays of a given type.
 */
package shz;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 校验 工具
 */
public final class Validator {
    private Validator() {
        throw new IllegalStateException();
    }

    /**
     * 判断字符序列是否为空白（null、长度为0或全为空白字符）
     */
    public static boolean isBlank(CharSequence cs) {
        if (cs == null) return true;
        // Character.isWhitespace decides blankness, so " \t\n" is blank while a non-breaking space
        // U+00A0 is not.
        for (int i = 0, len = cs.length(); i < len; i++) if (!Character.isWhitespace(cs.charAt(i))) return false;
        return true;
    }

    /**
     * 判断字符序列是否不为空白
     */
    public static boolean nonBlank(CharSequence cs) {
        return !isBlank(cs);
    }

    /**
     * 判断字符串数组是否不为空白（数组非空且至少有一个元素不为空白）
     */
    public static boolean nonBlank(String[] a) {
        if (a == null) return false;
        // {null, " ", "a"} counts as non-blank because of "a"; an empty array does not.
        for (String s : a) if (nonBlank(s)) return true;
        return false;
    }

    /**
     * 判断对象是否为空（null、空字符序列、空集合、空Map、空数组）
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) return true;
        if (obj instanceof CharSequence) return ((CharSequence) obj).length() == 0;
        if (obj instanceof Collection) return ((Collection<?>) obj).isEmpty();
        if (obj instanceof Map) return ((Map<?, ?>) obj).isEmpty();
        // Array.getLength also covers primitive arrays, so new int[0] is empty; any other object,
        // such as the number 0, is never empty.
        if (obj.getClass().isArray()) return Array.getLength(obj) == 0;
        return false;
    }

    /**
     * 判断对象是否不为空
     */
    public static boolean nonEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /**
     * 获取指定类型的空数组
     *
     * @param cls 数组类型，例如 {@code String[].class}
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] empty(Class<T[]> cls) {
        // String[].class gives new String[0]; a non-array class has no component type and fails
        // here.
        return (T[]) Array.newInstance(cls.getComponentType(), 0);
    }

    /**
     * 判断是否有任意一个对象为null
     */
    public static boolean isAnyNull(Object... objs) {
        // A null varargs array, as in isAnyNull((Object[]) null), counts as null, while a call
        // with no arguments returns false.
        if (objs == null) return true;
        for (Object obj : objs) if (obj == null) return true;
        return false;
    }
}
