/*
 * Reads one jar entry fully into memory and returns it as a ByteArrayInputStream, or null when the
 * entry is missing or is a directory.
 */
package shz;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 压缩文件辅助工具
 */
public final class ZipHelp {

    /**
     * 禁止实例化
     */
    private ZipHelp() {
        throw new IllegalStateException();
    }

    /**
     * 读取jar包中指定条目的内容<br>
     * 内容一次读入内存，jar文件不会被关闭(可能为URL连接缓存所共享)
     *
     * @param jarFile  jar文件
     * @param path     条目路径(开头的'/'可省略)
     * @param dataSize 每次读取的字节数
     * @return 条目内容的输入流，条目不存在时返回null
     */
    public static InputStream getIsFromJarFile(JarFile jarFile, String path, int dataSize) {
        // Jar entry names use '/' and have no leading slash, so "\META-INF\x.txt" is looked up as
        // "META-INF/x.txt".
        String name = path.replace('\\', '/');
        while (name.startsWith("/")) name = name.substring(1);
        JarEntry entry = jarFile.getJarEntry(name);
        if (entry == null || entry.isDirectory()) return null;
        try {
            // The entry's stream is read through IOHelp.read with dataSize as the read size, and
            // an IOException is rethrown through PRException.of.
            return new ByteArrayInputStream(IOHelp.read(jarFile.getInputStream(entry), dataSize, null));
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }
}
