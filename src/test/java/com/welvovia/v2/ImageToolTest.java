/*
 * Tests ImageTool in Robolectric by answering the picker it starts on launch with PNG files
 * written to the cache directory. The test then decodes the image the result intent points to and
 * checks its size. The picture helper draws one coloured rectangle on a 120x100 white bitmap, so
 * the expected crop is that rectangle's box. The three cases cover two pictures joined, a blank
 * picture kept whole, and a cancelled pick.
 */
package com.welvovia.v2;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import com.welvovia.v2.ui.tools.ImageTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode makes Canvas drawing and PNG encoding and decoding produce real pixels,
 * which the size checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageToolTest {

    /** A white picture with one dark rectangle: the edge contour to crop to. */
    private static Uri picture(String name, int left, int top, int right, int bottom) throws Exception {
        // With left equal to right, the rectangle has zero area, so picture("blank.png", 0, 0, 0,
        // 0) stays all white.
        Bitmap bitmap = Bitmap.createBitmap(120, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(20, 40, 160));
        canvas.drawRect(left, top, right, bottom, paint);
        // A file URI lets the result be checked through a plain file path.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream output = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Closing flushes the PNG before the tool reads it.
        output.close();
        return Uri.fromFile(file);
    }

    @Test
    public void twoPicturesAreCroppedAndJoinedIntoOne() throws Exception {
        // setup() runs the activity through resume, and by then the tool has already started its
        // picker, which the shadow hands back as the next started activity for result.
        Activity tool = Robolectric.buildActivity(ImageTool.class).setup().get();
        Intent pick = shadowOf(tool).getNextStartedActivityForResult().intent;
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Two ClipData items model a multi-select; the first comes from newRawUri with an empty
        // label.
        ClipData picked = ClipData.newRawUri("", picture("a.png", 10, 10, 70, 50));
        picked.addItem(new ClipData.Item(picture("b.png", 30, 20, 110, 90)));
        Intent data = new Intent();
        data.setClipData(picked);
        // receiveResult delivers the answer to onActivityResult with the request code of the
        // recorded pick.
        shadowOf(tool).receiveResult(pick, Activity.RESULT_OK, data);

        assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
        Bitmap joined = BitmapFactory.decodeFile(shadowOf(tool).getResultIntent().getData().getPath());
        // each part is its rectangle's bounding box (60x40 and 80x70, give or take the edge)
        assertTrue(joined.getWidth() + "", Math.abs(joined.getWidth() - 80) <= 3);
        // The rectangles span 10..70 x 10..50 and 30..110 x 20..90. The joined width 80 is the
        // wider part and the height 40 + 70 = 110 is their sum, so the parts are stacked one above
        // the other.
        assertTrue(joined.getHeight() + "", Math.abs(joined.getHeight() - 110) <= 6);
        assertTrue(tool.isFinishing());
    }

    @Test
    public void pictureWithNoEdgesIsKeptWhole() throws Exception {
        Activity tool = Robolectric.buildActivity(ImageTool.class).setup().get();
        // A single URI set as data, with no ClipData, covers the single-pick path.
        Intent data = new Intent().setData(picture("blank.png", 0, 0, 0, 0));
        shadowOf(tool).receiveResult(shadowOf(tool).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
        Bitmap kept = BitmapFactory.decodeFile(shadowOf(tool).getResultIntent().getData().getPath());
        // Nothing to crop to, so the full 120x100 comes back.
        assertEquals(120, kept.getWidth());
        assertEquals(100, kept.getHeight());
    }

    @Test
    public void nothingPickedCancels() {
        Activity tool = Robolectric.buildActivity(ImageTool.class).setup().get();
        // A cancelled pick with null data must be passed on as a cancel and end the tool.
        shadowOf(tool).receiveResult(shadowOf(tool).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tool).getResultCode());
        assertTrue(tool.isFinishing());
    }
}
