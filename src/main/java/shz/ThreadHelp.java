/*
 * Static helpers for finding live threads and for building executors. getAllThreads climbs to the
 * root thread group and snapshots its threads, and the getThread variants filter that snapshot. A
 * TPConfig, built fluently from a thread-name prefix, picks a pool type and a thread-factory type;
 * getExecutor fills unset options with per-type defaults, writes them back into the config, and
 * builds either a ThreadPoolExecutor directly or an Executors factory result whose fields are then
 * overwritten by reflection. Every pool type takes its threads from getThreadFactory, so the name
 * prefix, daemon flag and priority reach threads whenever CUSTOM is chosen.
 */
package shz;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/**
 * 线程
 *
 */
public final class ThreadHelp {

    private ThreadHelp() {
        // Throws so the class can't be instantiated, even reflectively; it holds only static
        // members.
        throw new IllegalStateException();
    }


    /**
     * 从根线程组获取所有线程
     *
     * @return jvm中所有活动线程
     */
    public static Thread[] getAllThreads() {
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        ThreadGroup parent;
        // 先遍历到根线程组
        while ((parent = root.getParent()) != null) {
            root = parent;
        }
        // 获取线程组内的所有线程
        Thread[] threads = new Thread[root.activeCount()];
        // activeCount is an estimate and enumerate fills at most threads.length slots, so threads
        // started in between can be missed and unfilled trailing slots are trimmed, e.g. 12 slots
        // with 10 filled returns 10.
        int count = root.enumerate(threads);
        if (count < threads.length) {
            return Arrays.copyOf(threads, count);
        }
        return threads;
    }

    /**
     * @param predicate 基本接口线程谓词支持,例如
     *                  <code>Thread -> ...</code>
     * @return 满足谓词的线程，否则返回null
     */
    public static Thread getThread(Predicate<Thread> predicate) {
        // A parallel stream with findAny returns whichever match is found, not necessarily the
        // earliest in the array, when several threads satisfy the predicate.
        return Arrays.stream(getAllThreads()).parallel().filter(predicate).findAny().orElse(null);
    }

    /**
     * @param id 线程id(确保唯一)
     * @return 指定id的线程，否则返回null
     */
    public static Thread getThreadById(long id) {
        // Non-positive ids return null without scanning.
        return id <= 0 ? null : getThread(t -> t.getId() == id);
    }

    /**
     * @param name 线程名
     * @return 根据线程名称获取线程
     */
    public static Thread getThreadByName(String name) {
        // Names Validator.isBlank rejects return null without scanning; otherwise the match is
        // exact and case-sensitive.
        return Validator.isBlank(name) ? null : getThread(t -> t.getName().equals(name));
    }


    /**
     * Selects which branch of getExecutor builds the pool and which defaults it applies.
     */
    public enum TPType {
        //给定线程数
        FIXED_THREAD_POOL,
        //统一任务线程
        SINGLE_THREAD_EXECUTOR,
        //可缓存线程池
        CACHED_THREAD_POOL,
        //统一延迟任务线程
        SINGLE_THREAD_SCHEDULED_EXECUTOR,
        //指定核心线程数延迟线程池
        SCHEDULED_THREAD_POOL,

    }

    /**
     * CUSTOM uses the config's name prefix, daemon flag and priority; PRIVILEGED delegates to
     * Executors.privilegedThreadFactory.
     */
    public enum TFType {
        //特权ThreadFactory
        PRIVILEGED,
        //自定义ThreadFactory
        CUSTOM
    }


    /**
     * Thread工厂的初始化配置
     */
    public static final class TPConfig {
        /**
         * 线程池类型
         */
        TPType tpType = TPType.FIXED_THREAD_POOL;
        /**
         * 核心线程池数量
         */
        int corePoolSize = -1;
        /**
         * 最大线程池数量
         */
        int maximumPoolSize;
        /**
         * 保持存活时间
         */
        long keepAliveTime = -1;
        /**
         * 时间单位
         */
        TimeUnit unit;
        /**
         * 工作队列类型
         */
        BlockingQueue<Runnable> workQueue;
        /**
         * 线程工厂类型
         */
        TFType tfType = TFType.CUSTOM;
        /**
         * 拒绝策略
         */
        RejectedExecutionHandler handler;
        /**
         * 初始线程名称
         */
        final String threadName;
        /**
         * Like priority, read only by the CUSTOM thread factory.
         */
        boolean daemon;
        int priority = Thread.NORM_PRIORITY;

