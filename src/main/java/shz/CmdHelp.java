/*
 * Runs Windows commands through cmd /c and builds start, close and restart of an executable on
 * them; each returns a Future that yields "ok" or a message string instead of throwing. execute
 * launches the process with the param's environment and the executable's folder as working
 * directory, optionally feeds output to a consumer, records a pid, then hands the process to the
 * end callback. Running state comes from scanning tasklist output for the file name. The static
 * PID map, keyed by absolute path, lets close kill by pid what an earlier execute registered, else
 * by image name.
 */
package shz;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Cmd工具
 */
public final class CmdHelp {
    private CmdHelp() {
        throw new IllegalStateException();
    }

    /**
     * 执行进程对应执行文件绝对路径 与 pid 之间的映射
     */
    private static final Map<String, Long> PID = new ConcurrentHashMap<>();
    /**
     * 等待进程执行结束, 或者等待 timeout 毫秒后返回
     */
    private final static BiConsumer<Process, Long> END = (process, timeout) -> {
        try {
            // A null or non-positive timeout waits without limit; otherwise the wait is bounded
            // and its boolean result ignored, so the process may still be running when this
            // returns.
            if (timeout == null || timeout <= 0)
                process.waitFor();
            else process.waitFor(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw PRException.of(e);
        }
    };

    /**
     * 启动,关闭,重启 命令的返回结果
     */
    private final static String OK = "ok";

    /**
     * 执行参数 统一接口
     */
    public static final class ExecuteParam {
        /**
         * Instances come only from of(); setters return this for chaining, and start, close and
         * restart write fields such as file and end directly, so one instance is changed by those
         * calls.
         */
        private ExecuteParam() {
        }

        /**
         * 环境变量
         */
        private String[] envp;
        /**
         * 执行文件, 其所在目录作为工作目录
         */
        private File file;
        /**
         * 结果消费.
         * 如果为null, 不读取结果
         */
        private Consumer<String> consumer;
        /**
         * 如何获取进程的pid
         */
        private Function<Process, Long> pid;
        /**
         * 命令执行后对进程的处理
         */
        private Consumer<Process> end;
        /**
         * 执行文件全路径
         */
        private String path;
        /**
         * 查找执行文件时的超时时间
         */
        private long timeout;
        /**
         * 是否静默启动程序
         */
        private boolean silent = true;
        /**
         * 命令行参数.
         * 仅对启动生效
         */
        private String[] args;

        public static ExecuteParam of() {
            return new ExecuteParam();
        }

        public ExecuteParam envp(String[] envp) {
            this.envp = envp;
            return this;
        }

        public ExecuteParam file(File file) {
            this.file = file;
            return this;
        }

        public ExecuteParam consumer(Consumer<String> consumer) {
            this.consumer = consumer;
            return this;
        }

        public ExecuteParam pid(Function<Process, Long> pid) {
            this.pid = pid;
            return this;
        }

        public ExecuteParam end(Consumer<Process> end) {
            this.end = end;
            return this;
        }

        public ExecuteParam path(String path) {
            this.path = path;
            return this;
        }

        public ExecuteParam timeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public ExecuteParam silent(boolean silent) {
            this.silent = silent;
            return this;
        }

        public ExecuteParam args(String... args) {
            this.args = args;
            return this;
        }
    }


    /**
     * 执行
     */
    public static void execute(String command, ExecuteParam param) {
        try {
            Process t = Runtime.getRuntime().exec(
                    "cmd /c " + command,
                    param.envp,
                    param.file == null ? null : param.file.getParentFile()
            );
            // The consumer is handed the output before the pid is captured and before end receives
            // the process; without a consumer the output stream is not read here.
            if (param.consumer != null)
                IOHelp.read(IOHelp.getBr(t.getInputStream()), param.consumer);
            // The pid is stored under the file's absolute path, the key close looks up later.
            if (param.pid != null && param.file != null)
                PID.put(param.file.getAbsolutePath(), param.pid.apply(t));
            if (param.end != null) param.end.accept(t);
        } catch (Throwable e) {
            throw PRException.of(e);
        }
    }

    /**
     * 执行
     */
    public static void execute(String command) {
        execute(command, ExecuteParam.of());
    }

    /**
     * 判断一个执行文件是否启动
     *
     * @param name 执行文件名
     * @return true 已启动, false 未启动
     */
    public static Future<Boolean> isStarted(String name, long timeout) {
        return CompletableFuture.supplyAsync(() -> {
            // A blank name counts as not running, without calling tasklist.
            if (Validator.isBlank(name))
                return false;
            AtomicBoolean result = new AtomicBoolean();
            try {
                execute(
                        "tasklist",
                        ExecuteParam.of()
                                .consumer(t -> {
                                    // Each output line is split on whitespace and its tokens must
                                    // contain the exact name, so a line "app.exe 1234 Console"
                                    // matches "app.exe" but not "app".
                                    if (ToSet.asSet(t.split("\\s+")).contains(name)) {
                                        result.set(true);
                                    }
                                })
                                .end(t -> END.accept(t, timeout))
                );
            } catch (Throwable e) {
                throw PRException.of(e);
            }
            return result.get();
        });
    }

    /**
     * 判断程序是否运行
     */
    public static Future<Boolean> isStarted(String name) {
        // 30 * 50 gives a default wait of 1500 milliseconds for tasklist.
        return isStarted(name, 30 * 50);
    }

    /**
     * 启动程序
     */
    public static Future<String> start(
            ExecuteParam param
    ) {
        // The file is resolved on the calling thread before the async task starts, so findFile's
        // timeout blocks the caller, and the found file is written back into param.
        if (param.file == null)
            param.file = FileHelp.findFile(param.path, param.timeout);
        return CompletableFuture.supplyAsync(() -> {
            String validFileResult = validFile(param.file);
            if (validFileResult != null) return validFileResult;
            String name = param.file.getName();
            Future<Boolean> listener = isStarted(name);
            try {
                // Blocks this pool task until the nested tasklist check finishes; a failed check
                // returns its message instead of starting.
                if (listener.get()) return "[" + name + "] already running";
            } catch (InterruptedException | ExecutionException e) {
                return e.getMessage();
            }
            String params = name;
            // Arguments are joined with a leading space, e.g. name app.exe with args -a and b
            // becomes "app.exe -a b"; silent mode runs it directly, otherwise through start.
            if (Validator.nonBlank(param.args))
                params += Arrays.stream(param.args).collect(Collectors.joining(" ", " ", ""));
            try {
                if (param.silent) execute(params, param);
                else execute("start " + params, param);
            } catch (Throwable e) {
                return e.getMessage();
            }
            return OK;
        });
    }

    /**
     * 验证文件是否可行
     */
    private static String validFile(File file) {
        // Returns null when the file passes all three checks, otherwise the first failing reason
        // as the result string.
        if (file == null)
            return "the program is not exist";
        else if (!file.isFile())
            return "[" + file.getName() + "] is not file";
        else if (!file.canExecute())
            return "[" + file.getName() + "] is can't execute";
        return null;
    }

    /**
     * 启动程序
     */
    public static List<Future<String>> start(
            ExecuteParam... startupInfos
    ) {
        return ToList.explicitCollect(
                Arrays.stream(startupInfos).map(CmdHelp::start),
                startupInfos.length
        );
    }

    /**
     * 关闭程序
     */
    public static Future<String> close(
            ExecuteParam param
    ) {
        if (param.file == null)
            param.file = FileHelp.findFile(param.path, param.timeout);
        return CompletableFuture.supplyAsync(() -> {
            String validFileResult = validFile(param.file);
            if (validFileResult != null) return validFileResult;
            String name = param.file.getName();
            Future<Boolean> listener = isStarted(name);
            try {
                // A program that tasklist does not show returns a message and taskkill is not run.
                if (!listener.get()) return "[" + name + "] not in running";
            } catch (InterruptedException | ExecutionException e) {
                return e.getMessage();
            }
            String path = param.file.getAbsolutePath();
            // A recorded pid kills that process and its child tree (/t); otherwise every process
            // with the same image name is force-killed.
            boolean byPid = PID.containsKey(path);
            String command = byPid ? "taskkill /pid " + PID.get(path) + " /f /t " :
                    "taskkill /f /im " + name;
            try {
                execute(command, param);
            } catch (Throwable e) {
                return e.getMessage();
            }
            // The pid entry is dropped only after taskkill ran without error, so after a failed
            // close it remains.
            PID.remove(path);
            return OK;
        });
    }

    /**
     * 关闭程序
     */
    public static Future<String> close(String path) {
        return close(
                ExecuteParam.of()
                        .path(path)
                        .end(t -> {
                            // Waits for the taskkill process without limit, then forcibly destroys
                            // that process handle.
                            END.accept(t, null);
                            t.destroyForcibly();
                        })
        );
    }

    /**
     * 关闭程序
     */
    public static List<Future<String>> close(
            ExecuteParam... closeInfos
    ) {
        return ToList.explicitCollect(
                Arrays.stream(closeInfos).map(CmdHelp::close),
                closeInfos.length
        );
    }

    /**
     * 关闭程序
     */
    public static List<Future<String>> close(
            String... paths
    ) {
        return ToList.explicitCollect(
                Arrays.stream(paths).map(CmdHelp::close),
                paths.length
        );
    }

    /**
     * 重启程序
     */
    public static Future<String> restart(
            ExecuteParam startupInfo
    ) {
        if (startupInfo.file == null)
            startupInfo.file = FileHelp.findFile(startupInfo.path, startupInfo.timeout);
        return CompletableFuture.supplyAsync(() -> {
            String result;
            try {
                // The caller's end callback is saved because the param's end is replaced for the
                // close step; the saved one is restored on the same param before start runs.
                Consumer<Process> after = startupInfo.end;
                result = close(
                        startupInfo.end(
                                t -> {
                                    END.accept(t, null);
                                    t.destroyForcibly();
                                    // A still-alive process makes this throw; execute wraps it and
                                    // close returns its message instead of "ok", so start is
                                    // skipped.
                                    if (t.isAlive())
                                        throw new RuntimeException("the program is alive");
                                }
                        )
                ).get();
                // Only an "ok" close leads to start; any other message, such as not running,
                // becomes the restart result.
                if (OK.equals(result))
                    return start(startupInfo.end(after)).get();
            } catch (InterruptedException | ExecutionException e) {
                return e.getMessage();
            }
            return result;
        });
    }

    /**
     * 重启程序
     */
    public static List<Future<String>> restart(
            ExecuteParam... reStartupInfos
    ) {
        return ToList.explicitCollect(
                Arrays.stream(reStartupInfos).map(CmdHelp::restart),
                reStartupInfos.length
        );
    }

    /**
     * 显示dns缓存
     */
    public static void displaydns() {
        execute("ipconfig /displaydns");
    }

    /**
     * 刷新dns
     */
    public static void flushdns() {
        execute("ipconfig /flushdns");
    }

    /**
     * 重新获取ip
     */
    public static void renew() {
        execute("ipconfig /renew");
    }

    /**
     * 安装本地jar到本地仓库
     */
    public static void mvnInstall(
            String group,
            String artifact,
            String version,
            String packaging,
            String file
    ) {
        // The values are joined into one command line as given, with no quoting.
        execute(
                "mvn install:install-file -DgroupId=" + group +
                        " -DartifactId=" + artifact +
                        " -Dversion=" + version +
                        " -Dpackaging=" + packaging +
                        " -Dfile=" + file
        );
    }

    /**
     * 在指定时间(单位/秒)后关机
     */
    public static void shutdown(int seconds) {
        // The delay in seconds is passed straight to shutdown -t.
        execute("shutdown -s -t " + seconds);
    }

    /**
     * 取消关机
     */
    public static void cancelShutdown() {
        execute("shutdown -a");
    }

}
