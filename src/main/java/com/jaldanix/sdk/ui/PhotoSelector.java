/*
 * Lets the user pick a picture from the camera or the album, optionally crops it, and records the
 * resulting files in mImages. The camera, album and crop activities are started with request codes
 * 8, 9 and 10, and the context must be an Activity so it can start them. The host Activity must
 * pass its results to handleCaptureResult or handleCropResult with the same code. Each launch sets
 * mCaptureFile, and later crop and result calls read it, so a result must be handled by the same
 * instance that launched it. Pictures are decoded at screen size, rotated upright and saved as
 * files, and releaseImages deletes those files.
 */
package com.jaldanix.sdk.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.jaldanix.sdk.util.Logger;
import com.jaldanix.sdk.account.StorageDirs;
import com.jaldanix.sdk.bean.ImageItem;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.ui.view.SelectDialog;
import com.jaldanix.sdk.util.ImageUtils;
import com.jaldanix.sdk.util.StreamUtils;
import com.jaldanix.sdk.util.StringUtils;
import com.jaldanix.sdk.util.ToastUtils;
import com.jaldanix.sdk.util.avatar.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * profile picture select impl
 */
public class PhotoSelector
{

    private static final String TAG = "PhotoSelect";

    private Context mContext;

    private SelectDialog mDialog;

    /**
     * Three labels from resources; the dialog listener handles only index 0 (camera) and 1
     * (album), so choosing the third starts nothing.
     */
    private String[] mOptions;

    /**
     * Set on every camera or album launch. The camera writes the photo here, and both crop methods
     * save their output here.
     */
    private File mCaptureFile;

    /**
     * Grows with each picture that is handled successfully; nothing in this class clears it.
     */
    private ArrayList<ImageItem> mImages = new ArrayList<ImageItem>();

    public PhotoSelector(Context context){
        mContext = context;

        mOptions = new String[] {
                ResourceUtils.getString(mContext, "PhotoSelect_1"),
                ResourceUtils.getString(mContext, "PhotoSelect_2"),
                ResourceUtils.getString(mContext, "PhotoSelect_3"),
        };

        initDialog();
    }

    private void initDialog(){
        mDialog = new SelectDialog(mContext, mOptions);

        mDialog.setCanceledOnTouchOutside(false);

        // The index matches the order of mOptions, so reordering the labels would also require
        // changing these cases.
        mDialog.setOnItemSelectedListener(new SelectDialog.LibOnItemSelectedListener() {
            @Override
            public void onItemSelected(int location) {
                switch (location) {
                    case 0:
                        launchCamera();
                        break;
                    case 1:
                        launchAlbum();
                        break;
                }
            }
        });
    }

    /**
     * get result images
     *
     * @return
     */
    public ArrayList<ImageItem> getImages(){
        // Returns the live list, so callers see later additions and any change they make affects
        // this selector.
        return mImages;
    }

    /**
     * show dialog to select profile picture source
     */
    public void show(){
        mDialog.show();
    }

    public void dismissDialog(){
        // Uses hide rather than dismiss, so the same dialog can be shown again by show().
        mDialog.hide();
    }

    /**
     * start select profile picture
     *
     * @param source
     */
    public void launch(ImageSource source){
        // Any other value, including null, does nothing.
        if(source == ImageSource.LAUNCH_CAMERA){
            launchCamera();
        }
        else if(source == ImageSource.LAUNCH_ALBUM){
            launchAlbum();
        }
    }

    /**
     * launch camera to take profile picture
     */
    public void launchCamera(){
        try {
            // The target file is chosen before the intent starts so handleCaptureResult can find
            // the photo under request code 8.
            mCaptureFile = new File(createImageFilePath());

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes the full image to this file instead of returning
            // a thumbnail in the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCaptureFile));

            ((Activity) mContext).startActivityForResult(intent, 8);
        } catch(ActivityNotFoundException anf) {
            ToastUtils.showToast(mContext, ResourceUtils.getString(mContext, "PhotoSelect_no_camera"));
        }
    }

    /**
     * chose profile picture from system album
     */
    public void launchAlbum(){
        try {
            // The album result does not write this file. It is set so that startCustomCrop has a
            // save path if the picked image is cropped.
            mCaptureFile = new File(createImageFilePath());

            // CATEGORY_OPENABLE and EXTRA_LOCAL_ONLY ask for images that can be opened as streams
            // and are on the device; the result returns with request code 9.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.setType("image/*");
            ((Activity) mContext).startActivityForResult(intent, 9);
        } catch(ActivityNotFoundException anf) {
            ToastUtils.showToast(mContext, ResourceUtils.getString(mContext, "PhotoSelect_no_album"));
        }
    }

    /**
     * create path for a new image
     *
     * @return
     */
    private String createImageFilePath() {
        // The name is whole seconds since the epoch plus ".jpg"; for example, 1700000000123 ms
        // gives "1700000000.jpg".
        String fileName = System.currentTimeMillis() / 1000  + "." + "jpg";
        return StorageDirs.getImageDir(mContext) + fileName;
    }

