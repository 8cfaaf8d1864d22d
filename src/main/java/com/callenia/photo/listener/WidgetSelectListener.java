/*
 * Single-method callback that is handed the chosen PickerItem.
 */
package com.callenia.photo.listener;

import com.callenia.photo.widget.PickerItem;

public interface WidgetSelectListener {
    /**
     * 选中某一个Widget回调
     */
    void onWidgetSelected(PickerItem widget);
}
