/*
 * Runs four independent demos in turn: an int-keyed red-black tree filled and then queried over
 * keys 20 to 60, tags from TreeNodeMetadata.tag called with null and then with earlier tags as
 * arguments, an MD5 digest of the UTF-8 bytes of "abc", and a task on a single-core pool that
 * reports its thread name.
 */
import shz.Coder;
import shz.ThreadHelp;
import shz.TreeNodeMetadata;
import shz.st.bst.ixx.IIRedBlackBST;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * 调用示例: 红黑树范围查询, 树节点tag, 摘要, 线程池
 */
public class Example {
    public static void main(String[] args) throws Exception {
        IIRedBlackBST table = IIRedBlackBST.of(50, 500);
        // Each inserted key maps to ten times itself, e.g. 40 maps to 400.
        for (int key : new int[]{30, 70, 10, 40, 60, 90, 20})
            table.put(key, key * 10);
        StringBuilder keys = new StringBuilder();
        // Of the inserted keys, 20, 30, 40 and 60 lie between these bounds.
        for (int key : table.keys(20, 60))
            keys.append(key).append(' ');
        System.out.println("keys(20, 60) = " + keys + "size(20, 60) = " + table.size(20, 60));

        String root = TreeNodeMetadata.tag(null, null);
        String first = TreeNodeMetadata.tag(root, null);
        String second = TreeNodeMetadata.tag(root, first);
        System.out.println("tags: " + root + ", " + first + ", " + second);

        System.out.println("md5(abc) = " + Coder.md5("abc".getBytes(StandardCharsets.UTF_8)));

        ExecutorService pool = ThreadHelp.getExecutor(ThreadHelp.TPConfig.of("example").corePoolSize(1));
        Future<String> name = pool.submit(() -> Thread.currentThread().getName());
        // get blocks until the task has finished and then returns its result.
        System.out.println("task ran on: " + name.get());
        // Shutdown lets work already submitted finish but accepts no new tasks.
        pool.shutdown();
    }
}
