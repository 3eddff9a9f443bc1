package shz.cache;

import shz.Response;
import shz.Validator;

/**
 * 缓存管理
 */
@SuppressWarnings("unused")
public abstract class CacheManager {
    //isSelect
    /**
     * 当前方法是否适合选取
     *
     * @param op {@link CacheOperate}
     * @return 是否适合选取
     */
    public abstract boolean isSelect(CacheOperate op);

    /**
     * 结果是否为空
     *
     * @param param the params
     * @return the value is null ?
     */
    public abstract boolean isNull(CacheParam param);

    /**
     * 获取缓存
     *
     * @param param the params
     * @return 缓存数据
     */
    public abstract Object get(CacheParam param);

    //pre

    /**
     * 过滤器
     *
     * @param param the params
     * @return 结果是否不匹配Key
     */
    public abstract boolean notMatch(CacheParam param);

    //post
    /**
     * 检查是否可能为null
     *
     * @param param the params
     * @return 之前是否为null
     */
    public abstract boolean setPossibleNull(CacheParam param);

    /**
     * 判断{@code response}是否为空,这将根据{@code response}的类型进行类型转换
     *
     * @param response 响应结果
     * @return {@code response}是否为空
     */
    public boolean responseIsEmpty(Object response) {
        if (response instanceof Response)
            return Validator.isEmpty(((Response) response).getPayload());
        return Validator.isEmpty(response);
    }

    /**
     * 设置空值
     *
     * @param param the params
     */
    public abstract void setNull(CacheParam param);

    /**
     * 移除可能存在的空值
     *
     * @param param the params
     */
    public void removePossibleNull(CacheParam param) {
    }

    /**
     * 设置缓存
     *
     * @param param  the params
     * @param result 方法结果
     */
    public abstract void after(CacheParam param, Object result);

    /**
     * 获取空值对应的Key
     *
     * @param param the params
     * @return 空值 Key
     */
    public abstract String getNullKey(CacheParam param);
}
