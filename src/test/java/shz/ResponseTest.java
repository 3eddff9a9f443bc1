/*
 * Checks Response's factory methods and copies, how FailureMessage.fail maps a Throwable to a
 * failure constant, and PRException's of and requireNon helpers. check compares ok, code, message
 * and payload at once. The expected messages are the fixed texts of the Success, ClientFailure and
 * ServerFailure constants used.
 */
package shz;

import static org.junit.Assert.*;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.function.Supplier;

import org.junit.Test;

import shz.msg.ClientFailure;
import shz.msg.FailureMessage;
import shz.msg.ServerFailure;
import shz.msg.Success;

public class ResponseTest {

    /**
     * The payload is compared with equals, so a boxed 7 matches the literal 7.
     */
    private static void check(Response<?> r, boolean ok, int code, String msg, Object payload) {
        assertEquals(ok, r.isOk());
        assertEquals(code, r.getCode());
        assertEquals(msg, r.getMsg());
        assertEquals(payload, r.getPayload());
    }

    @Test
    public void okAndFailCarryMessageAndPayload() {
        check(Response.ok("data"), true, 200, "请求成功", "data");
        // Without a payload the success response carries null, with code 200.
        check(Response.ok(), true, 200, "请求成功", null);
        Response<String> created = Response.ok(Success.CREATED, "id-1");
        assertTrue(created.isOk());
        assertEquals("已创建", created.getMsg());
        assertEquals("id-1", created.getPayload());

        check(Response.fail(ClientFailure.NOT_FOUND, "k"), false, 404, "资源不存在", "k");
        check(Response.fail(ClientFailure.FORBIDDEN), false, 403, "拒绝访问", null);
        check(Response.fail(), false, 500, "服务器错误", null);
        // A lone String is taken as the payload, not as the message; code and message stay the 500
        // defaults.
        check(Response.fail("why"), false, 500, "服务器错误", "why");
    }

    @Test
    public void ofCopiesOrMapsAndFailsOnNull() {
        Response<String> src = Response.fail(ClientFailure.CONFLICT, "12");
        // Keeps the source's code and message and replaces only the payload.
        check(Response.of(src, 7), false, 409, "请求冲突", 7);
        // The mapper turns the payload "12" into 12.
        check(Response.<Integer, String>of(src, Integer::parseInt), false, 409, "请求冲突", 12);
        check(Response.of(src), false, 409, "请求冲突", "12");
        // A null source or a null mapper gives a 500 failure with a null payload.
        check(Response.of((Response<?>) null, 7), false, 500, "服务器错误", null);
        check(Response.<Integer, String>of(src, (java.util.function.Function<String, Integer>) null),
                false, 500, "服务器错误", null);
        // true picks the default success and false the default server failure.
        check(Response.of(true), true, 200, "请求成功", null);
        check(Response.of(false), false, 500, "服务器错误", null);
    }

    @Test
    public void failMapsExceptionTypes() {
        FailureMessage base = ClientFailure.BAD_REQUEST;
        // A null throwable maps to INTERNAL_ERROR.
        assertSame(ServerFailure.INTERNAL_ERROR, base.fail((Throwable) null));
        // NumberFormatException is also an IllegalArgumentException yet gets its own constant. The
        // same holds for StringIndexOutOfBoundsException and IllegalThreadStateException, so the
        // most specific type wins.
        assertSame(ServerFailure.NumberFormatException, base.fail(new NumberFormatException("x")));
        assertSame(ServerFailure.IllegalArgumentException, base.fail(new IllegalArgumentException()));
        assertSame(ServerFailure.IllegalThreadStateException, base.fail(new IllegalThreadStateException()));
        assertSame(ServerFailure.StringIndexOutOfBoundsException, base.fail(new StringIndexOutOfBoundsException()));
        assertSame(ServerFailure.IndexOutOfBoundsException, base.fail(new IndexOutOfBoundsException()));
        assertSame(ServerFailure.ClassCastException,
                base.fail(new InvocationTargetException(new ClassCastException())));
        // A PRException yields the failure it already carries.
        assertSame(ClientFailure.GONE, base.fail(PRException.of(ClientFailure.GONE)));
        // an unmapped type keeps the receiver's code and takes the exception's message
        FailureMessage other = base.fail(new IOException("disk full"));
        assertEquals(400, other.code());
        assertEquals("disk full", other.msg());
        assertFalse(other.isOk());
        FailureMessage noMessage = base.fail(new IOException());
        // With no exception message, the fallback text includes the calling method's name.
        assertTrue(noMessage.msg().contains("failMapsExceptionTypes"));
    }

    @Test
    public void prExceptionOfAndRequireNon() {
        IOException cause = new IOException("io");
        PRException e = PRException.of(ClientFailure.NOT_FOUND, cause);
        assertSame(ClientFailure.NOT_FOUND, e.msg());
        // The message comes from the failure constant, not from the cause's "io".
        assertEquals("资源不存在", e.getMessage());
        assertSame(cause, e.getCause());
        // Wrapping a PRException returns the same instance.
        assertSame(e, PRException.of(e));
        assertSame(ServerFailure.ArithmeticException, PRException.of(new ArithmeticException()).msg());
        assertSame(ServerFailure.INTERNAL_ERROR, PRException.of().msg());

        // A false condition returns normally.
        PRException.requireNon(false, ClientFailure.FORBIDDEN);
        try {
            PRException.requireNon(true, ClientFailure.FORBIDDEN);
            fail();
        } catch (PRException expected) {
            assertSame(ClientFailure.FORBIDDEN, expected.msg());
        }
        try {
            PRException.requireNon(true, (Supplier<FailureMessage>) () -> ClientFailure.GONE);
            fail();
        } catch (PRException expected) {
            assertSame(ClientFailure.GONE, expected.msg());
        }
        try {
            // The receiver supplies code 400, and 5 and 3 fill the %d placeholders of the message.
            ClientFailure.BAD_REQUEST.requireNon(true, "page %d of %d", 5, 3);
            fail();
        } catch (PRException expected) {
            assertEquals(400, expected.msg().code());
            assertEquals("page 5 of 3", expected.getMessage());
        }
    }
}
