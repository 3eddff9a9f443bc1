package shz.cache;

/**
 * 缓存类型
 */
public enum CacheType {
    /**
     * 不限制数量的缓存
     */
    MAP,
    /**
     * LRU缓存
     */
    LRU,
    /**
     * LFU缓存
     */
    LFU
}
