package androidx.core.content;

import android.content.Context;

/**
 * Stand-in for androidx.core's ContextCompat (androidx.core is served only by Google's repository):
 * checkSelfPermission, handed on to the framework's own Context method.
 */
public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
