/*
 * Declares what an application implements: starting with arguments and properties, and handling
 * later argument arrays.
 */
package com.lorromex.app;

import java.util.Properties;

public interface MainClass {
	public void start(String[] args, Properties props);

	public void handleArgs(String[] args);
}
