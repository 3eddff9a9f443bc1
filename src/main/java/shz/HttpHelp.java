/*
 * Builds and sends HTTP requests through HttpURLConnection, returning either the open response
 * stream or the body read into a String. Every getIs and request overload funnels into the
 * full-argument getIs. That method picks a proxy, an optional SSL socket factory and the headers,
 * falling back to browser-like defaults plus Host when none are given. The shorter overloads fix
 * the method to POST or GET, use 10-second connect and read timeouts, and decode as UTF-8. A
 * nested trust manager checks each server chain link against the next one, ending at a supplied
 * certificate.
 */
package shz;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

/** Http帮助器 */
public final class HttpHelp {
    private HttpHelp() {
        throw new IllegalStateException();
    }

    /**
     * 获取默认头部
     *
     * @return 默认头部
     */
    public static Map<String, String> getDefaultHeaders() {
        // getIs uses these defaults whenever the caller passes no headers, and the url overload
        // adds a Host entry to the map built here.
        return ToMap.<String, String>get(8)
                .put("User-Agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.131 Mobile Safari/537.36")
                .put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8")
                .put("Accept-Language", "zh-CN,zh;q=0.8,en;q=0.6,zh-TW;q=0.4,ja;q=0.2,de;q=0.2")
                .put("Transfer-Encoding", "gzip, deflate")
                .put("Cache-Control", "max-age=0")
                .put("Connection", "keep-alive")
                .put("Content-Type", "application/json; charset=utf-8")
                .build();
    }

    /**
     * 获取默认头部
     *
     * @param url 链接
     * @return 默认头部
     */
    public static Map<String, String> getDefaultHeaders(String url) {
        Map<String, String> defaultHeaders = getDefaultHeaders();
        // Host is taken from RegexHelp.getHost applied to the full url.
        defaultHeaders.put("Host", RegexHelp.getHost(url));
        return defaultHeaders;
    }

    /**
     * 拼接后的URL
     *
     * @param url    URL
     * @param params 参数
     * @return 拼接后的地址
     */
    public static String jointUrl(String url, Map<String, String> params) {
        // Null or empty params return url unchanged.
        if (Validator.isEmpty(params)) return url;
        StringBuilder sb = new StringBuilder();
        // Each key and value is URL-encoded and prefixed with &, in the map's iteration order.
        params.forEach((k, v) -> sb.append("&").append(Coder.urlEncode(k)).append("=").append(Coder.urlEncode(v)));
        // If url already holds a query, the pairs are appended as they are; otherwise the leading
        // & is dropped after ?. For example, p with {a=1,b=2} gives p?a=1&b=2, while p?x=0 gives
        // p?x=0&a=1&b=2.
        return url.contains("?") ? url + sb.toString() : url + "?" + sb.substring(1);
    }

    /** Http方法 */
    public enum HttpMethod {
        /** GET */
        GET,
        /** HEAD */
        HEAD,
        /** POST */
        POST,
        /** PUT */
        PUT,
        /** PATCH */
        PATCH,
        /** DELETE */
        DELETE,
        /** OPTIONS */
        OPTIONS,
        /** TRACE */
        TRACE,
        /** CONNECT */
        CONNECT;

        /**
         * 查找
         *
         * @param method 方法
         * @return 方法
         */
        public static HttpMethod get(String method) {
            try {
                // Matching ignores case, so post maps to POST. A null or unknown name surfaces as
                // UnsupportedOperationException rather than NullPointerException or
                // IllegalArgumentException.
                return valueOf(method.toUpperCase());
            } catch (Exception e) {
                throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * 获取请求响应
     *
     * @param url          地址
     * @param sslContext   SSL 安全套接层上下文
     * @param header       头部
     * @param method       HTTP方法
     * @param body         请求体
     * @param proxyHost    代理地址
     * @param proxyPort    代理端口
     * @param connTimeout  连接超时时间
     * @param readTimeout  读取超时时间
     * @return 响应流
     */
    public static InputStream getIs(String url, Supplier<SSLContext> sslContext, Map<String, String> header, HttpMethod method,
                                    byte[] body, String proxyHost, int proxyPort, int connTimeout, int readTimeout) {
        Objects.requireNonNull(method);
        if (Validator.isBlank(url)) throw new IllegalArgumentException();
        try {
            URL uri = new URL(url);
            HttpURLConnection conn;
            // A proxy is used only when both a non-blank host and a positive port are given;
            // otherwise the plain openConnection is used.
            if (Validator.nonBlank(proxyHost) && proxyPort > 0) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
                conn = (HttpURLConnection) uri.openConnection(proxy);
            } else conn = (HttpURLConnection) uri.openConnection();
            // The custom socket factory applies only to HTTPS connections. A supplier that returns
            // null, as getDefaultSSLContext does on failure, keeps the platform default.
            if (null != sslContext && conn instanceof HttpsURLConnection) {
                SSLContext ssl = sslContext.get();
                if (null != ssl) ((HttpsURLConnection) conn).setSSLSocketFactory(ssl.getSocketFactory());
            }
            // Null or empty headers are replaced by the defaults with Host; supplied headers are
            // sent as given, with no defaults merged in.
            if (Validator.isEmpty(header)) header = getDefaultHeaders(url);
            header.forEach(conn::setRequestProperty);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod(method.name());
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(readTimeout);
            // Output is enabled and the body written only when the body is non-empty, so a call
            // with a null body sends none.
            if (Validator.nonEmpty(body)) {
                conn.setDoOutput(true);
                conn.getOutputStream().write(body);
            }
            conn.connect();
            // Only 200 counts as success; any other code, including 201 or 204, raises an error
            // carrying the url and the status message.
            if (HttpURLConnection.HTTP_OK != conn.getResponseCode())
                throw new RuntimeException(String.format("请求失败url:[%s],msg:[%s]", url, conn.getResponseMessage()));
            // The stream is returned open, and the caller reads and closes it.
            return conn.getInputStream();
        } catch (Throwable t) {
            // Every failure, including the status error above, is passed through PRException.of.
            throw PRException.of(t);
        }
    }

    /**
     * 获取请求响应
     *
     * @param url    地址
     * @param header 头部
     * @param body   请求体
     * @return 响应流
     */
    public static InputStream getIs(String url, Map<String, String> header, byte[] body) {
        // POST with the platform default trust, no proxy and 10-second timeouts; a null header
        // falls back to the defaults.
        return getIs(url, HttpHelp::getDefaultSSLContext, header, HttpMethod.POST, body, null, 0, 10000, 10000);
    }

    /**
     * 获取默认SSL 安全套接层上下文
     *
     * @param certificates 证书, 为空时采用平台默认的信任证书
     * @return SSL 安全套接层上下文
     */
    public static SSLContext getDefaultSSLContext(Certificate... certificates) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // With no certificates the trust managers are null, so TLS uses the platform's default
            // trust; otherwise each certificate gets its own SSL509TrustManager.
            context.init(null, certificates.length == 0 ? null : Arrays.stream(certificates).map(SSL509TrustManager::new).toArray(SSL509TrustManager[]::new), null);
            return context;
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // Returns null when TLS is unavailable or init fails, and getIs then keeps the default
            // socket factory.
            return null;
        }
    }

