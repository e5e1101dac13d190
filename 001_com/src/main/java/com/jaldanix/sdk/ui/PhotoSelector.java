/*
 * Lets the user pick an image from the camera or the album, then collects the resulting files as
 * PhotoItem entries. openCamera and openAlbum first set photoFile to a new timestamped path in the
 * images directory, then start an activity with request code 8 (camera) or 9 (album). The host
 * Activity must forward results either to onActivityResult, which adds downscaled and rotated
 * files to images, or to onPickResult, which sends the image to CropImage with request code 10.
 * The Context must be an Activity, since every launch casts it before calling
 * startActivityForResult.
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

import com.jaldanix.pay.util.DebugSwitch;
import com.jaldanix.sdk.account.StoragePaths;
import com.jaldanix.sdk.bean.PhotoItem;
import com.jaldanix.sdk.common.ResourceUtils;
import com.jaldanix.sdk.ui.view.SelectDialog;
import com.jaldanix.sdk.util.BitmapUtils;
import com.jaldanix.sdk.util.StreamUtil;
import com.jaldanix.sdk.util.StringUtils;
import com.jaldanix.sdk.util.ToastUtils;
import com.jaldanix.sdk.util.avatar.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PhotoSelector {
    private static final String TAG = "PhotoSelect";
    private Context mContext;
    /**
     * Entries added by onActivityResult; releaseImages deletes their files but leaves the entries
     * in the list.
     */
    private ArrayList<PhotoItem> images = new ArrayList<>();
    /**
     * Three labels, but the dialog listener handles only positions 0 (camera) and 1 (album), so
     * position 2 starts nothing.
     */
    private String[] dialogItems;
    /**
     * Set by openCamera and openAlbum before each launch. The camera writes to it, and startCrop
     * uses it as the save path.
     */
    private File photoFile;
    private SelectDialog dialog;

    public PhotoSelector(Context context) {
        this.mContext = context;
        dialogItems = new String[]{
                ResourceUtils.getStringValue(mContext, "PhotoSelect_1"),
                ResourceUtils.getStringValue(mContext, "PhotoSelect_2"),
                ResourceUtils.getStringValue(mContext, "PhotoSelect_3")};
        initDialog();
    }

    // Scales and rotates the image to the screen size and writes it back, optionally to a new file.
    private String processImage(String path, boolean createNewFile) {
        // An empty path returns "" while other failures return null; callers test with
        // TextUtils.isEmpty, so both count as failure.
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showToast(mContext, ResourceUtils.getStringValue(mContext, "PhotoSelect_5"));
            return "";
        }
        File file = new File(path);
        if (file.exists()) {
            DebugSwitch.log("filePath:" + path);
            int rotateDegree = BitmapUtils.readDegree(path);
            DebugSwitch.log("degree:" + rotateDegree);
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // Decoding is sampled against the screen's pixel size, so the saved file is no larger
            // than needed for display.
            Bitmap bm = BitmapUtils.decodeSampledBitmap(file, dm.widthPixels, dm.heightPixels);
            DebugSwitch.log("bitmap:" + bm);
            if (bm != null) {
                // Rotates by the degree read from the file, so the saved pixels are upright.
                if (rotateDegree > 0) {
                    bm = BitmapUtils.rotateBitmap(rotateDegree, bm);
                }
                DebugSwitch.log("bitmap:" + bm);
                String imagePath;
                // True writes to a fresh timestamped file and leaves the source untouched; false
                // overwrites the source, as done for camera output in photoFile.
                if (createNewFile) {
                    imagePath = createImagePath();
                } else {
                    imagePath = path;
                }
                BitmapUtils.saveBitmap(bm, imagePath);
                // The bitmap is not used after saving, so its pixel memory is freed at once.
                if (!bm.isRecycled()) {
                    bm.recycle();
                }
                return imagePath;
            }
            ToastUtils.showToast(mContext, ResourceUtils.getStringValue(mContext, "PhotoSelect_5"));
        } else {
            ToastUtils.showToast(mContext, ResourceUtils.getStringValue(mContext, "PhotoSelect_6"));
        }
        return null;
    }

    private void addImageFromPath(String imagePath) {
        // A new file is written so the picked source image is never changed; an empty or null
        // result adds nothing.
        String path = processImage(imagePath, true);
        if (!TextUtils.isEmpty(path)) {
            PhotoItem item = new PhotoItem();
            item.setFilePath(path);
            images.add(item);
        }
    }

    /**
     * Used by onPickResult to check a file-style album path before cropping; shows a toast on
     * empty or missing paths.
     */
    private boolean checkFileExists(String filePath) {
        boolean exist = false;
        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.showToast(mContext, ResourceUtils.getStringValue(mContext, "PhotoSelect_5"));
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                exist = true;
            } else {
                ToastUtils.showToast(mContext, ResourceUtils.getStringValue(mContext, "PhotoSelect_6"));
            }
        }
        return exist;
    }

    private void addImageFromUri(Uri uri) {
        // Documents URIs often have no file path, so the content is copied into a new file and the
        // item is added with whatever path copyUriToFile returns.
        String path = copyUriToFile(uri);
        PhotoItem item = new PhotoItem();
        item.setFilePath(path);
        images.add(item);
    }

    private String copyUriToFile(Uri uri) {
        String path = null;
        try {
            // The path is assigned before the streams open, so it is returned even when opening or
            // copying throws.
            path = createImagePath();
            File desFile = new File(path);
            InputStream in = mContext.getContentResolver().openInputStream(uri);
            FileOutputStream fos = new FileOutputStream(desFile);
            StreamUtil.copy(in, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    private String createImagePath() {
        // The name has one-second resolution, so two calls within the same second give the same
        // path.
        String fileName = System.currentTimeMillis() / 1000 + ".jpg";
        // The name is appended directly to the directory string, with no separator added.
        return StoragePaths.getImagesDir(mContext) + fileName;
    }

    private void initDialog() {
        dialog = new SelectDialog(mContext, dialogItems);
        // Keeps the dialog open on an outside tap, so it closes only through a selection or
        // hideDialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnItemSelectedListener(new SelectDialog.LibOnItemSelectedListener() {
            @Override
            public void onItemSelected(int itemPosition) {
                switch (itemPosition) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openAlbum();
                        break;
                }
            }
        });
    }

    private boolean isImageUri(Uri uri) {
        // A non-empty match of this pattern, which begins with "file:" and ends in jpg, png, jpeg
        // or gif, marks the URI as a direct file whose path can be used as is.
        String imagePath = StringUtils.extractGroup("file:.*\\.(?:jpg|png|jpeg|gif)", uri.toString(), true);
        return !TextUtils.isEmpty(imagePath);
    }

    private boolean isDocumentUri(Uri uri) {
        // Content URIs whose authority ends in ".documents" come from a documents provider;
        // onActivityResult copies them by stream instead of resolving a path.
        return uri.getHost().endsWith(".documents") &&
                uri.toString().startsWith("content:");
    }

    private boolean isMediaUri(Uri uri) {
        return uri.getHost().equals("media") &&
                uri.toString().startsWith("content:");
    }

    private String getPathFromUri(Uri uri) {
        String path = null;
        if (uri != null) {
            String[] projections = {MediaStore.Images.Media.DATA};
            // Asks the provider for the MediaStore DATA column, which holds the file path for
            // media content URIs.
            Cursor cursor = mContext.getContentResolver().query(uri, projections, null, null, null);
            if (cursor != null) {
                // Throws IllegalArgumentException if the provider's cursor has no DATA column.
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Returns null when the URI is null, the query gives no cursor or the cursor is
                // empty, and addImageFromPath then reports the empty path.
                if (cursor.moveToFirst()) {
                    path = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        }
        return path;
    }

    public enum LaunchMode {
        LAUNCH_CAMERA,
        LAUNCH_ALBUM;

        public static LaunchMode fromString(String label) {
            // Throws IllegalArgumentException for a label that is not an exact constant name, and
            // NullPointerException for null.
            return Enum.valueOf(LaunchMode.class, label);
        }

        public static LaunchMode[] copyValues() {
            // Returns an array the caller can change without affecting other callers.
            return values().clone();
        }
    }

    public void onActivityResult(int requestCode, Intent data) {
        switch (requestCode) {
            // Album result: a direct file path, then a documents URI, and otherwise a path
            // resolved through MediaStore.
            case 9:
                if (data == null) {
                    ToastUtils.showToast(mContext, ResourceUtils.getStringValue(mContext, "PhotoSelect_5"));
                } else {
                    Uri uri = data.getData();
                    if (uri == null || TextUtils.isEmpty(uri.getPath())) {
                        ToastUtils.showToast(mContext, ResourceUtils.getStringValue(mContext, "PhotoSelect_5"));
                    } else {
                        DebugSwitch.debug(TAG, "get image from album, path:" + uri.getPath());
                        if (isImageUri(uri)) {
                            addImageFromPath(uri.getPath());
                        } else if (isDocumentUri(uri)) {
                            addImageFromUri(uri);
                        } else {
                            addImageFromPath(getPathFromUri(uri));
                        }
                    }
                }
                break;
            case 8:
                // The camera wrote into photoFile, so that file is downscaled and rotated in place
                // and then recorded by its own path.
                if (photoFile != null) {
                    processImage(photoFile.getAbsolutePath(), false);
                    PhotoItem item = new PhotoItem();
                    item.setFilePath(photoFile.getAbsolutePath());
                    images.add(item);
                }
                break;
        }
    }

    public void launch(LaunchMode launchMode) {
        if (launchMode == LaunchMode.LAUNCH_CAMERA) {
            openCamera();
        } else if (launchMode == LaunchMode.LAUNCH_ALBUM) {
            openAlbum();
        }
    }

    public void onPickResult(int requestCode, Intent data) {
        switch (requestCode) {
            case 9:
                Uri uri = data.getData();
                DebugSwitch.debug(TAG, "get image from album, path:" + uri);
                // Only file-style paths are checked for existence; any other URI goes to the crop
                // screen unchecked.
                if (uri.getPath().startsWith("storage:") || uri.getPath().startsWith("file:")) {
                    if (checkFileExists(uri.getPath())) {
                        startCrop(uri);
                    }
                } else {
                    startCrop(data.getData());
                }
                break;
            case 8:
                if (photoFile != null) {
                    // Crops the camera output, which later overwrites photoFile through the crop's
                    // save path.
                    startCrop(Uri.fromFile(photoFile));
                }
                break;
        }
    }

    public void systemCrop(Uri uri) {
        try {
            // Asks the platform crop activity for a square 96x96 crop written to photoFile rather
            // than returned in the Intent.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 96);
            intent.putExtra("outputY", 96);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            intent.putExtra("scale", true);
            intent.putExtra("noFaceDetection", true);
            ((Activity)mContext).startActivityForResult(intent, 10);
        } catch (Exception e) {
            ToastUtils.showToast(mContext, ResourceUtils.getStringValue(mContext, "PhotoSelect_4"));
        }
    }

    public void startCrop(Uri uri) {
        try {
            Intent intent = new Intent(mContext, CropImage.class);

            intent.putExtra("scale", true);
            // The save path is photoFile, so a crop must follow openCamera or openAlbum; if
            // photoFile is null the exception is caught and the crop-failure toast is shown.
            intent.putExtra("save-path", photoFile.getAbsolutePath());
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 96);
            intent.putExtra("outputY", 96);
            intent.putExtra("return-data", false);
            // Both the resolved path and the URI are passed, so CropImage can use either source.
            intent.putExtra("image-path", StringUtils.uriToPath(uri));
            intent.setData(uri);
            ((Activity)mContext).startActivityForResult(intent, 10);
        } catch (Exception e) {
            DebugSwitch.error(TAG, e.getMessage() + "\n" + e.getCause());
            ToastUtils.showToast(mContext, ResourceUtils.getStringValue(mContext, "PhotoSelect_4"));
        }
    }

    public void openAlbum() {
        try {
            // The album does not write to this file; it becomes the save target if the pick is
            // later cropped.
            photoFile = new File(createImagePath());
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Asks the picker for content already on the device, not for items that must be
            // downloaded.
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.setType("image/*");
            ((Activity)mContext).startActivityForResult(intent, 9);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(mContext, ResourceUtils.getStringValue(mContext, "PhotoSelect_no_album"));
        }
    }

    public ArrayList<PhotoItem> getImages() {
        // Returns the live list, so changes made by the caller affect this selector.
        return images;
    }

    public void hideDialog() {
        // Hides the dialog without dismissing it, so show can display it again.
        dialog.hide();
    }

    public void openCamera() {
        try {
            photoFile = new File(createImagePath());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT set, the result Intent may carry no data, which is why the camera
            // cases read photoFile instead of the Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            ((Activity)mContext).startActivityForResult(intent, 8);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(mContext, ResourceUtils.getStringValue(mContext, "PhotoSelect_no_camera"));
        }
    }

    public void releaseImages() {
        // Deletes only files that still exist; the list entries stay.
        if (images != null && images.size() > 0) {
            for (PhotoItem image : images) {
                File file = new File(image.getFilePath());
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    public void show() {
        dialog.show();
    }
}
