/*
 * Drives FaceImageView through its public fields: photoView gives it a solid photo as PNG bytes
 * and a solid icon, facesView adds two faces, and each test sets fields or one-shot flags, draws,
 * then probes pixels and fields. Every flag (setImage, drawRect, the change flags, applyCanvas,
 * cancelCanvas) is expected back at false after the draw that handles it. A change flag previews
 * its Temp value for one draw without touching the stored setting, applyCanvas stores the Temps
 * that were set, and cancelCanvas repaints with stored settings and drops pending ones.
 */
package com.torretra.howold.widget;

import static com.torretra.howold.widget.Drawing.assertColor;
import static com.torretra.howold.widget.Drawing.blend;
import static com.torretra.howold.widget.Drawing.contains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.torretra.howold.model.Faces;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceImageViewTest {
    private static final int PHOTO = 0xFF404040;
    private static final int ICON = 0xFF00FF00;
    /**
     * BG, MALE and FEMALE equal the stored defaults that the tests read back from bgcolor,
     * maleColor and femaleColor.
     */
    private static final int BG = Color.parseColor("#F89821");
    private static final int MALE = Color.parseColor("#2196F3");
    private static final int FEMALE = Color.parseColor("#E91E63");
    // The shipped placeholder icons res/drawable/ic_action_male.png and ic_action_female.png.
    private static final int MALE_ICON = 0xFF0D47A1;
    private static final int FEMALE_ICON = 0xFF880E4F;

    /** A view showing a solid photo, laid out at width x height, ready for its first draw. */
    private static FaceImageView photoView(int width, int height, int photoWidth, int photoHeight) {
        FaceImageView view = new FaceImageView(RuntimeEnvironment.getApplication());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so every pixel the view decodes from these bytes is exactly PHOTO.
        Drawing.solid(photoWidth, photoHeight, PHOTO).compress(Bitmap.CompressFormat.PNG, 100, png);
        view.image = png.toByteArray();
        view.oriwidth = photoWidth;
        view.oriheight = photoHeight;
        view.icon = Drawing.solid(16, 16, ICON);
        view.setImage = true;
        Drawing.layout(view, width, height);
        return view;
    }

    /**
     * A 400x500 view with a 200x100 photo (drawn at offset 2 from y 170) and two faces: a man of
     * 35 whose box lands at 40..120 x 250..330, and a woman of 28 at 240..320 x 250..330.
     */
    private static FaceImageView facesView() {
        FaceImageView view = photoView(400, 500, 200, 100);
        // Faces takes top before left, so with offset 2 and the photo at y 170 this box maps to x
        // 20·2 = 40..120 and y 170 + 40·2 = 250..330.
        view.facesList.add(new Faces(35, "Male", 40, 20, 40, 40));
        view.facesList.add(new Faces(28, "Female", 40, 120, 40, 40));
        view.MAX_FACES = 2;
        view.drawRect = true;
        return view;
    }

    /**
     * Samples 7 px above the man's box at its centre x, (40 + 120) / 2 = 80, where the label
     * should be the gender colour at alpha 200 over the photo.
     */
    private static int maleLabel(Bitmap out) {
        return out.getPixel(80, 243);
    }

    private static int femaleLabel(Bitmap out) {
        return out.getPixel(280, 243);
    }

    /** The photo fills [left, right) x [top, bottom), with the background just outside it. */
    private static void assertPhotoAt(Bitmap out, int left, int top, int right, int bottom) {
        // Probes just inside two opposite corners and just outside each edge's middle; an outside
        // probe is skipped when that edge touches the bitmap border, as left 0 does, so getPixel
        // stays in range.
        int midX = (left + right) / 2, midY = (top + bottom) / 2;
        assertColor(PHOTO, out.getPixel(right - 2, top + 1));
        assertColor(PHOTO, out.getPixel(left + 1, bottom - 2));
        assertColor(BG, out.getPixel(midX, top - 2));
        if (bottom + 1 < out.getHeight()) assertColor(BG, out.getPixel(midX, bottom + 1));
        if (left >= 2) assertColor(BG, out.getPixel(left - 2, midY));
        if (right + 1 < out.getWidth()) assertColor(BG, out.getPixel(right + 1, midY));
    }

    @Test
    public void showsPhotoBelowTitleWithIconInCorner() {
        FaceImageView view = photoView(400, 500, 200, 100);
        Bitmap out = Drawing.draw(view);

        assertColor(BG, out.getPixel(2, 2));
        assertTrue("title in the 50 px band", contains(out, Color.WHITE, 0, 0, 400, 50));
        assertFalse(contains(out, Color.WHITE, 0, 50, 400, 500));
        // The 200x100 photo scales by 2 to 400x200 and is centred in the 440 px room starting at y
        // 50: 50 + (440 − 200) / 2 = 170.
        assertPhotoAt(out, 0, 170, 400, 370);
        assertColor(ICON, out.getPixel(341, 441));
        assertColor(BG, out.getPixel(338, 465));
        assertFalse(view.setImage);
    }

    @Test
    public void marksEachFaceWithOutlineAndGenderLabel() {
        FaceImageView view = facesView();
        Bitmap out = Drawing.draw(view);

        // x 40 is the man's left edge at mid height, so the outline is white while the centre at x
        // 80 stays photo: the box is outlined, not filled.
        assertColor(Color.WHITE, out.getPixel(40, 290));
        assertColor(PHOTO, out.getPixel(80, 290));
        assertColor(blend(MALE, 200, PHOTO), maleLabel(out));
        assertColor(blend(FEMALE, 200, PHOTO), femaleLabel(out));
        // The band 190..240 above each box holds that face's label, with only the matching gender
        // icon in it.
        assertTrue(contains(out, MALE_ICON, 20, 190, 140, 240));
        assertFalse(contains(out, FEMALE_ICON, 20, 190, 140, 240));
        assertTrue(contains(out, FEMALE_ICON, 220, 190, 340, 240));
        assertFalse(contains(out, MALE_ICON, 220, 190, 340, 240));
        assertTrue("age text", contains(out, Color.WHITE, 20, 190, 140, 240));
        assertTrue(view.textSize >= 10 && view.textSize <= 100);
        assertFalse(view.drawRect);
    }

    @Test
    public void previewsEachSettingOnceAndKeepsTheStoredOne() {
        FaceImageView view = facesView();
        Drawing.draw(view);
        int autoSize = view.textSize;

        view.bgcolorTemp = "#000000";
        view.changeColor = true;
        assertColor(Color.BLACK, Drawing.draw(view).getPixel(2, 2));
        assertEquals("#F89821", view.bgcolor);
        assertFalse(view.changeColor);

        // With transparentTemp 0 the photo area at (200, 300) shows the background, so the preview
        // draws the photo fully transparent.
        view.transparentTemp = 0;
        view.changeTransparent = true;
        Bitmap out = Drawing.draw(view);
        assertColor(BG, out.getPixel(200, 300));
        assertEquals(255, view.transparent);

        view.titleColorTemp = "#000000";
        view.changeTitle = true;
        out = Drawing.draw(view);
        assertTrue(contains(out, Color.BLACK, 0, 0, 400, 50));
        assertFalse(contains(out, Color.WHITE, 0, 0, 400, 50));
        assertEquals("#FFFFFF", view.titleColor);

        assertColor(PHOTO, out.getPixel(80, 190));
        view.textSizeTemp = 60;
        view.changeTextSize = true;
        // At the automatic size the label doesn't reach y 190; the 60 px preview makes it cover
        // that pixel.
        assertNotEquals(PHOTO, Drawing.draw(view).getPixel(80, 190));
        assertEquals(autoSize, view.textSize);

        view.maleColortemp = "#00FF00";
        view.femaleColorTemp = "#FFFF00";
        view.changeGenderColor = true;
        out = Drawing.draw(view);
        assertColor(blend(Color.GREEN, 200, PHOTO), maleLabel(out));
        assertColor(blend(Color.YELLOW, 200, PHOTO), femaleLabel(out));
        assertEquals("#2196F3", view.maleColor);
        assertEquals("#E91E63", view.femaleColor);
        assertFalse(view.changeTransparent || view.changeTitle || view.changeTextSize || view.changeGenderColor);
    }

    @Test
    public void applyStoresEachSetPreview() {
        FaceImageView view = facesView();
        Drawing.draw(view);
        view.bgcolorTemp = "#000000";
        view.maleColortemp = "#00FF00";
        // Settings whose Temp was never assigned keep their stored value, so transparent stays 255
        // and the photo stays opaque.
        view.applyCanvas = true;
        Bitmap out = Drawing.draw(view);

        assertEquals("#000000", view.bgcolor);
        assertEquals("#00FF00", view.maleColor);
        assertEquals("unset previews stay out", 255, view.transparent);
        assertEquals("#FFFFFF", view.titleColor);
        assertEquals("#E91E63", view.femaleColor);
        assertColor(Color.BLACK, out.getPixel(2, 2));
        assertColor(PHOTO, out.getPixel(200, 300));
        assertColor(blend(Color.GREEN, 200, PHOTO), maleLabel(out));
        assertColor(blend(FEMALE, 200, PHOTO), femaleLabel(out));
        assertFalse(view.applyCanvas);
    }

    @Test
    public void cancelRepaintsWithStoredSettings() {
        FaceImageView view = facesView();
        Drawing.draw(view);
        view.bgcolorTemp = "#000000";
        view.changeColor = true;
        Drawing.draw(view);
        // Cancel repaints with the stored bgcolor, and the later apply shows it also dropped the
        // pending bgcolorTemp.
        view.cancelCanvas = true;
        Bitmap out = Drawing.draw(view);

        assertColor(BG, out.getPixel(2, 2));
        assertColor(blend(MALE, 200, PHOTO), maleLabel(out));
        assertFalse(view.cancelCanvas);

        view.titleColorTemp = "#000000";
        view.applyCanvas = true;
        assertColor(BG, Drawing.draw(view).getPixel(2, 2));
        assertEquals("the cancelled preview is not applied later", "#F89821", view.bgcolor);
    }

    @Test
    public void getBitmapReturnsTheComposedPicture() {
        FaceImageView view = facesView();
        Bitmap out = Drawing.draw(view);

        // sameAs compares size, config and every pixel, so getBitmap must hold exactly what the
        // view drew.
        assertTrue(view.getBitmap().sameAs(out));
    }

    @Test
    public void fitsPhotoToWidthOrToRoomLeftBelowTitle() {
        // 400x500 leaves 440 px below the 50 px band (and 10 px under it); 400x400 leaves 352.
        FaceImageView square = photoView(400, 500, 100, 100);
        // A 100x100 photo fits the width: offset 400 / 100 = 4 gives 400x400, which fits the 440
        // px room and starts at 50 + 20 = 70.
        assertPhotoAt(Drawing.draw(square), 0, 70, 400, 470);
        assertEquals(4.0, square.offset, 1e-9);

        FaceImageView tallSquare = photoView(400, 400, 100, 100);
        // The 352 px room limits a square photo to 352x352, centred horizontally at (400 − 352) /
        // 2 = 24.
        assertPhotoAt(Drawing.draw(tallSquare), 24, 40, 376, 392);
        assertEquals(24, tallSquare.xwidth);
        assertEquals(40, tallSquare.xheight);

        FaceImageView tallLandscape = photoView(400, 400, 200, 190);
        // Fitting 200x190 to the width would need 380 px of height, more than 352, so the scale is
        // 352 / 190 ≈ 1.853, giving width ≈ 370.5 and left ≈ 14.7.
        assertPhotoAt(Drawing.draw(tallLandscape), 14, 40, 385, 392);
        assertEquals(352.0 / 190, tallLandscape.offset, 1e-9);

        FaceImageView portrait = photoView(400, 500, 100, 200);
        // A 100x200 portrait scales by 440 / 200 = 2.2 to 220x440, filling the room from y 50 with
        // left (400 − 220) / 2 = 90.
        assertPhotoAt(Drawing.draw(portrait), 90, 50, 310, 490);
        assertEquals(90, portrait.xwidth);
        assertEquals(50, portrait.xheight);
    }

    @Test
    public void automaticTextSizeStaysBetween10And100() {
        FaceImageView tiny = photoView(400, 500, 200, 100);
        // A 1x1 face gives text clamped up to 10; the 190x50 face below is clamped down to 100.
        tiny.facesList.add(new Faces(35, "Male", 40, 20, 1, 1));
        tiny.MAX_FACES = 1;
        tiny.drawRect = true;
        Drawing.draw(tiny);
        assertEquals(10, tiny.textSize);

        FaceImageView wide = photoView(400, 500, 200, 100);
        wide.facesList.add(new Faces(35, "Male", 40, 5, 190, 50));
        wide.MAX_FACES = 1;
        wide.drawRect = true;
        Drawing.draw(wide);
        assertEquals(100, wide.textSize);
    }

    @Test
    public void genderColourPreviewWithOneSideSetKeepsTheOtherStored() {
        FaceImageView view = facesView();
        Drawing.draw(view);
        view.maleColortemp = "#00FF00";
        view.changeGenderColor = true;
        Bitmap out = Drawing.draw(view);
        assertColor(blend(Color.GREEN, 200, PHOTO), maleLabel(out));
        assertColor(blend(FEMALE, 200, PHOTO), femaleLabel(out));

        // With maleColortemp back to null the man's label returns to the stored maleColor, not the
        // earlier green preview.
        view.maleColortemp = null;
        view.femaleColorTemp = "#FFFF00";
        view.changeGenderColor = true;
        out = Drawing.draw(view);
        assertColor(blend(MALE, 200, PHOTO), maleLabel(out));
        assertColor(blend(Color.YELLOW, 200, PHOTO), femaleLabel(out));
    }
}
