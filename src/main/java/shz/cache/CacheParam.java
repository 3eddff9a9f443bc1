/*
 * Base for cache operation parameters, holding an operation type and its key in final fields set
 * by the protected constructor and exposed through accessors and toString.
 */
package shz.cache;

/**
 * 策略参数
 */
public abstract class CacheParam {
    /**
     * 操作类型
     */
    protected final CacheOperate operate;
    /**
     * vKey
     */
    protected final String key;

    protected CacheParam(CacheOperate operate, String key) {
        this.operate = operate;
        this.key = key;
    }

    /**
     * @return 操作类型
     */
    public CacheOperate operate() {
        return operate;
    }

    /**
     * @return vKey
     */
    public String key() {
        return key;
    }

    @Override
    public String toString() {
        return "CacheParam{" +
               "operate=" + operate +
               ", key='" + key + '\'' +
               '}';
    }
}
