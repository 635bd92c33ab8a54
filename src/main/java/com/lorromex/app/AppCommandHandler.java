package com.lorromex.app;

import appmain.Logger;
import appmain.BrowserCallbackServer;
import appmain.NetworkUtil;
import appmain.MainClassAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Class to allow only one instance of the running application at a time.
 */
public class AppCommandHandler {
  /**
   * Start the callback server for the given product name, passing received
   * commands on to the main class.
   */
	public static void start(String productName, MainClass mainClass) {
		BrowserCallbackServer callbackServer = new BrowserCallbackServer(new MainClassAdapter(mainClass));
		callbackServer.storePort(productName);
	}
	
	/**
	 * Sending the command to the previous app. 
	 */
	public static boolean send(String productName, String... arguments) {
		String url = BrowserCallbackServer.getCommandUrl(
						productName,
						encodeArgs(arguments));
		
		if(url != null) {
			try {
				Logger.info("Checking previous app port: " + url);
				NetworkUtil.setVerbose(true);
				// Short connect and read timeouts keep startup from stalling when no previous
				// instance answers.
				NetworkUtil.setTimeout(5000);
				NetworkUtil.setReadTimeout(1000);
				NetworkUtil.openConnection(url).close();
				// Only an image/jpeg reply counts as a live previous instance; any other listener
				// on the port yields false, so the caller starts a new instance.
				if(!NetworkUtil.getContentType().equalsIgnoreCase("image/jpeg")) {
					Logger.warn("Content type from previous app check doesn't look right: " + NetworkUtil.getContentType());
					return false;
				}
				Logger.info("Running command in previous app.");
				return true;
			}
			catch(Exception ex) {
				Logger.info("No response from previous app so starting a new instance.");
				return false;
			}    		
		}
		else {
			return false;
		}
	}

	/**
	 * Encode the arguments using a comma as the separator. 
	 */
	private static String encodeArgs(String[] arguments) {
		try {
			String args = "";
			// Each argument is URL-encoded as UTF-8, so commas inside an argument cannot be taken
			// for separators.
			for (String arg : arguments) {
				if(args.length()!=0) {
					args += ",";
				}
				args += URLEncoder.encode(arg, "UTF-8");      
			}
			return args;
		}
		catch(UnsupportedEncodingException ex) {
			return null;
		}
	}
}
