/*
 * Runnable that stops the server owned by the given connection loop.
 */
package appmain;

class StopServerTask implements Runnable {
    final ConnectionLoop loop;
    StopServerTask(ConnectionLoop loop) {
        this.loop = loop;
    }
    public void run() {
        loop.server.stop();
    }
}
