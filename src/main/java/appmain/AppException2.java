/*
 * Exception type that passes a message and a cause straight up to AppException.
 */
package appmain;

public class AppException2 extends AppException {
    public AppException2(String message, Throwable e) {
        super(message, e);
    }
}
