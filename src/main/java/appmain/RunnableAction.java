/*
 * Turns a Runnable into an ActionListener that runs it on every action event; Timers uses it for
 * its timer action.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RunnableAction implements ActionListener {
    final Runnable task;

    RunnableAction(Runnable r) {
        this.task = r;
    }

    public void actionPerformed(ActionEvent e) {
        task.run();
    }
}
