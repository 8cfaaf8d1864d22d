/*
 * Builds timestamp-based image names with no extension.
 */
package com.callenia.photo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageFileNames {

    /**
     * 使用时间命名图片
     */
    public static String createImageName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // The result is "IMG_", an 8-digit date, an underscore and a 6-digit 24-hour time in the
        // default time zone, so two calls within one second give the same name.
        return "IMG_" + simpleDateFormat.format(date);
    }
}
