/*
 * Wraps a stream, forwarding reads and close to it, while available() reports the fixed length
 * given at construction instead of asking the wrapped stream.
 */
package appmain;

import java.io.IOException;
import java.io.InputStream;

final class SizedInputStream extends InputStream
{
    final InputStream in;
    final int length;

    SizedInputStream(InputStream in, int length)
    {
        this.in = in;
        this.length = length;
    }

    public final int read() throws IOException
    {
        return in.read();
    }

    public final int read(byte[] b) throws IOException
    {
        return in.read(b);
    }

    public final int read(byte[] b, int off, int len) throws IOException
    {
        return in.read(b, off, len);
    }

    /**
     * The reported value does not shrink as bytes are read.
     */
    public final int available()
    {
        return length;
    }

    public final void close() throws IOException
    {
        in.close();
    }

}
