package appmain;

/**
 * Handle request from the browser over 127.0.0.1
 */
public interface RequestHandler {

    /**
     * Gets the path after "GET /" with the unique segments removed, still URL-encoded.
     */
    public ResponseStatus handleRequest(String command);
}
