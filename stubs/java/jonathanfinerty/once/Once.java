package jonathanfinerty.once;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Replacement of the "once" library (not served here), with the members the app calls: remembers
 * when a tag was last marked done (kept in SharedPreferences across runs) and which tags were marked
 * in this session.
 */
public class Once {

    /** Scopes for beenDone(int, tag): ever since install, or since this app session started. */
    public static final int THIS_APP_INSTALL = 0;
    public static final int THIS_APP_SESSION = 2;

    private static SharedPreferences prefs;
    private static final Set<String> session = new HashSet<>();

    public static void initialise(Context context) {
        prefs = context.getSharedPreferences("once", Context.MODE_PRIVATE);
        session.clear();
    }

    public static boolean beenDone(int scope, String tag) {
        return scope == THIS_APP_SESSION ? session.contains(tag) : lastDone(tag) != null;
    }

    /** Whether tag was marked done within the last timeSpanMillis. */
    public static boolean beenDone(long timeSpanMillis, String tag) {
        Date last = lastDone(tag);
        return last != null && System.currentTimeMillis() - last.getTime() < timeSpanMillis;
    }

    public static void markDone(String tag) {
        // Keeps only the latest time per tag, unlike the once library, which keeps every mark.
        prefs.edit().putLong(tag, System.currentTimeMillis()).apply();
        session.add(tag);
    }

    public static void clearDone(String tag) {
        prefs.edit().remove(tag).apply();
        session.remove(tag);
    }

    public static Date lastDone(String tag) {
        return prefs.contains(tag) ? new Date(prefs.getLong(tag, 0)) : null;
    }
}
