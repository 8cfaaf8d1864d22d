/*
 * Helpers that let tests act on views the way a user would and read what the game side last
 * logged. find walks a view tree. tapInDialog clicks a match inside the newest dialog. Both
 * tapInDialog and lastGameCall idle the main looper so that posted work has run before the test
 * checks results.
 */
package com.callenia.main;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Finds views the way a user sees them, and reads what the native game stand-in received. */
public class TestViews {

    public static <T extends View> T find(View root, Class<T> type, String text) {
        // The search is depth-first, testing the root before its children, and the first match in
        // child order wins. With text null, any view of the type matches; otherwise only a
        // TextView whose text equals it exactly can match.
        if (type.isInstance(root) && (text == null || root instanceof TextView
                && text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text in the latest dialog. */
    public static void tapInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If no dialog was shown or no TextView has this text, this throws NullPointerException,
        // because find returns null.
        find(dialog.getWindow().getDecorView(), TextView.class, text).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The last call the native game received, after the GL thread ran. */
    public static String lastGameCall() {
        // Runnables given to runOnGLThread only run when the main looper idles, so skipping this
        // would miss the newest calls.
        shadowOf(getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("game");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }
}
