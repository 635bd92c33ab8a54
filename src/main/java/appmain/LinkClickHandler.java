/*
 * Reacts to link events and mouse presses on a read-only HTML pane. Entering a link records it as
 * hovered and shows its title as a tooltip through UrlUtil.hoverHandler, and leaving it clears
 * both. Activating a link opens http addresses in a browser, or toggles a form button for
 * descriptions of the form label:id. The press and release handlers compare positions and the
 * hovered link. When the pointer moved but stayed on the same link, they send mouseClicked to the
 * pane's other listeners, because Swing's link activation listens for clicks, which are not
 * delivered once the pointer moves between press and release.
 */
package appmain;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;

import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

class LinkClickHandler extends AbstractLinkHandler implements MouseListener, HyperlinkListener {
    /**
     * Set by ENTERED events and cleared by the matching EXITED event; mousePressed copies it into
     * pressedElement.
     */
    Element hoveredElement;
    Element pressedElement;
    Point pressPoint;
    JTextPane pane;

    LinkClickHandler(JTextPane pane) {
        this.pane = pane;
        this.pane.addMouseListener(new PressTracker(this));
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
            hoveredElement = e.getSourceElement();
            String tooltip = getTitle(hoveredElement);
            if (tooltip != null && UrlUtil.hoverHandler != null) {
                Rectangle bounds = getBounds(hoveredElement);
                UrlUtil.hoverHandler.showTooltip(tooltip, bounds);
            }
        } else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
            if (hoveredElement == e.getSourceElement()) {
                hoveredElement = null;
            }
            if (UrlUtil.hoverHandler != null) {
                UrlUtil.hoverHandler.hideTooltip();
            }
        } else if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            if (UrlUtil.hoverHandler != null) {
                UrlUtil.hoverHandler.hideTooltip();
            }
            // Example: "label:agree" splits into "label" and "agree" and toggles the button with
            // id agree; "label:a:b" has three parts and is ignored.
            String[] parts = e.getDescription().split(":");
            // The whole description goes to the browser, so any description starting with http is
            // opened, not only http: and https: URLs.
            if (e.getDescription().startsWith("http")) {
                try {
                    BrowserLauncher.openUrl(e.getDescription());
                } catch (Exception ex) {
                    Logger.warn("Failed to launch url: " + e.getDescription());
                }
            } else if (parts[0].equals("label") && parts.length == 2) {
                UrlUtil.toggleButtonSelection(parts[1],
                                              (HTMLDocument) e.getSourceElement().getDocument());
            }
        }
    }

    private String getTitle(Element hoveredElement) {
        // The link's own attributes sit in a nested set stored under the A tag; title is matched
        // there without regard to case.
        AttributeSet attributes = (AttributeSet) hoveredElement.getAttributes().getAttribute(HTML.Tag.A);
        for (Enumeration names = attributes.getAttributeNames(); names.hasMoreElements();) {
            Object name = names.nextElement();
            if (name.toString().equalsIgnoreCase("title")) {
                return attributes.getAttribute(name).toString();
            }
        }
        return null;
    }

    /**
     * Screen rectangle from the link's start to its end offset, one line high. Example: begin
     * (10,20) height 14, finish x 70, pane at screen (100,200) gives (110,220,60,14). Any failure
     * is logged and gives null.
     */
    private Rectangle getBounds(Element e) {
        try {
            int start = e.getStartOffset();
            int end = e.getEndOffset();
            Rectangle begin = pane.modelToView(start);
            Rectangle finish = pane.modelToView(end);
            Point location = pane.getLocationOnScreen();
            return new Rectangle(location.x + begin.x, location.y + begin.y, finish.x - begin.x,
                                 begin.height);
        } catch (Exception e1) {
            Logger.error("Failed to find location for element.", e1);
            return null;
        }
    }

    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Records which link, if any, was under the pointer and where the press happened.
     */
    public void mousePressed(MouseEvent e) {
        pressedElement = hoveredElement;
        pressPoint = e.getPoint();
    }

    public void mouseReleased(MouseEvent e) {
        // A release with no recorded press is ignored.
        if (pressPoint == null) {
            return;
        }
        // Nothing is sent when the pointer did not move, since a normal click is delivered anyway,
        // or when the release is off a link or on a different link than the press.
        if (e.getPoint().equals(pressPoint) || hoveredElement == null || hoveredElement != pressedElement) {
        } else {
            // Forward this event to all the internal mouse listeners
            for (MouseListener mi : e.getComponent().getMouseListeners()) {
                // Handlers of this class are skipped so that only the other listeners receive the
                // forwarded click.
                if (!(mi instanceof LinkClickHandler)) {
                    mi.mouseClicked(e);
                }
            }
        }
        // Both are cleared so the next release needs a fresh press.
        pressedElement = null;
        pressPoint = null;
    }
}
