package appmain;

import java.io.IOException;

/**
 * A step run on the update thread while the update window shows; false leaves the window open.
 */
interface UpdateTask
{
   /**
    * Runs off the Swing thread, so screen changes go through UpdateWindow's methods.
    */
   boolean perform(UpdateWindow win) throws IOException, InterruptedException;
}