    /** SSL X509TrustManager */
    private static final class SSL509TrustManager implements X509TrustManager {
        private final Certificate certificate;

        public SSL509TrustManager(Certificate certificate) {
            this.certificate = certificate;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Each entry must be within its validity period and signed by the next entry's key,
            // and the last entry is verified with the configured certificate's key. For a chain
            // [leaf, intermediate], the leaf is checked with the intermediate's key and the
            // intermediate with the configured certificate's key.
            for (int i = 0; i < chain.length; i++) {
                chain[i].checkValidity();
                try {
                    chain[i].verify(i + 1 < chain.length ? chain[i + 1].getPublicKey() : certificate.getPublicKey());
                } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException | SignatureException e) {
                    // Signature and key errors are wrapped by PRException.of, while a
                    // CertificateException from checkValidity or verify propagates as declared.
                    throw PRException.of(e);
                }
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * 获取请求响应
     *
     * @param url  地址
     * @param body 请求体
     * @return 响应流
     */
    public static InputStream getIs(String url, byte[] body) {
        // Passes null headers, so the body is POSTed with the defaults plus Host.
        return getIs(url, null, body);
    }

    /**
     * 获取请求响应
     *
     * @param url 地址
     * @return 响应流
     */
    public static InputStream getIs(String url) {
        // GET with no body, default headers, default TLS context and 10-second timeouts.
        return getIs(url, HttpHelp::getDefaultSSLContext, null, HttpMethod.GET, null, null, 0, 10000, 10000);
    }

    /**
     * 请求
     *
     * @param url          地址
     * @param sslContext   SSL 安全套接层上下文
     * @param header       头部
     * @param method       HTTP方法
     * @param body         请求体
     * @param proxyHost    代理地址
     * @param proxyPort    代理端口
     * @param connTimeout  连接超时时间
     * @param readTimeout  读取超时时间
     * @param charset      字符集
     * @return 响应内容
     */
    public static String request(String url, Supplier<SSLContext> sslContext, Map<String,String> header, HttpMethod method, byte[] body,
                                 String proxyHost, int proxyPort, int connTimeout, int readTimeout, Charset charset) {
        // The whole response is read into memory through IOHelp using the given charset.
        InputStream is = getIs(url, sslContext, header, method, body, proxyHost, proxyPort, connTimeout, readTimeout);
        StringWriter sw = new StringWriter();
        IOHelp.read(IOHelp.getBr(is, charset), sw);
        return sw.toString();
    }

    /**
     * 请求
     *
     * @param url    地址
     * @param header 头部
     * @param body   请求体
     * @return 响应内容
     */
    public static String request(String url, Map<String,String> header, byte[] body) {
        // POST decoded as UTF-8, with the same defaults as the matching stream overload.
        return request(url, HttpHelp::getDefaultSSLContext, header, HttpMethod.POST, body, null, 0, 10000, 10000, StandardCharsets.UTF_8);
    }

    /**
     * 请求
     *
     * @param url  地址
     * @param body 请求体
     * @return 响应内容
     */
    public static String request(String url, byte[] body) {
        return request(url, null, body);
    }

    /**
     * 请求
     *
     * @param url 地址
     * @return 响应内容
     */
    public static String request(String url) {
        // GET variant decoded as UTF-8.
        return request(url, HttpHelp::getDefaultSSLContext, null, HttpMethod.GET, null, null, 0, 10000, 10000, StandardCharsets.UTF_8);
    }
}
