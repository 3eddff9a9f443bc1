/*
 * Defines the failure side of Message, where every implementation reports isOk false. The static
 * fail builds an ad-hoc message from a code and text. The instance fail(String) reuses the
 * receiver's code, and fail(Throwable) maps an exception to a ServerFailure constant, a
 * PRException's own message, or a text-only failure. The requireNon overloads throw
 * PRException.of(...) built from these messages when their condition is true.
 */
package shz.msg;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Formatter;
import java.util.stream.Collectors;

import shz.PRException;
import shz.Validator;

/**
 * 请求失败消息
 */
public interface FailureMessage extends Message {
    /**
     * This is fixed here so that enum constants and anonymous instances need only supply code and
     * msg.
     */
    @Override
    default boolean isOk() {
        return false;
    }

    /**
     * Captures both arguments in an anonymous instance; the code is not range-checked, so any int,
     * such as 999, is accepted.
     */
    static FailureMessage fail(int code, String msg) {
        return new FailureMessage() {
            @Override
            public final int code() {
                return code;
            }

            @Override
            public final String msg() {
                return msg;
            }
        };
    }

    /**
     * Keeps the receiver's code and swaps the text, e.g. ClientFailure.NOT_FOUND.fail("no user")
     * yields code 404 with text "no user".
     */
    default FailureMessage fail(String msg) {
        return fail(code(), msg);
    }

    default FailureMessage fail(Throwable cause) {
        // A null cause maps to INTERNAL_ERROR, code 500.
        if (cause == null) return ServerFailure.INTERNAL_ERROR;
        // Reflection wraps the real exception, so it is unwrapped one level and the checks below
        // see the type that was actually thrown.
        if (cause instanceof InvocationTargetException) {
            cause = ((InvocationTargetException) cause).getTargetException();
        }
        // Order matters because the first instanceof match wins. NumberFormatException and
        // IllegalThreadStateException extend IllegalArgumentException, and the array and string
        // index exceptions extend IndexOutOfBoundsException, so each subclass is tested before its
        // parent.
        if (cause instanceof PRException) return ((PRException) cause).msg();
        else if (cause instanceof IllegalThreadStateException) return ServerFailure.IllegalThreadStateException;
        else if (cause instanceof NumberFormatException) return ServerFailure.NumberFormatException;
        else if (cause instanceof IllegalArgumentException) return ServerFailure.IllegalArgumentException;
        else if (cause instanceof SecurityException) return ServerFailure.SecurityException;
        else if (cause instanceof UnsupportedOperationException) return ServerFailure.UnsupportedOperationException;
        else if (cause instanceof IllegalAccessException) return ServerFailure.IllegalAccessException;
        else if (cause instanceof IllegalStateException) return ServerFailure.IllegalStateException;
        else if (cause instanceof ClassNotFoundException) return ServerFailure.ClassNotFoundException;
        else if (cause instanceof CloneNotSupportedException) return ServerFailure.CloneNotSupportedException;
        else if (cause instanceof InstantiationException) return ServerFailure.InstantiationException;
        else if (cause instanceof InterruptedException) return ServerFailure.InterruptedException;
        else if (cause instanceof NoSuchFieldException) return ServerFailure.NoSuchFieldException;
        else if (cause instanceof NoSuchMethodException) return ServerFailure.NoSuchMethodException;
        else if (cause instanceof ArithmeticException) return ServerFailure.ArithmeticException;
        else if (cause instanceof ArrayIndexOutOfBoundsException) return ServerFailure.ArrayIndexOutOfBoundsException;
        else if (cause instanceof ArrayStoreException) return ServerFailure.ArrayStoreException;
        else if (cause instanceof ClassCastException) return ServerFailure.ClassCastException;
        else if (cause instanceof IllegalMonitorStateException) return ServerFailure.IllegalMonitorStateException;
        else if (cause instanceof StringIndexOutOfBoundsException) return ServerFailure.StringIndexOutOfBoundsException;
        else if (cause instanceof IndexOutOfBoundsException) return ServerFailure.IndexOutOfBoundsException;
        else if (cause instanceof NegativeArraySizeException) return ServerFailure.NegativeArraySizeException;
        else {
            // Unmapped types keep the receiver's code. The text is the exception message if it is
            // non-blank; otherwise it is the stack trace frames joined by newlines.
            if (Validator.nonBlank(cause.getMessage()))
                return fail(cause.getMessage());
            else
                return fail(Arrays.stream(cause.getStackTrace()).map(Object::toString).collect(Collectors.joining("\n")));
        }
    }

    /**
     * 若给定条件为真，抛出指定错误消息的异常
     *
     * @param condition 检查条件
     * @param msg       错误消息
     * @throws PRException 当给定条件为真
     */
    default void requireNon(boolean condition, String msg) {
        // The thrown message carries the receiver's code with msg as its text.
        if (condition) throw PRException.of(fail(msg));
    }

    /**
     * 若给定条件为真，抛出指定错误消息的异常（消息格式化，尽可能抛出简洁信息）
     *
     * @param condition     检查条件
     * @param format        错误消息格式
     * @param args          格式入参列表
     * @throws PRException 当给定条件为真
     */
    default void requireNon(boolean condition, String format, Object... args) {
        if (condition) {
            // Without args the format is used verbatim, so % signs are not parsed. Otherwise it is
            // formatted in the default locale, e.g. "id %d" with 7 gives "id 7".
            if (Validator.isEmpty(args)) throw PRException.of(fail(format));
            else
                throw PRException.of(fail(new Formatter(new StringBuilder(format.length() + 50)).format(format, args).toString()));
        }
    }

    /**
     * 若给定条件为真，抛出当前消息异常
     *
     * @param condition 检查条件
     * @throws PRException 当给定条件为真
     */
    default void requireNon(boolean condition) {
        // Throws the receiver itself, with its code and text unchanged.
        if (condition) throw PRException.of(this);
    }
}
