/*
 * Runs a loopback-only HTTP listener so a browser can send commands back to the application. A
 * constructor binds the first usable port and prepares a 1x1 JPEG that every successful reply
 * sends back. It then starts a ConnectionLoop thread, which reads each request and passes its
 * command to the RequestHandler. The port can be saved in a SettingsStore under a name, so
 * getCommandUrl can later build a URL for that same name; it returns null while no port is stored.
 * stop closes the socket, which makes the pending accept fail and end the loop, then joins the
 * thread.
 */
package appmain;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/*
    A simple web server that runs on 127.0.0.1 so that
    the browser can talk back to the app.
*/
public class BrowserCallbackServer 
{

    //port to this server.
    int port;

    RequestHandler handler;

    public static String getCommandUrl(String name, String command)
    {
        final SettingsStore settings = getSettings(name);
        // A port of 0 is treated as no stored port, so no URL is built.
        final int port = (Integer) settings.get("port", 0);

        if(port == 0) {
            return null;
        }
        else {
            return buildUrl(port, command);
        }
    }

    ServerSocket serverSocket;

    private Thread serverThread;

    byte[] responseImage;

    boolean finished;

    public BrowserCallbackServer(RequestHandler handler) 
    {
        // Port 0 asks the system for any free port; the real number is read back with getLocalPort
        // after binding.
        this(new int[]{0}, handler);       
    }

    /**
     * Starts the server and stores its port under the name, for getCommandUrl.
     */
    public BrowserCallbackServer(String name, RequestHandler handler)
    {
        this(handler);
        storePort(name);
    }

    public BrowserCallbackServer(int[] ports, RequestHandler handler)
    {
        this.handler = handler;

        IOException exception = null;
        //look for the first open port till it works.
        for(int i : ports)
        {
            try
            {
                serverSocket = new ServerSocket(i, 0, InetAddress.getByName("127.0.0.1"));
                break;
            }
            catch(IOException e)
            {
                exception = e;
                Logger.info("Trying next port since we failed to start server on: " + i);
            }
        }

        if(serverSocket != null)
        {
            port = serverSocket.getLocalPort();
            Logger.info("Starting local command server on port: " + port);

            try
            {
                // Encodes a single black pixel (TYPE_INT_RGB starts at zero) as JPEG once, so each
                // OK reply can resend the same bytes as its image body.
                ByteArrayOutputStream img = new ByteArrayOutputStream();
                // Turning off the disk cache stops ImageIO from creating temporary files for this
                // in-memory stream.
                ImageIO.setUseCache(false);
                ImageWriter writer = ImageIO.getImageWritersBySuffix("jpeg").next();

                ImageOutputStream ios = ImageIO.createImageOutputStream(img);
                writer.setOutput(ios);
                BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
                writer.write(image);
                writer.dispose();
                responseImage = img.toByteArray();
            }
            catch(Exception e)
            {
                Logger.error("Failed to create response img.", e);
                throw new RuntimeException("Failed to create image to reply with.", e);
            }

            // The thread starts only after serverSocket, port and responseImage are set, because
            // the loop reads all three.
            serverThread = new Thread(new ConnectionLoop(this));
            serverThread.start();
        }
        else
        {
            throw new RuntimeException("Failed to start server.", exception);
        }
    }

    public int getPort()
    {
        return port;
    }

    public void storePort(String name)
    {
        final SettingsStore settings = getSettings(name);
        settings.put("port", getPort()).save(true);
    }

    public void stop()
    {
        if(serverSocket == null)
        {
            //already stopped.
            return;
        }

        try
        {
            serverSocket.close();
            // Clearing serverSocket makes any later call return at the null check above.
            handler = null;
            serverSocket = null;
        }
        catch(IOException e)
        {
            Logger.error(e);
        }
        ThreadUtil.join(serverThread, "CommandServer Thread");
    }



    private static String buildUrl(int serverPort, String command)
    {
        return "http://127.0.0.1:" + serverPort + "/" + command;
    }

    private static SettingsStore getSettings(String name)
    {
        // Settings live under the name plus "-cs", so storePort and getCommandUrl meet only when
        // given the same name.
        return SettingsStore.forName(name + "-cs");
    }

}
