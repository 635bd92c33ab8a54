/*
 * Copies its input stream into the given output stream in 1024-byte chunks until the end is
 * reached, then closes the input. The output stream stays open.
 */
package appmain;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class StreamCopier implements StreamWriter {
    InputStream input;

    StreamCopier(InputStream input) {
        this.input = input;
    }

    public void writeTo(OutputStream out) throws IOException {
        byte[] buf = new byte[1024];
        int read = 0;
        while ((read = input.read(buf)) > 0) {
            out.write(buf, 0, read);
        }
        input.close();
    }
}
