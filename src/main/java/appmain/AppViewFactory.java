/*
 * Picks the Swing view for each HTML element. A DIV with an if attribute is shown or replaced by a
 * blank view according to UrlUtil.conditionEvaluator. Images go through AppImageView and input,
 * textarea and select through AppFormView. A FORM element clears the shared UrlUtil registries of
 * components, text fields and names, then falls through to the standard view like every other
 * element.
 */
package appmain;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

class AppViewFactory extends HTMLEditorKit.HTMLFactory {
    final AppHtmlEditorKit kit;

    AppViewFactory(AppHtmlEditorKit kit) {
        this.kit = kit;
    }

    public View create(Element element) {
        Object kind = element.getAttributes().getAttribute(StyleConstants.NameAttribute);
        if (kind instanceof HTML.Tag) {
            HTML.Tag tag = (HTML.Tag) kind;
            if (tag == HTML.Tag.DIV) {
                Object condition = element.getAttributes().getAttribute("if");
                if (condition != null) {
                    // The standard block view is built before the condition is checked, so it is
                    // created even when the block ends up hidden.
                    BlockView view = (BlockView) super.create(element);
                    // The raw attribute text is evaluated; conditionEvaluator has to be set before
                    // such content is rendered, since it is called without a null check.
                    if (UrlUtil.conditionEvaluator.evaluate(condition.toString())) {
                        return view;
                    } else {
                        // A false condition swaps the block for a view with no size and no
                        // painting.
                        return new HiddenBlockView(this, element);
                    }
                }
            } else if (tag == HTML.Tag.IMG) {
                return new AppImageView(element);
            } else if (tag == HTML.Tag.FORM) {
                UrlUtil.components.clear();
                UrlUtil.textFields.clear();
                UrlUtil.fieldsByName.clear();
            } else if (tag == HTML.Tag.INPUT || tag == HTML.Tag.TEXTAREA || tag == HTML.Tag.SELECT) {
                return new AppFormView(this, element, element);
            }
        }

        return super.create(element);
    }
}
