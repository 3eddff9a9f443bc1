/*
 * Turns objects into Java serialization bytes and back, and wraps that as Base64 text through
 * toString and fromString. IO and class-lookup failures are rethrown through PRException.of.
 * Serializable variants of the int and long key extractors and of Comparator let comparators built
 * by comparingInt and comparingLong be serialized along with the objects that hold them.
 */
package shz;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;
import java.util.Comparator;
import java.util.Objects;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

/**
 * 序列化工具类
 *
 */
public final class Serializer {

    /**
     * Throwing here also blocks reflective instantiation, not just ordinary construction.
     */
    private Serializer() {
        throw new IllegalStateException();
    }

    /**
     * @param obj
     *            对象
     * @return 对象经ObjectOutputStream序列化的字节数组
     */
    public static byte[] serialize(Object obj) {
        Objects.requireNonNull(obj);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
            oos.writeObject(obj);
            // Flushing before toByteArray pushes buffered data into baos, because the stream is
            // only closed after the return value is taken.
            oos.flush();
            return baos.toByteArray();
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }

    /**
     * @param bytes
     *            字节数组
     * @param <T>
     *            指定类型T
     * @return 通过ObjectInputStream反序列化得到的对象
     */
    public static <T> T deserialize(byte[] bytes) {
        Objects.requireNonNull(bytes);
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        try (ObjectInputStream ois = new ObjectInputStream(bais)) {
            // The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller's
            // assignment rather than here.
            return (T) ois.readObject();
        } catch (ClassNotFoundException | IOException e) {
            throw PRException.of(e);
        }
    }

    /**
     * @param obj
     *            对象
     * @return base64编码的对象序列化字节
     */
    public static String toString(Object obj) {
        return Base64.getEncoder().encodeToString(serialize(obj));
    }

    /**
     * @param str
     *            base64编码的字符串
     * @param <T>
     *            指定类型T
     * @return base64解码后得到的反序列化对象
     */
    public static <T> T fromString(String str) {
        // The decoder throws IllegalArgumentException on malformed Base64 before any
        // deserialization is attempted.
        return deserialize(Base64.getDecoder().decode(str));
    }

    /**
     * Mixing in Serializable makes lambdas and method references targeted at this type
     * serializable.
     */
    public interface IToLongFunction<T> extends ToLongFunction<T>, Serializable {
    }

    public interface IToIntFunction<T> extends ToIntFunction<T>, Serializable {
    }

    @FunctionalInterface
    public interface IComparator<T> extends Comparator<T>, Serializable {
        /**
         * @param keyExtractor
         *            可序列化ToIntFunction
         * @param <T>
         *            指定类型
         * @return IComparator<T>
         */
        static <T> IComparator<T> comparingInt(
                IToIntFunction<? super T> keyExtractor) {
            Objects.requireNonNull(keyExtractor);
            // The lambda captures only the serializable extractor, so the resulting comparator can
            // be serialized whenever that extractor can.
            return (c1, c2) -> Integer.compare(keyExtractor.applyAsInt(c1),
                    keyExtractor.applyAsInt(c2));
        }

        /**
         * @param keyExtractor
         *            可序列化ToLongFunction
         * @param <T>
         *            指定类型
         * @return IComparator<T>
         */
        static <T> IComparator<T> comparingLong(
                IToLongFunction<? super T> keyExtractor) {
            Objects.requireNonNull(keyExtractor);
            // Long.compare avoids the overflow that subtracting two long keys could produce.
            return (c1, c2) -> Long.compare(keyExtractor.applyAsLong(c1),
                    keyExtractor.applyAsLong(c2));
        }

    }
}
