/*
 * Checks in-process rules: RunLock exclusion, SettingsStore round trips, LaunchCommand quoting and
 * splitting, and the Logger file format. Tests that write app data point som.appdata.path at a
 * temporary folder. clearAppData removes that property after each test so later tests in the JVM
 * do not write there.
 */
package appmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LauncherRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearAppData() {
        System.clearProperty("som.appdata.path");
    }

    @Test
    public void aHeldRunLockRefusesAnotherHolderUntilReleased() {
        RunLock first = new RunLock("run-lock-test-" + System.nanoTime());
        // Built from the first lock's file name minus ".lock", so both locks name the same file.
        RunLock second = new RunLock(first.file.getName().replace(".lock", ""));
        assertTrue(first.acquire());
        assertFalse(second.acquire());
        first.release();
        assertTrue(second.acquire());
        second.release();
    }

    @Test
    public void aSavedSettingIsReadTypedByANewStore() {
        System.setProperty("som.appdata.path", tmp.getRoot().getPath());
        SettingsStore.forName("store-test").put("port", 4321).save(true);
        SettingsStore again = SettingsStore.forName("store-test");
        // get returns the stored value in the type of its default, and the default itself for a
        // missing key.
        assertEquals(4321, again.get("port", 0));
        assertEquals(0, again.get("missing", 0));
        assertTrue(new File(tmp.getRoot(), "store-test.settings").exists());
    }

    @Test
    public void aQuotedPartWithSpacesStaysOneArgument() {
        String command = LaunchCommand.quote("/Apps/Screen Recorder.app") + " --args " + LaunchCommand.quote("app://x?a=1&b=2");
        assertEquals(Arrays.asList("/Apps/Screen Recorder.app", "--args", "app://x?a=1&b=2"), LaunchCommand.split(command));
        // A double space separates like a single one, and an empty quoted pair yields an empty
        // argument.
        assertEquals(Arrays.asList("open", "-n", ""), LaunchCommand.split("open  -n \"\""));
    }

    @Test
    public void theLogIsAFilePerAppKeyInTheLogFormatAndTakesUncaughtExceptions() throws Exception {
        System.setProperty("som.appdata.path", tmp.getRoot().getPath());
        Logger.init("LogTestApp");
        Logger.info("hello log");
        // An exception thrown on another thread must still reach the log file after Logger.init.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                throw new IllegalStateException("boom");
            }
        }, "boom-thread");
        thread.start();
        thread.join();
        String log = new String(Files.readAllBytes(new File(tmp.getRoot(), "LogTestApp.log").toPath()), "UTF-8");
        // Each line begins with a two-digit date and a time, then the level, then T and four
        // digits.
        assertTrue(log, log.matches("(?s)\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d INFO T\\d{4}: hello log.*"));
        assertTrue(log, log.contains("SEVE T") && log.contains("Uncaught exception in thread: boom-thread"));
        assertTrue(log, log.contains("java.lang.IllegalStateException: boom"));
    }
}
