/*
 * Draws ShareImageView at 100x100 with a fill colour and an 8x8 yellow icon and expects a filled
 * circle: fill at the left, right and upper middle, transparent at the (3, 3) corner outside the
 * circle, and the icon stretched over at least 26..73 on both axes, with fill again below it at y
 * 77.
 */
package com.torretra.howold.widget;

import static com.torretra.howold.widget.Drawing.assertColor;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareImageViewTest {
    @Test
    public void drawsCircleWithInsetIcon() {
        ShareImageView view = new ShareImageView(RuntimeEnvironment.getApplication());
        view.color = "#3F51B5";
        view.icon = Drawing.solid(8, 8, Color.YELLOW);
        Drawing.layout(view, 100, 100);
        Bitmap out = Drawing.draw(view);

        int fill = Color.parseColor("#3F51B5");
        assertColor(fill, out.getPixel(2, 50));
        assertColor(fill, out.getPixel(97, 50));
        assertColor(fill, out.getPixel(50, 20));
        assertColor(Color.TRANSPARENT, out.getPixel(3, 3));
        assertColor(Color.YELLOW, out.getPixel(26, 26));
        assertColor(Color.YELLOW, out.getPixel(73, 73));
        assertColor(fill, out.getPixel(50, 77));
    }
}
