package com.jaldanix.sdk.util.avatar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.jaldanix.sdk.util.BitmapUtils;
import com.jaldanix.sdk.util.StreamUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops an image to its centred square, scales it to outputX by outputY (96 by 96 by default) and
 * saves it as a JPEG at save-path. The image comes from the extra image-path, or from the
 * intent's data URI when that extra is null. There is no screen: the activity finishes at once
 * with RESULT_OK and the extra save-path, or RESULT_CANCELED when the image cannot be read or
 * written.
 */
public class CropImage extends Activity {

    public static final String EXTRA_IMAGE_PATH = "image-path";

    public static final String EXTRA_SAVE_PATH = "save-path";

    private static final int DEFAULT_OUTPUT_SIZE = 96;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String savePath = intent.getStringExtra(EXTRA_SAVE_PATH);
        int outputX = intent.getIntExtra("outputX", DEFAULT_OUTPUT_SIZE);
        int outputY = intent.getIntExtra("outputY", DEFAULT_OUTPUT_SIZE);

        Bitmap source = loadSource(intent, outputX, outputY);
        if (source == null || savePath == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        Bitmap scaled = Bitmap.createScaledBitmap(square, outputX, outputY, true);
        boolean saved = BitmapUtils.saveBitmap(scaled, savePath);
        if (saved) {
            Intent result = new Intent();
            result.putExtra(EXTRA_SAVE_PATH, savePath);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap loadSource(Intent intent, int outputX, int outputY) {
        String imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH);
        if (imagePath != null) {
            return BitmapUtils.decodeSampledBitmap(new File(imagePath), outputX, outputY);
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            return in == null ? null : BitmapUtils.decode(in, outputX, outputY);
        } catch (IOException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        } finally {
            StreamUtil.closeQuietly(in);
        }
    }
}
