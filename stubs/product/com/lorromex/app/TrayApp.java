/*
 * Stand-in for the product's tray app (the tray's start class), only in product-tray.jar: the
 * product's window under another title.
 */
package com.lorromex.app;

public class TrayApp extends ProductApp {
  protected String title() {
    return "Tray";
  }
}
