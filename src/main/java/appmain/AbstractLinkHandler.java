package appmain;

import java.awt.event.MouseEvent;

/**
 * Supplies the mouse events that a link handler ignores.
 */
abstract class AbstractLinkHandler {
    /**
     * Entering and leaving a link need no action, so these stay empty; subclasses handle only the
     * other mouse events.
     */
    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
}
