package shz;

import java.util.List;

/**
 * <p>
 * 树节点
 *
 * @param <T> 子节点类型
 */
public abstract class TreeNode<T extends TreeNode<T>> {
    /**
     * 节点id
     */
    protected String id;
    /**
     * 子节点列表
     */
    protected List<T> childes;
}
