package shz.cache;

/**
 * 缓存中Value的引用类型
 */
public enum RefType {
    /**
     * 软引用
     */
    SOFT,
    /**
     * 弱引用
     */
    WEAK
}
