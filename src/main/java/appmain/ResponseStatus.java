package appmain;

/**
 * Indicate the response status on a BrowserCallbackServer when handling a command.
 */
public enum ResponseStatus {
    //successful, and the server should remain active.
    ok,

    //successful and the server should shutdown.
    ok_and_done,

    //some error occured. 404 Not Found.
    error,


}
