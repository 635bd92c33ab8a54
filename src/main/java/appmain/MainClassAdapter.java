package appmain;

import java.util.Arrays;

import com.lorromex.app.MainClass;

/**
 * Hands a later launch's command, its arguments URL-encoded and joined with commas, to the running
 * MainClass.
 */
public class MainClassAdapter implements RequestHandler
{
   final MainClass mainClass;

   public MainClassAdapter(MainClass mainClass)
   {
      this.mainClass = mainClass;
   }

   @Override
   public ResponseStatus handleRequest(String command)
   {
      // The -1 keeps trailing empty arguments; splitting before decoding keeps an encoded comma
      // inside its argument: "a%2Cb,c" gives [a,b] and [c].
      String[] args = command.split(",", -1);
      for (int i = 0; i < args.length; i++)
      {
         args[i] = UrlUtil.urlDecode(args[i]);
      }
      Logger.info("Handing on args from a later launch: " + Arrays.toString(args));
      mainClass.handleArgs(args);
      return ResponseStatus.ok;
   }
}
