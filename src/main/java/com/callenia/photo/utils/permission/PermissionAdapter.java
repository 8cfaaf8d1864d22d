package com.callenia.photo.utils.permission;

import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dashi.ddd.R;

import java.util.List;

/**
 * Supplies rows for a list of PermissionItem, each with a tinted icon and a label. setTextColor
 * and setIconColor store a color and call notifyDataSetChanged, and getView applies the stored
 * colors as it builds each row.
 */
public class PermissionAdapter extends BaseAdapter {
    private List<PermissionItem> items;
    private int textColor;
    private int iconColor;

    public PermissionAdapter(List<PermissionItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PermissionItem permissionItem = items.get(position);
        View view = View.inflate(parent.getContext(), R.layout.permission_info_item, null);
        int b = Color.blue(iconColor);
        int g = Color.green(iconColor);
        int r = Color.red(iconColor);
        ImageView icon = view.findViewById(R.id.icon);
        // Tints the icon by adding the icon color's channels as offsets
        float[] colorMatrix = new float[]{
                1, 0, 0, 0, r, 0, 1, 0, 0, g, 0, 0, 1, 0, b,
                0, 0, 0, 1, 1
        };
        // The 4x5 matrix keeps each channel and adds the color's component, clamped to 255. For
        // example, iconColor 0xFF3366 adds 255 to red, 51 to green and 102 to blue, so red
        // saturates. The default 0 leaves RGB unchanged.
        icon.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        TextView name = view.findViewById(R.id.name);
        // 0 means unset and keeps the layout's text color, so fully transparent black cannot be
        // chosen.
        if (textColor != 0) {
            name.setTextColor(textColor);
        }
        icon.setImageResource(permissionItem.PermissionIconRes);
        name.setText(permissionItem.PermissionName);
        return view;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        notifyDataSetChanged();
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
        notifyDataSetChanged();
    }
}
