package shz;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import shz.msg.ClientFailure;

/** 枚举接口 */
public interface IEnum<C, V> {
    /** @see Enum#name() */
    String name();

    /** @see Enum#ordinal() */
    int ordinal();

    /** 编码 */
    C getCode();

    /** 值 */
    V getValue();

    /**
     * 枚举类型名称
     *
     * @return 枚举类型名称
     */
    default String enumType() {
        return (this instanceof Enum ? ((Enum<?>) this).getDeclaringClass() : getClass()).getSimpleName();
    }

    /**
     * 根据编码获取枚举类
     *
     * @param cls    枚举类
     * @param code   编码
     * @param <C>    编码类型
     * @param <E>    枚举
     * @param <R>    枚举类型
     * @return 枚举类
     */
    static <C, E extends Enum<E>, R extends IEnum<C, ?>> R getByCode(Class<R> cls, C code) {
        Objects.requireNonNull(code);
        List<E> es = AccessibleHelp.enumSet(cls);
        if (es.isEmpty()) throw new IllegalStateException();
        String s = code.toString();
        return es.stream().map(e -> (R) e).filter(e -> s.equals(e.getCode().toString())).findFirst()
                .orElseThrow(() -> PRException.of(ClientFailure.BAD_REQUEST.fail(
                        String.format("%s编码:%s不存在", ((R) es.get(0)).enumType(), s))));
    }

    /**
     * 根据编码获取枚举类
     *
     * @param cls   枚举类
     * @param codes 编码
     * @param <C>   编码类型
     * @param <E>   枚举
     * @param <R>   枚举类型
     * @return 枚举类
     */
    static <C, E extends Enum<E>, R extends IEnum<C, ?>> List<R> getByCodes(Class<R> cls, C... codes) {
        Objects.requireNonNull(codes);
        if (codes.length == 0) return Collections.emptyList();
        List<E> es = AccessibleHelp.enumSet(cls);
        if (es.isEmpty()) throw new IllegalStateException();
        Set<String> set = ToSet.explicitCollect(Arrays.stream(codes).filter(Objects::nonNull).map(Object::toString), codes.length);
        if (set.isEmpty()) return Collections.emptyList();
        return ToList.explicitCollect(es.stream().map(e -> (R) e).filter(e -> set.contains(e.getCode().toString())), Math.min(set.size(), es.size()));
    }
}
