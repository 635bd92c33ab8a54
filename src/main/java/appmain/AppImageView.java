package appmain;

import java.net.URL;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.ImageView;

/**
 * An image whose src is a class-path resource, found the way ImageLoader finds one.
 */
class AppImageView extends ImageView {
    AppImageView(Element element) {
        super(element);
        // Loads the image during layout, so the view knows the real size before the first paint.
        setLoadsSynchronously(true);
    }

    public URL getImageURL() {
        Object src = getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
        // Class.getResource resolves a src without a leading '/' against ImageLoader's package; no
        // src, or no such resource, gives null.
        return src == null ? null : ImageLoader.class.getResource(src.toString());
    }
}
