package appmain;

import com.btr.proxy.search.ProxySearch;
import com.btr.proxy.search.ProxySearch.Strategy;

import java.net.ProxySelector;

public class ProxyConfigurator {
  private static boolean initialized = false;

  /**
   * Runs at most once per process; the flag is set before the search so a failure is not retried.
   */
  public static void initProxySearch() {
    if (initialized) {
      return;
    }

    initialized = true;
    try {
      ProxySearch search = new ProxySearch();
      // Cast here, so that LogBackEnd is first needed in this try and not when this class is
      // verified: without the library the launch goes on.
      com.btr.proxy.util.Logger.setBackend((com.btr.proxy.util.Logger.LogBackEnd) (Object) new ProxyLogBackend());
      search.addStrategy(Strategy.OS_DEFAULT);
      // Caches up to 32 PAC results for five minutes (300000 ms).
      search.setPacCacheSettings(32, 5 * 60 * 1000);

      // activates the proxy search
      ProxySelector selector = search.getProxySelector();
      if (selector != null) {
        // enables automatic proxy detection
        Logger.info("ProxySearch found proxy selector!");
        // Replaces the JVM-wide default selector for all later connections.
        ProxySelector.setDefault(selector);
      } else {
        //use the System proxies, which are set in control panel or found by automatic detection.
        System.setProperty("java.net.useSystemProxies", "true");
      }
    } catch (Throwable t) {
      // Throwable is caught so a missing or broken proxy library never stops startup.
      Logger.error("Failed to load ProxySearch.", t);
    }
  }
}
