/*
 * Renders HTML through UrlUtil into a visible JTextPane and checks conditional blocks, image
 * sizing, form controls and their tab order, form submission, link tooltips, label links that
 * toggle a checkbox, and query parsing. Each test first calls show. It installs recording handlers
 * on UrlUtil's static condition evaluator, link handler and hover handler, which append to events.
 * It then builds the frame on the event thread and drains the event queue. Tests read
 * UrlUtil.components and UrlUtil.fieldsByName only after show returns.
 */
package appmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FocusTraversalPolicy;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.View;

import org.junit.After;
import org.junit.Test;

public class HtmlPaneTest {
    /**
     * The div with if='no' must collapse because the evaluator installed by show accepts only
     * "yes". The label:agree link carries the title used by the hover test and refers to the
     * checkbox whose id is agree. The form holds four controls in a fixed order that the tab-order
     * test relies on.
     */
    static final String PAGE = "<div if='no'>hidden words</div><div if='yes'>shown words</div>"
            + "<p><a href='label:none'>other</a> <a href='label:agree' title='Tip'>toggle</a> <img src='/update_icon.png'></p>"
            + "<form action='go'><input type='checkbox' id='agree' name='agree'><input type='text' name='name' value='me'>"
            + "<textarea name='note'></textarea><input type='submit' name='send' value='Send'></form>";

    JFrame frame;
    JTextPane pane;
    /**
     * Holds what the installed handlers received, in call order. Tests compare the whole list, so
     * an unexpected tooltip or hide call also fails them.
     */
    final List<String> events = new ArrayList<String>();

    /**
     * The frame is still null when show failed before building it.
     */
    @After
    public void closeFrame() {
        if (frame != null) {
            frame.dispose();
        }
    }

