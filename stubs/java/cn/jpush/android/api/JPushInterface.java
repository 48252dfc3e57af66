package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush SDK's JPushInterface (not served here). There is no push service on this
 * host: init only marks the service as started, and setAlias keeps the alias (with its sequence
 * number) for this process.
 */
public class JPushInterface {
    private static boolean initialized;
    private static String alias;
    private static int aliasSequence;

    public static void init(Context context) {
        initialized = true;
    }

    /**
     * Nothing reports back here; JPush answers via JPushMessageReceiver.onAliasOperatorResult.
     */
    public static void setAlias(Context context, int sequence, String newAlias) {
        aliasSequence = sequence;
        alias = newAlias;
    }
}
