package appmain;

import java.util.Map;

/**
 * Answers browser callback requests. With a wr id, it reports error once the system property
 * som-recording-done-<id> is set.
 */
final class BrowserRequestHandler implements RequestHandler
{
   @Override
   public ResponseStatus handleRequest(String request)
   {
      Logger.info("Received request from browser: " + request);
      // We will make the request hold based on a special parameter.
      if (request.contains("?"))
      {
         Map params = UrlUtil.parseQuery(request.split("\\?", 2)[1]);
         // If the wr parameter is present then we will return a non-ok code if recording is no longer pending.
         String wr = (String) params.get("wr");
         // Only checks the pending status if we got a non-null value for the recording id.
         if (!isRecordingPending(wr))
         {
            return ResponseStatus.error;
         }
         if (params.containsKey("hold"))
         {
            // hold must be whole seconds, or Integer.valueOf throws. The calling thread is blocked
            // for up to that long.
            int secondsToHold = Integer.valueOf((String) params.get("hold"));
            // We base our wait on actual seconds since epoch.
            long currentSeconds = System.currentTimeMillis() / 1000;
            // Polls once a second. For example, hold=5 starting at second 100 loops until second
            // 105, stopping early with error if the recording finishes.
            while (System.currentTimeMillis() / 1000 < currentSeconds + secondsToHold)
            {
               ThreadUtil.sleep(1000);
               if (!isRecordingPending(wr))
               {
                  return ResponseStatus.error;
               }
            }
            Logger.info("Done holding for request from browser: " + request);
         }
      }

      return ResponseStatus.ok;
   }

   private boolean isRecordingPending(String recordingId)
   {
      boolean pending = true;
      if (recordingId != null)
      {
         Object recDone = System.getProperty("som-recording-done-" + recordingId);
         if (recDone != null)
         {
            pending = false;
            Logger.info("Recording done so reporting that its not ok for id: " + recordingId);
         }
      }
      return pending;
   }
}
