/*
 * Unchecked AppException that also records an integer code given at construction.
 */
package appmain;

public class CodedException extends AppException
{
    private int code;

    public CodedException(String message, int code)
    {
        super(message);
        this.code = code;
    }

}
