package com.fenvolin.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvolin.qualator.buyer.LaunchHookReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Commands run through one shell: its exit code and its output, however long. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void aCommandWithMoreOutputThanAPipeHoldsEndsWithAllOfIt() throws Exception {
        // seq 1 30000 writes about 165 KB, more than a pipe holds
        FutureTask<Shell.CommandResult> run = new FutureTask<>(() -> Shell.execCommand("seq 1 30000", false));
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
        Shell.CommandResult result = run.get(60, TimeUnit.SECONDS);
        assertEquals(0, result.exitCode);
        assertTrue(result.stdout.startsWith("12345678910"));
        assertTrue(result.stdout.endsWith("2999930000"));
    }
}
