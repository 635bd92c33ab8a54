package appmain;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Swing reports the link under the pointer only while it moves, not while it drags; this finds the
 * link under a press and under a release, before the handler decides whether the
 * press-drag-release was a click.
 */
class PressTracker extends MouseAdapter {
    final LinkClickHandler handler;

    PressTracker(LinkClickHandler handler) {
        this.handler = handler;
    }

    public void mousePressed(MouseEvent e) {
        handler.hoveredElement = linkAt(e);
    }

    public void mouseReleased(MouseEvent e) {
        handler.hoveredElement = linkAt(e);
    }

    private Element linkAt(MouseEvent e) {
        // viewToModel returns -1 where no text position lies under the point.
        int pos = handler.pane.viewToModel(e.getPoint());
        // The pane must hold an HTMLDocument, or this cast fails.
        Element element = pos < 0 ? null : ((HTMLDocument) handler.pane.getDocument()).getCharacterElement(pos);
        // A character inside a link carries the A tag among its attributes; anything else gives
        // null.
        return element != null && element.getAttributes().getAttribute(HTML.Tag.A) != null ? element : null;
    }
}
