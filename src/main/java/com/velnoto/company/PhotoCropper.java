/*
 * Loads the image named by the intent's data Uri, cuts the largest centred region with the
 * requested aspect ratio, and previews it. When the user confirms, the crop is written as a JPEG
 * into the app's temp folder and the file Uri is returned. cropPhoto runs once in onCreate and
 * fills bitmapCropped. savePhoto only reads that field, so confirming after a failed load does
 * nothing.
 */
package com.velnoto.company;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

/**
 * 图片裁剪页面
 * 传入：图片 Uri（Intent 的 data），裁剪宽高比 AspectRatioX、AspectRatioY（int，未传时不裁剪）；
 * 按宽高比从图片中心裁剪，确定后保存在 getExternalFilesDir("temp") 下，
 * 以 setResult(RESULT_OK) 返回，文件的 Uri 放在 MediaStore.EXTRA_OUTPUT（"output"）中
 */
public class PhotoCropper extends BaseActivity {
    public static PhotoCropper instance; // 页面实例

    private Bitmap bitmapCropped; // 裁剪后的图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        setContentView(R.layout.photo_cropper);

        instance = this;
        initControls();
        cropPhoto();
    }

    /**
     * 初始化控件
     */
    private void initControls() {
        // 取消
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
        // 确定
        findViewById(R.id.btnSure).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                savePhoto();
            }
        });
    }

    /**
     * 按宽高比从图片中心裁剪
     */
    private void cropPhoto() {
        Uri uri = getIntent().getData();
        // Both ratio values default to 0; a non-positive value on either side keeps the whole
        // image.
        int aspectX = getIntent().getIntExtra("AspectRatioX", 0);
        int aspectY = getIntent().getIntExtra("AspectRatioY", 0);

        Bitmap source = null;
        InputStream is = null;
        // A null Uri, an unreadable stream or undecodable data all leave source null, because
        // every exception is swallowed; the check below handles that case.
        try {
            is = getContentResolver().openInputStream(uri);
            source = BitmapFactory.decodeStream(is);
        } catch (Exception ex) {
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception e) {
            }
        }
        if (source == null) {
            CommonUtil.showToast(instance, "读取图片失败");
            instance.finish();
            return;
        }

        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (aspectX > 0 && aspectY > 0) {
            // 图片比要求的更宽时裁掉左右两边，否则裁掉上下两边
            if ((long) width * aspectY > (long) height * aspectX) {
                cropWidth = (int) ((long) height * aspectX / aspectY);
            } else {
                cropHeight = (int) ((long) width * aspectY / aspectX);
            }
            // Extreme ratios can round a side down to 0, and createBitmap needs both sides to be
            // at least 1.
            if (cropWidth < 1) cropWidth = 1;
            if (cropHeight < 1) cropHeight = 1;
        }
        // Each offset is half the trimmed margin, which centres the crop. For 4000x3000 at 1:1
        // that is x = (4000-3000)/2 = 500, y = 0.
        bitmapCropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);

        ((ImageView) findViewById(R.id.imgCropped)).setImageBitmap(bitmapCropped);
    }

    /**
     * 保存裁剪后的图片并返回
     */
    private void savePhoto() {
        // This is null when cropPhoto returned early, so the confirm button then does nothing.
        if (bitmapCropped == null) {
            return;
        }
        FileOutputStream os = null;
        try {
            // getExternalFilesDir returns null when shared storage is unavailable.
            File dir = getExternalFilesDir("temp");
            if (dir == null) {
                CommonUtil.showToast(instance, "存储不可用，无法保存图片");
                return;
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A random name keeps repeated saves from overwriting earlier files.
            File file = new File(dir, UUID.randomUUID().toString() + ".jpg");
            os = new FileOutputStream(file);
            bitmapCropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.flush();

            Intent intent = new Intent();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            setResult(RESULT_OK, intent);
            // finish is only reached after a full write, so on an exception the page stays open
            // and the user can press confirm again.
            instance.finish();
        } catch (Exception ex) {
            CommonUtil.showToast(instance, "保存图片失败，请重试");
        } finally {
            try {
                if (os != null) os.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
