/*
 * Lets Robolectric tests decode an image that a view loads from a file path, by routing the
 * descriptor through the stream overload.
 */
package com.callenia.main;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Robolectric's default (legacy) graphics decode an image from a stream but not from a file
 * descriptor, which ImageView.setImageURI uses for a file; this reads the descriptor as a stream.
 * (Native graphics would decode it, but have no Linux Arm library.)
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                                          ImageDecoder.Source source) throws IOException {
        // Reads the descriptor as a stream with an 8192-byte working buffer; length is not used,
        // and preferAnimation and source pass through unchanged.
        return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, source);
    }
}
