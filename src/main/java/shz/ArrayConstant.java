/*
 * Holds shared lookup tables for digit encoding and a reusable zero-length byte array. A digit's
 * value is its index, so ARRAY_16[10] is 'a' and ARRAY_62[36] is 'a', because digits, uppercase
 * and lowercase follow in character-code order.
 */
package shz;

/**
 * 数组常量
 */
public final class ArrayConstant {
    /**
     * Throwing here also blocks instantiation through reflection, which can bypass the private
     * modifier.
     */
    private ArrayConstant() {
        throw new IllegalStateException();
    }

    /**
     * 16进制字符（小写）
     */
    public static final char[] ARRAY_16 = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * 62进制字符（0-9、A-Z、a-z，按字符编码升序）
     */
    public static final char[] ARRAY_62 = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
            'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
            'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'
    };

    /**
     * 空byte数组
     */
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
}
