package shz.msg;

/**
 * 响应消息
 */
public interface Message {
    /**
     * 响应码
     */
    int code();

    /**
     * 响应信息
     */
    String msg();

    /**
     * 是否成功
     */
    boolean isOk();
}
