/*
 * StreamWriter that can also report an int length.
 */
package appmain;

public interface SizedStreamWriter extends StreamWriter {
    int length();
}
