package shz;

/**
 * 可保持一致的事务 处理者
 */
public interface ConsistentHandler<NOTIFICATION> {
    /**
     * 尝试处理通知, 但不做最终确认
     */
    boolean try0(NOTIFICATION notification);

    /**
     * 确认提交
     */
    void confirm(NOTIFICATION notification);

    /**
     * 取消回滚
     */
    void cancel(NOTIFICATION notification);

}