        private TPConfig(String threadName) {
            this.threadName = threadName;
        }

        /**
         * @param threadName 线程名前缀
         * @return 配置
         */
        public static TPConfig of(String threadName) {
            // A blank prefix is rejected with IllegalArgumentException; the CUSTOM factory builds
            // every thread name from it.
            if (Validator.isBlank(threadName))
                throw new IllegalArgumentException();
            return new TPConfig(threadName);
        }


        /**
         * Setters store values as given and return this for chaining; defaults and corrections
         * happen only in getExecutor, per pool type.
         */
        public TPConfig tpType(TPType tpType) {
            this.tpType = tpType;
            return this;
        }

        public TPConfig corePoolSize(int corePoolSize) {
            this.corePoolSize = corePoolSize;
            return this;
        }

        public TPConfig maximumPoolSize(int maximumPoolSize) {
            this.maximumPoolSize = maximumPoolSize;
            return this;
        }

        public TPConfig keepAliveTime(long keepAliveTime) {
            this.keepAliveTime = keepAliveTime;
            return this;
        }

        public TPConfig unit(TimeUnit unit) {
            this.unit = unit;
            return this;
        }

        public TPConfig workQueue(BlockingQueue<Runnable> workQueue) {
            this.workQueue = workQueue;
            return this;
        }

        public TPConfig tfType(TFType tfType) {
            this.tfType = tfType;
            return this;
        }

        public TPConfig handler(RejectedExecutionHandler handler) {
            this.handler = handler;
            return this;
        }

        public TPConfig daemon(boolean daemon) {
            this.daemon = daemon;
            return this;
        }

        public TPConfig priority(int priority) {
            this.priority = priority;
            return this;
        }

    }

    /**
     * 根据配置返回不同的线程工厂
     *
     * @param tpConfig 配置
     * @return 线程工厂
     */
    public static ThreadFactory getThreadFactory(TPConfig tpConfig) {
        Objects.requireNonNull(tpConfig);
        // A null tfType makes this switch throw NullPointerException; the default branch covers
        // only constants not handled above.
        switch (tpConfig.tfType) {
            case CUSTOM:
                return new ThreadFactory() {
                    // The counter belongs to each factory instance, so names run "prefix - 1",
                    // "prefix - 2" and so on per pool.
                    final AtomicInteger sn = new AtomicInteger();

                    @Override
                    public Thread newThread(Runnable r) {
                        SecurityManager s = System.getSecurityManager();
                        // Threads join the security manager's group when one is installed,
                        // otherwise the group of the thread calling newThread.
                        ThreadGroup group = (s != null) ? s.getThreadGroup() :
                                Thread.currentThread().getThreadGroup();
                        Thread t = new Thread(group, r);
                        t.setName(tpConfig.threadName + " - " + sn.incrementAndGet());
                        t.setDaemon(tpConfig.daemon);
                        t.setPriority(tpConfig.priority);
                        return t;
                    }
                };
            case PRIVILEGED:
                return Executors.privilegedThreadFactory();
            default:
                return Executors.defaultThreadFactory();
        }
    }

