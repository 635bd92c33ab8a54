package appmain;

import java.util.Properties;

/**
 * The partner this launch runs for, and the URL of the partner's jar host.
 */
final class PartnerInfo
{
   static final String PARTNER_KEY = "partner";
   static final String PARTNER_URL_KEY = "partner.url";

   final String partnerUrl;
   final String partner;

   PartnerInfo(Properties props)
   {
      this(props.getProperty(PARTNER_URL_KEY), props.getProperty(PARTNER_KEY));
   }

   PartnerInfo(String partnerUrl, String partner)
   {
      this.partnerUrl = partnerUrl;
      this.partner = partner;
   }

   String getPartner()
   {
      return partner;
   }

   void save(Properties props)
   {
      // The partner must be set: Properties rejects null values.
      props.setProperty(PARTNER_KEY, partner);
      if (partnerUrl != null)
      {
         props.setProperty(PARTNER_URL_KEY, partnerUrl);
      }
   }

   /**
    * The id names the partner's folders, so it may only hold letters, digits, '-' and '_'; a jar
    * host must be an http or https URL.
    */
   boolean verify()
   {
      // The pattern keeps path separators and ".." out of the id; a null URL is allowed, meaning
      // no jar host.
      return partner != null && partner.matches("[A-Za-z0-9_-]+")
            && (partnerUrl == null || partnerUrl.matches("https?://.+"));
   }
}
