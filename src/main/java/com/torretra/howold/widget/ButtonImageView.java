/*
 * Draws a button face into an offscreen bitmap, then copies that bitmap onto the view's canvas. On
 * each draw it paints up to three layers in order: a rounded rectangle filled with color, an icon
 * placed at the left or centred, and white text centred in the space to the right of the icon box.
 * Callers set the public fields color, icon, text and center before the view draws, and each draw
 * reads them again. tf is reloaded inside onDraw, so any value set from outside is replaced.
 */
package com.torretra.howold.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class ButtonImageView extends ImageView {
    private Bitmap bitmap;
    private Canvas canvasToSave;
    private Paint background;

    private Paint titlePaint;
    private Paint.FontMetrics titleMetrics;

    public Typeface tf;
    public Bitmap icon;
    public String text;
    public String color;
    public boolean center = false;

    public ButtonImageView(Context context) {
        super(context);
    }

    public ButtonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/Roboto-Regular.ttf");
        // The offscreen bitmap is created at the canvas size of the first draw, and again when that
        // size changes. Later draws paint over it without clearing.
        if (bitmap == null || bitmap.getWidth() != canvas.getWidth() || bitmap.getHeight() != canvas.getHeight()) {
            bitmap = Bitmap.createBitmap(
                    canvas.getWidth(),
                    canvas.getHeight(),
                    Bitmap.Config.ARGB_8888);

            canvasToSave = new Canvas(bitmap);
        }
        // Layers go from back to front, so text lands over the icon and both land over the
        // background. A null field skips its layer.
        if(color != null){
            createRectangle(canvasToSave, color);
        }
        if(icon != null){
            createIcon(canvasToSave);
        }
        if(text != null){
            createText(canvasToSave);
        }
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
    }

    /**
     * Fills the whole view with a rectangle whose corners have a 10 px radius. Color.parseColor
     * takes strings such as "#F89821" and throws IllegalArgumentException on a string it cannot
     * parse.
     */
    private void createRectangle( Canvas canvas, String color) {
        int w = this.getWidth();
        int h = this.getHeight();
        int radius= 10;
        RectF r=new RectF();
        r.top = 0;
        r.left = 0;
        r.right = w;
        r.bottom = h;
        background= new Paint();
        background.setColor(Color.parseColor(color));
        background.setStyle(Paint.Style.FILL);
        background.setAntiAlias(true);
        canvas.drawRoundRect(r, radius, radius, background);
    }

    private void createText( Canvas canvas) {
        int margin = 15;
        // The text area starts 15 px to the right of a distance equal to the view height, which
        // leaves room for the square icon box. In a view 400 wide and 100 high, marginleft is 115
        // and the area is 285 px wide.
        int marginleft = this.getHeight() - margin + 30;
        int w = this.getWidth()-marginleft;
        int h = this.getHeight();

        // The text is sized until it is at least half the area wide, which is 142 px for the 285
        // px area.
        int maxText = w / 2;
        int textSize = getTextSize( text, maxText);

        titleMetrics = new Paint.FontMetrics();
        titlePaint = new Paint();
        titlePaint.setTypeface(tf);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(textSize);
        titlePaint.getFontMetrics(titleMetrics);

        int wTxt = Math.round(w/2);
        int cTxt = (int)Math.round(titlePaint.measureText(text)/2.0);
        // Centres the text within the area: left = 115 + (142 - half the measured width). Text
        // measuring 142 px therefore starts at x = 186.
        int leftTitle = marginleft+(wTxt-cTxt);

        // FontMetrics.top is negative because it lies above the baseline, so hTitle is usually
        // negative. (h - hTitle) / 2 then puts the baseline below mid-height, which roughly
        // centres the glyphs vertically.
        int hTitle = (int)Math.round(((double) titleMetrics.top + titleMetrics.bottom)+2.0) ;

        Log.i("hTitle",""+hTitle);

        int topTitle = (h-hTitle)/2;
        canvas.drawText(text, leftTitle, topTitle, titlePaint);
    }

    // Grows the text size until the text is at least maxWidth wide. An empty text stays at size 1.
    private int getTextSize(String txt, int maxWidth) {
        int size = 0;
        Paint p =new Paint();
        do{
            size++;
            p.setTextSize(size);
        }while (!txt.isEmpty() && p.measureText(txt)<maxWidth);
        return size;
    }

    /**
     * Without center, the icon box runs from (15, 15) to (height - 15, height - 15), a square of
     * side height - 30 at the left edge. The icon bitmap is scaled into it with filtering.
     */
    private void createIcon( Canvas canvas) {
        int margin = 15;
        int height = this.getHeight();
        int leftIcon = margin;
        int topIcon = margin;
        int widthIcon = (height-margin);
        int heightIcon = (height-margin);
        // Centred mode places the same square box from (w - (height - 30)) / 2 to that value plus
        // height - 30, which centres it horizontally.
        if(center){
            int w = this.getWidth();
            leftIcon = Math.round((w-widthIcon+margin)/2);
            widthIcon += leftIcon-margin;
        }
        Rect dest = new Rect(leftIcon, topIcon, widthIcon, heightIcon);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(icon, null, dest, paint);
    }
}
