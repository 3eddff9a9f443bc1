/*
 * Round-trips a JAXB-annotated Book through JdkXmlHelp's marshal and unmarshal overloads for
 * writers and readers, files and byte streams. It also unmarshals by a context path, which the
 * test makes findable through a temporary jaxb.index. The sample title mixes a non-ASCII letter,
 * markup characters and CJK, so each path checks escaping and encoding. Malformed XML, a different
 * root element and a type without @XmlRootElement must each raise PRException.
 */
package shz;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;

import javax.xml.bind.annotation.XmlRootElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JdkXmlHelpTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @XmlRootElement(name = "book")
    public static class Book {
        /**
         * Public fields with no annotations map to child elements named after the field.
         */
        public String title;
        public int pages;
        /**
         * Each tag is written as its own repeated tags element.
         */
        public List<String> tags = new ArrayList<>();
    }

    private static Book sample() {
        Book b = new Book();
        b.title = "Über <XML> & 中文";
        b.pages = 321;
        b.tags.addAll(Arrays.asList("a", "b"));
        return b;
    }

    private static void assertSample(Book b) {
        assertEquals("Über <XML> & 中文", b.title);
        assertEquals(321, b.pages);
        assertEquals(Arrays.asList("a", "b"), b.tags);
    }

    @Test
    public void roundTripsByClassThroughWriterFileAndStream() throws Exception {
        StringWriter w = new StringWriter();
        JdkXmlHelp.marshal(sample(), w, Book.class);
        // The message argument shows the produced XML if the check fails.
        assertTrue(w.toString(), w.toString().contains("<pages>321</pages>"));
        assertSample(JdkXmlHelp.unmarshal(new StringReader(w.toString()), Book.class));
        File f = tmp.newFile("b.xml");
        JdkXmlHelp.marshal(sample(), f, Book.class);
        assertSample(JdkXmlHelp.unmarshal(f, Book.class));
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        JdkXmlHelp.marshal(sample(), os, Book.class);
        assertSample(JdkXmlHelp.unmarshal(new ByteArrayInputStream(os.toByteArray()), Book.class));
    }

    @Test
    public void unmarshalsByContextPath() throws Exception {
        File f = tmp.newFile("b.xml");
        JdkXmlHelp.marshal(sample(), f, Book.class);
        // the package "shz" lists its JAXB classes in shz/jaxb.index, found through the context class loader
        File index = new File(tmp.newFolder("idx"), "shz/jaxb.index");
        index.getParentFile().mkdirs();
        // The nested class is listed by its name relative to the package, with '$'.
        Files.write(index.toPath(), "JdkXmlHelpTest$Book\n".getBytes(UTF_8));
        Thread t = Thread.currentThread();
        ClassLoader old = t.getContextClassLoader();
        // The old loader is the parent, so Book itself still resolves from the test classpath.
        try (URLClassLoader cl = new URLClassLoader(new URL[]{index.getParentFile().getParentFile().toURI().toURL()}, old)) {
            t.setContextClassLoader(cl);
            assertSample(JdkXmlHelp.unmarshal(f, "shz"));
        } finally {
            t.setContextClassLoader(old);
        }
    }

    @Test
    public void badXmlOrTypeThrowsPRException() {
        // The first document is not well-formed; the second is well-formed but its root is not
        // book.
        for (String xml : new String[]{"<book><title>x</book>", "<other/>"}) {
            assertThrows(xml, PRException.class, () -> JdkXmlHelp.unmarshal(new StringReader(xml), Book.class));
        }
        // Object has no @XmlRootElement, so marshalling fails.
        assertThrows(PRException.class, () -> JdkXmlHelp.marshal(new Object(), new StringWriter(), Object.class));
    }
}
