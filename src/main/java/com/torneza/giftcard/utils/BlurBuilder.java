package com.torneza.giftcard.utils;

import android.content.Context;
import android.graphics.Bitmap;

// Box blur on a scaled-down copy (RenderScript is not available).
public class BlurBuilder {
    private static final float SCALE = 0.4f;
    private static final int RADIUS = 8;

    public static Bitmap blur(Context context, Bitmap image) {
        int w = Math.max(1, Math.round(image.getWidth() * SCALE));
        int h = Math.max(1, Math.round(image.getHeight() * SCALE));
        Bitmap out = Bitmap.createScaledBitmap(image, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] px = new int[w * h];
        out.getPixels(px, 0, w, 0, 0, w, h);
        boxPass(px, h, w, w, 1);
        boxPass(px, w, h, 1, w);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    // Averages each pixel with its RADIUS neighbours along every line.
    private static void boxPass(int[] px, int lines, int len, int lineStep, int step) {
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            for (int i = 0; i < len; i++) {
                line[i] = px[start + i * step];
            }
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++, n++) {
                    a += line[k] >>> 24;
                    r += (line[k] >> 16) & 0xff;
                    g += (line[k] >> 8) & 0xff;
                    b += line[k] & 0xff;
                }
                px[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
    }
}
