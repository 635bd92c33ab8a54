/*
 * Static hub shared by the HTML views. AppFormView fills the form registries and AppViewFactory
 * clears them. The views and LinkClickHandler read the submit handler, condition evaluator and
 * hover handler set here. setStyledHtml puts a fresh AppHtmlEditorKit, base CSS and content on a
 * pane, and adds the link listeners only the first time. Smaller helpers parse URL queries and
 * toggle form buttons by element id.
 */
package appmain;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelListener;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonModel;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class UrlUtil {
    /**
     * When set, every form submission goes here instead of FormView's default handling.
     */
    static FormSubmitHandler linkHandler;
    /**
     * Text fields and text areas created for the current form.
     */
    static List textFields = new ArrayList();
    /**
     * Every form control in creation order; the same list object serves ListFocusPolicy as the tab
     * order, so it is cleared in place and never replaced.
     */
    static List components = new ArrayList();
    /**
     * Maps a form control's name attribute to its component.
     */
    static Map fieldsByName = new HashMap();
    private static String extraCss;
    private static MouseWheelListener wheelListener;
    private static HyperlinkListener linkListener;
    /**
     * Required before rendering any DIV with an if attribute.
     */
    static ConditionEvaluator conditionEvaluator;
    /**
     * Optional; when null no link tooltips are shown or hidden.
     */
    static HoverListener hoverHandler;

    /**
     * Enables TAB key navigation for the specified component.
     */
    public static void bindTabKeys(Component textComponent) {
        // Bind tab/shift tab
        textComponent.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                                            new HashSet(Arrays.asList(new KeyStroke[] {
                KeyStroke.getKeyStroke("pressed TAB")
            })));
        // Text components keep only these keys for moving focus, so TAB and Shift+TAB move between
        // controls.
        textComponent.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
                                            new HashSet(Arrays.asList(new KeyStroke[] {
                KeyStroke.getKeyStroke("shift pressed TAB")
            })));
    }

    public static void setHtml(JTextPane edit, String html) {
        // Uses Arial at 11 points as the body font.
        setStyledHtml(edit, html, new Font("Arial", Font.PLAIN, 11));
    }

    /**
     * The kit is set first because setting it replaces the document; the CSS rules are added
     * before setText so the content is laid out with them.
     */
    public static void setStyledHtml(JTextPane edit, String html, Font font) {
        edit.setEditorKit(createEditorKit());
        HTMLDocument styleDoc = (HTMLDocument) edit.getDocument();
        // Example: Arial at 11 points gives "body { margin:0; padding:0; font-family: Arial;
        // font-size: 11pt; }".
        String rule = "body { margin:0; padding:0; font-family: " + font.getFamily() + "; " +
                      "font-size: " + font.getSize() + "pt; }";
        styleDoc.getStyleSheet().addRule(rule);
        if (extraCss != null) {
            styleDoc.getStyleSheet().addRule(extraCss);
        }

        edit.setOpaque(false);
        edit.setText("<html><body>" + html + "</body></html>");
        // A pane that already has a LinkClickHandler was set up by an earlier call, so only the
        // new kit, CSS and text are applied; the listeners, editability and margin steps below are
        // skipped.
        for (MouseListener l : edit.getMouseListeners()) {
            if (l instanceof LinkClickHandler) {
                return;
            }
        }

        LinkClickHandler clickHandler = new LinkClickHandler(edit);
        edit.addHyperlinkListener(clickHandler);
        edit.addMouseListener(clickHandler);
        // A JEditorPane fires hyperlink events only when it is not editable.
        edit.setEditable(false);
        edit.setFocusable(false);
        if (wheelListener != null) {
            edit.addMouseWheelListener(wheelListener);
        }
        if (linkListener != null) {
            edit.addHyperlinkListener(linkListener);
        }
        edit.setMargin(new Insets(0, 0, 0, 0));
    }

    /**
     * Example: "a=1&b=x%20y&c&d=p=q" gives a=1, b="x y", c="" and d="p=q", since only the first
     * '=' splits. With a repeated key the last value wins.
     */
    public static Map parseQuery(String query) {
        Map map = new HashMap();
        for (String param : query.split("&")) {
            String[] keyValue = param.split("=", 2);
            map.put(urlDecode(keyValue[0]), urlDecode((keyValue.length == 2 ? keyValue[1] : "")));
        }
        return map;
    }

    public static String urlDecode(String string) {
        try {
            // Decodes %XX escapes as UTF-8 and turns '+' into a space; a malformed escape throws
            // IllegalArgumentException, which is not caught here.
            return URLDecoder.decode(string, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return string;
        }
    }

    /**
     * Let's just say that this reaches deep into the muck of Swing to get at its guts.
     */
    public static void toggleButtonSelection(String elementId, HTMLDocument doc) {
        // Looks the element up by its id attribute; an unknown id does nothing.
        Element element = doc.getElement(elementId);
        if (element == null) {
            return;
        }

        Enumeration names = element.getAttributes().getAttributeNames();
        for (; names.hasMoreElements();) {
            Object key = names.nextElement();
            // Swing stores a form control's model under StyleConstants.ModelAttribute, whose name
            // is "model".
            if (key instanceof StyleConstants && key.toString().equals("model")) {
                Object component = element.getAttributes().getAttribute(key);
                if (component instanceof ButtonModel) {
                    ButtonModel model = (ButtonModel) component;
                    // A disabled button is left unchanged; an enabled one flips its selected
                    // state, which is how a label:id link checks or unchecks a box.
                    if (model.isEnabled()) {
                        model.setSelected(!model.isSelected());
                    }
                }
            }
        }
    }

    /**
     * Returns a new kit on every call, so each pane gets its own.
     */
    public static HTMLEditorKit createEditorKit() {
        return new AppHtmlEditorKit();
    }
}
