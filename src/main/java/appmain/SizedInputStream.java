package appmain;

import java.io.IOException;
import java.io.InputStream;

final class SizedInputStream extends InputStream
{
    final InputStream s;
    final int length;

    SizedInputStream(InputStream s, int length)
    {
        this.s = s;
        this.length = length;
    }

    public final int read() throws IOException
    {
        return s.read();
    }

    public final int read(byte[] b) throws IOException
    {
        return s.read(b);
    }

    public final int read(byte[] b, int off, int len) throws IOException
    {
        return s.read(b, off, len);
    }

    public final int available()
    {
        return length;
    }

    public final void close() throws IOException
    {
        s.close();
    }

}
