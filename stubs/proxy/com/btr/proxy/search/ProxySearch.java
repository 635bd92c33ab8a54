/*
 * Stand-in for the proxy search library (com.btr.proxy), which no registry serves: only the members
 * the launcher calls, handed on to its served successor, proxy-vole.
 */
package com.btr.proxy.search;

import java.net.ProxySelector;

import com.github.markusbernhardt.proxy.selector.misc.BufferedProxySelector.CacheScope;

public class ProxySearch {
  public enum Strategy {
    /**
     * Only OS_DEFAULT exists here. The real library's Strategy has several more values.
     */
    OS_DEFAULT
  }

  private final com.github.markusbernhardt.proxy.ProxySearch search =
      new com.github.markusbernhardt.proxy.ProxySearch();

  public void addStrategy(Strategy strategy) {
    search.addStrategy(com.github.markusbernhardt.proxy.ProxySearch.Strategy.valueOf(strategy.name()));
  }

  /**
   * Caches up to size results for ttl ms, per URL.
   */
  public void setPacCacheSettings(int size, long ttl) {
    search.setPacCacheSettings(size, ttl, CacheScope.CACHE_SCOPE_URL);
  }

  public ProxySelector getProxySelector() {
    return search.getProxySelector();
  }
}
