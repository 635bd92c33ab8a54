/*
 * Starts a one-shot Swing timer that runs the action once on the event dispatch thread after the
 * delay in milliseconds; the timer is returned so it can be stopped.
 */
package appmain;

import javax.swing.Timer;

public class Timers {
    public static Timer schedule(int delay, Runnable action) {
        Timer timer = new Timer(delay, new RunnableAction(action));
        timer.setRepeats(false);
        timer.start();
        return timer;
    }
}
