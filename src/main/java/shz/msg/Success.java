/*
 * Success messages that pair HTTP codes 200 to 206 with Chinese display text through
 * SuccessMessage's code and msg accessors.
 */
package shz.msg;

/**
 * 请求成功消息
 */
public enum Success implements SuccessMessage {
    OK(200, "请求成功"),
    CREATED(201, "已创建"),
    ACCEPTED(202, "已接受"),
    NOT_AUTHORITATIVE(203, "非授权信息"),
    NO_CONTENT(204, "无内容"),
    RESET(205, "重置内容"),
    PARTIAL(206, "部分内容"),
    ;

    private final int code;
    private final String msg;

    Success(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public int code() {
        return code;
    }

    @Override
    public String msg() {
        return msg;
    }
}
