/*
 * Opens the photo picker page straight away and receives an image file Uri from it. It decodes
 * that image on a worker thread and returns the text of a QR code found in it. onActivityResult
 * starts DecodeQRCodeThread. That thread runs decode, which downsamples the image and scans it
 * with ZXing for QR codes only, then posts the text to a main-thread handler. The handler either
 * returns the text and closes the page, or shows a prompt. After a failure the page stays open and
 * the select button can start the chain again.
 */
package com.velnoto.company;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 二维码识别页面
 * 由图片选择页面（PhotoTaker）拍照或从相册选择图片，识别图片中的二维码，
 * 以 setResult(RESULT_OK) 返回，二维码内容放在 "QRCode" 中
 */
public class QRCodeReader extends BaseActivity {
    public static QRCodeReader instance; // 页面实例

    /**
     * The request code matches the result from PhotoTaker in onActivityResult.
     */
    private static final int TO_SELECT_IMAGE = 1; // 选择图片
    /**
     * It caps the decoded image size, which bounds the pixel array allocated in decode.
     */
    private static final int MAX_IMAGE_SIZE = 1600; // 识别时图片的最大边长

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        setContentView(R.layout.qr_code_reader);

        instance = this;
        initControls();
        // 进入页面直接选择图片（页面被系统回收后重建时不再重复打开）
        if (savedInstanceState == null) {
            selectImage();
        }
    }

    /**
     * 初始化控件
     */
    private void initControls() {
        // 重新选择图片
        findViewById(R.id.btnSelectImage).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                selectImage();
            }
        });
        // 返回
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    /**
     * 打开图片选择页面，拍照或从相册选择图片
     */
    private void selectImage() {
        Intent intent = new Intent(instance, PhotoTaker.class);
        startActivityForResult(intent, TO_SELECT_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection leaves the page open, so the button can be used to choose again.
        if (requestCode != TO_SELECT_IMAGE || resultCode != RESULT_OK) {
            return;
        }
        // 图片选择页面把图片的 Uri 放在 "output" 中返回
        Uri uri = null;
        if (data != null) {
            uri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        }
        if (uri != null) {
            // The dialog is shown after the thread starts; the result arrives through the main
            // looper, so it is hidden only after this method returns.
            new Thread(new DecodeQRCodeThread(uri)).start();
            CommonUtil.showLoadingDialog(instance, "正在识别，请稍候...");
        } else {
            CommonUtil.showToast(instance, "读取图片失败，请重试");
        }
    }

    /**
     * 识别图片中的二维码
     */
    private class DecodeQRCodeThread implements Runnable {
        private Uri mUri;

        /**
         * The handler is created when the runnable is constructed in onActivityResult on the UI
         * thread, so it runs on the main looper and may finish the page.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                CommonUtil.hideLoadingDialog();
                String qrCode = (String) msg.obj;
                // Null comes back from every failure in decode, whether the read failed or no code
                // was found, and all of them lead to the same prompt.
                if (qrCode != null && !qrCode.equals("")) {
                    Intent intent = new Intent();
                    intent.putExtra("QRCode", qrCode);
                    setResult(RESULT_OK, intent);
                    instance.finish();
                } else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "未识别到二维码，请重新拍照或选择图片");
                }
                return false;
            }
        });

        public DecodeQRCodeThread(Uri uri) {
            mUri = uri;
        }

        @Override
        public void run() {
            Message msg = Message.obtain();
            // Reading and scanning happen on the worker thread; only the resulting string crosses
            // to the handler.
            msg.obj = decode(mUri);
            handler.sendMessage(msg);
        }
    }

    /**
     * 读取图片并识别二维码
     * @return 二维码内容，识别失败时返回 null
     */
    private String decode(Uri uri) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            // 先读取尺寸，按最大边长缩小后再读取图片
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the first decode fills only outWidth and outHeight,
            // with no pixels, so the stream has to be opened a second time for the real decode.
            options.inJustDecodeBounds = true;
            is = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(is, null, options);
            is.close();
            int sampleSize = 1;
            // The sample size doubles until both sides fit within 1600. Example: 4000x3000 gives
            // 2000x1500 at 2, which is still too big, and 1000x750 at 4. If the bounds decode
            // fails, outWidth is -1 and the loop exits with 1.
            while (options.outWidth / sampleSize > MAX_IMAGE_SIZE || options.outHeight / sampleSize > MAX_IMAGE_SIZE) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            is = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (Exception ex) {
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception e) {
            }
        }
        if (bitmap == null) {
            return null;
        }
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            // The ARGB pixels are copied row by row, using width as the stride, for
            // RGBLuminanceSource, which converts them to luminance.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
            // Restricting the formats to QR_CODE stops other barcode types from being returned.
            // TRY_HARDER makes ZXing search more thoroughly. CHARACTER_SET sets the text encoding
            // to UTF-8.
            formats.add(BarcodeFormat.QR_CODE);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            // ZXing throws when no code is found; the catch turns that into null.
            Result result = new MultiFormatReader().decode(binaryBitmap, hints);
            return result.getText();
        } catch (Exception ex) {
            return null;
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
