/*
 * Serves the callback server's connections one at a time on its own thread. Each accepted socket
 * gets a one-second read timeout and a single read of up to 4048 bytes. The path after "GET /" has
 * its unique-N/ segments removed and goes to the RequestHandler, except for favicon requests. An
 * error status gets a 404; any other status gets a 200 with the shared JPEG body, and ok_and_done
 * also queues a StopServerTask on the AWT event thread. The loop ends when accept fails, as it
 * does once stop closes the socket, or after a pass once the server's finished flag is set.
 */
package appmain;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Loop which accepts system connections.
 */
class ConnectionLoop implements Runnable
{
    final BrowserCallbackServer server;

    ConnectionLoop(BrowserCallbackServer server)
    {
        this.server = server;
    }

    public void run()
    {
        // Ensures at least one connection is accepted even if finished is already true, so a
        // one-shot server still answers its single request.
        boolean ranOnce = false;

        while(!ranOnce || !server.finished)
        {
            ranOnce = true;

            Socket socket;

            try
            {
                socket = server.serverSocket.accept();
            }
            catch(SocketException e)
            {
                Logger.info("Shutting down server.");
                //closed for shutdown
                return;
            }
            catch(IOException e)
            {
                Logger.error(e);
                return;
            }

            Logger.info("Got connection on command server with port: " + server.port);

            try
            {
                // A client that connects but sends nothing makes read throw SocketTimeoutException
                // after one second, which the catch below drops, so the loop moves on.
                socket.setSoTimeout(1*1000);
                InputStream input = socket.getInputStream();
                OutputStream output = socket.getOutputStream();
                byte bytes[] = new byte[4048];
                // Only one read is made, so the request line must arrive in the first chunk.
                int length = input.read(bytes);

                if(length > 0)
                {

                    String req = new String(bytes, 0, length);

                    int start = req.indexOf("GET /");

                    if(start > -1)
                    {
                        // Example: "GET /open?x=1 HTTP/1.1" gives start 0, end at the space before
                        // HTTP, and command open?x=1. If no space follows, substring throws and
                        // the catch below logs it.
                        int end = req.indexOf(" ", start + 5);
                        String command = req.substring(start + 5, end);

                        // The command reaches the handler still URL-encoded, so that an encoded
                        // separator inside a value stays part of it; the handler decodes its parts.
                        ResponseStatus status = ResponseStatus.error;

                        // Removes every segment such as unique-42/, so unique-42/open reaches the
                        // handler as open.
                        command = command.replaceAll("unique-\\d+/", "");
                        // Favicon requests skip the handler and keep the error status, so the
                        // browser gets a 404.
                        if(!command.contains("favicon.ico"))
                        {
                            status = server.handler.handleRequest(command);
                        }

                        

                        if(status == ResponseStatus.error)
                        {
                            output.write("HTTP/1.1 404 Not Found\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n".getBytes());
                        }
                        else
                        {
                            output.write(("HTTP/1.1 200 OK\r\n" + 
                                "Connection: close\r\n" + 
                                "Content-Type: image/jpeg\r\n" + 
                                "Content-Length: " + server.responseImage.length + "\r\n" + 
                                "\r\n").getBytes());
                            output.write(server.responseImage, 0, server.responseImage.length);

                            // The stop is queued on the AWT event thread rather than run here;
                            // once it closes the server socket, the next accept throws and the
                            // loop returns.
                            if(status == ResponseStatus.ok_and_done) {
                                Logger.info("Got ok_and_done from request handler so stopping this server.");
                                //make sure we stop on the AWT thread.
                                EventQueue.invokeLater(new StopServerTask(this));
                            }
                        }
                    }
                    else
                    {
                        Logger.info("Failed to find GET request in: " + req);
                    }
                }
                else
                {
                    Logger.info("Ignoring empty request.");
                }
            }
            catch(Exception e)
            {
                // Timeouts come from idle clients and are not logged; any other failure is logged
                // and the loop carries on with the next connection.
                if(!(e instanceof SocketTimeoutException))
                {
                    Logger.error(e);
                }
            }
            finally
            {
                try
                {
                    // The socket is closed on every path, including 404s and failed reads,
                    // matching the Connection: close header.
                    socket.close();
                }
                catch(IOException ex)
                {
                    Logger.error(ex);
                }
            }
        }

        //this only happens in the case when only one message is ever accepted.
        Logger.info("Ran once and told to only do one so closing server. (port: " + server.port + ")");
        // Reached only after finished was set; stop returns at once if the socket has already been
        // cleared.
        server.stop();
    }



}
