/*
 * Tests HttpHelp against a loopback HttpServer that is started fresh before each test on a port
 * the OS picks. Its single handler stores the request's method, raw query, headers and body in
 * volatile fields, which the test thread reads after each call. It answers "page:" + body + ":中",
 * with status 404 for the path /missing and 200 otherwise. HTTPS tests start a second server
 * through https(), whose key store keytool generates once per class run in a class-level temporary
 * folder and which is cached in a static field. stop() shuts down both servers after each test.
 */
package shz;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.*;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class HttpHelpTest {
    private HttpServer server;
    private String base;
    /**
     * The handler thread writes these and the test thread reads them after request returns, so
     * they are volatile.
     */
    private volatile String method, query, body;
    private volatile Headers headers;
    /**
     * Stays null unless the test called https(), which is why stop() checks it.
     */
    private HttpsServer https;
    @ClassRule
    public static TemporaryFolder pki = new TemporaryFolder();
    /**
     * Filled on the first https() call and reused afterwards, so keytool runs at most once per
     * class run.
     */
    private static KeyStore keys;

    @Before
    public void start() throws Exception {
        // Port 0 lets the OS choose a free port, and base reads it back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The body is split by lines() and joined with \n, so a body sent as "a\r\nb" is
            // recorded as "a\nb" and a trailing newline is dropped.
            body = new BufferedReader(new InputStreamReader(ex.getRequestBody(), UTF_8)).lines().collect(Collectors.joining("\n"));
            method = ex.getRequestMethod();
            query = ex.getRequestURI().getRawQuery();
            headers = ex.getRequestHeaders();
            // The echoed body lets tests check what was sent, and the trailing "中" checks UTF-8
            // decoding on the client side.
            byte[] out = ("page:" + body + ":中").getBytes(UTF_8);
            // The length is out.length in bytes, not characters: "中" alone takes 3 bytes in UTF-8.
            ex.sendResponseHeaders("/missing".equals(ex.getRequestURI().getPath()) ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
        if (https != null) https.stop(0);
    }

    /** starts an HTTPS server whose chain is server <- ca <- root, keys made once by keytool; returns its base */
    private String https() throws Exception {
        char[] pw = "secret".toCharArray();
        if (keys == null) {
            String k = System.getProperty("java.home") + "/bin/keytool -storepass secret -keystore ks.p12 -keyalg EC -genkeypair ";
            Process p = new ProcessBuilder("sh", "-c", k + "-alias root -dname CN=root -ext bc:c && " + k + "-alias ca -dname CN=ca -ext bc:c -signer root && "
                    + k + "-alias server -dname CN=localhost -ext san=ip:127.0.0.1 -signer ca").directory(pki.getRoot()).redirectErrorStream(true).start();
            // Drains the merged output before waitFor, so the child process cannot block on a full
            // pipe.
            IOHelp.read(p.getInputStream());
            assertEquals(0, p.waitFor());
            keys = KeyStore.getInstance("PKCS12");
            keys.load(new FileInputStream(new File(pki.getRoot(), "ks.p12")), pw);
        }
        // A fresh store that holds only the server entry, so the key manager has just one key to
        // offer.
        KeyStore one = KeyStore.getInstance("PKCS12");
        // load(null, null) initialises an empty store, which setKeyEntry needs.
        one.load(null, null);
        one.setKeyEntry("server", keys.getKey("server", pw), pw, keys.getCertificateChain("server"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(one, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only the key managers matter for this server; null takes the default trust managers and
        // random source.
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("ok".getBytes(UTF_8));
            ex.close();
        });
        https.start();
        // The host is the IP address, to match the certificate's SAN.
        return "https://127.0.0.1:" + https.getAddress().getPort();
    }

    @Test
    public void httpsWithoutCertificatesTrustsThePlatformStore() throws Exception {
        String url = https() + "/p";
        // The generated store contains the root, ca and server entries. Making it the JVM-wide
        // trust store lets a default SSL context accept the server's chain.
        System.setProperty("javax.net.ssl.trustStore", new File(pki.getRoot(), "ks.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        try {
            assertEquals("ok", HttpHelp.request(url));
        } finally {
            // Cleared in finally so later tests see the platform defaults again.
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
    }

    @Test
    public void httpsPinnedRootTrustsChainThroughIntermediate() throws Exception {
        String url = https() + "/p";
        // Only the root certificate is pinned. The server presents its own certificate and the
        // ca's, so trust has to pass through the intermediate.
        Certificate root = keys.getCertificate("root");
        assertEquals("ok", HttpHelp.request(url, () -> HttpHelp.getDefaultSSLContext(root), null, HttpHelp.HttpMethod.GET,
                null, null, 0, 5000, 5000, UTF_8));
    }

    @Test
    public void getReturnsPageWithDefaultHeaders() {
        // A GET has an empty body, so the echo is "page::中".
        assertEquals("page::中", HttpHelp.request(base + "/p"));
        assertEquals("GET", method);
        // The test never sets Content-Type, so this value comes from HttpHelp's default headers.
        assertEquals("application/json; charset=utf-8", headers.getFirst("Content-Type"));
    }

    @Test
    public void postSendsBodyAndGivenHeaders() {
        // The body-only overload sends a POST, as the recorded method shows.
        assertEquals("page:{\"a\":1}:中", HttpHelp.request(base + "/p", "{\"a\":1}".getBytes(UTF_8)));
        assertEquals("POST", method);
        assertEquals("{\"a\":1}", body);
        HttpHelp.request(base + "/p", Collections.singletonMap("X-Token", "t1"), "x".getBytes(UTF_8));
        assertEquals("t1", headers.getFirst("X-Token"));
        assertEquals("x", body);
        // get("put") accepts lower case and maps it to PUT.
        HttpHelp.request(base + "/p", null, null, HttpHelp.HttpMethod.get("put"), "y".getBytes(UTF_8), null, 0, 5000, 5000, UTF_8);
        assertEquals("PUT", method);
        assertEquals("y", body);
    }

    @Test
    public void defaultHeadersCarryHostAndPort() {
        // Host is taken from the URL's authority with the port kept; the path and query are
        // dropped.
        assertEquals("127.0.0.1:8080", HttpHelp.getDefaultHeaders("http://127.0.0.1:8080/a?b=1").get("Host"));
        // The no-argument form has no URL, so it has no Host.
        assertNull(HttpHelp.getDefaultHeaders().get("Host"));
    }

    @Test
    public void jointUrlEncodesAndJoins() {
        Map<String, String> params = new LinkedHashMap<>();
        // An empty map leaves the URL unchanged, with no trailing "?".
        assertEquals(base + "/p", HttpHelp.jointUrl(base + "/p", params));
        params.put("q", "a b");
        params.put("k&", "中=");
        // Keys and values are form-encoded: a space becomes '+', '&' becomes %26, '=' becomes %3D,
        // and 中 becomes its three UTF-8 bytes. Pairs follow the LinkedHashMap's insertion order.
        assertEquals(base + "/p?q=a+b&k%26=%E4%B8%AD%3D", HttpHelp.jointUrl(base + "/p", params));
        String joined = HttpHelp.jointUrl(base + "/p?x=1", params);
        // An existing query is extended with '&' rather than a second '?'.
        assertEquals(base + "/p?x=1&q=a+b&k%26=%E4%B8%AD%3D", joined);
        HttpHelp.request(joined);
        // The raw query shows that the encoded form reached the server unchanged.
        assertEquals("x=1&q=a+b&k%26=%E4%B8%AD%3D", query);
    }

    @Test
    public void failuresThrow() {
        // The 404 from /missing surfaces as a PRException.
        assertThrows(PRException.class, () -> HttpHelp.request(base + "/missing"));
        assertThrows(UnsupportedOperationException.class, () -> HttpHelp.HttpMethod.get("FETCH"));
        // A blank location is rejected before any lookup.
        assertThrows(IllegalArgumentException.class, () -> HttpHelp.getIs(" "));
    }
}
