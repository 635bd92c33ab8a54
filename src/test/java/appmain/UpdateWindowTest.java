/*
 * Tests UpdateWindow with AppLauncher's static state set by reflection and the default app
 * properties. A failed jar download must leave an error with a Close button, and a no-route
 * failure must mark IPv6 broken and write a marker. The window callback pins the window on top.
 * showWindow builds and shows the window on the event thread before each test. closeWindow closes
 * it and clears AppLauncher.updateWindow. HtmlPaneTest also uses flush to drain the event queue.
 */
package appmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.NoRouteToHostException;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdateWindowTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    UpdateWindow win;

    @Before
    public void showWindow() throws Exception {
        // appKey and launchArgs are set by reflection. Here they are set before the window is
        // built.
        Field appKey = AppLauncher.class.getDeclaredField("appKey");
        appKey.setAccessible(true);
        appKey.set(null, AppNames.defaultApp);
        AppLauncher.appProperties = new Properties();
        AppLauncher.appProperties.load(AppLauncher.class.getResourceAsStream("/app_default.properties"));
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                win = new UpdateWindow("Starting", true);
                win.display();
            }
        });
    }

    @After
    public void closeWindow() {
        win.close();
        AppLauncher.updateWindow = null;
    }

    /**
     * Passes only when openConnection throws IOException; a successful open fails the test, naming
     * the URL.
     */
    static void failToOpen(String url) {
        try {
            NetworkUtil.openConnection(url);
            fail(url);
        } catch (IOException expected) {
        }
    }

    /**
     * An empty task waited for with invokeAndWait returns only after every event queued before it
     * has run, so updates posted from other threads are visible afterwards.
     */
    static void flush() throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    @Test
    public void aFailedDownloadLeavesTheErrorWithItsButtonWhichClosesLikeTheUser() throws Exception {
        final AtomicBoolean closed = new AtomicBoolean();
        win.setCloseHandler(new Runnable() {
            public void run() {
                closed.set(true);
            }
        });
        // Binding and then closing a socket yields a local port that is very likely unused, so
        // connecting to it is refused.
        ServerSocket gone = new ServerSocket(0);
        gone.close();
        JarLocator.init(new PartnerSource(tmp.getRoot()));

        // perform reports the failure with false, and the window must stay visible, showing the
        // updatejars error.
        assertFalse(new JarDownloadTask(new String[] {"x.jar"}, "http://127.0.0.1:" + gone.getLocalPort()).perform(win));
        flush();
        assertTrue(win.isVisible());
        String text = win.text.getDocument().getText(0, win.text.getDocument().getLength());
        assertTrue(text, text.contains("The update could not be finished. Please try again later. (error: updatejars)"));
        // The error's button is the first child of the bottom panel, and clicking it must run the
        // close handler.
        final JButton button = (JButton) win.bottom.getComponent(0);
        assertEquals("Close", button.getText());

        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
        assertTrue(closed.get());
    }

    @Test
    public void aBrokenRouteMarksIpv6BrokenAndTheErrorShowsWhereThereIsNoRelaunch() throws Exception {
        // A JVM accepts this factory only once, so no other test in the same run may set it.
        // Opening a noroute URL then throws NoRouteToHostException.
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            public URLStreamHandler createURLStreamHandler(String protocol) {
                return !protocol.equals("noroute") ? null : new URLStreamHandler() {
                    protected URLConnection openConnection(URL url) throws IOException {
                        throw new NoRouteToHostException("No route to host");
                    }
                };
            }
        });
        Field launchArgs = AppLauncher.class.getDeclaredField("launchArgs");
        launchArgs.setAccessible(true);
        launchArgs.set(null, new String[] {"app://ScreenRecorder?p=demo"});
        // The marker is looked for under java.io.tmpdir, which points at the temp folder here and
        // is restored in finally.
        File marker = new File(tmp.getRoot(), "som_ipv6_no_work.tmp");
        String temp = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
        try {
            ServerSocket gone = new ServerSocket(0);
            gone.close();
            // A refused connection is not counted as an IPv6 issue, and reporting it writes no
            // marker.
            failToOpen("http://127.0.0.1:" + gone.getLocalPort() + "/x.jar");
            assertFalse(NetworkUtil.hasIpv6Issue());
            AppLauncher.onUpdateError(win, "refused");
            assertFalse(marker.exists());

            // Only the no-route failure flags the issue, and reporting the error afterwards writes
            // the marker.
            failToOpen("noroute://jars.host/x.jar");
            assertTrue(NetworkUtil.hasIpv6Issue());
            AppLauncher.onUpdateError(win, "noroute");
            assertTrue(marker.exists());
        } finally {
            System.setProperty("java.io.tmpdir", temp);
        }
        flush();
        String text = win.text.getDocument().getText(0, win.text.getDocument().getLength());
        // The error shown last is the noroute one.
        assertTrue(text, text.contains("(error: noroute)"));
    }

    @Test
    public void theRegisteredCallbackPinsTheVisibleWindowAndUnpinsIt() {
        // The window is registered as AppLauncher.updateWindow before the callback is used, and
        // pinning then unpinning toggles its always-on-top state.
        ListenerSetup.init(AppLauncher.appProperties, new TopmostController());
        AppLauncher.updateWindow = win;
        ListenerSetup.getWindowCallback().pinTopmost();
        assertTrue(win.isAlwaysOnTop());
        ListenerSetup.getWindowCallback().unpinTopmost();
        assertFalse(win.isAlwaysOnTop());
    }
}
