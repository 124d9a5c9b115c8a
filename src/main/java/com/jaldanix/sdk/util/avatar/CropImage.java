package com.jaldanix.sdk.util.avatar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.util.ImageUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crop screen started by PhotoSelector (request 10). Shows the picture named by "image-path" (a
 * file path or a content URI); OK saves its centre part of aspectX:aspectY, scaled to
 * outputX x outputY, as a JPEG at "save-path" and returns that path; Cancel returns nothing.
 */
public class CropImage extends Activity implements View.OnClickListener {

    private Bitmap mBitmap;
    private String mSavePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "lib_activity_crop_image"));
        mSavePath = getIntent().getStringExtra("save-path");
        mBitmap = decode(getIntent().getStringExtra("image-path"));
        if (mBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ((ImageView) findViewById(ResourceUtils.getViewId(this, "lib_crop_image"))).setImageBitmap(mBitmap);
        findViewById(ResourceUtils.getViewId(this, "lib_crop_ok")).setOnClickListener(this);
        findViewById(ResourceUtils.getViewId(this, "lib_crop_cancel")).setOnClickListener(this);
    }

    private Bitmap decode(String imagePath) {
        InputStream in = null;
        try {
            in = imagePath.startsWith("content:") ? getContentResolver().openInputStream(Uri.parse(imagePath)) : new FileInputStream(imagePath);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getViewId(this, "lib_crop_ok") && save()) {
            setResult(RESULT_OK, new Intent().putExtra("save-path", mSavePath));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private boolean save() {
        Intent intent = getIntent();
        int aspectX = intent.getIntExtra("aspectX", 1);
        int aspectY = intent.getIntExtra("aspectY", 1);
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        // the largest aspectX:aspectY part that fits, taken from the middle of the picture
        int cropWidth = Math.min(width, height * aspectX / aspectY);
        int cropHeight = cropWidth * aspectY / aspectX;
        Bitmap cropped = Bitmap.createBitmap(mBitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, intent.getIntExtra("outputX", cropWidth), intent.getIntExtra("outputY", cropHeight), true);
        return ImageUtils.saveBitmap(scaled, mSavePath);
    }
}
