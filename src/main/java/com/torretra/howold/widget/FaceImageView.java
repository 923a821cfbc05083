/*
 * Composes a face-analysis result into an offscreen bitmap that getBitmap hands out. The image has
 * a colored background with a fixed title, the photo from image scaled to fit below the title, a
 * corner icon, and a white outline plus a colored age-and-gender label for each of the first
 * MAX_FACES entries of facesList. Callers fill image, oriwidth, oriheight, icon, facesList and
 * MAX_FACES, raise one of the public flags, and let the view redraw. onDraw runs every raised
 * block, and each flag is cleared by the block or by the methods it calls. Temp fields hold
 * preview values that a change flag shows once; applyCanvas commits them and cancelCanvas discards
 * them.
 */
package com.torretra.howold.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.torretra.howold.R;
import com.torretra.howold.model.Faces;

import java.util.ArrayList;
import java.util.List;

public class FaceImageView extends ImageView {
    private Paint bgFemalePaint;
    private Paint bgMalePaint;
    private Paint genderPaint;
    private Paint txtPaint;
    private Paint titlePaint;
    private Paint.FontMetrics fm;
    private Paint.FontMetrics titleMetrics;
    private int marginBottom;
    private int marginTop;

    private Context c;

    /**
     * Scale from photo pixels to view pixels. setImage sets it and drawRect reads it.
     */
    public double offset;
    /**
     * xwidth and xheight are the view coordinates of the fitted photo's left and top edges.
     * oriwidth and oriheight give the photo's own size and are set from outside this class.
     */
    public int xwidth, xheight, oriwidth, oriheight;
    private Faces faces;
    public boolean drawRect = false;
    public Bitmap icon;
    /**
     * Number of facesList entries that drawRect draws. facesList must hold at least that many, or
     * List.get throws IndexOutOfBoundsException.
     */
    public int MAX_FACES = 0;
    private RectF[] rects = new RectF[MAX_FACES];

    private Bitmap bitmap;
    private Canvas canvasToSave;

    public Typeface tf;
    public List<Faces> facesList = new ArrayList<Faces>();
    public byte[] image;

    public boolean setImage = false;
    public boolean save = false;
    public boolean changeColor = false;
    public boolean changeTransparent = false;
    public boolean changeTitle = false;
    public boolean changeTextSize = false;
    public boolean changeGenderColor = false;
    public boolean applyCanvas = false;
    public boolean cancelCanvas = false;


    /**
     * Preview values, where null or 0 means unset. setApplyCanvas relies on this when it copies
     * them.
     */
    public String bgcolorTemp = null;
    public int transparentTemp = 0;
    public String titleColorTemp = null;
    public int textSizeTemp = 0;
    public String maleColortemp = null;
    public String femaleColorTemp = null;

    /**
     * Stored settings used by every repaint that is not a preview. A textSize of 0 asks drawRect
     * to size the age text itself.
     */
    public String bgcolor = "#F89821";
    public int transparent = 255;
    public String titleColor = "#FFFFFF";
    public int textSize = 0;
    public String maleColor = "#2196F3";
    public String femaleColor = "#E91E63";


    public FaceImageView(Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Both margins are recomputed from the view height on each draw. For a 1000 px tall view,
        // marginBottom is 20 and marginTop is 100; marginTop is the height of the title band.
        marginBottom = this.getHeight() / 50;
        marginTop = 5*marginBottom;

        tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/Roboto-Regular.ttf");
        // The offscreen bitmap is made once, at the canvas size of the first draw. It is not
        // remade if the view later changes size.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(
                    canvas.getWidth(),
                    canvas.getHeight(),
                    Bitmap.Config.ARGB_8888);

