/*
 * Helpers shared by the widget tests: layout then draw turn a view into an ARGB_8888 bitmap, solid
 * makes plain-coloured icons and photos, and blend, assertColor and contains predict and check
 * pixel colours.
 */
package com.torretra.howold.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/** Lays a view out at a fixed size, draws it into a bitmap, and compares colours. */
final class Drawing {
    private Drawing() {
    }

    /**
     * Measuring with EXACTLY specs and laying out at the origin gives the view the width and
     * height draw needs; left at zero, createBitmap would throw.
     */
    static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    static Bitmap draw(View view) {
        Bitmap out = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** color painted at alpha over the opaque colour under it. */
    static int blend(int color, int alpha, int under) {
        // Each channel is (color·alpha + under·(255 − alpha)) / 255 with integer truncation; red
        // 255 at alpha 200 over 64 gives (51000 + 3520) / 255 = 213.
        return Color.rgb(
                (Color.red(color) * alpha + Color.red(under) * (255 - alpha)) / 255,
                (Color.green(color) * alpha + Color.green(under) * (255 - alpha)) / 255,
                (Color.blue(color) * alpha + Color.blue(under) * (255 - alpha)) / 255);
    }

    static void assertColor(int expected, int actual) {
        String message = String.format("expected #%08X but was #%08X", expected, actual);
        // A tolerance of 2 per channel absorbs rounding such as blend's truncation, and the
        // message shows both colours as eight hex ARGB digits.
        assertEquals(message, Color.alpha(expected), Color.alpha(actual), 2);
        assertEquals(message, Color.red(expected), Color.red(actual), 2);
        assertEquals(message, Color.green(expected), Color.green(actual), 2);
        assertEquals(message, Color.blue(expected), Color.blue(actual), 2);
    }

    /** Whether any pixel in the rectangle [left, right) x [top, bottom) has exactly this colour. */
    static boolean contains(Bitmap bitmap, int color, int left, int top, int right, int bottom) {
        // Matching is exact, so anti-aliased edge pixels don't count; an empty rectangle returns
        // false, and the rectangle must lie inside the bitmap or getPixel throws.
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }
}
