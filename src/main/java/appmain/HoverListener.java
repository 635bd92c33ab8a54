package appmain;

import java.awt.Rectangle;

/**
 * Shows a link's title while the pointer is over it; the bounds are on screen and may be null.
 */
public interface HoverListener {
    void showTooltip(String text, Rectangle bounds);

    /**
     * Hides whatever showTooltip last showed.
     */
    void hideTooltip();
}
