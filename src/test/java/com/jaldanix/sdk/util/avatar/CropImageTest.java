package com.jaldanix.sdk.util.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.jaldanix.sdk.common.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {

    private Context context;
    private File target;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        target = new File(context.getCacheDir(), "crop.jpg");
    }

    /** A 300 x 200 picture, red in its centre 200 x 200 square and blue in the side strips. */
    private CropImage openCropScreen() throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(photo).drawRect(50, 0, 250, 200, red);
        File source = new File(context.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(source);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(context, CropImage.class)
                .putExtra("image-path", source.getPath()).putExtra("save-path", target.getPath())
                .putExtra("aspectX", 1).putExtra("aspectY", 1).putExtra("outputX", 96).putExtra("outputY", 96);
        return Robolectric.buildActivity(CropImage.class, intent).setup().get();
    }

    @Test
    public void okSavesTheCentreSquareAtTheAskedSize() throws Exception {
        CropImage activity = openCropScreen();
        activity.findViewById(ResourceUtils.getViewId(activity, "lib_crop_ok")).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(target.getPath(), shadowOf(activity).getResultIntent().getStringExtra("save-path"));
        FileInputStream in = new FileInputStream(target);
        Bitmap saved = BitmapFactory.decodeStream(in);
        in.close();
        assertEquals(96, saved.getWidth());
        assertEquals(96, saved.getHeight());
        // the blue strips are cut off: even the corners are red
        assertTrue(Color.red(saved.getPixel(1, 1)) > 200 && Color.blue(saved.getPixel(1, 1)) < 60);
        assertTrue(Color.red(saved.getPixel(94, 94)) > 200 && Color.blue(saved.getPixel(94, 94)) < 60);
    }

    @Test
    public void cancelReturnsNothingAndWritesNoFile() throws Exception {
        CropImage activity = openCropScreen();
        activity.findViewById(ResourceUtils.getViewId(activity, "lib_crop_cancel")).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(target.exists());
    }
}
