/*
 * Tests the browser callback server and the command sender. A server registered under a unique
 * name gets a command URL, receives the command still URL-encoded and answers 200 with an image
 * type, and returning ok_and_done stops it; sending to a name with nothing running returns false.
 */
package appmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

import com.lorromex.app.AppCommandHandler;

public class CallbackServerTest {
    @Test
    public void theCommandServerIsFoundByNameGetsTheCommandStillEncodedAndOkAndDoneStopsIt() throws Exception {
        final String[] received = new String[1];
        String name = "callback-test-" + System.nanoTime();
        // No command URL exists for the name until a server registers it.
        assertNull(BrowserCallbackServer.getCommandUrl(name, "x"));
        new BrowserCallbackServer(name, new RequestHandler() {
            public ResponseStatus handleRequest(String command) {
                received[0] = command;
                return ResponseStatus.ok_and_done;
            }
        });
        HttpURLConnection c = (HttpURLConnection) new URL(BrowserCallbackServer.getCommandUrl(name, "a%2Cb,c")).openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals("image/jpeg", c.getContentType());
        assertEquals("a%2Cb,c", received[0]);

        // The server may stop some time after answering, so this retries every 100 ms for up to 5
        // s until a connection fails.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            try {
                new URL(BrowserCallbackServer.getCommandUrl(name, "again")).openStream().close();
            } catch (IOException stopped) {
                return;
            }
        }
        fail("ok_and_done did not stop the server");
    }

    @Test
    public void sendFindsNoInstanceWhereNoneRuns() {
        // The nanoTime suffix gives a name no running instance holds.
        assertFalse(AppCommandHandler.send("NotRunning" + System.nanoTime(), "app://x?p=1"));
    }
}
