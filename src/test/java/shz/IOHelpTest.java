/*
 * Exercises IOHelp's copy, read, write and resource-lookup helpers on temp files and on in-memory
 * streams whose byte at position i is i. trickle wraps a stream so that each bulk read returns at
 * most 3 bytes. This checks that the helpers keep reading until they have counted the requested
 * bytes instead of assuming one read fills the buffer. Classpath lookups swap the thread's context
 * class loader for one rooted at a temp folder and restore the old one in finally.
 */
package shz;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.function.Function;
import java.util.jar.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IOHelpTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The line-writing helpers end each line with the platform separator, so expected text uses it
     * too.
     */
    private static final String NL = System.lineSeparator();

    private static ByteArrayInputStream in(int n) {
        return new ByteArrayInputStream(range(0, n));
    }

    private static byte[] range(int from, int to) {
        byte[] bs = new byte[to - from];
        // The cast wraps values above 127, e.g. 200 becomes -56, so a stream of 3000 bytes repeats
        // its values every 256.
        for (int i = from; i < to; i++) bs[i - from] = (byte) i;
        return bs;
    }

    /** hands at most 3 bytes a read, as pipes and sockets may */
    private static InputStream trickle(int n) {
        return new FilterInputStream(in(n)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Caps only bulk reads; single-byte reads pass through unchanged.
                return super.read(b, off, Math.min(len, 3));
            }
        };
    }

    private static String text(InputStream is) {
        return new String(IOHelp.read(is), UTF_8);
    }

    private static BufferedReader br(String s) {
        return new BufferedReader(new StringReader(s));
    }

    private static File write(File f, String s) throws Exception {
        // Creates nested folders such as a/ and x/y/iohelp-deep/ before writing.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), s.getBytes(UTF_8));
        return f;
    }

    @Test
    public void byteCopyHonoursOffsetAndSize() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOHelp.read(in(3000), out);
        assertArrayEquals(range(0, 3000), out.toByteArray());
        // Skips 10 bytes and returns the next 25, i.e. bytes 10 to 34.
        assertArrayEquals(range(10, 35), IOHelp.read(in(100), 10, 25, 10, null));
        // Asking for 50 from offset 90 of a 100-byte stream yields only the 10 bytes that remain.
        assertArrayEquals(range(90, 100), IOHelp.read(in(100), 90, 50, 10, null));
        // An offset past the end gives an empty array rather than an error.
        assertEquals(0, IOHelp.read(in(100), 200, 10, 10, null).length);
        List<byte[]> chunks = new ArrayList<>();
        // With size 0 the read runs to the end. The third argument of 30 splits the 100 bytes into
        // 4 chunks, the last holding 90 to 99.
        IOHelp.read(in(100), 0, 0, 30, chunks, null);
        assertEquals(4, chunks.size());
        assertArrayEquals(range(90, 100), chunks.get(3));
        byte[] into = new byte[10];
        IOHelp.read(in(5), into, 3);
        // Bytes are placed from index 3 onward; all other slots stay zero.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 1, 2, 3, 4, 0, 0}, into);
        // 8 bytes starting at index 3 need 11 slots, but the array has 10.
        assertThrows(IllegalArgumentException.class, () -> IOHelp.read(in(8), into, 3));
    }

    @Test
    public void sizedReadsCountBytesAndUpdateSeesOnlyBytesRead() throws Exception {
        // Same result as with in(100), so skipping and counting survive short reads.
        assertArrayEquals(range(10, 35), IOHelp.read(trickle(100), 10, 25, 10, null));
        List<byte[]> chunks = new ArrayList<>();
        IOHelp.read(trickle(100), 10, 25, 10, chunks, null);
        // The chunk total is 25, although each underlying read returned at most 3 bytes.
        assertEquals(25, chunks.stream().mapToInt(b -> b.length).sum());
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The callback gets only the bytes read in each pass, so the digest matches the MD5 of the
        // 25 bytes even though the final 10-byte buffer is half filled.
        IOHelp.read(in(25), out, 10, md5::update, null);
        assertEquals(Coder.md5(range(0, 25)), Coder.hexEncode(md5.digest()));
        assertArrayEquals(range(0, 25), out.toByteArray());
        StringBuilder seen = new StringBuilder();
        // With a null writer the characters still reach the callback in 2-character pieces, and
        // all 5 arrive.
        IOHelp.read(new StringReader("abcde"), null, 2, seen::append, null);
        assertEquals("abcde", seen.toString());
    }

    @Test
    public void charAndLineCopies() {
        String text = "ab\ncd\n中";
        StringWriter sw = new StringWriter();
        IOHelp.read(new StringReader(text), sw);
        assertEquals(text, sw.toString());
        sw = new StringWriter();
        // The reader-to-writer overload copies line by line and adds a separator even after the
        // last line, which had none in the source.
        IOHelp.read(br(text), new BufferedWriter(sw));
        assertEquals("ab" + NL + "cd" + NL + "中" + NL, sw.toString());
        sw = new StringWriter();
        // The cast picks the overload that takes a line mapper.
        IOHelp.read(br(text), new BufferedWriter(sw), (Function<String, String>) String::toUpperCase, null);
        assertEquals("AB" + NL + "CD" + NL + "中" + NL, sw.toString());
        List<String> lines = new ArrayList<>();
        IOHelp.read(br(text), lines);
        assertEquals(Arrays.asList("ab", "cd", "中"), lines);
    }

    @Test
    public void writeOverloads() throws Exception {
        File f = tmp.newFile();
        IOHelp.write(IOHelp.getBos(f), Arrays.asList(new byte[]{'x'}, new byte[0], new byte[]{'y'}));
        assertEquals("xy", text(new FileInputStream(f)));
        // Empty strings are skipped, not written as blank lines. The file's previous "xy" is
        // replaced rather than appended to.
        IOHelp.write(IOHelp.getBw(f), Arrays.asList("l1", "", "l2"));
        assertEquals("l1" + NL + "l2" + NL, text(new FileInputStream(f)));
        StringWriter sw = new StringWriter();
        // The plain Writer overload adds no separators and skips empty strings. Writing the char
        // array through a BufferedWriter adds one separator, which gives "cdab" plus a separator.
        IOHelp.write(sw, Arrays.asList("c", "", "d"));
        IOHelp.write(new BufferedWriter(sw), "ab".toCharArray());
        assertEquals("cdab" + NL, sw.toString());
    }

    @Test
    public void getIsFromClasspathFolderAndBySearch() throws Exception {
        File root = tmp.newFolder("cp");
        File b = write(new File(root, "a/b.txt"), "B");
        write(new File(root, "x/y/iohelp-deep/c.txt"), "C");
        Thread t = Thread.currentThread();
        ClassLoader old = t.getContextClassLoader();
        // A null parent means only the temp folder is searched.
        try (URLClassLoader cl = new URLClassLoader(new URL[]{root.toURI().toURL()}, null)) {
            t.setContextClassLoader(cl);
            assertEquals("B", text(IOHelp.getIsFromURL("a/b.txt")));
            // Only the tail of the path is given, and it is found three levels down, so the lookup
            // searches beneath the classpath roots.
            assertEquals("C", text(IOHelp.getIsFromURL("iohelp-deep/c.txt")));
        } finally {
            t.setContextClassLoader(old);
        }
        assertEquals("C", text(IOHelp.getIsFromURL(root.toURI().toURL(), "iohelp-deep/c.txt", 10000)));
        // A file URL whose path ends with the name returns that file itself.
        assertEquals("B", text(IOHelp.getIsFromURL(b.toURI().toURL(), "a/b.txt", 0)));
        // A name that does not match gives null, not an exception.
        assertNull(IOHelp.getIsFromURL(b.toURI().toURL(), "a/c.txt", 0));
    }

    @Test
    public void getIsFromJarEntry() throws Exception {
        File jar = tmp.newFile("t.jar");
        try (JarOutputStream jos = IOHelp.getJos(jar)) {
            jos.putNextEntry(new JarEntry("res/d.txt"));
            jos.write("D中".getBytes(UTF_8));
            jos.closeEntry();
        }
        URL url = new URL("jar:" + jar.toURI() + "!/");
        // Closes the JarFile behind the jar URL so the file is released before the temp folder is
        // removed.
        try {
            assertEquals("D中", text(IOHelp.getIsFromURL(url, "res/d.txt", 0)));
            // A leading slash on the entry name is accepted.
            assertEquals("D中", text(IOHelp.getIsFromURL(url, "/res/d.txt", 0)));
        } finally {
            ((JarURLConnection) url.openConnection()).getJarFile().close();
        }
    }
}
