/*
 * Checks that a head-image cache returns a stored bitmap from memory first and, once the memory
 * copy is removed, from disk with its size, colour and update time intact. Native graphics mode
 * makes the bitmaps hold real pixels, so the colour read back is meaningful. The cache manager is
 * obtained before the cache is built.
 */
package com.jaldanix.sdk.imagecache;

import com.jaldanix.sdk.SdkTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.jaldanix.sdk.bean.BitmapWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeadCacheTest {

    @Test
    public void imageIsReadBackFromMemoryAndAfterThatFromDisk() throws Exception {
        Context context = SdkTestSupport.reset();
        // The activity manager is given a memory class of 64 before the cache manager is first
        // obtained.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(64);
        BitmapCacheManager.getInstance(context);
        // a cache of this test's own, so that no earlier test's storage is reused
        BaseImageCache cache = new HeadCache(context);
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        BitmapWrapper wrapper = new BitmapWrapper();
        wrapper.setBitmap(bitmap);
        String url = "http://img.example/avatar/7.jpg";

        assertTrue(cache.put(HeadCache.HEAD_KEY, url, wrapper));
        // A memory hit hands back the very wrapper that was stored, not a copy.
        assertSame(wrapper, cache.get(HeadCache.HEAD_KEY, url));

        // With the memory entry gone, the next get can only be answered from disk.
        cache.removeFromMemory(HeadCache.HEAD_KEY, url);
        BitmapWrapper fromDisk = cache.get(HeadCache.HEAD_KEY, url);
        assertNotNull(fromDisk);
        assertEquals(60, fromDisk.getBitmap().getWidth());
        assertEquals(40, fromDisk.getBitmap().getHeight());
        // The centre pixel of the 60 by 40 image is (30, 20); a red channel above 200 rather than
        // exactly 255 allows a disk copy that does not keep exact pixels.
        assertTrue(Color.red(fromDisk.getBitmap().getPixel(30, 20)) > 200);
        // A wrapper read from disk carries a positive last-update time.
        assertTrue(fromDisk.getLastUpdateTime() > 0);
    }
}
