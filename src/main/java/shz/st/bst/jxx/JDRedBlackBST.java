package shz.st.bst.jxx;

/**
 * <p><b>名称:</b>JDRedBlackBST</p><p><b>描述:</b>红黑树long键double值映射类
 * <p>基于{@link JXXRedBlackBST}的LLRB(Left-Leaning Red Black Balanced Binary Tree Symbol Table,左倾红黑平衡二叉树符号表)特例化实现
 * <p>本类采用原始类型double存放值
 **/
public class JDRedBlackBST extends JXXRedBlackBST {
    
    /**
     * <p><b>名称:</b>Node</p><p><b>描述:</b>节点类
     **/
    protected static final class Node extends JXXRedBlackBST.Node {
        /**
         * 值
         **/
        public double val;
        
        /**
         * <p><b>描述:</b>红黑直接构造函数,用于根节点黑色标记
         *
         * @param key 键
         * @param val 值
         * @param red 是否着红
         */
        public Node(final long key, final double val, final boolean red) {
            super(key, red);
            this.val = val;
        }
        
        /**
         * <p><b>描述:</b>红色直接构造函数
         *
         * @param key 键
         * @param val 值
         */
        public Node(final long key, final double val) {
            this(key, val, true);
        }
    }
    
    /**
     * <p><b>描述:</b>构造函数,根节点着黑
     *
     * @param key 键
     * @param val 值
     */
    protected JDRedBlackBST(final long key, final double val) {
        super(new JDRedBlackBST.Node(key, val, false));
    }
    
    /**
     * <p><b>描述:</b>实例构造
     *
     * @param key 键
     * @param val 值
     *
     * @return 实例
     */
    public static JDRedBlackBST of(final long key, final double val) {
        return new JDRedBlackBST(key, val);
    }
    
    /**
     * <p><b>描述:</b>实例构造,值为0
     *
     * @param key 键
     */
    public static JDRedBlackBST of(final long key) {
        return of(key, 0d);
    }
    
    /**
     * <p><b>名称:</b>put</p><p><b>描述:</b>将指定键与指定值相关联
     *
     * @param key 键
     * @param val 值
     */
    public final void put(long key, double val) {
        root = put((Node)root(), key, val);
        // A color flip at the top can leave the root red, so the root is forced black after every
        // insertion.
        root.red = false;
    }
    
    /**
     * <p><b>名称:</b>put(double专用实现)</p><p><b>描述:</b>将指定键与指定值相关联
     *
     * @param h   元素
     * @param key 键
     * @param val 值
     *
     * @return 元素
     */
    protected final Node put(Node h, long key, double val) {
        // 标准插入,在相应的子树底端找到新的结点,一条空链接代表未命中
        if (h == null) {
            return new Node(key, val);
        }
        // 否则将键的值与当前结点的键进行比较,结果可能是小于0(沿左子树继续搜索)大于0(沿右子树继续搜索)或等于0(命中,覆盖新键的值)
        if (key < h.key) {
            h.left = put((Node)h.left(), key, val);
        } else if (key > h.key) {
            h.right = put((Node)h.right(), key, val);
        } else {
            h.val = val;
        }
        // 再平衡(1).任意右子结点为红而左子结点为黑,左旋转
        if (isRed(h.right) && !isRed(h.left)) {
            // Order matters here. Rotating left first lets the right rotation catch two reds in a
            // row, and the flip then splits a node that has two red children.
            h = (Node)rotateLeft(h);
        }
        // (2).左子结点的左子结点为红,右旋转
        if (isRed(h.left) && isRed(h.left.left)) {
            h = (Node)rotateRight(h);
        }
        // (3).颜色翻转
        if (isRed(h.left) && isRed(h.right)) {
            flipColors(h);
        }
        // 更新子树大小
        h.size = size(h.left) + size(h.right) + 1;
        // A rotation may have replaced h, so callers must store the returned node.
        return h;
    }
    
    /**
     * <p><b>名称:</b>get</p><p><b>描述:</b>返回指定键映射到的值，如果此映射不包含键的映射，则返回null
     *
     * @param key 键
     *
     * @return 值
     */
    public final Double get(long key) {
        Node h = get((Node)root(), key);
        // null means the key is absent, while a stored 0.0 comes back as a boxed 0.0.
        return h == null ? null : h.val;
    }
    
    /**
     * <p><b>名称:</b>get(结点查找)</p><p><b>描述:</b>查找
     *
     * @param h   元素
     * @param key 键
     *
     * @return 结点,未找到时为null
     */
    protected final Node get(Node h, long key) {
        while (h != null) {
            if (key == h.key) {
                break;
            }
            if (key < h.key) {
                h = (Node)h.left();
            } else {
                h = (Node)h.right();
            }
        }
        return h;
    }
    
    /**
     * <p><b>名称:</b>delete</p><p><b>描述:</b>从此映射中删除指定键的映射（如果存在）
     *
     * @param key 键
     */
    public final void delete(long key) {
        if (root == null) {
            return;
        }
        // The recursive delete expects the key to be present. An absent key returns here and
        // leaves the tree untouched.
        if (get((Node)root(), key) == null) return;
        // 如果根节点的两个子结点都是黑色的,将根节点着红
        if (!isRed(root.left) && !isRed(root.right)) {
            // A red root gives moveRedLeft or moveRedRight a red link to push down on the first
            // step.
            root.red = true;
        }
        root = delete((Node)root(), key);
        // 如果非空,将根节点着黑
        if (!isEmpty()) {
            root.red = false;
        }
    }
    
    /**
     * <p><b>名称:</b>delete(double专用实现)</p><p><b>描述:</b>若树中存在，则删除指定结点
     *
     * @param h   元素
     * @param key 键
     *
     * @return 元素
     */
    protected final Node delete(Node h, long key) {
        if (key < h.key) {
            // 检查当前结点的左子结点和左孙结点是否为红,使左子结点或左孙子结点为红
            if (!isRed(h.left) && !isRed(h.left.left)) {
                h = (Node)moveRedLeft(h);
            }
            h.left = delete((Node)h.left(), key);
        } else {
            // 若当前结点的左子结点为红,则右旋转
            if (isRed(h.left)) {
                h = (Node)rotateRight(h);
            }
            // 命中且无右子结点,直接删除
            if (key == h.key && h.right == null) {
                // With any red left link already rotated away, a matching node with no right child
                // has no left child either, so returning null unlinks it.
                return null;
            }
            // 检查当前结点的右子结点和右孙结点是否为红,使右子结点或右孙子结点为红
            if (!isRed(h.right) && !isRed(h.right.left)) {
                // h.right exists here because the key is either larger than h.key, or equal to it
                // with a right child.
                h = (Node)moveRedRight(h);
            }
            // 当前结点命中,使用后继结点替换h
            if (key == h.key) {
                // 获取当前结点的后继结点
                Node x = (Node)min(h.right);
                // 将后继结点的值赋给当前元素
                h.val = get((Node)h.right(), x.key).val;
                // The key and value are taken from the right subtree's minimum before deleteMin
                // removes that node, so key order is kept.
                h.key = x.key;
                // 删除后继结点
                h.right = deleteMin(h.right);
            } else {
                // 在右子树中递归删除
                h.right = delete((Node)h.right(), key);
            }
        }
        // 再平衡结构变换
        return (Node)balance(h);
    }
    
}
