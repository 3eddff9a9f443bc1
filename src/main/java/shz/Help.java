package shz;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 通用 工具
 */
public final class Help {
    private Help() {
        throw new IllegalStateException();
    }

    /**
     * 四舍五入保留指定位数小数
     *
     * @param d     数值
     * @param scale 小数位数
     */
    public static double setScale(double d, int scale) {
        return BigDecimal.valueOf(d).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 将以给定字符集为各位数字的字符串转换为long（进制为 digits.length）
     *
     * @param s      字符串，例如 digits 为 {@link ArrayConstant#ARRAY_62} 时的 "1z"
     * @param digits 各位数字，digits[0] 表示 0
     * @throws IllegalArgumentException 字符不在 digits 中
     */
    public static long stringToLong(String s, char[] digits) {
        long result = 0L;
        for (int i = 0, len = s.length(); i < len; i++) result = result * digits.length + indexOf(digits, s.charAt(i));
        return result;
    }

    /**
     * 将以给定字符集为各位数字的字符串加1，保留原有位数，进位超出时在前面加一位
     *
     * @param s      字符串，例如 digits 为 {@link ArrayConstant#ARRAY_62} 时 "0z" -&gt; "10"，"zz" -&gt; "100"
     * @param digits 各位数字，digits[0] 表示 0
     * @throws IllegalArgumentException 字符不在 digits 中
     */
    public static String increment(String s, char[] digits) {
        char[] chars = s.toCharArray();
        int last = digits.length - 1;
        for (int i = chars.length - 1; i >= 0; i--) {
            int idx = indexOf(digits, chars[i]);
            if (idx < last) {
                chars[i] = digits[idx + 1];
                return new String(chars);
            }
            chars[i] = digits[0];
        }
        return digits[1] + new String(chars);
    }

    private static int indexOf(char[] digits, char c) {
        for (int i = 0; i < digits.length; i++) if (digits[i] == c) return i;
        throw new IllegalArgumentException("字符[" + c + "]不在给定字符集中");
    }
}
