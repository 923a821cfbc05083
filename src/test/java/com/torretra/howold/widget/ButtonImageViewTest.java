/*
 * Renders ButtonImageView into bitmaps and probes pixels: button sets the public color, icon, text
 * and center fields directly, lays the view out at 300x100 and hands it to Drawing.draw. One test
 * expects a rounded fill with transparent corners, the icon at the left and white text only right
 * of x 115; the other expects only the centred icon when color and text are null.
 */
package com.torretra.howold.widget;

import static com.torretra.howold.widget.Drawing.assertColor;
import static com.torretra.howold.widget.Drawing.contains;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ButtonImageViewTest {
    private static final int FILL = Color.parseColor("#4CAF50");
    private static final int ICON = Color.RED;

    private static ButtonImageView button(String color, String text, boolean center) {
        ButtonImageView view = new ButtonImageView(RuntimeEnvironment.getApplication());
        view.color = color;
        view.icon = Drawing.solid(8, 8, ICON);
        view.text = text;
        view.center = center;
        // Layout must come before drawing, since Drawing.draw sizes its bitmap from the view's
        // width and height.
        Drawing.layout(view, 300, 100);
        return view;
    }

    @Test
    public void drawsRoundedFillIconAndWhiteText() throws InterruptedException {
        Bitmap out = Drawing.draw(button("#4CAF50", "Share", false));

        assertColor(FILL, out.getPixel(150, 5));
        assertColor(Color.TRANSPARENT, out.getPixel(0, 0));
        assertColor(ICON, out.getPixel(16, 16));
        assertColor(ICON, out.getPixel(83, 83));
        assertColor(FILL, out.getPixel(88, 50));
        assertTrue("text right of the icon area", contains(out, Color.WHITE, 115, 0, 300, 100));
        assertFalse(contains(out, Color.WHITE, 0, 0, 115, 100));

        ButtonImageView empty = button("#4CAF50", "", false);
        // The draw runs on a daemon thread joined for ten seconds, so a hanging draw fails the
        // assertion instead of blocking the test run or the JVM's exit.
        Thread draw = new Thread(() -> Drawing.draw(empty));
        draw.setDaemon(true);
        draw.start();
        draw.join(10000);
        assertFalse("an empty label does not hang the draw", draw.isAlive());
    }

    @Test
    public void skipsNullLayersAndCentresIcon() {
        Bitmap out = Drawing.draw(button(null, null, true));

        // The 70 px square icon box starts at (300 - 70) / 2 = 115.
        assertColor(Color.TRANSPARENT, out.getPixel(50, 50));
        // Pixels 113 and 187 sit just outside the 115..185 box, while the icon is expected from
        // 116 to 183 inside it.
        assertColor(Color.TRANSPARENT, out.getPixel(113, 50));
        assertColor(ICON, out.getPixel(116, 16));
        assertColor(ICON, out.getPixel(183, 83));
        assertColor(Color.TRANSPARENT, out.getPixel(187, 50));
    }
}