    /**
     * The handlers are set before the pane is built so that its rendering sees them. The flush
     * after invokeAndWait lets events queued by setVisible run before a test measures views.
     */
    void show(final String html) throws Exception {
        UrlUtil.conditionEvaluator = new ConditionEvaluator() {
            public boolean evaluate(String cond) {
                return cond.equals("yes");
            }
        };
        UrlUtil.linkHandler = new FormSubmitHandler() {
            public void submit(String url, String data) {
                events.add("submit " + url + " " + data);
            }
        };
        UrlUtil.hoverHandler = new HoverListener() {
            public void showTooltip(String text, Rectangle bounds) {
                events.add("tip " + text);
            }

            public void hideTooltip() {
                events.add("hide");
            }
        };
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                frame = new JFrame();
                pane = new JTextPane();
                UrlUtil.setHtml(pane, html);
                frame.add(pane);
                frame.setSize(500, 400);
                frame.setVisible(true);
            }
        });
        UpdateWindowTest.flush();
    }

    /**
     * Walks the view tree depth first and keeps the last view visited for each class. A lookup by
     * class therefore gives one instance, which is enough while PAGE holds one hidden block and
     * one image.
     */
    static void views(View view, Map<Class, View> found) {
        found.put(view.getClass(), view);
        for (int i = 0; i < view.getViewCount(); i++) {
            views(view.getView(i), found);
        }
    }

    /**
     * Searches the document's plain text rather than the HTML source, so the result is a model
     * offset usable with modelToView. It returns -1 when the text is absent. Hidden text is still
     * found, because the hidden block keeps its text in the model.
     */
    int offsetOf(String text) throws Exception {
        return pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf(text);
    }

    @Test
    public void conditionalDivsFollowTheEvaluatorAndClassPathImagesGetTheirSize() throws Exception {
        show(PAGE);
        Map<Class, View> found = new HashMap<Class, View>();
        views(pane.getUI().getRootView(pane), found);
        View hidden = found.get(HiddenBlockView.class);
        // The hidden block claims no height, yet its text stays inside its offsets, as the next
        // assertion checks.
        assertEquals(0f, hidden.getPreferredSpan(View.Y_AXIS), 0);
        assertTrue(hidden.getStartOffset() <= offsetOf("hidden words") && offsetOf("hidden words") < hidden.getEndOffset());
        Rectangle shown = pane.modelToView(offsetOf("shown words"));
        assertTrue(shown.height > 0);
        // 16 is the width of the classpath icon /update_icon.png, which LibraryTest also asserts,
        // so the view took its width from the loaded image.
        assertEquals(16f, found.get(AppImageView.class).getPreferredSpan(View.X_AXIS), 0);
    }

    @Test
    public void formControlsAreRecordedInTabOrderAndSubmitToTheHandler() throws Exception {
        show(PAGE);
        List<Component> controls = new ArrayList<Component>(UrlUtil.components);
        // The four controls appear in document order: checkbox, text field, textarea wrapped in a
        // scroll pane, submit button.
        assertEquals(4, controls.size());
        assertTrue(controls.get(0) instanceof JCheckBox && controls.get(1) instanceof JTextField
                && controls.get(2) instanceof JScrollPane && controls.get(3) instanceof JButton);
        assertEquals(Arrays.asList(controls.get(0), controls.get(1), controls.get(2), controls.get(3)),
                Arrays.asList(UrlUtil.fieldsByName.get("agree"), UrlUtil.fieldsByName.get("name"),
                        UrlUtil.fieldsByName.get("note"), UrlUtil.fieldsByName.get("send")));

        // The pane supplies its own policy that cycles through the controls. After the last
        // control comes the first, and before the first comes the last. The text area inside the
        // scroll pane maps to the scroll pane's neighbours.
        FocusTraversalPolicy tab = pane.getFocusTraversalPolicy();
        assertTrue(pane.isFocusTraversalPolicyProvider());
        assertSame(controls.get(1), tab.getComponentAfter(pane, controls.get(0)));
        assertSame(controls.get(0), tab.getComponentAfter(pane, controls.get(3)));
        assertSame(controls.get(1), tab.getComponentBefore(pane, controls.get(2)));
        assertSame(controls.get(3), tab.getComponentBefore(pane, controls.get(0)));
        Component textArea = ((JScrollPane) controls.get(2)).getViewport().getView();
        assertSame(controls.get(3), tab.getComponentBefore(pane, textArea));

        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                ((JButton) UrlUtil.fieldsByName.get("send")).doClick();
            }
        });
        // Fields are sent in form order. The unchecked checkbox is left out, the empty textarea
        // still sends note=, and the button adds its own name and value.
        assertEquals(Arrays.asList("submit go name=me&note=&send=Send"), events);
    }

    @Test
    public void aMultipleSelectListIsRecordedByName() throws Exception {
        show("<form><select name='pick' multiple><option>a<option>b</select></form>");
        assertTrue(UrlUtil.fieldsByName.get("pick") instanceof JScrollPane);
    }

    /**
     * Dispatches synchronously on the event thread, so the listener effects can be checked as soon
     * as it returns. Only presses carry the button-one down mask.
     */
    void mouse(final int id, final int x, final int y) throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                pane.dispatchEvent(new MouseEvent(pane, id, System.currentTimeMillis(),
                        id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    @Test
    public void aLinkShowsItsTitleAndAPressDraggedWithinALabelLinkTogglesItsCheckbox() throws Exception {
        show(PAGE);
        // Offset one into the word puts the point inside the link text rather than on its left
        // edge. The y value is the middle of the line.
        Rectangle r = pane.modelToView(offsetOf("toggle") + 1);
        int x = r.x;
        int y = r.y + r.height / 2;
        JCheckBox agree = (JCheckBox) UrlUtil.fieldsByName.get("agree");
        mouse(MouseEvent.MOUSE_MOVED, x, y);
        assertEquals(Arrays.asList("tip Tip"), events);

        // Pressing on the other link and releasing over "toggle" spans two links, so the checkbox
        // must stay unchecked.
        mouse(MouseEvent.MOUSE_PRESSED, pane.modelToView(offsetOf("other") + 1).x, y);
        mouse(MouseEvent.MOUSE_RELEASED, x, y);
        assertFalse(agree.isSelected());

        // A press and a release 4 pixels to the right, both inside "toggle", select the checkbox
        // with id agree.
        mouse(MouseEvent.MOUSE_PRESSED, x, y);
        mouse(MouseEvent.MOUSE_RELEASED, x + 4, y);
        assertTrue(agree.isSelected());
    }

    @Test
    public void queriesSplitAtTheFirstEqualsAndDecode() {
        // The later duplicate wins, so a is 2. Only the first = splits, so b keeps its second =,
        // and %2C decodes to a comma. A key without = maps to an empty string.
        Map query = UrlUtil.parseQuery("a=1&b=x%2Cy=z&c&a=2");
        assertEquals("2", query.get("a"));
        assertEquals("x,y=z", query.get("b"));
        assertEquals("", query.get("c"));
        // A plus sign decodes to a space, as in form encoding.
        assertEquals("a b", UrlUtil.urlDecode("a+b"));
    }
}
