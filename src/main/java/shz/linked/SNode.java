package shz.linked;

/**
 * 单向链表Node
 */
@SuppressWarnings({"UnusedReturnValue", "unused"})
public interface SNode {

    SNode next();

    void next(SNode node);

    /**
     * 实机存储排队: 当前<-指向 -> <b>(next)</b>->
     *
     * @param node 排队存储 {@code +#}
     * @return 当前(入参)存储对象
     */
    SNode addNext(SNode node);

    /**
     * 实机排队存储: 当前<-<b>(prev)</b><-指向
     *
     * @param node 排队存储 {@code #+}
     * @return 存储入参值的对象
     */
    SNode addPrev(SNode node);

    /**
     * 当前节点弹出
     */
    void poll();

}
