/*
 * Static helpers that open buffered, zip and jar streams over files, paths, URLs and existing
 * streams, and that copy data between streams, readers and writers with optional per-chunk or
 * per-line callbacks. Checked IOExceptions are passed to PRException.of and the result is rethrown
 * unchecked. Each copy and write routine ends in a finally step: with no cleanup callback both
 * ends are closed and close errors are swallowed; with a callback, that callback alone decides
 * what happens to the streams. Short overloads chain down to one full-parameter method, filling in
 * DEFAULT_BUFFER_SIZE, DEFAULT_DATA_SIZE, UTF-8 or jar verification.
 */
package shz;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class IOHelp {

	/**
	 * Throws even when reached through reflection, so no instance can exist.
	 */
	private IOHelp() {
		throw new IllegalStateException();
	}

	/**
	 * Capacity used for every Buffered* wrapper created here when the caller gives no size.
	 */
	public static final int DEFAULT_BUFFER_SIZE = 8192;

	/**
	 * Chunk length used by the copy loops and jar lookups when the caller gives none.
	 */
	public static final int DEFAULT_DATA_SIZE = 1024;

	/**
	 * Picks a source by URL protocol: "file" resolves path against the file or directory, "jar"
	 * reads the entry from the jar, and anything else reads the connection's own stream. Each
	 * stream it returns is wrapped in a BufferedInputStream of DEFAULT_BUFFER_SIZE. The file
	 * branch can return null when the URL is a file that does not match path.
	 */
	public static InputStream getIsFromURL(URL url, String path, boolean tryFind, int dataSize, long timeout) {
		// A null url falls back to the classpath root of the context class loader.
		url = url == null ? Thread.currentThread().getContextClassLoader().getResource("") : url;
		// The assert runs only with assertions enabled; otherwise a null resource fails at
		// getProtocol with a NullPointerException.
		assert url != null;
		String protocol = url.getProtocol();
		try {
			URLConnection conn = url.openConnection();
			if ("file".equals(protocol)) {
				File file = FileHelp.urlToFile(conn.getURL());
				if (file.isFile()) {
					// When the URL already points at a single file, path must name that same file;
					// any other path yields null rather than an exception.
					return FileHelp.equals(file, path) ? getBis(file) : null;
				}
				// Otherwise path is taken as relative to the directory the URL names.
				file = new File(file, path);
				if (file.exists() && file.isFile() && file.canRead()) {
					return getBis(file);
				}
				// Fallback search rooted at the resolved absolute path; a non-positive timeout
				// passes no pool, a positive one passes the common ForkJoinPool with that timeout.
				return getBis(
						FileHelp.findFile(path, tryFind, Collections.singletonList(file.getAbsolutePath()), null,
								timeout <= 0 ? null : ForkJoinPool.commonPool(), timeout));
			} else if ("jar".equals(protocol)) {
				// The cast holds because the "jar" protocol's connection is a JarURLConnection.
				JarFile jarFile = ((JarURLConnection) conn).getJarFile();
				return getBis(ZipHelp.getIsFromJarFile(jarFile, path, dataSize));
			} else {
				return getBis(conn.getInputStream());
			}
		} catch (IOException e) {
			// Failures from opening the connection or the jar surface here as the PRException.of
			// result.
			throw PRException.of(e);
		}
	}

	public static InputStream getIsFromURL(URL url, String path, long timeout) {
		return getIsFromURL(url, path, true, DEFAULT_DATA_SIZE, timeout);
	}

	/**
	 * Searches from the classpath root with tryFind on and no timeout, so no pool is used.
	 */
	public static InputStream getIsFromURL(String path) {
		return getIsFromURL(null, path, true, DEFAULT_DATA_SIZE, 0);
	}

	/**
	 * Null-tolerant, so callers can flush an optional output; unlike close, flush failures are not
	 * swallowed.
	 */
	public static void flush(Flushable flushable) {
		if (flushable == null) {
			return;
		}
		try {
			flushable.flush();
		} catch (IOException e) {
			throw PRException.of(e);
		}
	}

	public static void flush(Flushable f1, Flushable f2) {
		flush(f1);
		flush(f2);
	}

	/**
	 * Swallows every Exception so that cleanup in a finally block cannot replace the failure that
	 * led there; close errors are lost.
	 */
	public static void close(AutoCloseable autoCloseable) {
		if (autoCloseable == null) {
			return;
		}
		try {
			autoCloseable.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Closes in argument order; a2 is still closed when a1 fails, since close never throws an
	 * Exception.
	 */
	public static void close(AutoCloseable a1, AutoCloseable a2) {
		close(a1);
		close(a2);
	}

	public static void close(AutoCloseable a1, AutoCloseable a2, AutoCloseable a3) {
		close(a1);
		close(a2);
		close(a3);
	}

	/**
	 * BufferedInputStream rejects a size of zero or less with IllegalArgumentException.
	 */
	public static BufferedInputStream getBis(InputStream is, int size) {
		return new BufferedInputStream(is, size);
	}

	public static BufferedInputStream getBis(InputStream is) {
		return getBis(is, DEFAULT_BUFFER_SIZE);
	}

	public static BufferedInputStream getBis(File file, int size) {
		return getBis(getFis(file), size);
	}

	/**
	 * Shared by every File and path overload; FileNotFoundException is wrapped so the overloads
	 * need no throws clause.
	 */
	private static FileInputStream getFis(File file) {
		try {
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			throw PRException.of(e);
		}
	}

	public static BufferedInputStream getBis(File file) {
		return getBis(getFis(file), DEFAULT_BUFFER_SIZE);
	}

	public static BufferedInputStream getBis(String path, int size) {
		return getBis(getFis(new File(path)), size);
	}

	public static BufferedInputStream getBis(String path) {
		return getBis(getFis(new File(path)), DEFAULT_BUFFER_SIZE);
	}

	public static BufferedOutputStream getBos(OutputStream os, int size) {
		return new BufferedOutputStream(os, size);
	}

	public static BufferedOutputStream getBos(OutputStream os) {
		return getBos(os, DEFAULT_BUFFER_SIZE);
	}

	/**
	 * append false truncates an existing file; true keeps its bytes and writes after them.
	 */
	public static BufferedOutputStream getBos(File file, boolean append, int size) {
		return getBos(getFos(file, append), size);
	}

	private static FileOutputStream getFos(File file, boolean append) {
		try {
			return new FileOutputStream(file, append);
		} catch (FileNotFoundException e) {
			throw PRException.of(e);
		}
	}

	public static BufferedOutputStream getBos(File file) {
		return getBos(getFos(file, false), DEFAULT_BUFFER_SIZE);
	}

	public static BufferedOutputStream getBos(String path, boolean append, int size) {
		return getBos(getFos(path, append), size);
	}

	private static FileOutputStream getFos(String path, boolean append) {
		try {
			return new FileOutputStream(path, append);
		} catch (FileNotFoundException e) {
			throw PRException.of(e);
		}
	}

	public static BufferedOutputStream getBos(String path) {
		return getBos(getFos(path, false), DEFAULT_BUFFER_SIZE);
	}

	/**
	 * The charset decodes the stream's bytes; the InputStream overloads below default to UTF-8.
	 */
	public static BufferedReader getBr(InputStream is, Charset charset, int size) {
		return new BufferedReader(new InputStreamReader(is, charset), size);
	}

	public static BufferedReader getBr(InputStream is, Charset charset) {
		return getBr(is, charset, DEFAULT_BUFFER_SIZE);
	}

	public static BufferedReader getBr(InputStream is) {
		return getBr(is, StandardCharsets.UTF_8, DEFAULT_BUFFER_SIZE);
	}

	public static BufferedReader getBr(Reader reader, int size) {
		return new BufferedReader(reader, size);
	}

	public static BufferedReader getBr(Reader reader) {
		return getBr(reader, DEFAULT_BUFFER_SIZE);
	}

	/**
	 * FileReader(File) decodes with the platform default charset, not the UTF-8 the InputStream
	 * overloads default to.
	 */
	public static BufferedReader getBr(File file, int size) {
		return getBr(getFr(file), size);
	}

	private static FileReader getFr(File file) {
		try {
			return new FileReader(file);
		} catch (FileNotFoundException e) {
			throw PRException.of(e);
		}
	}

	public static BufferedReader getBr(File file) {
		return getBr(getFr(file), DEFAULT_BUFFER_SIZE);
	}

	public static BufferedReader getBr(String path, int size) {
		return getBr(getFr(new File(path)), size);
	}

	public static BufferedReader getBr(String path) {
		return getBr(getFr(new File(path)), DEFAULT_BUFFER_SIZE);
	}

	/**
	 * The charset encodes characters written; the OutputStream overloads default to UTF-8.
	 */
	public static BufferedWriter getBw(OutputStream os, Charset charset, int size) {
		return new BufferedWriter(new OutputStreamWriter(os, charset), size);
	}

	public static BufferedWriter getBw(OutputStream os, Charset charset) {
		return getBw(os, charset, DEFAULT_BUFFER_SIZE);
	}

	public static BufferedWriter getBw(OutputStream os) {
		return getBw(os, StandardCharsets.UTF_8, DEFAULT_BUFFER_SIZE);
	}

	public static BufferedWriter getBw(Writer writer, int size) {
		return new BufferedWriter(writer, size);
	}

	public static BufferedWriter getBw(Writer writer) {
		return getBw(writer, DEFAULT_BUFFER_SIZE);
	}

	/**
	 * FileWriter encodes with the platform default charset, unlike the OutputStream overloads.
	 */
	public static BufferedWriter getBw(File file, boolean append, int size) {
		return getBw(getFw(file, append), size);
	}

	/**
	 * FileWriter's constructor declares IOException, so this catches more than
	 * FileNotFoundException.
	 */
	private static FileWriter getFw(File file, boolean append) {
		try {
			return new FileWriter(file, append);
		} catch (IOException e) {
			throw PRException.of(e);
		}
	}

	public static BufferedWriter getBw(File file) {
		return getBw(getFw(file, false), DEFAULT_BUFFER_SIZE);
	}

	public static BufferedWriter getBw(String path, boolean append, int size) {
		return getBw(getFw(path, append), size);
	}

	private static FileWriter getFw(String path, boolean append) {
		try {
			return new FileWriter(path, append);
		} catch (IOException e) {
			throw PRException.of(e);
		}
	}

	public static BufferedWriter getBw(String path) {
		return getBw(getFw(path, false), DEFAULT_BUFFER_SIZE);
	}

	/**
	 * The charset decodes zip entry names and comments, not entry contents.
	 */
	public static ZipInputStream getZis(InputStream is, Charset charset) {
		return new ZipInputStream(is, charset);
	}

	public static ZipInputStream getZis(InputStream is) {
		return getZis(is, StandardCharsets.UTF_8);
	}

	public static ZipInputStream getZis(File file, Charset charset) {
		return getZis(getFis(file), charset);
	}

	public static ZipInputStream getZis(File file) {
		return getZis(getFis(file), StandardCharsets.UTF_8);
	}

	public static ZipInputStream getZis(String path, Charset charset) {
		return getZis(getFis(new File(path)), charset);
	}

	public static ZipInputStream getZis(String path) {
		return getZis(getFis(new File(path)), StandardCharsets.UTF_8);
	}

	/**
	 * The charset encodes entry names and comments written to the archive.
	 */
	public static ZipOutputStream getZos(OutputStream os, Charset charset) {
		return new ZipOutputStream(os, charset);
	}

	public static ZipOutputStream getZos(OutputStream os) {
		return getZos(os, StandardCharsets.UTF_8);
	}

	public static ZipOutputStream getZos(File file, boolean append, Charset charset) {
		return getZos(getFos(file, append), charset);
	}

	public static ZipOutputStream getZos(File file) {
		return getZos(getFos(file, false), StandardCharsets.UTF_8);
	}

	public static ZipOutputStream getZos(String path, boolean append, Charset charset) {
		return getZos(getFos(path, append), charset);
	}

	public static ZipOutputStream getZos(String path) {
		return getZos(getFos(path, false), StandardCharsets.UTF_8);
	}

	/**
	 * JarInputStream reads the manifest in its constructor, which is why it can throw; verify
	 * controls signature checking of signed entries.
	 */
	public static JarInputStream getJis(InputStream is, boolean verify) {
		try {
			return new JarInputStream(is, verify);
		} catch (IOException e) {
			throw PRException.of(e);
		}
	}

	/**
	 * Verification is on by default in every short overload.
	 */
	public static JarInputStream getJis(InputStream is) {
		return getJis(is, true);
	}

	public static JarInputStream getJis(File file, boolean verify) {
		return getJis(getFis(file), verify);
	}

	public static JarInputStream getJis(File file) {
		return getJis(getFis(file), true);
	}

	public static JarInputStream getJis(String path, boolean verify) {
		return getJis(getFis(new File(path)), verify);
	}

	public static JarInputStream getJis(String path) {
		return getJis(getFis(new File(path)), true);
	}

	/**
	 * A null manifest builds the stream without writing any manifest.
	 */
	public static JarOutputStream getJos(OutputStream os, Manifest man) {
		try {
			return man != null ? new JarOutputStream(os, man) : new JarOutputStream(os);
		} catch (IOException e) {
			throw PRException.of(e);
		}
	}

	public static JarOutputStream getJos(OutputStream os) {
		return getJos(os, null);
	}

	public static JarOutputStream getJos(File file, boolean append, Manifest man) {
		return getJos(getFos(file, append), man);
	}

	public static JarOutputStream getJos(File file) {
		return getJos(getFos(file, false), null);
	}

	public static JarOutputStream getJos(String path, boolean append, Manifest man) {
		return getJos(getFos(path, append), man);
	}

	public static JarOutputStream getJos(String path) {
		return getJos(getFos(path, false), null);
	}

	/**
	 * Optionally skips offset bytes, then copies at most size bytes (or everything when size <= 0)
	 * from i to o in dataSize chunks. With update set, each chunk is handed over as an
	 * exact-length copy, and o may be null to only observe the data. Cleanup runs in finally even
	 * when the skip hits end of stream and the method returns without copying or flushing.
	 */
	public static <I extends InputStream, O extends OutputStream> void read(I i, long offset, long size, O o,
			int dataSize, Consumer<byte[]> update, BiConsumer<I, O> f) {
		int len = 0;
		try {
			if (offset > 0) {
				// skip may move fewer bytes than asked without being at end of stream, so the loop
				// below keeps going until offset is reached.
				long skip = i.skip(offset);
				// A single read distinguishes a short skip from end of stream; its byte is counted
				// by the 1 below. Example: offset 100, first skip 40, read one byte, skip(59)
				// returns 59, so skip = 40 + 1 + 59 = 100.
				while (skip < offset && i.read() != -1) {
					skip += 1 + i.skip(offset - skip - 1);
				}
				// Stream ended before offset: nothing is copied.
				if (skip < offset) {
					return;
				}
			}
			byte[] buffer = new byte[dataSize];
			if (size > 0) {
				long n = size;
				while (n > 0) {
					// Never asks for more than the bytes still owed; size 2500 with dataSize 1024
					// reads 1024, 1024, then 452. The cast is in range because the minimum is at
					// most dataSize.
					if ((len = i.read(buffer, 0, (int) Math.min(dataSize, n))) == -1) {
						break;
					}
					n -= len;
					if (update == null) {
						o.write(buffer, 0, len);
					} else {
						if (o == null) {
							// A copy is needed because buffer is overwritten by the next read.
							update.accept(Arrays.copyOf(buffer, len));
						} else {
							byte[] bytes = Arrays.copyOf(buffer, len);
							update.accept(bytes);
							o.write(bytes, 0, len);
						}
					}
				}
			} else {
				while ((len = i.read(buffer)) != -1) {
					if (update == null) {
						o.write(buffer, 0, len);
					} else {
						if (o == null) {
							update.accept(Arrays.copyOf(buffer, len));
						} else {
							byte[] bytes = Arrays.copyOf(buffer, len);
							update.accept(bytes);
							o.write(bytes, 0, len);
						}
					}
				}
			}
			// flush ignores a null o, so callback-only copies reach here unharmed.
			flush(o);
		} catch (Exception e) {
			throw PRException.of(e);
		} finally {
			try {
				// Without f, o is closed before i; with f, the caller keeps ownership and must
				// close both itself.
				if (f == null) {
					close(o, i);
				} else {
					f.accept(i, o);
				}
			} catch (Throwable e) {
			}
		}
	}

	public static <I extends InputStream, O extends OutputStream> void read(I i, O o, int dataSize,
			Consumer<byte[]> update, BiConsumer<I, O> f) {
		// Offset 0 and size 0 mean the whole stream is copied from its start.
		read(i, 0, 0, o, dataSize, update, f);
	}

	public static <I extends InputStream, O extends OutputStream> void read(I i, O o) {
		read(i, o, DEFAULT_DATA_SIZE, null, null);
	}

	/**
	 * Character version of the chunk copy, without offset or size limits; the same null rules for
	 * update and w apply.
	 */
	public static <R extends Reader, W extends Writer> void read(R r, W w, int dataSize, Consumer<char[]> update,
			BiConsumer<R, W> f) {
		try {
			char[] buffer = new char[dataSize];
			int len;
			while ((len = r.read(buffer)) != -1) {
				if (update == null) {
					w.write(buffer, 0, len);
				} else {
					if (w == null) {
						update.accept(Arrays.copyOf(buffer, len));
					} else {
						char[] chars = Arrays.copyOf(buffer, len);
						update.accept(chars);
						w.write(chars, 0, len);
					}
				}
			}
			flush(w);
		} catch (Exception e) {
			throw PRException.of(e);
		} finally {
			try {
				if (f == null) {
					close(w, r);
				} else {
					f.accept(r, w);
				}
			} catch (Throwable e) {
			}
		}
	}

	public static <R extends Reader, W extends Writer> void read(R reader, W writer) {
		read(reader, writer, DEFAULT_DATA_SIZE, null, null);
	}

	/**
	 * readLine strips each terminator and newLine writes the platform separator, so output line
	 * endings may differ from the input's. When bw is null, update only serves its side effects
	 * and its results are discarded.
	 */
	public static <BR extends BufferedReader, BW extends BufferedWriter> void read(BR br, BW bw,
			Function<String, String> update, BiConsumer<BR, BW> f) {
		try {
			String line;
			while ((line = br.readLine()) != null) {
				if (update == null) {
					bw.write(line);
					bw.newLine();
				} else {
					if (bw == null) {
						update.apply(line);
					} else {
						bw.write(update.apply(line));
						bw.newLine();
					}
				}
			}
			flush(bw);
		} catch (Exception e) {
			throw PRException.of(e);
		} finally {
			try {
				if (f == null) {
					close(bw, br);
				} else {
					f.accept(br, bw);
				}
			} catch (Throwable e) {
			}
		}
	}

	public static <BR extends BufferedReader, BW extends BufferedWriter> void read(BR br, BW bw) {
		// The cast picks this overload, since a bare null would also match the BiConsumer one.
		read(br, bw, (Function<String, String>) null, null);
	}

	/**
	 * update does the writing itself and receives each line with bw; update must be non-null,
	 * while a null bw is tolerated by flush and close.
	 */
	public static <BR extends BufferedReader, BW extends BufferedWriter> void read(BR br, BW bw,
			BiConsumer<String, BW> update, BiConsumer<BR, BW> f) {
		try {
			String line;
			while ((line = br.readLine()) != null) {
				update.accept(line, bw);
			}
			flush(bw);
		} catch (Exception e) {
			throw PRException.of(e);
		} finally {
			try {
				if (f == null) {
					close(bw, br);
				} else {
					f.accept(br, bw);
				}
			} catch (Throwable e) {
			}
		}
	}

	public static <BR extends BufferedReader, BW extends BufferedWriter> void read(BR br, BW bw,
			BiConsumer<String, BW> update) {
		read(br, bw, update, null);
	}

	/**
	 * consumer receives the same reused buffer each time with the count of valid bytes at its
	 * start, so it must copy any data it keeps. There is no output side, so nothing is flushed.
	 */
	public static <I extends InputStream> void read(I i, long offset, long size, BiConsumer<byte[], Integer> consumer,
			int dataSize, Consumer<I> f) {
		int len = 0;
		try {
			if (offset > 0) {
				long skip = i.skip(offset);
				while (skip < offset && i.read() != -1) {
					skip += 1 + i.skip(offset - skip - 1);
				}
				if (skip < offset) {
					return;
				}
			}
			byte[] buffer = new byte[dataSize];
			if (size > 0) {
				long n = size;
				while (n > 0) {
					if ((len = i.read(buffer, 0, (int) Math.min(dataSize, n))) == -1) {
						break;
					}
					n -= len;
					consumer.accept(buffer, len);
				}
			} else {
				while ((len = i.read(buffer)) != -1) {
					consumer.accept(buffer, len);
				}
			}
		} catch (Exception e) {
			throw PRException.of(e);
		} finally {
			try {
				if (f == null) {
					close(i);
				} else {
					f.accept(i);
				}
			} catch (Throwable e) {
			}
		}
	}

	public static <I extends InputStream> void read(I i, BiConsumer<byte[], Integer> consumer, int dataSize,
			Consumer<I> f) {
		read(i, 0, 0, consumer, dataSize, f);
	}

	public static <I extends InputStream> void read(I i, BiConsumer<byte[], Integer> consumer) {
		read(i, consumer, DEFAULT_DATA_SIZE, null);
	}

	/**
	 * Character version with no offset or size; the consumer again gets a shared buffer and a
	 * valid length.
	 */
	public static <R extends Reader> void read(R r, BiConsumer<char[], Integer> consumer, int dataSize,
			Consumer<R> f) {
		try {
			char[] buffer = new char[dataSize];
			int len;
			while ((len = r.read(buffer)) != -1) {
				consumer.accept(buffer, len);
			}
		} catch (Exception e) {
			throw PRException.of(e);
		} finally {
			try {
				if (f == null) {
					close(r);
				} else {
					f.accept(r);
				}
			} catch (Throwable e) {
			}
		}
	}

	public static <R extends Reader> void read(R r, BiConsumer<char[], Integer> consumer) {
		read(r, consumer, DEFAULT_DATA_SIZE, null);
	}

	/**
	 * Lines arrive without their terminators; cleanup follows the same f rule as the copy methods.
	 */
	public static <BR extends BufferedReader> void read(BR br, Consumer<String> consumer, Consumer<BR> f) {
		try {
			String line;
			while ((line = br.readLine()) != null) {
				consumer.accept(line);
			}
		} catch (Exception e) {
			throw PRException.of(e);
		} finally {
			try {
				if (f == null) {
					close(br);
				} else {
					f.accept(br);
				}
			} catch (Throwable e) {
			}
		}
	}

	public static <BR extends BufferedReader> void read(BR br, Consumer<String> consumer) {
		read(br, consumer, null);
	}

	/**
	 * Turns each chunk into its own exact-length array added to bytes, so the list keeps the
	 * stream's order.
	 */
	public static <I extends InputStream> void read(I i, long offset, long size, int dataSize,
			Collection<byte[]> bytes, Consumer<I> f) {
		read(i, offset, size, (buffer, len) -> {
			// Zero-length reads add nothing, so the collection holds no empty arrays.
			if (len == 0) {
				return;
			}
			byte[] des = new byte[len];
			System.arraycopy(buffer, 0, des, 0, len);
			bytes.add(des);
		}, dataSize, f);
	}

	public static <I extends InputStream> void read(I i, int dataSize, Collection<byte[]> bytes, Consumer<I> f) {
		read(i, 0, 0, dataSize, bytes, f);
	}

	public static <I extends InputStream> void read(I i, Collection<byte[]> bytes) {
		read(i, DEFAULT_DATA_SIZE, bytes, null);
	}

	/**
	 * Fills data from dataOffset onward, using available() as the expected length. These checks
	 * run before the copy, so when they throw, neither f nor close is called and the stream stays
	 * open.
	 */
	public static <I extends InputStream> void read(I i, long offset, long size, int dataSize, byte[] data,
			int dataOffset, Consumer<I> f) {
		int available;
		try {
			available = i.available();
		} catch (IOException e) {
			throw PRException.of(e);
		}
		if (available <= 0) {
			throw new IllegalArgumentException("无效文件");
		}
		// Example: data length 4096, dataOffset 100, available 5000, offset 2000 gives 3100, which
		// fits.
		if (dataOffset + available - offset > data.length) {
			throw new IllegalArgumentException("文件过大");
		}
		// The lambda cannot assign a local, so the write position lives in a holder;
		// getAndAccumulate returns the old position, then advances it by len.
		AtomicInteger position = new AtomicInteger(dataOffset);
		read(i, offset, size, (buffer, len) -> {
			if (len == 0) {
				return;
			}
			System.arraycopy(buffer, 0, data, position.getAndAccumulate(len, Integer::sum), len);
		}, dataSize, f);
	}

	public static <I extends InputStream> void read(I i, int dataSize, byte[] data, int dataOffset, Consumer<I> f) {
		read(i, 0, 0, dataSize, data, dataOffset, f);
	}

	/**
	 * offset here is the start index in bytes, not a skip in the stream.
	 */
	public static <I extends InputStream> void read(I i, byte[] bytes, int offset) {
		read(i, DEFAULT_DATA_SIZE, bytes, offset, null);
	}

	/**
	 * Collects the range into a ByteArrayOutputStream. The cleanup lambda closes it and then
	 * either closes i or hands i to f. An offset past the end yields an empty array.
	 */
	public static <I extends InputStream> byte[] read(I i, long offset, long size, int dataSize, Consumer<I> f) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		read(i, offset, size, baos, dataSize, null, (ii, oo) -> {
			close(oo);
			if (f == null) {
				close(ii);
			} else {
				f.accept(ii);
			}
		});
		return baos.toByteArray();
	}

	public static <I extends InputStream> byte[] read(I i, int dataSize, Consumer<I> f) {
		return read(i, 0, 0, dataSize, f);
	}

	public static <I extends InputStream> byte[] read(I i) {
		return read(i, DEFAULT_DATA_SIZE, null);
	}

	/**
	 * Each line is appended to strings in reading order, without its terminator.
	 */
	public static <BR extends BufferedReader> void read(BR br, Collection<String> strings, Consumer<BR> f) {
		read(br, strings::add, f);
	}

	public static <BR extends BufferedReader> void read(BR br, Collection<String> strings) {
		read(br, strings, null);
	}

	/**
	 * An empty array writes nothing but still flushes and runs cleanup.
	 */
	public static <O extends OutputStream> void write(O o, byte[] bytes, Consumer<O> f) {
		try {
			if (bytes.length > 0) {
				o.write(bytes);
			}
			flush(o);
		} catch (Exception e) {
			throw PRException.of(e);
		} finally {
			try {
				if (f == null) {
					close(o);
				} else {
					f.accept(o);
				}
			} catch (Throwable e) {
			}
		}
	}

	public static <O extends OutputStream> void write(O o, byte[] bytes) {
		write(o, bytes, null);
	}

	public static <O extends OutputStream> void write(O o, Collection<byte[]> bytes, Consumer<O> f) {
		try {
			for (byte[] bs : bytes) {
				// Entries rejected by Validator.nonEmpty are skipped; the rest are written back to
				// back in iteration order.
				if (Validator.nonEmpty(bs)) {
					o.write(bs);
				}
			}
			flush(o);
		} catch (Exception e) {
			throw PRException.of(e);
		} finally {
			try {
				if (f == null) {
					close(o);
				} else {
					f.accept(o);
				}
			} catch (Throwable e) {
			}
		}
	}

	public static <O extends OutputStream> void write(O o, Collection<byte[]> bytes) {
		write(o, bytes, null);
	}

	public static <W extends Writer> void write(W w, char[] chars, Consumer<W> f) {
		try {
			if (chars.length > 0) {
				w.write(chars);
			}
			flush(w);
		} catch (Exception e) {
			throw PRException.of(e);
		} finally {
			try {
				if (f == null) {
					close(w);
				} else {
					f.accept(w);
				}
			} catch (Throwable e) {
			}
		}
	}

	public static <W extends Writer> void write(W w, char[] chars) {
		write(w, chars, null);
	}

	/**
	 * Strings are joined with no separator; rejected entries are skipped.
	 */
	public static <W extends Writer> void write(W w, Collection<String> strings, Consumer<W> f) {
		try {
			for (String str : strings) {
				if (Validator.nonEmpty(str)) {
					w.write(str);
				}
			}
			flush(w);
		} catch (Exception e) {
			throw PRException.of(e);
		} finally {
			try {
				if (f == null) {
					close(w);
				} else {
					f.accept(w);
				}
			} catch (Throwable e) {
			}
		}
	}

	public static <W extends Writer> void write(W w, Collection<String> strings) {
		write(w, strings, null);
	}

	/**
	 * With a BufferedWriter argument, this overload is chosen over the Writer one because its
	 * bound is more specific, so a line separator follows the chars. An empty array writes no
	 * separator either.
	 */
	public static <BW extends BufferedWriter> void write(BW bw, char[] chars, Consumer<BW> f) {
		try {
			if (chars.length > 0) {
				bw.write(chars);
				bw.newLine();
			}
			flush(bw);
		} catch (Exception e) {
			throw PRException.of(e);
		} finally {
			try {
				if (f == null) {
					close(bw);
				} else {
					f.accept(bw);
				}
			} catch (Throwable e) {
			}
		}
	}

	public static <BW extends BufferedWriter> void write(BW bw, char[] chars) {
		write(bw, chars, null);
	}

	/**
	 * Each accepted string becomes one line; skipped entries leave no blank line.
	 */
	public static <BW extends BufferedWriter> void write(BW bw, Collection<String> strings, Consumer<BW> f) {
		try {
			for (String str : strings) {
				if (Validator.nonEmpty(str)) {
					bw.write(str);
					bw.newLine();
				}
			}
			flush(bw);
		} catch (Exception e) {
			throw PRException.of(e);
		} finally {
			try {
				if (f == null) {
					close(bw);
				} else {
					f.accept(bw);
				}
			} catch (Throwable e) {
			}
		}
	}

	public static <BW extends BufferedWriter> void write(BW bw, Collection<String> strings) {
		write(bw, strings, null);
	}

}
