/*
 * Builds a string-to-string view of an object's state: a Map contributes its own entries, any
 * other object not flagged by AccessibleHelp.isCommon contributes the non-null values of the
 * fields AccessibleHelp.fields returns, and null gives an empty map. LinkedHashMap keeps insertion
 * order, and every value is rendered with toString.
 */
package shz;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 对象属性辅助工具
 */
public final class PropHelp {

    /**
     * 禁止实例化
     */
    private PropHelp() {
        throw new IllegalStateException();
    }

    /**
     * 获取对象的字段名与字段值映射<br>
     * 只包含非静态且值不为null的字段，字段值转为字符串<br>
     * 对象为Map时取其自身的键值对<br>
     * 对象为null或常用类型时返回空映射
     *
     * @param obj 目标对象
     * @return 字段名-字段值映射
     */
    public static Map<String, String> fieldValueMap(Object obj) {
        if (obj == null || AccessibleHelp.isCommon(obj.getClass())) return Collections.emptyMap();
        Map<String, String> result = new LinkedHashMap<>();
        if (obj instanceof Map) {
            ((Map<?, ?>) obj).forEach((k, v) -> {
                // Entries whose key or value is null are dropped, so {a=1, b=null} yields {a=1}.
                if (k != null && v != null) result.put(k.toString(), v.toString());
            });
        } else {
            List<Field> fields = AccessibleHelp.fields(obj.getClass());
            // putIfAbsent keeps the first non-null value seen for a name, so a later field with
            // the same name is ignored.
            for (Field field : fields) {
                Object val = AccessibleHelp.getField(field, obj);
                // 子类字段优先于父类同名字段
                if (val != null) result.putIfAbsent(field.getName(), val.toString());
            }
        }
        // An empty result comes back as the immutable shared empty map, so callers must not add to
        // it.
        return result.isEmpty() ? Collections.emptyMap() : result;
    }
}
