/*
 * Resolves local files in two ways: URLs become File objects with a decoding fallback, and
 * findFile looks for a path first as given, then under each listed place, and finally by a
 * breadth-first scan below each place's nearest existing directory. Matching during that scan goes
 * through equals, which compares normalized absolute paths on separator boundaries. The scan can
 * run on an executor with a timeout, and an AtomicBoolean created per findFile call tells the
 * worker to stop once the caller has returned.
 */
package shz;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

/**
 * 文件辅助工具
 */
public final class FileHelp {

    /**
     * 禁止实例化
     */
    private FileHelp() {
        throw new IllegalStateException();
    }

    /**
     * 将URL转为本地文件
     *
     * @param url 本地文件的URL(file协议)
     * @return 对应的文件
     */
    public static File urlToFile(URL url) {
        try {
            // A URL with unescaped characters such as spaces fails toURI with URISyntaxException,
            // and a URI that the File constructor rejects raises IllegalArgumentException; both
            // fall through to the decoding path.
            return new File(url.toURI());
        } catch (URISyntaxException | IllegalArgumentException e) {
            try {
                // Percent escapes in the URL's path are decoded, so "/a%20b/c.txt" becomes "/a
                // b/c.txt"; URLDecoder also turns '+' into a space.
                return new File(URLDecoder.decode(url.getFile(), StandardCharsets.UTF_8.name()));
            } catch (UnsupportedEncodingException ex) {
                // UTF-8 is a standard charset, but the checked exception must still be handled.
                throw PRException.of(ex);
            }
        }
    }

    /**
     * 判断文件是否为指定路径所指的文件<br>
     * 即文件的绝对路径以该路径结尾(按路径分隔符对齐，不区分分隔符'/'与'\')
     *
     * @param file 文件
     * @param path 路径(相对或绝对)
     * @return 是否匹配
     */
    public static boolean equals(File file, String path) {
        if (file == null || Validator.isBlank(path)) return false;
        String p = normalize(path);
        while (p.startsWith("/")) p = p.substring(1);
        // Leading separators are stripped so that an absolute argument is still matched as a
        // suffix; a path made only of separators, such as "//", ends up empty and matches nothing.
        if (p.isEmpty()) return false;
        String abs = normalize(file.getAbsolutePath());
        // Requiring a '/' before p aligns the match on a segment boundary: "b.txt" matches
        // "/x/b.txt" but not "/x/ab.txt", and "x/b.txt" matches "/r/x/b.txt".
        return abs.equals(p) || abs.endsWith("/" + p);
    }

    /**
     * 统一路径分隔符为'/'并去掉末尾的分隔符
     */
    private static String normalize(String path) {
        // Backslashes become '/' so that Windows and Unix forms compare equal; the trailing-slash
        // loop keeps a lone "/" intact, while "a/b//" becomes "a/b".
        String p = path.replace('\\', '/');
        while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    /**
     * 查找文件<br>
     * 先取路径本身所指的文件，再取各位置中的文件，<br>
     * 找不到且tryFind为true时，在各位置最近的已存在目录下查找以该路径结尾的文件
     *
     * @param path     文件路径
     * @param tryFind  找不到时是否搜索
     * @param paths    查找位置(目录或文件)，可为null
     * @param filter   搜索时文件的过滤条件，为null时不过滤
     * @param executor 执行搜索的线程池，为null时在当前线程搜索
     * @param timeout  搜索超时毫秒数，非正数不限时(仅在线程池中搜索时生效)
     * @return 找到的文件，找不到返回null
     */
    public static File findFile(String path, boolean tryFind, Collection<String> paths, Predicate<File> filter,
                                Executor executor, long timeout) {
        if (Validator.isBlank(path)) return null;
        File file = new File(path);
        // A path that already names an existing regular file wins before any place is consulted;
        // an existing directory does not count.
        if (file.isFile()) return file;
        Collection<String> places = paths == null ? Collections.emptyList() : paths;
        // A place that is itself a file matches only when its absolute path ends with path; a
        // directory place resolves path beneath it, e.g. place "/srv" with path "conf/a.yml" tries
        // "/srv/conf/a.yml".
        for (String place : places) {
            if (Validator.isBlank(place)) continue;
            File f = new File(place);
            if (f.isFile()) {
                if (equals(f, path)) return f;
            } else if (f.isDirectory() && (file = new File(f, path)).isFile()) return file;
        }
        if (!tryFind) return null;
        AtomicBoolean stop = new AtomicBoolean();
        // Without an executor the scan runs on the caller's thread, and timeout has no effect.
        if (executor == null) return search(path, places, filter, stop);
        CompletableFuture<File> future = CompletableFuture.supplyAsync(() -> search(path, places, filter, stop), executor);
        try {
            // On timeout the method returns null even though the worker may still be running; the
            // finally block then tells it to stop.
            return timeout > 0 ? future.get(timeout, TimeUnit.MILLISECONDS) : future.get();
        } catch (TimeoutException e) {
            return null;
        } catch (InterruptedException e) {
            // Restores the interrupt status that get cleared, so callers can still see it.
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException e) {
            // A failure inside the scan, such as an exception from filter, is rethrown as its
            // cause through PRException.of.
            throw PRException.of(e.getCause());
        } finally {
            // Setting the flag in finally makes the worker return null at its next directory, so
            // an abandoned scan stops walking the tree; after a normal return it changes nothing.
            stop.set(true);
        }
    }

    /**
     * 在当前工作目录中查找文件<br>
     * 参见{@link #findFile(String, boolean, Collection, Predicate, Executor, long)}
     *
     * @param path    文件路径
     * @param timeout 搜索超时毫秒数，非正数时在当前线程搜索且不限时
     * @return 找到的文件，找不到返回null
     */
    public static File findFile(String path, long timeout) {
        // Searches from the JVM working directory with no filter; a positive timeout runs the scan
        // on the common ForkJoinPool, otherwise on the current thread.
        return findFile(path, true, Collections.singletonList(System.getProperty("user.dir")), null,
                timeout > 0 ? ForkJoinPool.commonPool() : null, timeout);
    }

    /**
     * 在各位置最近的已存在目录下(广度优先)查找以该路径结尾的文件
     */
    private static File search(String path, Collection<String> places, Predicate<File> filter, AtomicBoolean stop) {
        for (String place : places) {
            if (Validator.isBlank(place)) continue;
            File dir = new File(place).getAbsoluteFile();
            while (dir != null && !dir.isDirectory()) dir = dir.getParentFile();
            // The place was walked up to its nearest existing ancestor directory, so a place that
            // does not exist still searches from its parent; if no ancestor exists, the place is
            // skipped.
            if (dir == null) continue;
            Queue<File> queue = new ArrayDeque<>();
            queue.offer(dir);
            // Breadth-first order returns a match at a shallower depth before deeper ones under
            // the same place.
            while (!queue.isEmpty()) {
                // The stop flag is checked once per directory taken from the queue, so
                // cancellation takes effect between directory listings.
                if (stop.get()) return null;
                File[] files = queue.poll().listFiles();
                // listFiles gives null for unreadable directories or on I/O errors, and those
                // directories are skipped.
                if (files == null) continue;
                // filter applies only in this scan, not to the direct checks in findFile.
                for (File f : files) {
                    if (f.isDirectory()) {
                        // 不进入符号链接目录，避免循环
                        if (!Files.isSymbolicLink(f.toPath())) queue.offer(f);
                    } else if (equals(f, path) && (filter == null || filter.test(f))) return f;
                }
            }
        }
        return null;
    }
}
