/*
 * Holds an item's id, label, color and listener; PhotoPickerDialog reads the fields directly when
 * it builds a row.
 */
package com.callenia.photo.widget;

import android.graphics.Color;

import com.callenia.photo.listener.WidgetSelectListener;

/**
 * One entry of a PhotoPickerDialog.
 */
public class PickerItem {

    final int id;
    final String text;
    final WidgetSelectListener listener;
    int textColor = Color.BLACK;

    public PickerItem(int id, String text, WidgetSelectListener listener) {
        this.id = id;
        this.text = text;
        this.listener = listener;
    }

    public int getItemId() {
        return id;
    }

    /**
     * This takes effect only if set before the dialog is shown, as rows read the color while they
     * are built.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
