/*
 * Robolectric tests for the permission explanation dialog and the permission list adapter. The
 * first test shows the explanation three times, each from a fresh host activity, building
 * PermissionDialogActivity from the intent the launcher started. It checks that the positive
 * button, the negative button and the back key report allow, cancel and cancel, and finish the
 * activity. The second test inflates adapter rows and checks the name text, the default and chosen
 * text colours, the icon resource and the tint that the icon colour produces.
 */
package com.callenia.photo.utils.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dashi.ddd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    /** Records the answer of the explanation dialog. */
    static class Answer implements PermissionDialogCallback {
        /**
         * This stays null until the dialog reports. Each scenario uses a new Answer, so an earlier
         * result cannot satisfy a later assertion.
         */
        String answer;

        @Override
        public void onAllow() {
            answer = "allow";
        }

        @Override
        public void onCancel() {
            answer = "cancel";
        }
    }

    /** Shows the explanation from a host activity and opens what the launcher started. */
    private static PermissionDialogActivity showExplanation(Answer answer) {
        Activity host = Robolectric.setupActivity(Activity.class);
        PermissionDialogLauncher.from(host).show("相机权限", "用于拍照", "相机", answer);
        Intent started = shadowOf(host).getNextStartedActivity();
        // setup takes the dialog activity through create, start and resume; only after that does
        // the test look for its alert dialog.
        return Robolectric.buildActivity(PermissionDialogActivity.class, started).setup().get();
    }

    @Test
    public void explanationDialogReportsAllowOrCancelAndFinishes() {
        Answer allowed = new Answer();
        PermissionDialogActivity dialogActivity = showExplanation(allowed);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("相机权限", shadowOf(dialog).getTitle().toString());
        // The expected message is the explanation and the permission name joined by a newline.
        assertEquals("用于拍照\n相机", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The answer and the finishing state are asserted only after the main looper has run the
        // work the click posted.
        ShadowLooper.idleMainLooper();
        assertEquals("allow", allowed.answer);
        assertTrue(dialogActivity.isFinishing());

        Answer cancelled = new Answer();
        dialogActivity = showExplanation(cancelled);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("cancel", cancelled.answer);
        assertTrue(dialogActivity.isFinishing());

        Answer backed = new Answer();
        dialogActivity = showExplanation(backed);
        // Back dismisses without any button, and must still report cancel.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("cancel", backed.answer);
        assertTrue(dialogActivity.isFinishing());
    }

    @Test
    public void adapterRowsShowNamesAndIconsInTheirColours() {
        PermissionAdapter adapter = new PermissionAdapter(Arrays.asList(
                new PermissionItem("android.permission.CAMERA", "相机", R.drawable.dot_focus),
                new PermissionItem("android.permission.RECORD_AUDIO", "麦克风", R.drawable.dot_unfocus)));
        // The parent only supplies an activity context for inflating rows; it is never laid out.
        FrameLayout parent = new FrameLayout(Robolectric.setupActivity(Activity.class));
        // A null convertView makes the adapter inflate a new row, here for the second item.
        TextView name = adapter.getView(1, null, parent).findViewById(R.id.name);
        assertEquals("麦克风", name.getText().toString());
        // Before setTextColor is called, names use the default colour 0xFF333333.
        assertEquals(0xFF333333, name.getCurrentTextColor());

        adapter.setTextColor(Color.RED);
        adapter.setIconColor(Color.rgb(10, 20, 30));
        // A new row is built after the colour setters, so it must already carry the colours set
        // just above.
        View row = adapter.getView(0, null, parent);
        name = row.findViewById(R.id.name);
        assertEquals("相机", name.getText().toString());
        assertEquals(Color.RED, name.getCurrentTextColor());
        ImageView icon = row.findViewById(R.id.icon);
        assertEquals(R.drawable.dot_focus, shadowOf(icon.getDrawable()).getCreatedFromResId());
        ColorMatrix tint = new ColorMatrix();
        ((ColorMatrixColorFilter) icon.getColorFilter()).getColorMatrix(tint);
        float[] m = tint.getArray();
        // In the 4x5 colour matrix, entries 4, 9 and 14 are the red, green and blue offsets. So
        // rgb(10, 20, 30) must appear there exactly, with delta 0; the scale entries are not
        // checked.
        assertArrayEquals(new float[]{10, 20, 30}, new float[]{m[4], m[9], m[14]}, 0);
    }
}
