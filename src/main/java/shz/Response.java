package shz;

import java.io.Serializable;
import java.util.function.Function;

import shz.msg.FailureMessage;
import shz.msg.ServerFailure;
import shz.msg.Success;
import shz.msg.SuccessMessage;

/**
 * 表示所有的返回结果类型,成功但payload为空，响应信息为{@link Success#OK}，失败但payload为空，响应信息为{@link
 * ServerFailure#INTERNAL_ERROR}
 *
 * @param <T> 数据类型
 * @see Success
 * @see ServerFailure
 */
public final class Response<T> implements Serializable {

    private static final long serialVersionUID = 4985263968380752221L;

    private final int code;
    private final String msg;
    private final T payload;

    private Response(int code, String msg, T payload) {
        this.code = code;
        this.msg = msg;
        this.payload = payload;
    }

    /**
     * @return 判断是否成功
     */
    public boolean isOk() {
        return code == Success.OK.code();
    }

    private static final Response<?> SUCCESS = new Response<>(
            Success.OK.code(), Success.OK.msg(), null);

    /**
     * @param message
     *            成功响应信息
     * @param payload
     *            数据
     * @param <T>
     *            数据类型
     * @return message不为null,返回带message信息的响应,否则payload为null返回SUCCESS,payload不为null,code和msg成功默认值
     */
    public static <T> Response<T> ok(SuccessMessage message, T payload) {
        if (message != null) {
            return new Response<>(Success.OK.code(), message.msg(), payload);
        }
        return payload == null
                ? (Response<T>) SUCCESS
                : new Response<T>(Success.OK.code(), Success.OK.msg(), payload);
    }

    /**
     * @param message
     *            成功响应信息
     * @param <T>
     *            数据类型
     * @return message不为null,返回带message信息的响应,否则返回SUCCESS
     */
    public static <T> Response<T> ok(SuccessMessage message) {
        return ok(message, null);
    }

    /**
     * @param payload
     *            数据
     * @param <T>
     *            数据类型
     * @return payload为null返回SUCCESS,payload不为null,code和msg成功默认值
     */
    public static <T> Response<T> ok(T payload) {
        return ok(null, payload);
    }

    /**
     * @param <T>
     *            数据类型
     * @return ok()
     */
    public static <T> Response<T> ok() {
        return ok(null, null);
    }

    public static final Response<?> SERVER_ERROR = new Response<>(
            ServerFailure.INTERNAL_ERROR.code(), ServerFailure.INTERNAL_ERROR.msg(),
            null);

    /**
     * @param <T>
     *            数据类型
     * @param failureMessage
     *            失败消息
     * @param payload
     *            数据
     * @return failureMessage不为null,返回带failureMessage信息的响应,否则当payload为null时返回SERVER_ERROR,否则code和msg为失败默认值
     */
    public static <T> Response<T> fail(FailureMessage failureMessage, T payload) {
        if (failureMessage != null) {
            return new Response<>(failureMessage.code(), failureMessage.msg(), payload);
        }
        return payload == null ? (Response<T>) SERVER_ERROR
                : new Response<T>(ServerFailure.INTERNAL_ERROR.code(),
                ServerFailure.INTERNAL_ERROR.msg(), payload);
    }

    /**
     * @param message
     *            失败消息
     * @param <T>
     *            数据类型
     *
     * @return message不为null,返回带message信息的响应,否则SERVER_ERROR
     */
    public static <T> Response<T> fail(FailureMessage message) {
        return fail(message, null);
    }

    /**
     * @param payload
     *            数据
     * @param <T>
     *            数据类型
     * @return payload为null时返回SERVER_ERROR,否则code和msg为失败默认值
     */
    public static <T> Response<T> fail(T payload) {
        return fail(null, payload);
    }

    /**
     * @param <T>
     *            数据类型
     * @return fail()
     */
    public static <T> Response<T> fail() {
        return fail(null, null);
    }

    /**
     * @param response
     *            已存在的对象
     * @param payload
     *            数据
     * @param <T>
     *            数据类型
     * @return response为null,返回fail(),否则新建对象返回,并设置payload
     */
    public static <T> Response<T> of(Response<?> response, T payload) {
        return response == null ? fail()
                : new Response<>(response.code, response.msg, payload);
    }

    /**
     * @param response
     *            服务响应
     * @param mapper
     *            Function
     * @param <T>
     *            映射数据类型
     * @param <D>
     *            源数据
     * @return response或mapper为null,返回fail(),否则新建对象返回,并映射payload
     */
    public static <T, D> Response<T> of(Response<? extends D> response, Function<D, T> mapper) {
        if (response != null && mapper != null) {
            T t = mapper.apply(response.payload);
            return new Response<>(response.code, response.msg, t);
        }
        return fail();
    }

    /**
     * @param response
     *            同源类型
     * @param <T>
     *            数据类型
     * @return response为null,返回fail(),否则新建对象返回
     */
    public static <T> Response<T> of(Response<?> response) {
        return (Response<T>) of(response, Function.identity());
    }

    /**
     * @param flag
     *            结果标识
     * @param <T>
     *            数据类型
     * @return flag ? ok() : fail();
     */
    public static <T> Response<T> of(boolean flag) {
        return flag ? ok() : fail();
    }

    /**
     * @return the code
     */
    public int getCode() {
        return code;
    }

    /**
     * @return the msg
     */
    public String getMsg() {
        return msg;
    }

    /**
     * @return the payload
     */
    public T getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "Response{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", payload=" + payload +
                '}';
    }
}
