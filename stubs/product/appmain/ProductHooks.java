/*
 * Stand-in for the product's part in package appmain: it hands the HTML pane its condition
 * evaluator, submit handler and hover listener, whose fields are package-private.
 */
package appmain;

import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JTextArea;

public class ProductHooks {
  /**
   * A DIV's "if" names a property that must be set; submits are listed; link titles go to the
   * status line.
   */
  public static void install(final Properties props, final JTextArea log, final JLabel status) {
    UrlUtil.conditionEvaluator = cond -> props.getProperty(cond) != null;
    UrlUtil.linkHandler = (url, data) -> log.append("Submitted to " + url + ": " + data + "\n");
    UrlUtil.hoverHandler = new HoverListener() {
      public void showTooltip(String text, java.awt.Rectangle bounds) {
        status.setText(text);
      }

      public void hideTooltip() {
        status.setText(" ");
      }
    };
  }
}
