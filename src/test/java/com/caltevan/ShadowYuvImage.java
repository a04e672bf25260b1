// Stands in for the device's YUV-to-JPEG encoder behind android.graphics.YuvImage, which Robolectric lacks.
package com.caltevan;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Encodes the NV21 rectangle through a Bitmap (BT.601 conversion); other formats fail. */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        if (real.getYuvFormat() != ImageFormat.NV21) {
            return false;
        }
        byte[] data = real.getYuvData();
        int[] strides = real.getStrides();
        int[] argb = new int[rect.width() * rect.height()];
        for (int y = 0; y < rect.height(); y++) {
            for (int x = 0; x < rect.width(); x++) {
                int sx = rect.left + x;
                int sy = rect.top + y;
                int luma = data[sy * strides[0] + sx] & 0xFF;
                int c = strides[0] * real.getHeight() + (sy / 2) * strides[1] + (sx & ~1);
                int v = (data[c] & 0xFF) - 128;
                int u = (data[c + 1] & 0xFF) - 128;
                argb[y * rect.width() + x] = Color.rgb(clamp(luma + 1.402f * v),
                        clamp(luma - 0.344f * u - 0.714f * v), clamp(luma + 1.772f * u));
            }
        }
        return Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
