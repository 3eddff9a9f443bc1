/*
 * Wraps JAXB reading and writing of XML behind static one-call helpers. Each call builds a fresh
 * JAXBContext from the given classes or context path, creates an unmarshaller or marshaller from
 * it, runs it once on the given source or target, and rethrows any JAXBException as the result of
 * PRException.of(e). No context or other state is kept between calls.
 */
package shz;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.transform.Result;

import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;

/**
 * xml JDK实现工具类
 * 
 */
public final class JdkXmlHelp {
	/**
	 * Throws so that even a reflective call cannot create an instance, since every member is
	 * static.
	 */
	private JdkXmlHelp() {
		throw new IllegalStateException();
	}

	@SafeVarargs
	public static <T> T unmarshal(File file, Class<? extends T>... contextClass) {
		try {
			// The cast to T is unchecked, so a root of another type only surfaces as a
			// ClassCastException where the caller uses the result.
			return (T) JAXBContext.newInstance(contextClass).createUnmarshaller().unmarshal(file);
		} catch (JAXBException e) {
			// PRException.of(e) looks up an internal-error message for e; if that lookup yields
			// the bare internal-error constant, the shared exception comes back and e is not kept
			// as its cause.
			throw PRException.of(e);
		}
	}

	@SafeVarargs
	public static <T> T unmarshal(InputStream is, Class<? extends T>... contextClass) {
		try {
			return (T) JAXBContext.newInstance(contextClass).createUnmarshaller().unmarshal(is);
		} catch (JAXBException e) {
			throw PRException.of(e);
		}
	}

	@SafeVarargs
	public static <T> T unmarshal(Reader reader, Class<? extends T>... contextClass) {
		try {
			return (T) JAXBContext.newInstance(contextClass).createUnmarshaller().unmarshal(reader);
		} catch (JAXBException e) {
			throw PRException.of(e);
		}
	}

	@SafeVarargs
	public static <T> T unmarshal(URL url, Class<? extends T>... contextClass) {
		try {
			return (T) JAXBContext.newInstance(contextClass).createUnmarshaller().unmarshal(url);
		} catch (JAXBException e) {
			throw PRException.of(e);
		}
	}

	@SafeVarargs
	public static <T> T unmarshal(InputSource inputSource, Class<? extends T>... contextClass) {
		try {
			return (T) JAXBContext.newInstance(contextClass).createUnmarshaller().unmarshal(inputSource);
		} catch (JAXBException e) {
			throw PRException.of(e);
		}
	}

	@SafeVarargs
	public static <T> T unmarshal(Node node, Class<? extends T>... contextClass) {
		try {
			return (T) JAXBContext.newInstance(contextClass).createUnmarshaller().unmarshal(node);
		} catch (JAXBException e) {
			throw PRException.of(e);
		}
	}

	/**
	 * contextPath is a colon-separated list of package names, each needing an ObjectFactory or
	 * jaxb.index for JAXB to find its classes; the result is again cast to T unchecked.
	 */
	public static <T> T unmarshal(File file, String contextPath) {
		try {
			return (T) JAXBContext.newInstance(contextPath).createUnmarshaller().unmarshal(file);
		} catch (JAXBException e) {
			throw PRException.of(e);
		}
	}

	public static <T> T unmarshal(InputStream is, String contextPath) {
		try {
			return (T) JAXBContext.newInstance(contextPath).createUnmarshaller().unmarshal(is);
		} catch (JAXBException e) {
			throw PRException.of(e);
		}
	}

	public static <T> T unmarshal(Reader reader, String contextPath) {
		try {
			return (T) JAXBContext.newInstance(contextPath).createUnmarshaller().unmarshal(reader);
		} catch (JAXBException e) {
			throw PRException.of(e);
		}
	}

	public static <T> T unmarshal(URL url, String contextPath) {
		try {
			return (T) JAXBContext.newInstance(contextPath).createUnmarshaller().unmarshal(url);
		} catch (JAXBException e) {
			throw PRException.of(e);
		}
	}

	public static <T> T unmarshal(InputSource inputSource, String contextPath) {
		try {
			return (T) JAXBContext.newInstance(contextPath).createUnmarshaller().unmarshal(inputSource);
		} catch (JAXBException e) {
			throw PRException.of(e);
		}
	}

	public static <T> T unmarshal(Node node, String contextPath) {
		try {
			return (T) JAXBContext.newInstance(contextPath).createUnmarshaller().unmarshal(node);
		} catch (JAXBException e) {
			throw PRException.of(e);
		}
	}

	public static void marshal(Object object, Result result, Class<?>... contextClass) {
		try {
			JAXBContext.newInstance(contextClass).createMarshaller().marshal(object, result);
		} catch (JAXBException e) {
			throw PRException.of(e);
		}
	}

	public static void marshal(Object object, File file, Class<?>... contextClass) {
		try {
			JAXBContext.newInstance(contextClass).createMarshaller().marshal(object, file);
		} catch (JAXBException e) {
			throw PRException.of(e);
		}
	}

	public static void marshal(Object object, OutputStream os, Class<?>... contextClass) {
		try {
			JAXBContext.newInstance(contextClass).createMarshaller().marshal(object, os);
		} catch (JAXBException e) {
			throw PRException.of(e);
		}
	}

	public static void marshal(Object object, Writer writer, Class<?>... contextClass) {
		try {
			JAXBContext.newInstance(contextClass).createMarshaller().marshal(object, writer);
		} catch (JAXBException e) {
			throw PRException.of(e);
		}
	}

	public static void marshal(Object object, ContentHandler contentHandler, Class<?>... contextClass) {
		try {
			JAXBContext.newInstance(contextClass).createMarshaller().marshal(object, contentHandler);
		} catch (JAXBException e) {
			throw PRException.of(e);
		}
	}

	/**
	 * JAXB writes the XML as children of this node, which must be a Document, DocumentFragment or
	 * Element.
	 */
	public static void marshal(Object object, Node node, Class<?>... contextClass) {
		try {
			JAXBContext.newInstance(contextClass).createMarshaller().marshal(object, node);
		} catch (JAXBException e) {
			throw PRException.of(e);
		}
	}
}
