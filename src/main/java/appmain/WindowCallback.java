package appmain;

/**
 * Lets the product pin the update window on top and unpin it.
 */
public interface WindowCallback
{
   void pinTopmost();

   /**
    * Undoes pinTopmost, so the update window no longer stays above others.
    */
   void unpinTopmost();
}
