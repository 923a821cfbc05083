/*
 * On every draw, paints a circle in color and then draws icon over it in the offscreen bitmap, and
 * copies the bitmap onto the view's canvas. Both color and icon must be set before the first draw.
 * Color.parseColor turns color into the fill and throws on a string it cannot parse.
 */
package com.torretra.howold.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws a filled circle in color with icon inset inside it, using an offscreen bitmap made at the
 * canvas size, and made again when that size changes.
 */
public class ShareImageView extends ImageView {
    private Bitmap bitmap;
    private Canvas canvasToSave;
    private Paint background;

    public Bitmap icon;
    public String color;

    public ShareImageView(Context context) {
        super(context);
    }

    public ShareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.getWidth() != canvas.getWidth() || bitmap.getHeight() != canvas.getHeight()) {
            bitmap = Bitmap.createBitmap(
                    canvas.getWidth(),
                    canvas.getHeight(),
                    Bitmap.Config.ARGB_8888);

            canvasToSave = new Canvas(bitmap);
        }

        // The circle goes first so the icon sits on top of it.
        createCircle(canvasToSave, color);
        createIcon(canvasToSave);
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
    }

    private void createCircle( Canvas canvas, String color) {
        int w = this.getWidth();
        int h = this.getHeight();
        // The radius is half the width and the centre is the view centre, so the circle spans the
        // full width. In a square view it touches all four edges.
        int radius=w/2;
        background= new Paint();
        background.setColor(Color.parseColor(color));
        background.setStyle(Paint.Style.FILL);
        background.setAntiAlias(true);
        canvas.drawCircle(w/2, h/2, radius, background);
    }

    private void createIcon( Canvas canvas) {
        // The icon is scaled into the view bounds inset 25 px on every side, for example (25, 25,
        // 75, 75) in a 100 px view.
        int margin = 25;
        int leftIcon = margin;
        int topIcon =  margin;
        int widthIcon = this.getWidth()-margin;
        int heightIcon = this.getHeight()-margin;

        Rect dest = new Rect(leftIcon, topIcon, widthIcon, heightIcon);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(icon, null, dest, paint);
    }
}
