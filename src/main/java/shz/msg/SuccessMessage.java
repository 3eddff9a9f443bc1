/*
 * Marks a Message as successful by fixing isOk to return true; implementers supply the rest.
 */
package shz.msg;

/**
 * 请求成功消息
 */
public interface SuccessMessage extends Message {
    @Override
    default boolean isOk() {
        return true;
    }
}
