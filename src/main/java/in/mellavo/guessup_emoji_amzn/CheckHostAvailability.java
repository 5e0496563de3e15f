/*
 * Checks in the background whether a host answers within 4000 ms and stores the result in
 * Util.isPingWorking, letting only one check run at a time.
 */
package in.mellavo.guessup_emoji_amzn;

import android.os.AsyncTask;
import android.util.Log;

import java.net.InetAddress;

class CheckHostAvailability extends AsyncTask<String, Void, Boolean> {
    /**
     * Shared by all instances: true while a check that was allowed to run has not finished.
     */
    private static boolean checkInProgress = false;
    private boolean continueWithCheck = true;

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread, so a second task started during a check marks itself to skip the
        // network call.
        if (checkInProgress == true) {
            continueWithCheck = false;
        }

        checkInProgress = true;
    }

    @Override
    protected Boolean doInBackground(String... args) {
        if (!continueWithCheck) {
            return false;
        }

        String IP = args[0];

        try {
            // The first argument is the host name or address; an unreachable host or a lookup
            // failure both leave isPingWorking false.
            Util.isPingWorking = InetAddress.getByName(IP).isReachable(4000);
        } catch (Exception e) {
            Util.isPingWorking = false;
            Log.i("GuessUp", "Exception in online status");
            return Util.isPingWorking;
        }

        return Util.isPingWorking;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Only the task that actually ran clears the flag, so a skipped task cannot end another
        // task's check.
        if (continueWithCheck)
            checkInProgress = false;
    }
}
