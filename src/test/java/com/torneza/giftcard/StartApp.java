/*
 * Renders the login screen once under Robolectric with native graphics in a 360 by 640 dp, xhdpi
 * configuration, and saves it as a PNG under target/screenshots.
 */
package com.torneza.giftcard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torneza.giftcard.views.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The start: the server replacement, then LoginActivity under Robolectric, saved as a screenshot. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        // xhdpi is twice mdpi, so the decor view should be about 720 by 1280 pixels; it must
        // already be laid out, since a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/login.png");
        // Creates target/screenshots if absent, since FileOutputStream fails when the folder is
        // missing.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("App started at its login screen; screenshot: " + file.getAbsolutePath());
    }
}
