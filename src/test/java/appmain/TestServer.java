package appmain;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves the files of a folder on 127.0.0.1 and lists the paths asked for.
 */
class TestServer implements HttpHandler {
    final File root;
    final HttpServer server;
    /**
     * Copy-on-write, because the server's thread adds paths while the test thread reads and clears
     * the list.
     */
    final List<String> requests = new CopyOnWriteArrayList<String>();

    TestServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        // The request path is joined to root as it is. A path that is not a regular file gets 404
        // with no body.
        File file = new File(root, path);
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        // The length header is sent from the file size before the body. Closing the stream ends
        // the exchange.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    void stop() {
        server.stop(0);
    }
}
