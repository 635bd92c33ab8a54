/*
 * Holds one process-wide partner id, which may be set again only to an equal value; otherwise
 * IllegalStateException.
 */
package appmain;

public class PartnerRegistry {
  private static String partnerId;

  public static String getPartnerId() {
    return partnerId;
  }

  public static void setPartnerId(String partnerId) {
    if (getPartnerId() != null && !getPartnerId().equals(partnerId)) {
      throw new IllegalStateException("Can't use partner id.");
    }
    PartnerRegistry.partnerId = partnerId;
  }

}
