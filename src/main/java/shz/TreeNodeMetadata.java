package shz;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * 树节点fields metadata
 */
public class TreeNodeMetadata<T extends TreeNodeMetadata<T>> extends TreeNode<T> {
    /**
     * tag is a dotted path, with one code per level in the digit table's alphabet.
     */
    protected String rootId;
    protected String parentId;
    protected int level;
    protected String tag;

    public final String getRootId() {
        return rootId;
    }

    public final void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public final String getParentId() {
        return parentId;
    }

    public final void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final String getTag() {
        return tag;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "TreeNodeMetadata{" +
                "rootId='" + rootId + '\'' +
                ", parentId='" + parentId + '\'' +
                ", level=" + level +
                ", tag='" + tag + '\'' +
                ", id='" + id + '\'' +
                ", childes=" + childes +
                '}';
    }

    /**
     * 比较两个tag（idx &gt; 0 时从 idx 处截取后比较）
     *
     * @param tag1 {@link #tag}
     * @param tag2 {@link #tag}
     * @return tag1 - tag2 的符号
     */
    public static int lbtCmp(int idx, String tag1, String tag2, char[] digits) {
        // Tags are compared by their numeric value in the digit table. A positive idx first drops
        // the first idx characters, e.g. a shared parent prefix.
        if (idx <= 0) return Long.compare(Help.stringToLong(tag1, digits) - Help.stringToLong(tag2, digits), 0);
        return Long.compare(
                Help.stringToLong(tag1.substring(idx), digits) - Help.stringToLong(tag2.substring(idx), digits),
                0);
    }

    /**
     * 比较两个tag（idx &gt; 0 时从 idx 处截取后比较）
     *
     * @param tag1 {@link #tag}
     * @param tag2 {@link #tag}
     * @return tag1 - tag2 的符号
     */
    public static int lbtCmp(int idx, String tag1, String tag2) {
        // Uses ArrayConstant.ARRAY_62 as the digit table.
        return lbtCmp(idx, tag1, tag2, ArrayConstant.ARRAY_62);
    }

    /**
     * 获取tag，生成alpha-numeric码
     *
     * @param pt 父节点tag
     * @param lbt 同级最大tag
     * @param digits 各位数字，digits[0] 表示 0
     * @return tag
     */
    public static String tag(String pt, String lbt, char[] digits) {
        // With no sibling yet, the first child gets digits[0], prefixed by "pt." when the parent
        // tag is non-blank. Given pt "1.2", the result is "1.2." followed by digits[0].
        if (Validator.isBlank(lbt)) return Validator.isBlank(pt) ? digits[0] + "" : pt + "." + digits[0];
        int idx = lbt.lastIndexOf(".");
        // pt is ignored once a sibling exists. Only the last segment of lbt is incremented, so
        // "1.2.5" keeps "1.2." and increments "5".
        return idx == -1 ? Help.increment(lbt, digits) : lbt.substring(0, idx + 1) + Help.increment(lbt.substring(idx + 1), digits);
    }

    public static String tag(String pt, String lbt) {
        return tag(pt, lbt, ArrayConstant.ARRAY_62);
    }

    /**
     * 获取依赖节点（所有上级节点）的tag<br>
     * tag = 1.1.1.1<br>
     * dpNodes = [1, 1.1, 1.1.1]<br>
     *
     * @param tag   节点tag，1 &lt; 1.1 &lt; 1.1.1 ...
     * @return 依赖节点
     */
    public static List<String> dpTags(String tag) {
        // A blank tag is rejected with IllegalArgumentException.
        if (Validator.isBlank(tag)) throw new IllegalArgumentException();
        String[] a = tag.split("\\.");
        // A single segment has no ancestors and gives an empty immutable list.
        if (a.length < 2) return Collections.emptyList();
        List<String> result = new ArrayList<>(a.length - 1);
        String prev = a[0];
        result.add(prev);
        // Stops before the last segment, so the node's own tag is excluded. "a.b.c" gives [a,
        // a.b].
        for (int i = 1; i < a.length - 1; i++) {
            prev += "." + a[i];
            result.add(prev);
        }
        return result;
    }
}
