/*
 * Unchecked exception holding a message and, optionally, a cause, both handed to RuntimeException.
 */
package appmain;

public class AppException 
extends RuntimeException
{
    public AppException(String msg)
    {
        super(msg);
    }

    public AppException(String msg, Throwable e)
    {
        super(msg, e);
    }
}
