/*
 * Obtains the single sun.misc.Unsafe instance once during class initialization, by reading
 * Unsafe's private static theUnsafe field reflectively, and hands it out to callers.
 */
package shz;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * Unsafe工具
 */
public final class UnsafeHelp {
    private UnsafeHelp() {
        throw new IllegalStateException();
    }

    /**
     * {@link Unsafe}单例
     */
    private static final Unsafe UNSAFE;

    static {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            UNSAFE = (Unsafe) field.get(null);
        } catch (Exception e) {
            // Wrapping the failure in Error makes class initialization fail, so any use of
            // UnsafeHelp throws instead of seeing a null instance.
            throw new Error(e);
        }
    }

    /**
     * @return {@link Unsafe}实例
     */
    public static Unsafe getUnsafe() {
        return UNSAFE;
    }
}
