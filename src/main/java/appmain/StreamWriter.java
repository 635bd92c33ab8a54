/*
 * Writes some content to an output stream given by the caller and may fail with IOException.
 */
package appmain;

import java.io.IOException;
import java.io.OutputStream;

public interface StreamWriter {
    void writeTo(OutputStream out) throws IOException;
}