            canvasToSave = new Canvas(bitmap);
        }

        // Every block repaints the whole bitmap because setBackground first fills it with a solid
        // color. When several flags are raised, the last block that runs decides the result.
        if(setImage) {
            if(bitmap!=null)
                setBackground(canvasToSave, bgcolor, titleColor);
            setImage( canvasToSave, transparent);
        }
        if(drawRect) {
            if(bitmap!=null)
                setBackground(canvasToSave, bgcolor, titleColor);
            setImage( canvasToSave, transparent);
            drawRect(canvasToSave, textSize, maleColor, femaleColor);
        }
        // Preview blocks swap one temp value into a single repaint without storing it. The next
        // repaint that uses the stored values undoes the preview.
        if(changeColor) {
            if(bitmap!=null)
                setBackground(canvasToSave, bgcolorTemp, titleColor);
            setImage(canvasToSave, transparent);
            drawRect(canvasToSave, textSize, maleColor, femaleColor);
            changeColor=false;
        }
        if(changeTransparent) {
            if(bitmap!=null)
                setBackground(canvasToSave, bgcolor, titleColor);
            setImage(canvasToSave, transparentTemp);
            drawRect(canvasToSave, textSize, maleColor, femaleColor);
            changeTransparent=false;
        }
        if(changeTitle) {
            if(bitmap!=null)
                setBackground(canvasToSave, bgcolor, titleColorTemp);
            setImage(canvasToSave, transparent);
            drawRect(canvasToSave, textSize, maleColor, femaleColor);
            changeTitle=false;
        }
        if(changeTextSize) {
            if(bitmap!=null)
                setBackground(canvasToSave, bgcolor, titleColor);
            setImage(canvasToSave, transparent);
            drawRect(canvasToSave, textSizeTemp, maleColor, femaleColor);
            changeTextSize=false;
        }
        if(changeGenderColor) {
            if(bitmap!=null)
                setBackground(canvasToSave, bgcolor, titleColor);
            setImage(canvasToSave, transparent);
            // Uses whichever gender temp colors are non-null and the stored color for the other
            // gender. The final branch is taken whenever maleColortemp is null.
            if(maleColortemp!=null && femaleColorTemp!=null) drawRect(canvasToSave, textSize, maleColortemp, femaleColorTemp);
            else if(maleColortemp!=null) drawRect(canvasToSave, textSize, maleColortemp, femaleColor);
            else drawRect(canvasToSave, textSize, maleColor, femaleColorTemp);
            changeGenderColor=false;
        }
        if(applyCanvas) {
            // Commits the temps before painting, so this repaint and later ones use them. The
            // temps stay set afterwards.
            setApplyCanvas();
            setBackground(canvasToSave, bgcolor, titleColor);
            setImage(canvasToSave, transparent);
            drawRect(canvasToSave, textSize, maleColor, femaleColor);
            applyCanvas=false;
        }
        // Repaints with the stored settings only, and clears the previews so no later apply copies them.
        if(cancelCanvas) {
            // Clears the temps so that no later apply copies them.
            bgcolorTemp = titleColorTemp = maleColortemp = femaleColorTemp = null;
            transparentTemp = textSizeTemp = 0;
            setBackground(canvasToSave, bgcolor, titleColor);
            setImage(canvasToSave, transparent);
            drawRect(canvasToSave, textSize, maleColor, femaleColor);
            cancelCanvas=false;
        }
        canvas.drawBitmap(bitmap, 0, 0, new Paint());

    }

    /*Canvas to Save*/
    private void setBackground(Canvas canvas, String bgcolor, String titleColor) {
        int w= this.getWidth();

        int maxText = w / 2;
        String title= "HOW OLD DO I LOOK?";

        canvas.drawColor(Color.parseColor(bgcolor));
        int txtSize = getTextSize(false, title, maxText);
        titleMetrics = new Paint.FontMetrics();
        titlePaint = new Paint();
        titlePaint.setTypeface(tf);
        titlePaint.setColor(Color.parseColor(titleColor));
        titlePaint.setTextSize(txtSize);
        titlePaint.getFontMetrics(titleMetrics);

        int wTxt = Math.round(w / 2);
        int cTxt = (int) Math.round(titlePaint.measureText(title) / 2.0);
        int leftTitle = wTxt - cTxt;

        int hTitle = (int) Math.round(((double) titleMetrics.top + titleMetrics.bottom) + 2.0);

        Log.i("hTitle", "" + hTitle);

        // hTitle is the font's top + bottom + 2 and is usually negative. The baseline is marginTop
        // minus half of (marginTop + hTitle); for marginTop 100 and hTitle -30 that gives 100 - 35
        // = 65.
        int topTitle = marginTop - (marginTop + hTitle) / 2;


        canvas.drawText(title, leftTitle, topTitle, titlePaint);
    }

    // Fits the photo below the title area, then draws the icon in the bottom-right corner.
    private void setImage( Canvas canvas, int transparent) {
        int w= this.getWidth();
        int orih = this.getHeight();
        // h is the space between the title band and the bottom margin, for example 1000 - 100 - 20
        // = 880.
        int h = orih - marginTop - marginBottom;

        int top =0, left=0, width=0, height=0;

        // Square and landscape photos follow the same logic. The photo is fitted to the view
        // width; if the scaled height fits in h it is centred vertically below marginTop,
        // otherwise it is fitted to h and centred horizontally. A 2000 x 1000 photo in a 1000 x
        // 1000 view gets offset 0.5 and height 500, with top = (880 - 500) / 2 + 100 = 290, so it
        // is drawn in (0, 290, 1000, 790).
        if(oriwidth==oriheight){
            width=w;
            offset = (double)w/oriwidth;
            height = (int) Math.round(offset*oriheight);
            if(height<=h) {
                top = Math.round((h - height) / 2)+marginTop;
                // Adding the top or left offset turns height and width into the bottom and right
                // edges of the Rect.
                height += top;
            }
            else{
                top = marginTop;
                height = h+marginTop;
                offset = (double)h/oriheight;
                width = (int) Math.round(offset*oriwidth);
                left = Math.round((w - width) / 2);
                width += left;
            }
            xwidth = left;
            xheight= top;
        }
        else if(oriwidth>oriheight){
            width = w;
            offset = (double)w/oriwidth;
            height = (int) Math.round(offset*oriheight);
            if(height<=h) {
                top = Math.round((h - height) / 2)+marginTop;
                height += top;
            }
            else{
                top = marginTop;
                height = h+marginTop;
                offset = (double)h/oriheight;
                width = (int) Math.round(offset*oriwidth);
                left = Math.round((w - width) / 2);
                width += left;
            }
            xwidth = left;
            xheight= top;
        }
        else if(oriwidth<oriheight){
            height = h+marginTop;
            offset = (double)h/oriheight;
            width = (int) Math.round(offset*oriwidth);
            top = marginTop;
            left = Math.round((w - width) / 2);
            xwidth = left;
            xheight= top;
            width += left;
        }
        Rect dest = new Rect(left, top, width, height);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAlpha(transparent);
        // Decodes the photo from the byte array on every call and draws it with the given alpha,
        // from 0 to 255.
        canvas.drawBitmap(BitmapFactory.decodeByteArray(image, 0, image.length), null, dest, paint);

        // The corner icon is a square of side w/8, inset by marginBottom from the bottom-right
        // corner.
        int wIcon = w/8;
        int hIcon = w/8;
        int mIcon = marginBottom;

        int leftIcon = this.getWidth() -(wIcon+mIcon);
        int topIcon = this.getHeight() -(hIcon+mIcon);
        int widthIcon = leftIcon + wIcon;
        int heightIcon = topIcon+hIcon;

        Rect destIcon = new Rect(leftIcon, topIcon, widthIcon, heightIcon);
        Paint paintIcon = new Paint();
        paintIcon.setTypeface(tf);
        paintIcon.setFilterBitmap(true);
        canvas.drawBitmap(icon, null, destIcon, paintIcon);

        // Clears the setImage flag, whichever onDraw block called this method.
        setImage = false;
    }

    /**
     * For each of the first MAX_FACES faces, maps the face box through offset, xwidth and xheight
     * and draws a white 2 px outline around it. Above the box it draws a filled label holding the
     * gender icon and the age, with a triangular pointer down to the box.
     */
    private void drawRect(final Canvas canvas, int txtSize, String maleColor, String femaleColor) {

        genderPaint = new Paint();
        genderPaint.setDither(true);
        genderPaint.setColor(Color.WHITE);
        genderPaint.setStyle(Paint.Style.STROKE);
        genderPaint.setStrokeWidth(2);

        bgMalePaint = new Paint();
        bgMalePaint.setColor(Color.parseColor(maleColor));
        bgMalePaint.setStyle(Paint.Style.FILL);
        bgMalePaint.setAlpha(200);
        bgMalePaint.setAntiAlias(true);

        bgFemalePaint = new Paint();
        bgFemalePaint.setColor(Color.parseColor(femaleColor));
        bgFemalePaint.setStyle(Paint.Style.FILL);
        bgFemalePaint.setAlpha(200);
        bgFemalePaint.setAntiAlias(true);

        fm = new Paint.FontMetrics();
        txtPaint = new Paint();
        txtPaint.setTypeface(tf);
        txtPaint.setColor(Color.WHITE);

        for (int i = 0; i < MAX_FACES; i++) {
            faces = facesList.get(i);
            String str = faces.getAge()+"";


            RectF r = new RectF(),b = new RectF();
            Path triangle = new Path();

            int top =(int) (Math.round(faces.getTop()*offset)+xheight), right=0 ,left =0, bottom=0;
            left = (int) (Math.round(faces.getLeft()*offset)+xwidth);
            right = (int) (left+Math.round(faces.getWidth()*offset));
            bottom = (int) (top+Math.round(faces.getHeight()*offset));

            int wtri = marginBottom*2;
            int htri = marginBottom;
            int margin = marginBottom;
            int maxTxt = (right-left);

            // A size of 0 asks for auto-sizing from the first face's box width. Because the result
            // is stored in both txtSize and textSize, later faces and later repaints reuse that
            // size.
            if(txtSize==0) {
                txtSize = getTextSize(true, str, maxTxt);
                textSize=txtSize;
            }
            txtPaint.setTextSize(txtSize);
            txtPaint.getFontMetrics(fm);

            // htxt is usually negative, so wicon = marginBottom - htxt grows with the text height.
            // With marginBottom 20 and htxt -30, the icon is 50 px square.
            int htxt = (int) Math.round(((double) fm.top + fm.bottom) + 2.0);
            Log.i("htxt",""+htxt+", "+fm.top+", "+fm.bottom);

            int heightTxt = (top - htri - margin);

            int wicon = htri - htxt;

            int cRec = Math.round((right - left) / 2);
            int wStr = (int) Math.round(((double) txtPaint.measureText(str) + wicon) / 2.0);

            // The icon and the age text are centred together over the face box centre, icon first,
            // with the text starting at widthIcon.
            int leftTxt = left + cRec - wStr;
            int leftIcon = leftTxt;
            int widthIcon = leftIcon + wicon;
            int heightIcon = (heightTxt + htri / 2);
            int topIcon = heightIcon - wicon;
            leftTxt = widthIcon;

            // The label box spans from top - htri - 2*margin + htxt down to top - htri. With face
            // top T, margin 20 and htxt -30, that is T-90 to T-20, with the baseline at T-40 and
            // the icon from T-80 to T-30.
            int btop = top - htri - margin - margin + htxt;
            int bbottom = top - htri;
            int bleft = leftIcon - margin;
            int bright = (int) (leftTxt + txtPaint.measureText(str) + margin);

            r.top = top;
            r.bottom = bottom;
            r.right = right;
            r.left = left;


            b.top = btop;
            b.bottom = bbottom;
            b.left = bleft;
            b.right = bright;

            // Pointer under the label, aimed at the face box
            triangle.moveTo((left + cRec - wtri / 2), (top - htri));
            triangle.lineTo((left + cRec + wtri / 2), (top - htri));
            triangle.lineTo((left + cRec), (top));
            triangle.close();


            Bitmap gender;
            Rect dest = new Rect(leftIcon, topIcon, widthIcon, heightIcon);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.drawRect(r, genderPaint);
            // The test is case-sensitive, so "Female" does not match and goes to the else branch,
            // as does any other value.
            if (faces.getGender().contains("Male")) {
                canvas.drawRect(b, bgMalePaint);
                canvas.drawPath(triangle, bgMalePaint);
                gender = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_action_male);
                canvas.drawBitmap(gender, null, dest, paint);
                canvas.drawText(str, leftTxt, heightTxt, txtPaint);
            } else {
                canvas.drawRect(b, bgFemalePaint);
                canvas.drawPath(triangle, bgFemalePaint);
                gender = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_action_female);
                canvas.drawBitmap(gender, null, dest, paint);
                canvas.drawText(str, leftTxt, heightTxt, txtPaint);
            }
        }
        drawRect = false;
    }

    /**
     * Returns the offscreen bitmap itself, so its contents change on the next draw. It is null
     * before the first draw.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    // Grows the text size until the text (plus the gender icon, if any) fills maxWidth; clamped to 10..100.
    private int getTextSize(boolean withIcon, String txt, int maxWidth) {
        int margin = marginBottom;
        int size = 0;
        Paint p = new Paint();
        Paint.FontMetrics metrics = new Paint.FontMetrics();
        // Sizes are tried from 1 upward, so the result is the first size whose width reaches the
        // limit, before clamping.
        if(!withIcon) {
            do {
                size++;
                p.setTextSize(size);
            } while (p.measureText(txt) < maxWidth);
        }
        else{
            int sIcon;
            do {
                size++;
                p.setTextSize(size);
                p.getFontMetrics(metrics);
                int htxt = (int) Math.round(((double) metrics.top + metrics.bottom)+2.0);
                // Leaves room for wicon plus the label's two side margins (3*margin - htxt), so
                // the whole label ends up about as wide as the face box.
                sIcon = margin*3 - htxt;
            } while (p.measureText(txt) < maxWidth-sIcon);
        }
        if(size>100) size=100;
        else if(size<10) size=10;
        return size;
    }

    /**
     * Copies only the temp values that are set. Because 0 marks a value as unset, a transparency
     * or text size of 0 is never copied.
     */
    private void setApplyCanvas() {
        if(bgcolorTemp!=null){
            bgcolor = bgcolorTemp;
        }
        if(transparentTemp!=0){
            transparent = transparentTemp;
        }
        if(titleColorTemp!=null){
            titleColor = titleColorTemp;
        }
        if(textSizeTemp!=0){
            textSize = textSizeTemp;
        }
        if(maleColortemp!=null){
            maleColor = maleColortemp;
        }
        if(femaleColorTemp!=null){
            femaleColor = femaleColorTemp;
        }
    }
}
