package com.velnoto.company;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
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
import com.velnoto.company.utils.permission.EasyPermission;
import com.velnoto.company.utils.permission.PermissionResultCallBack;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 二维码识别页面
 * 用相机拍照或从相册选择图片，识别图片中的二维码，
 * 以 setResult(RESULT_OK) 返回，二维码内容放在 "QRCode" 中
 */
public class QRCodeReader extends BaseActivity implements PermissionResultCallBack {
    public static QRCodeReader instance; // 页面实例

    private static final int TO_TAKE_PHOTO = 1; // 拍照
    private static final int TO_PICK_PHOTO = 2; // 相册选择
    private static final int MAX_IMAGE_SIZE = 1600; // 识别时图片的最大边长

    private File photoFile; // 拍照保存的文件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        setContentView(R.layout.qr_code_reader);

        instance = this;
        // 拍照期间页面被系统回收时，恢复照片文件路径
        if (savedInstanceState != null && savedInstanceState.getString("PhotoFile") != null) {
            photoFile = new File(savedInstanceState.getString("PhotoFile"));
        }
        initControls();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("PhotoFile", photoFile.getAbsolutePath());
        }
    }

    /**
     * 初始化控件
     */
    private void initControls() {
        // 拍照识别
        findViewById(R.id.btnTakePhoto).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // 清单中声明了相机权限，拍照前需先获得授权
                EasyPermission.with(instance).permissions(Manifest.permission.CAMERA).request();
            }
        });
        // 从相册选择
        findViewById(R.id.btnPickPhoto).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, TO_PICK_PHOTO);
                } catch (Exception ex) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, TO_PICK_PHOTO);
                    } catch (Exception e) {
                        CommonUtil.showToast(instance, "未找到可用的相册");
                    }
                }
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
     * 打开相机拍照，照片写入临时目录下的文件
     */
    private void takePhoto() {
        File dir = getExternalFilesDir("temp");
        if (dir == null) {
            CommonUtil.showToast(instance, "存储不可用，无法拍照");
            return;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        photoFile = new File(dir, UUID.randomUUID().toString() + ".jpg");
        try {
            // 清单中没有 FileProvider，以文件 Uri 交给相机应用，需放开 file:// Uri 的检查
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(intent, TO_TAKE_PHOTO);
        } catch (Exception ex) {
            CommonUtil.showToast(instance, "未找到可用的相机");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri uri = null;
        if (requestCode == TO_TAKE_PHOTO) {
            if (photoFile != null && photoFile.exists() && photoFile.length() > 0) {
                uri = Uri.fromFile(photoFile);
            }
        } else if (requestCode == TO_PICK_PHOTO) {
            if (data != null) {
                uri = data.getData();
            }
        }
        if (uri != null) {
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

        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                CommonUtil.hideLoadingDialog();
                String qrCode = (String) msg.obj;
                if (qrCode != null && !qrCode.equals("")) {
                    Intent intent = new Intent();
                    intent.putExtra("QRCode", qrCode);
                    setResult(RESULT_OK, intent);
                    instance.finish();
                } else {
                    CommonUtil.showPromptDialog(instance, "提示", "未识别到二维码，请重新拍照或选择图片");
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
            options.inJustDecodeBounds = true;
            is = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(is, null, options);
            is.close();
            int sampleSize = 1;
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
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
            formats.add(BarcodeFormat.QR_CODE);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            Result result = new MultiFormatReader().decode(binaryBitmap, hints);
            return result.getText();
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermission.handleResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onBasicPermissionSuccess() {
        takePhoto();
    }

    @Override
    public void onBasicPermissionFailed() {
        CommonUtil.showPromptDialog(instance, "提示", "请在应用授权设置中允许使用相机");
    }

    @Override
    public void onBasicPermissionFailedNeedRational() {
        CommonUtil.showPromptDialog(instance, "提示", "拍照识别二维码需要使用相机，请允许使用相机");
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
