/*
 * Tests CmdHelp's process control with a shell script that writes each launch's arguments to
 * run.log and then loops forever. The tests cover start, detecting a running instance, restart
 * with arguments, close, execute with a line consumer and working directory, and the messages for
 * targets that cannot run. The script name has a random suffix so isStarted cannot match a process
 * left by another run. tearDown closes the script after each test so that no looping process
 * outlives it.
 */
package shz;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/**
 * CmdHelp through the stand-in stubs/cmd (first on PATH): a script that sleeps is started, found, closed, restarted.
 */
public class CmdHelpTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dir, script, log;
    private String name;

    @Before
    public void setUp() throws Exception {
        // Canonical path so that the pwd output compares equal even if the temporary folder sits
        // behind a symbolic link.
        dir = tmp.getRoot().getCanonicalFile();
        name = "sleeper-" + UUID.randomUUID().toString().substring(0, 8) + ".sh";
        script = new File(dir, name);
        log = new File(dir, "run.log");
        // each run writes its arguments to run.log, then sleeps until killed
        Files.write(script.toPath(), Arrays.asList("#!/bin/sh", "echo \"run:$*\" >> run.log",
                "while :; do sleep 1; done"), StandardCharsets.UTF_8);
        // Without the execute bit the script could not be started; the last test relies on a file
        // without it being refused.
        assertTrue(script.setExecutable(true));
    }

    @After
    public void tearDown() throws Exception {
        // Waits up to 30 s for close; in tests that never start the script this returns the
        // not-running message, which is ignored.
        CmdHelp.close(script.getAbsolutePath()).get(30, TimeUnit.SECONDS);
    }

    private static String get(Future<String> f) throws Exception {
        // A bounded wait makes a hung command fail the test instead of blocking it.
        return f.get(30, TimeUnit.SECONDS);
    }

    /** polls cond for up to 10 s */
    private static boolean await(Callable<Boolean> cond) throws Exception {
        // Returns false instead of throwing on timeout so callers can assert on it; the condition
        // is retried every 100 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(100);
        }
        return true;
    }

    private boolean running(boolean expected) throws Exception {
        // Polls because the process appears in or leaves the process list some time after start or
        // close return.
        return await(() -> CmdHelp.isStarted(name).get(30, TimeUnit.SECONDS) == expected);
    }

    private boolean logIs(String... lines) throws Exception {
        List<String> want = Arrays.asList(lines);
        // Compares the whole file, so any extra launch adds a line and fails the check.
        return await(() -> log.isFile() && want.equals(Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)));
    }

    @Test
    public void startCloseRestart() throws Exception {
        assertEquals("ok", get(CmdHelp.start(CmdHelp.ExecuteParam.of().file(script))));
        assertTrue(running(true));
        assertTrue(logIs("run:"));
        // A second start while the script runs is refused with a message, and the unchanged
        // one-line log shows that it did not launch again.
        assertEquals("[" + name + "] already running", get(CmdHelp.start(CmdHelp.ExecuteParam.of().file(script))));
        assertTrue(logIs("run:"));

        // restart: closes by image name, then starts detached (`start`) with arguments
        assertEquals("ok", get(CmdHelp.restart(CmdHelp.ExecuteParam.of().file(script).silent(false).args("a", "b"))));
        assertTrue(logIs("run:", "run:a b"));
        assertTrue(running(true));

        assertEquals("ok", get(CmdHelp.close(script.getAbsolutePath())));
        assertTrue(running(false));
    }

    @Test
    public void executeHandsEachLineToConsumer() {
        List<String> lines = new ArrayList<>();
        // The command's output is split into lines, and no empty line follows the final newline.
        CmdHelp.execute("printf one\\ntwo\\n", CmdHelp.ExecuteParam.of().consumer(lines::add));
        assertEquals(Arrays.asList("one", "two"), lines);

        // a file given: its folder is the working directory
        lines.clear();
        CmdHelp.execute("pwd", CmdHelp.ExecuteParam.of().file(script).consumer(lines::add));
        assertEquals(Collections.singletonList(dir.getPath()), lines);
    }

    @Test
    public void messagesForWhatCannotRun() throws Exception {
        assertEquals("[" + name + "] not in running", get(CmdHelp.close(script.getAbsolutePath())));
        String missing = new File(dir, "missing-" + name).getAbsolutePath();
        assertEquals("the program is not exist", get(CmdHelp.start(CmdHelp.ExecuteParam.of().path(missing).timeout(5000))));
        File folder = tmp.newFolder("folder");
        assertEquals("[folder] is not file", get(CmdHelp.start(CmdHelp.ExecuteParam.of().file(folder))));
        File plain = tmp.newFile("plain.sh");
        assertEquals("[plain.sh] is can't execute", get(CmdHelp.start(CmdHelp.ExecuteParam.of().file(plain))));
        // None of these attempts ran the script, so the log was never created.
        assertFalse(log.exists());
    }
}
