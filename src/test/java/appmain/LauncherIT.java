/*
 * Runs the built launcher jar in child JVMs against a local TestServer. It checks the launcher's
 * log, exit codes and app data folder, and the server's request list. These cover how it
 * downloads, records and starts product versions, chooses jars, enforces the partner and run lock,
 * and answers its browser callback. The build output and the properties files from
 * buildProductAndServe are shared by all tests. Each test gets fresh install and appdata folders
 * under its TemporaryFolder. Started processes are collected so endLaunches can kill any that are
 * still running.
 */
package appmain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The packaged launcher, started as the wrapper starts it, against the product stand-in that
 * stubs/build.sh makes and an update server in the test.
 */
public class LauncherIT {
    static File serverDir;
    static TestServer server;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    final List<Process> processes = new ArrayList<Process>();

    @BeforeClass
    public static void buildProductAndServe() throws Exception {
        serverDir = Files.createTempDirectory("update-server").toFile();
        // The build must exit with 0 before serving starts, because tests copy and compare the
        // jars it leaves in serverDir/1.0.
        Process build = new ProcessBuilder("bash", "stubs/build.sh", serverDir.getPath()).inheritIO().start();
        assertEquals(0, build.waitFor());
        server = new TestServer(serverDir);
        // version.properties names version 1.0 and its two jars. args.properties and
        // update.properties point back at it: the first also names a login class, and the second
        // asks for an update on start. fail.properties holds only a fail message.
        write(new File(serverDir, "version.properties"), "version=1.0\njars=product.jar,product-tray.jar\n");
        String versionCheck = "ScreenRecorder.version.check.url=" + server.url("version.properties") + "\n";
        write(new File(serverDir, "args.properties"), versionCheck + "ScreenRecorder.loginClass=com.lorromex.app.ProductApp\n");
        write(new File(serverDir, "update.properties"), versionCheck + "ScreenRecorder.updateonstart=true\n");
        write(new File(serverDir, "fail.properties"), "fail=Not today\n");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void endLaunches() {
        for (Process p : processes) {
            p.destroyForcibly();
        }
    }

    static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    String host() {
        return server.url("").substring("http://".length());
    }

    File appData() {
        return new File(tmp.getRoot(), "appdata");
    }

    File install() {
        return new File(tmp.getRoot(), "install");
    }

    /**
     * Starts a launcher jar as the wrapper does, with this test's install and app data dirs.
     */
    Process launchJar(String jar, String arg, String... jvmOptions) throws IOException {
        appData().mkdirs();
        // The launcher is given an exe path that exists, and an empty file is enough. The
        // startup-check test shows that a missing exe stops the launch.
        write(new File(install(), "ScreenRecorder.exe"), "");
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dsom.exe.path=" + new File(install(), "ScreenRecorder.exe"),
                "-Dsom.appdata.path=" + appData()));
        // Test options come after the defaults, so a later -Dsom.exe.path overrides the one above;
        // the missing-exe test relies on this.
        command.addAll(Arrays.asList(jvmOptions));
        command.addAll(Arrays.asList("-jar", jar));
        if (arg != null) {
            command.add(arg);
        }
        // The file name uses the count of processes started so far, so the launches of one test
        // write out0.txt, out1.txt and so on.
        Process p = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File(tmp.getRoot(), "out" + processes.size() + ".txt")).start();
        processes.add(p);
        return p;
    }

    Process launch(String arg, String... jvmOptions) throws IOException {
        return launchJar("target/app-launcher.jar", arg, jvmOptions);
    }

    /**
     * Polls the app key's log under appdata every 100 ms for up to 600 tries, about a minute. It
     * returns the whole log as soon as the log holds text, so later assertions see at least
     * everything written up to that point.
     */
    String waitForLog(String appKey, String text) throws Exception {
        File log = new File(appData(), appKey + ".log");
        for (int i = 0; i < 600; i++) {
            String content = log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
            if (content.contains(text)) {
                return content;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("Not in the log: " + text);
    }

    int exitCode(Process p) throws InterruptedException {
        // Fails instead of hanging when the launcher runs for more than 60 seconds.
        assertTrue("launcher did not end", p.waitFor(60, TimeUnit.SECONDS));
        return p.exitValue();
    }

    /**
     * Lays out appdata/demo/jars as an earlier run would: both jars under a version folder, and
     * current.version naming that folder. The files always come from the 1.0 build, whatever label
     * is given.
     */
    void seedVersion(String version) throws IOException {
        File dir = new File(appData(), "demo/jars");
        for (String jar : new String[] {"product.jar", "product-tray.jar"}) {
            File to = new File(dir, version + "/" + jar);
            to.getParentFile().mkdirs();
            Files.copy(new File(serverDir, "1.0/" + jar).toPath(), to.toPath());
        }
        write(new File(dir, "current.version"), version);
    }

    @Test
    public void firstStartDownloadsAndStartsTheProductThenALaterLaunchHandsItsArguments() throws Exception {
        // With no recorded version, this launch fetches args.properties, downloads 1.0 and starts
        // the product.
        launch("app://" + host() + "args.properties?p=demo");
        String log = waitForLog("ScreenRecorder", "Product started with [app://");
        assertTrue(log.contains("Login hook ran for partner demo"));
        // The install folder has no proxy selector jar here, so the failure is logged; the next
        // test supplies one.
        assertTrue(log.contains("Failed to load ProxySearch."));
        File jars = new File(appData(), "demo/jars");
        assertEquals("1.0", new String(Files.readAllBytes(new File(jars, "current.version").toPath()), "UTF-8"));
        assertArrayEquals(Files.readAllBytes(new File(serverDir, "1.0/product.jar").toPath()),
                Files.readAllBytes(new File(jars, "1.0/product.jar").toPath()));
        // product-tray.jar is not loaded in this mode.
        assertFalse(log.contains("Loading jar: " + new File(jars, "1.0/product-tray.jar")));

        // A second launch while the first still runs exits with success and hands its whole
        // argument to the running product, including the jar name that contains a space.
        assertEquals(ExitCode.success.ordinal(), exitCode(launch("app://ScreenRecorder?p=demo&jl=a.jar,b c.jar")));
        waitForLog("ScreenRecorder", "Product got args [app://ScreenRecorder?p=demo&jl=a.jar,b c.jar]");
        waitForLog("ScreenRecorder", "Running command in previous app.");
        // The second launch did not roll the log over to a .1 file.
        assertFalse(new File(appData(), "ScreenRecorder.log.1").exists());
    }

    @Test
    public void laterStartRunsTheRecordedVersionAndUpdatesOnStartWhenAsked() throws Exception {
        // Starting from a recorded 0.9 with the proxy selector jar present in the install folder.
        seedVersion("0.9");
        File proxyLibrary = new File(install(), "proxy-selector.jar");
        proxyLibrary.getParentFile().mkdirs();
        Files.copy(new File("stubs/install/proxy-selector.jar").toPath(), proxyLibrary.toPath());
        Process later = launch("app://ScreenRecorder?p=demo");
        String log = waitForLog("ScreenRecorder", "Product started");
        assertTrue(log.contains("Loading proxy selector jar: " + proxyLibrary));
        assertTrue(log.contains("ProxySearch INFO: ") && !log.contains("Failed to load ProxySearch."));
        assertTrue(waitForLog("ScreenRecorder", "Loading version: 0.9").contains("demo/jars/0.9/product.jar"));
        // The first process is killed and waited for, and the request list is emptied, so only the
        // next launch's requests are checked.
        later.destroyForcibly().waitFor();
        server.requests.clear();

        // update.properties asks for an update on start, so this launch downloads 1.0 and runs it
        // instead of 0.9.
        launch("app://" + host() + "update.properties?p=demo", "-Dsom-force-launch=1");
        waitForLog("ScreenRecorder", "Loading version: 1.0");
        assertTrue(server.requests.contains("/1.0/product.jar"));
    }

    @Test
    public void jarsNamedByTheLaunchLoadFromTheInstallDirOrTheJarHost() throws Exception {
        // product-tray.jar is placed in the install folder first, so only product.jar must be
        // fetched from the jh path. The jl names are also saved to jars.list.
        File installed = new File(install(), "product-tray.jar");
        installed.getParentFile().mkdirs();
        Files.copy(new File(serverDir, "1.0/product-tray.jar").toPath(), installed.toPath());
        server.requests.clear();
        launch("app://ScreenRecorder?p=demo&jh=" + host() + "1.0&jl=product.jar,product-tray.jar", "-Dsom.startup.check=1");
        String log = waitForLog("ScreenRecorder", "Product started");
        assertTrue(log.contains("Loading jar from the install dir: " + installed));
        assertEquals(Arrays.asList("/1.0/product.jar"), server.requests);
        assertEquals("product.jar,product-tray.jar",
                new String(Files.readAllBytes(new File(appData(), "demo/jars/jars.list").toPath()), "UTF-8"));

        // A jar name containing ../ must end the launch with unknownError and must never be loaded
        // from outside its folder.
        File outside = new File(tmp.getRoot(), "outside.jar");
        Files.copy(installed.toPath(), outside.toPath());
        assertEquals(ExitCode.unknownError.ordinal(), exitCode(launch(
                "app://ScreenRecorder?p=demo&jh=" + host() + "1.0&jl=product.jar,../outside.jar", "-Dsom-force-launch=1")));
        assertFalse(waitForLog("ScreenRecorder", "Jar name leads out of its folder")
                .contains("Loading jar from the install dir: " + new File(install(), "../outside.jar")));
    }

    @Test
    public void trayModeUsesThePartnerBuildsPropertiesAndLoadsOnlyTrayJars() throws Exception {
        // Makes a partner copy of the launcher jar and adds app.properties at its root with the
        // JDK jar tool's update mode. That file names the partner and the tray app's version URL,
        // so the launch passes no partner parameter.
        File partnerJar = new File(tmp.getRoot(), "partner/app-launcher.jar");
        write(new File(partnerJar.getParentFile(), "app.properties"),
                "partner=demo\nScreenRecorderTray.version.check.url=" + server.url("version.properties") + "\n");
        Files.copy(new File("target/app-launcher.jar").toPath(), partnerJar.toPath());
        Process jar = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/jar").getPath(), "uf",
                partnerJar.getPath(), "-C", partnerJar.getParent(), "app.properties").inheritIO().start();
        assertEquals(0, jar.waitFor());

        launchJar(partnerJar.getPath(), "ScreenRecorderTray");
        // The log confirms that partner demo came from the embedded properties and that only the
        // tray jar was loaded.
        String log = waitForLog("ScreenRecorderTray", "Product started with [ScreenRecorderTray] for partner demo");
        assertTrue(log.contains("Loading jar: " + new File(appData(), "demo/jars/1.0/product-tray.jar")));
        assertFalse(log.contains("Loading jar: " + new File(appData(), "demo/jars/1.0/product.jar")));
    }

    @Test
    public void launchesWithoutAValidPartnerOrUnderAHeldRunLockEndWithTheirCodes() throws Exception {
        // No p parameter, a partner id containing a slash, and no argument at all each end with
        // partnerFail.
        assertEquals(ExitCode.partnerFail.ordinal(), exitCode(launch("app://ScreenRecorder?x=1")));
        assertEquals(ExitCode.partnerFail.ordinal(), exitCode(launch("app://ScreenRecorder?p=no/such")));
        assertEquals(ExitCode.partnerFail.ordinal(), exitCode(launch(null)));

        // While this lock is held, a launch given rl=it must exit with runLock; the lock is
        // released in finally, even when the assertion fails.
        RunLock lock = new RunLock("screen_recorder_launcher_lock_it");
        assertTrue(lock.acquire());
        try {
            assertEquals(ExitCode.runLock.ordinal(), exitCode(launch("app://ScreenRecorder?p=demo&rl=it")));
        } finally {
            lock.release();
        }
    }

    @Test
    public void aStartupEntryWhoseExeIsGoneDoesNotLaunch() throws Exception {
        // With the startup check on and an exe path that does not exist, the launcher exits with 0
        // before logging, so no log file appears.
        Process p = launch("app://ScreenRecorder?p=demo", "-Dsom.startup.check=1",
                "-Dsom.exe.path=" + new File(install(), "Gone.exe"));
        assertEquals(0, exitCode(p));
        assertFalse(new File(appData(), "ScreenRecorder.log").exists());
    }

    @Test
    public void aFailPropertyInTheRemoteArgumentsIsShown() throws Exception {
        // The remote arguments carry only a fail message, which is logged while the launcher stays
        // alive.
        Process p = launch("app://" + host() + "fail.properties?p=demo");
        waitForLog("ScreenRecorder", "Request reported failure: Not today");
        assertTrue(p.isAlive());
    }

    @Test
    public void theBrowserCallbackAnswersWhileARecordingIsPending() throws Exception {
        // The seeded version lets the product start without a download. The callback's port is
        // then read from the -cs.settings file under appdata.
        seedVersion("1.0");
        launch("app://ScreenRecorder?p=demo&al=true", "-Dsom-recording-done-2=1");
        waitForLog("ScreenRecorder", "Product started");
        Properties settings = new Properties();
        settings.load(new FileInputStream(new File(appData(), AppNames.browserCallbackName + "-cs.settings")));
        String port = settings.getProperty("port");
        // A request with wr=1 and hold=1 gets a 200 JPEG reply; one with wr=2 gets 404.
        HttpURLConnection pending = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/?wr=1&hold=1").openConnection();
        assertEquals(200, pending.getResponseCode());
        assertEquals("image/jpeg", pending.getContentType());
        HttpURLConnection done = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/?wr=2").openConnection();
        assertEquals(404, done.getResponseCode());
    }
}
