/*
 * Builds the Swing control for an HTML form input and records it in the shared UrlUtil lists, so
 * the form gets its own tab order, lookup by name and submission path. createComponent styles the
 * control by kind and appends it to UrlUtil.components. The first time, it also puts a
 * ListFocusPolicy over that same list on the enclosing container. submitData either hands the
 * form's action and data to UrlUtil.linkHandler or falls back to FormView's own submission.
 * AppViewFactory clears the shared lists when it meets a FORM element.
 */
package appmain;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.FormView;
import javax.swing.text.html.HTML;

class AppFormView extends FormView {
    final Element inputElement;
    final AppViewFactory factory;

    /**
     * AppViewFactory passes the same element as both arguments, so inputElement is the element
     * this view renders.
     */
    AppFormView(AppViewFactory viewFactory, Element element, Element inputElement) {
        super(element);
        this.factory = viewFactory;
        this.inputElement = inputElement;
    }

    protected Component createComponent() {
        Component c = super.createComponent();
        if (c instanceof JButton) {
            // An image button is recognised by a src attribute on the input; without one the
            // button keeps its default text look.
            Object imageSrc = inputElement.getAttributes().getAttribute(HTML.Attribute.SRC);
            if (imageSrc != null) {
                String url = imageSrc.toString();
                JButton button = (JButton) c;
                button.setText(null);
                // Passes the last three characters of the source as the first argument, e.g. "png"
                // for "icons/ok.png", together with the full source. A source shorter than three
                // characters makes substring throw.
                button.setIcon(new ImageIcon(ImageLoader.readResource(url.substring(url.length() - 3), url)));
                // These four settings strip the button's border, fill, focus ring and margin so
                // that only the icon shows.
                button.setBorderPainted(false);
                button.setContentAreaFilled(false);
                button.setFocusPainted(false);
                button.setMargin(new Insets(0, 0, 0, 0));
            }
        } else if (c instanceof JScrollPane && ((JScrollPane) c).getViewport().getView() instanceof JTextArea) {
            // Text areas get word wrapping and no horizontal scroll bar, so long text grows
            // downward inside the scroll pane.
            JScrollPane scrollPane = (JScrollPane) c;
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

            JTextArea textArea = (JTextArea) scrollPane.getViewport().getView();
            textArea.setLineWrap(true);
            textArea.setWrapStyleWord(true);
            textArea.setFont(new Font("Arial", Font.PLAIN, textArea.getFont().getSize()));
            textArea.setMargin(new Insets(5, 5, 5, 5));
            // Plain TAB would insert a tab character in a text area; rebinding it lets the user
            // move on to the next control.
            UrlUtil.bindTabKeys(textArea);
            UrlUtil.textFields.add(textArea);
        } else if (c instanceof JComponent && !(c instanceof JTextComponent)) {
            ((JComponent) c).setOpaque(false);
        } else if (c instanceof JTextField) {
            // Text fields get here because the branch before excludes every JTextComponent; the
            // extra inner margin is skipped on Mac.
            if (!OsUtil.isMac()) {
                ((JTextField) c).setMargin(new Insets(3, 5, 4, 5));
            }

            UrlUtil.textFields.add(c);
        }
        // Every created control is appended, so the list order is creation order, which is the tab
        // order ListFocusPolicy uses.
        UrlUtil.components.add(c);
        Container pane = getContainer();
        // The policy is installed once per container and holds the shared list itself, so controls
        // added later are seen without reinstalling it.
        if (!(pane.getFocusTraversalPolicy() instanceof ListFocusPolicy)) {
            ListFocusPolicy focusPolicy = new ListFocusPolicy();
            focusPolicy.components = UrlUtil.components;
            pane.setFocusTraversalPolicy(focusPolicy);
            pane.setFocusTraversalPolicyProvider(true);
        }
        // A control is found by its name attribute; with duplicate names the last one created
        // replaces the earlier entry.
        Object name = inputElement.getAttributes().getAttribute(HTML.Attribute.NAME);
        if (name != null) {
            UrlUtil.fieldsByName.put(name.toString(), c);
        }
        return c;
    }

    /**
     * Any Throwable during submission is logged together with the data and not rethrown. A handler
     * that is set takes over even when the data is empty.
     */
    protected void submitData(String data) {
        try {
            if (UrlUtil.linkHandler != null) {
                Element formElement = findFormElement();
                // An input outside any form element has no action to send, so the submission is
                // dropped.
                if (formElement == null) {
                    return;
                }
                // The action attribute is passed as is; a form without one gives the handler a
                // null URL.
                String action = (String) formElement.getAttributes().getAttribute(HTML.Attribute.ACTION);
                UrlUtil.linkHandler.submit(action, data);
            } else {
                if (data == null || data.length() == 0) {
                    Logger.debug("Ignoring submit with empty data");
                } else {
                    super.submitData(data);
                }
            }
        } catch (Throwable t) {
            Logger.error("Failed to submit data: " + data, t);
        }
    }

    /**
     * Walks up from this view's element through its parents until one is tagged FORM; it returns
     * null once the root is passed.
     */
    private Element findFormElement() {
        Element e = getElement();
        while (e != null) {
            if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.FORM) {
                return e;
            }
            e = e.getParentElement();
        }
        return null;
    }
}