    /**
     * start camera crop
     * @param data
     */
    public void startSystemCrop(Uri data) {
        try {
            // Asks a system crop activity for a square 96 by 96 crop. Because return-data is
            // false, the cropped image goes to mCaptureFile rather than into the result intent.
            // Any exception, not only a missing activity, ends in a toast.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(data, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 96);
            intent.putExtra("outputY", 96);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCaptureFile));
            intent.putExtra("scale", true);
            intent.putExtra("noFaceDetection", true);
            ((Activity)mContext).startActivityForResult(intent, 10);
        } catch (Exception e) {
            ToastUtils.showToast(mContext, ResourceUtils.getString(mContext, "PhotoSelect_4"));
        }
    }

    public void startCustomCrop(Uri data){
        try {
            // Uses the SDK's own CropImage screen with the same square 96 by 96 settings and
            // request code 10. The input is passed as a file path converted from the URI, and the
            // output is saved to mCaptureFile.
            Intent intent = new Intent(mContext, CropImage.class);
            intent.putExtra("scale", true);
            intent.putExtra("save-path", mCaptureFile.getAbsolutePath());

            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 96);
            intent.putExtra("outputY", 96);
            intent.putExtra("return-data", false);
            intent.putExtra("image-path", StringUtils.uriToPath(data));

            ((Activity)mContext).startActivityForResult(intent, 10);
        } catch(Exception e){
            Logger.e(TAG, e.getMessage() + "\n" + e.getCause());
            ToastUtils.showToast(mContext, ResourceUtils.getString(mContext, "PhotoSelect_4"));
        }
    }

    /**
     * 处理拍摄或者选取的照片
     * @param requestCode
     * @param data
     */
    public void handleCaptureResult(int requestCode, Intent data){
        // Code 8 is a camera result and code 9 an album result; the crop code 10 is not handled
        // here.
        switch (requestCode){
            case 8:
                if(null != mCaptureFile){
                    // Passing false makes compressImage overwrite the captured photo in place, so
                    // the stored path stays the capture file. A failed compress adds nothing.
                    if(!TextUtils.isEmpty(compressImage(mCaptureFile.getAbsolutePath(), false))){
                        ImageItem image = new ImageItem();
                        image.setFilePath(mCaptureFile.getAbsolutePath());
                        mImages.add(image);
                    }
                }
                break;
            case 9:
                // the returned intent may be null
                if (null == data) {
                    ToastUtils.showToast(mContext, ResourceUtils.getString(mContext, "PhotoSelect_5"));
                    break;
                }

                final Uri uri = data.getData();
                if(uri == null || TextUtils.isEmpty(uri.getPath())){
                    ToastUtils.showToast(mContext, ResourceUtils.getString(mContext, "PhotoSelect_5"));
                }
                else{
                    Logger.d(TAG, "get image from album, path:" + uri.getPath());

                    // Plain file URIs with an image extension are compressed into a new file.
                    // Document-provider URIs are copied byte for byte with no rotation or scaling.
                    // Other URIs are resolved through the media DATA column and then compressed.
                    if(isLocalImageUri(uri)){
                        addCompressedImage(uri.getPath());
                    }
                    else if(isDocumentUri(uri)){
                        copyAndAddImage(uri);
                    }
                    else{
                        addCompressedImage(getRealPathFromUri(uri));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 从相册直接获取的图片会存在两种情况：1.返回图片的具体路径 2.返回图片的ContentUri
     * @param uri
     */
    private void copyAndAddImage(Uri uri){
        // copyUriToFile returns null when the copy failed, and then no item is added.
        String filePath = copyUriToFile(uri);
        if(!TextUtils.isEmpty(filePath)){
            ImageItem image = new ImageItem();
            image.setFilePath(filePath);
            mImages.add(image);
        }
    }

    /**
     * Streams the content behind the URI into a new file and returns its path. Any
     * FileNotFoundException or IOException gives null, and copyAndAddImage then adds nothing.
     */
    private String copyUriToFile(Uri uri) {
        String filePath = null;

        try {
            filePath = createImageFilePath();
            File resultFile = new File(filePath);
            // try-with-resources closes the input stream even when the copy throws.
            try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
                StreamUtils.copyStream(in, new FileOutputStream(resultFile));
            }
            return filePath;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void addCompressedImage(String path){
        // Passing true writes to a new file, so the picked album picture is left unchanged.
        String compressedPath = compressImage(path, true);
        if(!TextUtils.isEmpty(compressedPath)){
            ImageItem image = new ImageItem();
            image.setFilePath(compressedPath);
            mImages.add(image);
        }
    }

    private boolean isLocalImageUri(Uri uri){
        return !TextUtils.isEmpty(StringUtils.extractFirst("file:.*\\.(jpg|png|jpeg|gif)", uri.toString(), true));
    }

    /**
     * 判断是否为4.4以后从相册选取的图片
     * @param uri
     * @return
     */
    private boolean isDocumentUri(Uri uri){
        // Targets content URIs from a documents provider, such as a host of
        // "com.android.providers.media.documents".
        return uri.toString().startsWith("content:") && uri.getHost().endsWith(".documents");
    }

    private boolean isMediaUri(Uri uri){
        return uri.toString().startsWith("content:") && uri.getHost().equals("media");
    }

    /**
     * 处理crop图片
     * @param requestCode
     * @param data
     */
    public void handleCropResult(int requestCode, Intent data) {
        // Code 8 crops the photo already saved in mCaptureFile. Code 9 crops the URI returned by
        // the album.
        switch (requestCode){
            case 8:
                if(null != mCaptureFile){
                    startCustomCrop(Uri.fromFile(mCaptureFile));
                }
                break;
            case 9:
                final Uri uri = data.getData();
                Logger.d(TAG, "get image from album, path:" + uri);

                // File paths are checked for existence before cropping; any other URI goes to the
                // crop screen unchecked.
                if(uri.getPath().startsWith("/storage") || uri.toString().startsWith("file:")){
                    if(checkFileExists(uri.getPath())){
                        startCustomCrop(uri);
                    }
                }
                else{
                    startCustomCrop(data.getData());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the DATA column of the first row, or null when the URI is null, the query returns no
     * cursor or no rows. getColumnIndexOrThrow throws if the provider lacks that column, and the
     * cursor is closed in every case.
     */
    private String getRealPathFromUri(Uri uri) {
        if(uri == null)
            return null;

        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
        if(cursor == null)
            return null;

        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                return cursor.getString(column_index);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Shows a different toast for an empty path and for a missing file, and returns false in both
     * cases.
     */
    private boolean checkFileExists(String filePath){
        if(TextUtils.isEmpty(filePath)){
            ToastUtils.showToast(mContext, ResourceUtils.getString(mContext, "PhotoSelect_5"));
            return false;
        }

        File captureFile = new File(filePath);
        if(!captureFile.exists()){
            ToastUtils.showToast(mContext, ResourceUtils.getString(mContext, "PhotoSelect_6"));
            return false;
        }

        return true;
    }

    /**
     * 处理捕获的图片
     * @param filePath
     */
    private String compressImage(String filePath, boolean isNew){
        // An empty path returns "" and a missing or undecodable file returns null. Callers use
        // TextUtils.isEmpty, which treats both as failure.
        if(TextUtils.isEmpty(filePath)){
            ToastUtils.showToast(mContext, ResourceUtils.getString(mContext, "PhotoSelect_5"));
            return "";
        }

        String compressedPath = null;

        File captureFile = new File(filePath);
        if(captureFile.exists()) {
			/*
		     * 获取图片文件的信息，是否旋转了90度，如果是则反转 然后压缩图片
			 */
            Logger.log("filePath:" + filePath);

            // 获得图片的旋转角度
            int degree = ImageUtils.readPictureDegree(filePath);

            Logger.log("degree:" + degree);

            // 将图片按照一定的比例压缩
			/*
			 * 根据屏幕大小，对拍摄的照片进行压缩
			 * 防止因为像素太高，bitmap占用太多内存，OOM
			 */
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // Decoding is bounded by the screen's width and height in pixels, so a large photo is
            // loaded scaled down.
            Bitmap bitmap = ImageUtils.decodeScaledBitmap(captureFile, dm.widthPixels, dm.heightPixels);

            Logger.log("bitmap:" + bitmap);

            if(null != bitmap) {
                // 旋转角度
                if (degree > 0) {
                    bitmap = ImageUtils.rotateBitmap(degree, bitmap);
                }

                Logger.log("bitmap:" + bitmap);

                // isNew true saves to a freshly named file and false overwrites the source. The
                // camera path passes false, so it replaces the captured photo with the scaled
                // version.
                compressedPath = isNew ? createImageFilePath() : filePath;
                ImageUtils.saveBitmap(bitmap, compressedPath);
                // The bitmap is recycled once it has been written to disk, since nothing else
                // holds it.
                if(!bitmap.isRecycled()){
                    bitmap.recycle();
                }
            } else {
                ToastUtils.showToast(mContext, ResourceUtils.getString(mContext, "PhotoSelect_5"));
            }
        } else {
            ToastUtils.showToast(mContext, ResourceUtils.getString(mContext, "PhotoSelect_6"));
        }

        return compressedPath;
    }

    /**
     * 删除压缩或截图的图片
     */
    public void releaseImages(){
        // Deletes the files, but the entries stay in mImages and still point to paths that no
        // longer exist.
        if(mImages != null && mImages.size() > 0){
            for(ImageItem item : mImages){
                File file = new File(item.getFilePath());
                if(file.exists()){
                    file.delete();
                }
            }
        }
    }

    public enum ImageSource {

        LAUNCH_CAMERA,

        LAUNCH_ALBUM;

        public static ImageSource[] copyValues() {
            ImageSource[] values = values();
            // Returns a separate array, so a caller changing it does not affect other callers.
            return values.clone();
        }

        public static ImageSource fromName(String typeName) {
            // Enum.valueOf needs the exact constant name, for example "LAUNCH_ALBUM". An unknown
            // name throws IllegalArgumentException and a null name throws NullPointerException.
            return Enum.valueOf(ImageSource.class, typeName);
        }
    }
}
