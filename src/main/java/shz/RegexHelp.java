package shz;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则 工具
 */
public final class RegexHelp {
    private RegexHelp() {
        throw new IllegalStateException();
    }

    /**
     * [协议://][用户信息@]主机[:端口][/路径][?查询][#片段]
     */
    private static final Pattern HOST = Pattern.compile("^\\s*(?:[a-zA-Z][a-zA-Z0-9+.-]*://)?(?:[^@/?#]*@)?([^/?#\\s]+)");

    /**
     * 获取url的 主机[:端口] 部分（即请求头Host的值）
     *
     * @param url 链接，例如 "https://example.com:8080/a?b=1" -&gt; "example.com:8080"
     * @return 无法获取时返回null
     */
    public static String getHost(String url) {
        if (url == null) return null;
        Matcher matcher = HOST.matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }
}
