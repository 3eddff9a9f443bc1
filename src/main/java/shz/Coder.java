package shz;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 编码 工具
 */
public final class Coder {
    private Coder() {
        throw new IllegalStateException();
    }

    /**
     * 获取 摘要算法实例
     */
    private static MessageDigest getInstance(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw PRException.of(e);
        }
    }

    /**
     * 将给定的byte序列用摘要算法计算后返回
     *
     * @param algorithm 种类(MD5/SHA-1/SHA-256等)
     */
    public static byte[] hash(byte[] bs, String algorithm) {
        MessageDigest d = getInstance(algorithm);
        d.update(bs);
        return d.digest();
    }

    /**
     * 将给定的byte序列转换为 16进制字符串
     */
    public static String hexEncode(byte[] bs) {
        if (Validator.isEmpty(bs)) return "";
        // Two output chars per byte, high nibble then low nibble indexing the digit table: byte
        // 0x3C gives indexes 3 and 12, and for -1 the mask after >>> 4 still yields 15.
        char[] chars = new char[bs.length << 1];
        int idx = 0;
        for (byte b : bs) {
            chars[idx++] = ArrayConstant.ARRAY_16[(b >>> 4) & 0xf];
            chars[idx++] = ArrayConstant.ARRAY_16[b & 0xf];
        }
        return new String(chars);
    }

    /**
     * 将给定的16进制字符串转换为 byte序列
     */
    public static byte[] hexDecode(String s) {
        if (Validator.isBlank(s)) return ArrayConstant.EMPTY_BYTE_ARRAY;
        // Odd lengths are rejected up front so the pair loop never reads past the end.
        if ((s.length() & 1) != 0)
            throw new IllegalArgumentException(String.format("非法十六进制编码,长度%d", s.length()));
        byte[] bs = new byte[s.length() >>> 1];
        for (int i = 0; i < s.length(); i += 2) {
            int h = Character.digit(s.charAt(i), 16);
            int l = Character.digit(s.charAt(i + 1), 16);
            if (h < 0 || l < 0) {
                throw new IllegalArgumentException(String.format("%d或%d位置出现非法字符", i, i + 1));
            }
            // Each pair becomes one byte, e.g. "3c" gives 3<<4 | 12 = 60; Character.digit accepts
            // both letter cases and returns -1 for anything else.
            bs[i >>> 1] = (byte) ((h << 4) | l);
        }
        return bs;
    }

    /**
     * 将给定的byte序列进行md5再转换为16进制
     */
    public static String md5(byte[] bs) {
        // 16 MD5 bytes become 32 hex characters.
        return hexEncode(hash(bs, "MD5"));
    }

    /**
     * 将给定的byte序列进行sha-256再转换为16进制
     */
    public static String sha256(byte[] bs) {
        return hexEncode(hash(bs, "SHA-256"));
    }

    /**
     * 将给定的byte序列进行密钥sha1再转换为16进制
     */
    public static String hmacSha1(byte[] data, byte[] key) {
        final SecretKey k = new SecretKeySpec(key, "HmacSHA1");
        final Mac mac;
        try {
            mac = Mac.getInstance("HmacSHA1");
            mac.init(k);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw PRException.of(e);
        }
        return hexEncode(mac.doFinal(data));
    }

    /**
     * 将给定的输入流用摘要算法计算后返回
     *
     * @param algorithm 种类(MD5/SHA-1/SHA-256等)
     */
    public static byte[] hash(InputStream is, String algorithm) {
        MessageDigest d = getInstance(algorithm);
        // Only the first len bytes of each chunk are fed, since the reused buffer may hold stale
        // bytes past len.
        IOHelp.read(is, (BiConsumer<byte[], Integer>) (buffer, len) -> d.update(buffer, 0, len));
        return d.digest();
    }

    /**
     * 将给定的输入流进行md5返回
     */
    public static String md5(InputStream is) {
        return hexEncode(hash(is, "MD5"));
    }

    /**
     * 将给定的文件用摘要算法计算后返回
     *
     * @param algorithm 种类(MD5/SHA-1/SHA-256等)
     */
    public static byte[] hash(File file, String algorithm) {
        return hash(IOHelp.getBis(file), algorithm);
    }

    /**
     * 将给定的文件进行md5返回
     */
    public static String md5(File file) {
        return hexEncode(hash(file, "MD5"));
    }

    /**
     * 将字符串编码成Unicode
     *
     * @param theString 待转换成Unicode编码的字符串
     */
    public static String unicodeEncode(String theString) {
        if (Validator.isBlank(theString)) return theString;
        StringBuilder sb = new StringBuilder(theString.length() * 6);
        for (int i = 0; i < theString.length(); ++i) {
            sb.append("\\u");
            String hex = Integer.toHexString(theString.charAt(i));
            if (hex.length() != 4) {
                if (hex.length() == 2)
                    sb.append("00");
                else if (hex.length() == 1)
                    sb.append("000");
                else
                    sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * 将Unicode的编码转换为中文
     *
     * @param str 待转换成中文的Unicode编码
     */
    public static String unicodeDecode(String str) {
        if (Validator.isBlank(str)) return str;
        // 缓存字符串
        char[] buffer = new char[Math.min(1024, str.length())];
        AtomicInteger bufferOffset = new AtomicInteger();
        // 缓存解码16进制
        char[] array4 = new char[4];
        AtomicInteger array4Offset = new AtomicInteger();
        // 上次解码时的最后一个字符
        AtomicReference<Character> last = new AtomicReference<>();
        StringBuilder sb = new StringBuilder();
        unicodeDecode0(str, buffer, bufferOffset,
                array4, array4Offset, last, sb::append);
        if (bufferOffset.get() > 0)
            sb.append(buffer, 0, bufferOffset.get());
        if (array4Offset.get() > 0 || str.endsWith("\\u") || str.endsWith("\\U"))
            sb.append(str, str.length() - array4Offset.get() - 2, str.length());
        // A final character held back by unicodeDecode0 is appended last.
        if (last.get() != null)
            sb.append(last.get());
        return sb.toString();
    }

    private static void unicodeDecode0(String str, char[] buffer, AtomicInteger bufferOffset,
                                       char[] array4, AtomicInteger array4Offset,
                                       AtomicReference<Character> last, Consumer<char[]> consumer) {
        // A held last char acts as a virtual position 0 ahead of str; from unicodeDecode last
        // starts null, so len is str.length().
        int len = last.get() == null ? str.length() : str.length() + 1;
        int i = 0;
        // 上次执行遗留了不足4位的16进制字符, 先补齐
        if (array4Offset.get() > 0) {
            int min = Math.min(4 - array4Offset.get(), len);
            for (; i < min; ++i) {
                array4[array4Offset.getAndIncrement() + i] = getChar(str, i, last);
            }
            // 收集长度将小于4
            if (array4Offset.get() != 4) {
                last.set(null);
                return;
            }
            // 收集长度为4
            addBuffer(buffer, bufferOffset, parseChar(array4), consumer);
            array4Offset.set(0);
        }
        // The loop stops one short of len because each step may peek at the next char; a final
        // char it never reached is held in last, e.g. "xy" copies x and holds y.
        while (i < len - 1) {
            char cur = getChar(str, i, last), next;
            if (cur != '\\' || ((next = getChar(str, i + 1, last)) != 'u' && next != 'U')) {
                addBuffer(buffer, bufferOffset, cur, consumer);
                ++i;
                continue;
            }
            i += 2;
            int min = Math.min(len, i + 4), mark = i;
            for (; i < min; ++i) {
                array4[i - mark] = getChar(str, i, last);
            }
            // 跳出说明不足4位
            if (min < mark + 4) {
                array4Offset.set(i - mark);
                break;
            }
            // 处理4位字符
            addBuffer(buffer, bufferOffset, parseChar(array4), consumer);
        }
        // 保留最后一个字符
        if (i == len - 1) last.set(getChar(str, i, last));
            // 未保留任何字符
        else last.set(null);
    }

    private static char getChar(String str, int i, AtomicReference<Character> last) {
        // Maps an index onto last followed by str: index 0 is last and index i is str[i-1] when
        // last is set.
        if (last.get() == null) return str.charAt(i);
        if (i == 0) return last.get();
        return str.charAt(i - 1);
    }

    private static char parseChar(char[] array4) {
        // Parses the 4 hex chars as one UTF-16 unit; non-hex chars make Integer.parseInt throw
        // NumberFormatException.
        return (char) Integer.parseInt(new String(array4), 16);
    }

    private static void addBuffer(char[] buffer, AtomicInteger bufferOffset, char c, Consumer<char[]> consumer) {
        // The buffer is flushed to the consumer only when full, so every flushed array is
        // completely filled.
        if (bufferOffset.get() == buffer.length) {
            consumer.accept(buffer);
            bufferOffset.set(0);
        }
        buffer[bufferOffset.getAndIncrement()] = c;
    }

    /**
     * url编码
     *
     * @param word 待编码词
     * @param c    采用的编码字符集, 一般采用 StandardCharsets.UTF_8 即可
     */
    public static String urlEncode(String word, Charset c) {
        try {
            // URLEncoder produces form encoding, so spaces become +; the charset goes by name,
            // hence the checked exception wrapped as PRException.
            return URLEncoder.encode(word, c.name());
        } catch (UnsupportedEncodingException e) {
            throw PRException.of(e);
        }
    }

    /**
     * url编码
     *
     * @param word 待编码词
     */
    public static String urlEncode(String word) {
        return urlEncode(word, StandardCharsets.UTF_8);
    }

    /**
     * url解码
     *
     * @param word 待编码词
     * @param c    采用的编码字符集, 一般采用 StandardCharsets.UTF_8 即可
     */
    public static String urlDecode(String word, Charset c) {
        try {
            return URLDecoder.decode(word, c.name());
        } catch (UnsupportedEncodingException e) {
            throw PRException.of(e);
        }
    }

    /**
     * url解码
     *
     * @param word 待编码词
     */
    public static String urlDecode(String word) {
        return urlDecode(word, StandardCharsets.UTF_8);
    }

}
