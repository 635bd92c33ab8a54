/*
 * HTML editor kit whose views come from AppViewFactory, built new on each request, and whose
 * parser is loaded by reflection.
 */
package appmain;

import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;

final class AppHtmlEditorKit extends HTMLEditorKit {
    public ViewFactory getViewFactory() {
        return new AppViewFactory(this);
    }

    protected Parser getParser() {
        try {
            return (Parser) Class.forName("javax.swing.text.html.parser.ParserDelegator").newInstance();
        } catch (Throwable t) {
            // Any failure to load or create the parser gives a null parser.
            return null;
        }
    }
}
