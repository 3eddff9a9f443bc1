package shz;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] fill(int n, int b) {
        byte[] bs = new byte[n];
        Arrays.fill(bs, (byte) b);
        return bs;
    }

    @Test
    public void md5AndSha256MatchPublishedVectors() {
        // RFC 1321 A.5, FIPS 180-2 B.1
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Coder.md5("abc".getBytes(UTF_8)));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Coder.sha256("abc".getBytes(UTF_8)));
    }

    @Test
    public void hmacSha1MatchesRfc2202() { // test cases 2 and 6
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79",
                Coder.hmacSha1("what do ya want for nothing?".getBytes(UTF_8), "Jefe".getBytes(UTF_8)));
        assertEquals("aa4ae5e15272d00e95705637ce8a3b55ed402112",
                Coder.hmacSha1("Test Using Larger Than Block-Size Key - Hash Key First".getBytes(UTF_8), fill(80, 0xaa)));
    }

    @Test
    public void streamAndFileHashesEqualByteHashes() throws Exception {
        // one million 'a', read in many chunks
        byte[] million = fill(1000000, 'a');
        assertEquals("7707d6ae4e027c70eea2a935c2296f21", Coder.md5(new ByteArrayInputStream(million)));
        File f = tmp.newFile();
        Files.write(f.toPath(), million);
        assertEquals(Coder.md5(million), Coder.md5(f));
        assertThrows(PRException.class, () -> Coder.hash(new byte[1], "NO-SUCH-DIGEST"));
    }

    @Test
    public void hexRoundTripAndBadInput() {
        assertEquals("007f80ff", Coder.hexEncode(new byte[]{0, 0x7f, (byte) 0x80, (byte) 0xff}));
        assertArrayEquals(new byte[]{0, 0x7f, (byte) 0x80, (byte) 0xff}, Coder.hexDecode("007F80ff"));
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) all[i] = (byte) i;
        assertArrayEquals(all, Coder.hexDecode(Coder.hexEncode(all)));
        for (String bad : new String[]{"abc", "0g", "g0"}) {
            assertThrows(bad, IllegalArgumentException.class, () -> Coder.hexDecode(bad));
        }
    }

    @Test
    public void unicodeRoundTrip() {
        assertEquals("\\u4e2d\\u0101\\u0061\\u000a", Coder.unicodeEncode("中āa\n"));
        assertEquals("x中y文z", Coder.unicodeDecode("x\\u4e2dy\\u6587z"));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3000; i++) sb.append(i % 7 == 0 ? "中" : "ab");
        String text = sb.toString();  // longer than the decoder's buffer
        assertEquals(text, Coder.unicodeDecode(Coder.unicodeEncode(text)));
        assertEquals(text, Coder.unicodeDecode(text.replace("中", "\\u4e2d")));
    }

    @Test
    public void urlRoundTripAndBadEscape() {
        assertEquals("a+b%26c%3D%E4%B8%AD", Coder.urlEncode("a b&c=中"));
        assertEquals("a b&c=中", Coder.urlDecode("a+b%26c%3D%E4%B8%AD"));
        assertThrows(IllegalArgumentException.class, () -> Coder.urlDecode("%zz"));
    }
}
