// Stand-in for the push-notification service the app registers its account with (no push SDK is
// part of this build). It only remembers, in memory, which account (alias) pushes are meant for
// and whether push is on; nothing is sent or received.
package push;

import android.content.Context;

public class PushClient {

    private static String alias = "";
    private static boolean pushOn = false;

    /**
     * Turns push on for the given account alias.
     */
    public static synchronized void start(Context context, String accountAlias) {
        alias = accountAlias == null ? "" : accountAlias;
        pushOn = true;
    }

    /**
     * Turns push off and forgets the alias.
     */
    public static synchronized void stop(Context context) {
        alias = "";
        pushOn = false;
    }

    public static synchronized boolean isPushOn() {
        return pushOn;
    }

    public static synchronized String getAlias() {
        return alias;
    }
}
