/*
 * Builds its rows afresh on every show call: an optional greyed title row that ignores taps, one
 * tappable row per item in the given order, then the cancel item. A tap on a row dismisses the
 * dialog and reports that row's item. Leaving the dialog by back or an outside touch reports the
 * cancel item, so the caller hears one item per showing.
 */
package com.callenia.photo.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list of picker items, the cancel item last; a tap dismisses it and hands the item to its
 * listener.
 */
public class PhotoPickerDialog extends Dialog {

    public PhotoPickerDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void show(String title, boolean cancelable, final PickerItem cancelItem, PickerItem... items) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        if (!TextUtils.isEmpty(title)) {
            addRow(list, title, Color.GRAY).setEnabled(false);
        }
        for (PickerItem item : items) {
            addItem(list, item);
        }
        addItem(list, cancelItem);
        setContentView(list);
        setCancelable(cancelable);
        // dismiss() in a row tap does not fire this listener, so only leaving without a tap
        // reaches it. With cancelable false, tapping a row is the only way out.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelItem.listener.onWidgetSelected(cancelItem);
            }
        });
        show();
    }

    private void addItem(LinearLayout list, final PickerItem item) {
        addRow(list, item.text, item.textColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                item.listener.onWidgetSelected(item);
            }
        });
    }

    private TextView addRow(LinearLayout list, String text, int color) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(18);
        row.setGravity(Gravity.CENTER);
        // This is 14 dp in pixels, truncated: density 1.5 gives 21 px.
        int pad = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        list.addView(row);
        return row;
    }
}