    /**
     * 根据配置返回不同功能的执行器
     *
     * @param tpConfig 配置
     * @param <T>      执行器类型
     * @return 不同类型线程池
     */
    public static <T extends Executor> T getExecutor(TPConfig tpConfig) {
        Objects.requireNonNull(tpConfig);
        // The unchecked casts let the caller choose T; asking for a type the built pool isn't
        // gives ClassCastException at the call site.
        T executor = null;
        // Each branch writes its resolved defaults back into tpConfig, so a reused config keeps
        // them; a null tpType throws NullPointerException here.
        switch (tpConfig.tpType) {
            //fixedThreadPool
            case FIXED_THREAD_POOL:
                // 核心线程池数应该为多大，maximumPoolSize - corePoolSize 为缓冲线程数
                tpConfig.corePoolSize = tpConfig.corePoolSize < 0 ? Runtime.getRuntime().availableProcessors() << 1 : tpConfig.corePoolSize;
                //缓冲线程数为0，修正核心线程数和最大核心线程数一致，否则缓冲区不耗尽不会让maximumPoolSize生效
                tpConfig.maximumPoolSize = tpConfig.maximumPoolSize > 0 && tpConfig.maximumPoolSize >= tpConfig.corePoolSize ? tpConfig.maximumPoolSize : tpConfig.corePoolSize;
                // 非核心线程池空闲时的超时时间
                tpConfig.keepAliveTime = Math.max(tpConfig.keepAliveTime, 0);
                // With nothing set on 8 processors: core 16, max 16, keepAlive 0 ms, queue
                // capacity 16 << 10 = 16384, AbortPolicy; threads beyond core are only added once
                // that queue is full.
                tpConfig.unit = tpConfig.unit == null ? TimeUnit.MILLISECONDS : tpConfig.unit;
                // 阻塞队列默认限制为maximumPoolSize<<10个任务，超过才会走缓冲队列
                // 等线程结束的波动高峰,在队列完全满之前,都有机会使线程数变为corePoolSize
                tpConfig.workQueue = tpConfig.workQueue == null ? new LinkedBlockingQueue<>(tpConfig.maximumPoolSize << 10) : tpConfig.workQueue;
                // 拒绝策略(默认: 直接抛出RejectedExecutionException异常阻止系统正常运行)
                tpConfig.handler = tpConfig.handler == null ? new ThreadPoolExecutor.AbortPolicy() : tpConfig.handler;
                // 真正核心线程池数为corePoolSize,最大线程池数为maximumPoolSize,当有新任务来之后，
                // 缓冲空间都没占满，那么核心线程数会线性增长到不能再大，再有任务来根据拒绝策略进行处理,
                // 在队列完全满之前,都有机会使线程数变为corePoolSize,否则首先判断是否maximumPoolSize||缓冲任务
                executor = (T) new ThreadPoolExecutor(
                        tpConfig.corePoolSize,
                        tpConfig.maximumPoolSize,
                        tpConfig.keepAliveTime, tpConfig.unit,
                        tpConfig.workQueue, getThreadFactory(tpConfig), tpConfig.handler);
                break;
            //cachedThreadPool
            case CACHED_THREAD_POOL:
                // 同步队列随到随执行,corePoolSize无缓冲区,keepAliveTime为空闲时间,因此默认(60s)非核心线程全部回收
                // 核心线程数应该为多大，corePoolSize为常驻线程池数,剩下的为缓冲线程数
                // corePoolSize如果为0,那么同步队列不需要缓冲任何任务,否则无法FIFO保证corePoolSize常驻执行任务
                // corePoolSize不为0,那么同步队列需要被corePoolSize常驻线程池轮询保持一直有可执行的任务实现FIFO
                // 同步队列FIFO体现在超过最大线程池处理不了而拒绝处理的任务,每次结束的任务都是最快添加的线程之一
                tpConfig.corePoolSize = Math.max(tpConfig.corePoolSize, 0);
                // With nothing set on 8 processors this gives core 0 and max 16; max is never
                // allowed below core.
                tpConfig.maximumPoolSize = Math.max(tpConfig.maximumPoolSize <= 0 ? Runtime.getRuntime().availableProcessors() << 1 : tpConfig.maximumPoolSize, tpConfig.corePoolSize);
                // 非核心线程池空闲时间
                tpConfig.keepAliveTime = tpConfig.keepAliveTime < 0 ? 60 : tpConfig.keepAliveTime;
                tpConfig.unit = tpConfig.unit == null ? TimeUnit.SECONDS : tpConfig.unit;
                // 缓冲区个数为零,所以不需要设置缓冲任务
                tpConfig.workQueue = tpConfig.workQueue == null ? new SynchronousQueue<>() : tpConfig.workQueue;
                // 拒绝策略(默认: 直接抛出RejectedExecutionException异常阻止系统正常运行)
                tpConfig.handler = tpConfig.handler == null ? new ThreadPoolExecutor.AbortPolicy() : tpConfig.handler;
                // With the default SynchronousQueue each task needs an idle or new thread, so once
                // max threads are busy further submissions go to the handler, AbortPolicy by
                // default.
                executor = (T) new ThreadPoolExecutor(
                        tpConfig.corePoolSize,
                        tpConfig.maximumPoolSize,
                        tpConfig.keepAliveTime, tpConfig.unit,
                        tpConfig.workQueue, getThreadFactory(tpConfig), tpConfig.handler);
                break;
            //singleThreadExecutor
            case SINGLE_THREAD_EXECUTOR:
                // 阻塞队列默认限制为1 << 10个任务，超过才会缓冲
                tpConfig.workQueue = tpConfig.workQueue == null ? new LinkedBlockingQueue<>(1 << 10) : tpConfig.workQueue;
                // Only the work queue, handler and thread-factory settings of the config apply to
                // this type; pool sizes and keep-alive are ignored.
                executor = (T) Executors.newSingleThreadExecutor(getThreadFactory(tpConfig));
                //Executors.newSingleThreadExecutor()的任务队列无最大上限,这里必须手动设置
                //通过反射对内部被包装的线程池做属性重定义
                Map<String, Object> ste = ToMap.get(2).put("workQueue", tpConfig.workQueue).build();
                // Without a handler in the config the executor keeps its existing rejection
                // handler.
                if (tpConfig.handler != null)
                    ste.put("handler", tpConfig.handler);
                // The field named "e" is read from the returned executor by
                // AccessibleHelp.getField, cast to ExecutorService, and ToObject.fromMap
                // overwrites its workQueue and, when set, handler from the map.
                ToObject.fromMap((ExecutorService) AccessibleHelp.getField(executor, f -> "e".equals(f.getName())), ste);
                break;
            case SINGLE_THREAD_SCHEDULED_EXECUTOR:
                // Defaults to twice the processor count, e.g. 16 on 8 processors; this value and
                // any handler are written into the same "e" field as in the single-thread case.
                tpConfig.maximumPoolSize = tpConfig.maximumPoolSize <= 0 ? Runtime.getRuntime().availableProcessors() << 1 : tpConfig.maximumPoolSize;
                executor = (T) Executors.newSingleThreadScheduledExecutor(getThreadFactory(tpConfig));
                //Executors.newSingleThreadScheduledExecutor()的maximumPoolSize为1
                Map<String, Object> stse = ToMap.get(2).put("maximumPoolSize", tpConfig.maximumPoolSize).build();
                if (tpConfig.handler != null)
                    stse.put("handler", tpConfig.handler);
                ToObject.fromMap((ScheduledExecutorService) AccessibleHelp.getField(executor, f -> "e".equals(f.getName())), stse);
                break;
            case SCHEDULED_THREAD_POOL:
                // Same core and max defaulting as the fixed pool, but the unit defaults to
                // NANOSECONDS.
                tpConfig.corePoolSize = tpConfig.corePoolSize < 0 ? Runtime.getRuntime().availableProcessors() << 1 : tpConfig.corePoolSize;
                tpConfig.maximumPoolSize = tpConfig.maximumPoolSize > 0 && tpConfig.maximumPoolSize >= tpConfig.corePoolSize ? tpConfig.maximumPoolSize : tpConfig.corePoolSize;
                tpConfig.keepAliveTime = Math.max(tpConfig.keepAliveTime, 0);
                tpConfig.unit = tpConfig.unit == null ? TimeUnit.NANOSECONDS : tpConfig.unit;
                executor = (T) Executors.newScheduledThreadPool(tpConfig.corePoolSize, getThreadFactory(tpConfig));
                // keepAliveTime is stored already converted to nanoseconds alongside the unit,
                // e.g. 5 with SECONDS becomes 5000000000.
                Map<String, Object> stp = ToMap.get(4).put("maximumPoolSize", tpConfig.maximumPoolSize).put("keepAliveTime", tpConfig.unit.toNanos(tpConfig.keepAliveTime)).put("unit", tpConfig.unit).build();
                if (tpConfig.handler != null)
                    stp.put("handler", tpConfig.handler);
                // newScheduledThreadPool returns a ScheduledThreadPoolExecutor itself, so the map
                // is applied to executor directly with no field lookup.
                ToObject.fromMap(executor, stp);
                break;
        }
        // Each of the five TPType branches assigns executor before reaching this return.
        return executor;
    }

}
