/*
 * Checks helper classes. BrowserLauncher's fallback to a browser found on PATH is run in a child
 * JVM through OpenUrl. It also covers ImageLoader reading, pixel access, outlining and padding,
 * Timers running a task once on the event thread, and the per-partner temp folder.
 */
package appmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LibraryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Opens its argument the way the product does; exits 0 when that worked. */
    public static class OpenUrl {
        public static void main(String[] args) {
            System.exit(BrowserLauncher.openUrl(args[0]) ? 0 : 1);
        }
    }

    @Test
    public void theBrowserOpenerFallsBackToABrowserOnThePath() throws Exception {
        // The script writes its first argument into opened. The temp folder comes first on the
        // child's PATH, so this script is the browser found there, and the child runs headless.
        File browser = new File(tmp.getRoot(), "google-chrome");
        File opened = new File(tmp.getRoot(), "opened");
        Files.write(browser.toPath(), ("#!/bin/sh\necho \"$1\" > " + opened + "\n").getBytes());
        browser.setExecutable(true);
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), OpenUrl.class.getName(),
                "http://127.0.0.1:9/page?a=1");
        pb.environment().put("PATH", tmp.getRoot() + File.pathSeparator + System.getenv("PATH"));
        assertEquals(0, pb.inheritIO().start().waitFor());
        // The script may finish after the child JVM exits, so the file is polled for up to about 5
        // seconds.
        for (int i = 0; i < 50 && !opened.exists(); i++) {
            Thread.sleep(100);
        }
        assertEquals("http://127.0.0.1:9/page?a=1\n", new String(Files.readAllBytes(opened.toPath())));
    }

    @Test
    public void imagesAreReadWithTheirPixelsAndOutlinedAroundTheOpaquePart() throws Exception {
        // A 10x6 transparent image holding an opaque 4x2 rectangle at (3,2).
        BufferedImage source = new BufferedImage(10, 6, BufferedImage.TYPE_INT_ARGB);
        source.getGraphics().fillRect(3, 2, 4, 2);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(source, "png", png);
        BufferedImage image = ImageLoader.readImage("png", new ByteArrayInputStream(png.toByteArray()));
        // 60 is 10 times 6, one value per pixel.
        assertEquals(60, ImageLoader.getPixels(image).length);
        assertEquals(16, ImageLoader.readResource("png", "/update_icon.png").getWidth());

        // With a width of 4 the outline is 14x10, and the source sits shifted by 2 on each axis.
        // Point (6,4) maps to source (4,2), inside the rectangle, and is clear. Point (4,4) maps
        // to (2,2), just left of it, and is drawn. The corner stays clear.
        BufferedImage outline = ImageLoader.createOutline(source, 4);
        assertEquals(14, outline.getWidth());
        assertEquals(10, outline.getHeight());
        assertEquals(0, outline.getRGB(2 + 4, 2 + 2) >>> 24);
        assertTrue((outline.getRGB(2 + 2, 2 + 2) >>> 24) > 0);
        assertEquals(0, outline.getRGB(0, 0) >>> 24);
        // Both sides grow by 24, four times the padding of 6: 10+24=34 and 6+24=30.
        assertEquals(new Dimension(34, 30), ImageLoader.getPaddedSize(source, 6));
    }

    @Test
    public void timersRunOnceOnTheSwingThreadAndTempDirsArePerPartner() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch ran = new CountDownLatch(1);
        // The task counts only when it runs on the event thread. The extra 100 ms after the latch
        // leaves time for a second run to show up, so a count of 1 means exactly one run on that
        // thread.
        Timers.schedule(10, new Runnable() {
            public void run() {
                if (EventQueue.isDispatchThread()) {
                    runs.incrementAndGet();
                }
                ran.countDown();
            }
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        Thread.sleep(100);
        assertEquals(1, runs.get());

        // The temp folder is named after the partner id set just before it, and it exists once
        // asked for.
        PartnerRegistry.setPartnerId("helpers-test");
        File temp = new File(TempDirectory.getTempDir());
        assertEquals("helpers-test", temp.getName());
        assertTrue(temp.isDirectory());
    }
}
