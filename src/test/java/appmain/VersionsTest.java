/*
 * Tests the launcher's version handling: dotted version comparison, finding and downloading a
 * newer served version with progress reports, copying a newer version found beside the executable
 * path, and partner info checks. Before each test, the jar locator is pointed at a partner folder
 * inside a temporary folder, and every file check reads from that jar directory. The install-dir
 * test sets the executable path as a system property, which is cleared after each test.
 */
package appmain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VersionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File jarDir;

    @Before
    public void partnerJarDir() {
        // Runs before each test so that jarDir is always a fresh folder under the temporary root.
        JarLocator.init(new PartnerSource(new File(tmp.getRoot(), "partner")));
        jarDir = JarLocator.getInstance().getJarDir();
    }

    @After
    public void clearExePath() {
        // Stops the executable path set by the install-dir test from reaching other tests.
        System.clearProperty("som.exe.path");
    }

    static byte[] write(File file, int size) throws Exception {
        byte[] bytes = new byte[size];
        // The size seeds the generator, so the contents are repeatable, and jars of different
        // sizes get different bytes.
        new Random(size).nextBytes(bytes);
        // Creates nested version folders such as 1.2 before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    @Test
    public void versionsCompareAsDottedNumbers() {
        // Parts compare as numbers: 10 > 9 even though "1.10" sorts before "1.9" as text.
        assertTrue(JarVersionManager.compareVersions("1.10", "1.9") > 0);
        // A missing part counts as zero, so "1" equals "1.0".
        assertEquals(0, JarVersionManager.compareVersions("1.0", "1"));
        assertTrue(JarVersionManager.compareVersions("1.0.1", "1") > 0);
        assertTrue(JarVersionManager.compareVersions("2", "10") < 0);
        // The marker version must sort below "1".
        assertTrue(JarVersionManager.compareVersions("1", JarVersionManager.markerVersion) > 0);
    }

    @Test
    public void aNewerVersionIsFoundAndDownloadedWithRisingProgress() throws Exception {
        File served = tmp.newFolder("served");
        Files.write(new File(served, "version.properties").toPath(), "version=1.2\njars=a.jar,b.jar\n".getBytes());
        // The jars are large enough that the download reports more than three progress values, as
        // asserted below.
        byte[] a = write(new File(served, "1.2/a.jar"), 20000);
        byte[] b = write(new File(served, "1.2/b.jar"), 30000);
        TestServer server = new TestServer(served);
        try {
            JarVersionManager.setCurrentVersion("1.1");
            RemoteVersion found = JarVersionManager.checkForNewVersion(server.url("version.properties"));
            assertEquals("1.2", found.getVersion());

            final List<Integer> percents = new ArrayList<Integer>();
            JarVersionManager.downloadVersion(found, new ProgressListener() {
                public void onProgress(int progress) {
                    percents.add(progress);
                }
            });
            assertTrue(percents.toString(), percents.size() > 3);
            // Progress may repeat but must never fall, and the last value must be 100.
            for (int i = 1; i < percents.size(); i++) {
                assertTrue(percents.toString(), percents.get(i) >= percents.get(i - 1));
            }
            assertEquals(100, (int) percents.get(percents.size() - 1));
            assertArrayEquals(a, Files.readAllBytes(new File(jarDir, "1.2/a.jar").toPath()));
            assertArrayEquals(b, Files.readAllBytes(new File(jarDir, "1.2/b.jar").toPath()));
            assertEquals(2, JarVersionManager.getJars("1.2").size());

            JarVersionManager.setCurrentVersion("1.2");
            // A served version equal to the current one gives null, meaning no update.
            assertNull(JarVersionManager.checkForNewVersion(server.url("version.properties")));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aNewerInstallDirVersionIsCopiedUnlessTheUserHasTheMarker() throws Exception {
        File install = tmp.newFolder("install");
        System.setProperty("som.exe.path", new File(install, "App.exe").getPath());
        byte[] jar = write(new File(install, "2.0/lib/p.jar"), 100);
        // A folder that is not a version must not change the result, which is still 2.0.
        new File(install, "notes").mkdir();

        JarVersionManager.setCurrentVersion(JarVersionManager.markerVersion);
        // While the current version is the marker, nothing is copied and null comes back.
        assertNull(AppLauncher.ensureLatestVersion());
        assertFalse(new File(jarDir, "2.0").exists());

        JarVersionManager.setCurrentVersion("1.5");
        assertEquals("2.0", AppLauncher.ensureLatestVersion());
        assertArrayEquals(jar, Files.readAllBytes(new File(jarDir, "2.0/lib/p.jar").toPath()));
        assertEquals("2.0", JarVersionManager.getCurrentVersion());

        JarVersionManager.setCurrentVersion("2.1");
        // A current version newer than the install dir's 2.0 is kept and returned.
        assertEquals("2.1", AppLauncher.ensureLatestVersion());
    }

    @Test
    public void onlyAPartnerIdThatCanNameAFolderAndAnHttpJarHostVerify() {
        // Letters, digits, dash and underscore form a usable folder name, and a null jar host
        // passes.
        assertTrue(new PartnerInfo(null, "demo-1_x").verify());
        assertTrue(new PartnerInfo("https://jars.example", "demo").verify());
        // A parent-folder step or an empty id fails, as does a host that is not HTTP.
        assertFalse(new PartnerInfo(null, "../demo").verify());
        assertFalse(new PartnerInfo(null, "").verify());
        assertFalse(new PartnerInfo("ftp://jars.example", "demo").verify());
    }
}
