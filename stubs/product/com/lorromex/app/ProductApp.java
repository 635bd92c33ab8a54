/*
 * Stand-in for the product that the launcher downloads and starts (its start class): a plain
 * window that shows what it was started with and the arguments later launches hand on, and a
 * short example page of the launcher's HTML pane. Built into product.jar by stubs/build.sh.
 */
package com.lorromex.app;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

import appmain.Logger;
import appmain.ProductHooks;
import appmain.UrlUtil;

public class ProductApp implements MainClass {
  static final String PAGE = "<p><a href='http://127.0.0.1:8765/' title='Opens the update server'>A link with a title</a>"
      + " | <a href='label:agree'>toggle the checkbox</a></p>"
      + "<div if='partner'>Shown: this launch has a partner.</div><div if='nothing'>Never shown.</div>"
      + "<p><img src='/update_icon.png'> a class-path image</p>"
      + "<form action='demo-submit'><input type='checkbox' id='agree' name='agree'> agree "
      + "<input type='text' name='name' value='you'> <input type='image' src='/update_icon.png'></form>";

  final JTextArea log = new JTextArea(8, 50);
  final JLabel status = new JLabel(" ");

  protected String title() {
    return "Product";
  }

  public void start(final String[] args, final Properties props) {
    Logger.info("Product started with " + Arrays.toString(args) + " for partner " + props.getProperty("partner"));
    EventQueue.invokeLater(() -> {
      JFrame frame = new JFrame(title());
      log.append("Started with: " + Arrays.toString(args) + "\npartner: " + props.getProperty("partner") + "\n");
      ProductHooks.install(props, log, status);
      JTextPane page = new JTextPane();
      UrlUtil.setHtml(page, PAGE);
      frame.add(page, BorderLayout.NORTH);
      frame.add(new JScrollPane(log), BorderLayout.CENTER);
      frame.add(status, BorderLayout.SOUTH);
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.pack();
      frame.setLocationRelativeTo(null);
      frame.setVisible(true);
    });
  }

  public void handleArgs(final String[] args) {
    Logger.info("Product got args " + Arrays.toString(args));
    EventQueue.invokeLater(() -> log.append("Later launch: " + Arrays.toString(args) + "\n"));
  }

  /**
   * The login hook (loginClass).
   */
  public static void login(Properties props) {
    Logger.info("Login hook ran for partner " + props.getProperty("partner"));
  }
}
