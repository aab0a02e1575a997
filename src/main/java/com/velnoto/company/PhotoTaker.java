/*
 * Lets the user take a photo or pick one from the gallery, copies the chosen image into the app's
 * temp folder, and returns that file's Uri under "output". Taking a photo is a chain of steps. The
 * button asks for permissions through EasyPermission. onRequestPermissionsResult hands the answer
 * back, and onBasicPermissionSuccess calls takePhoto. takePhoto creates an empty MediaStore entry
 * and gives its Uri to the camera. onActivityResult copies the entry and then deletes it. Picking
 * goes straight from ACTION_PICK, or from ACTION_GET_CONTENT as a fallback, to the copy. photoUri
 * is the state shared along the camera path, and it is saved so the chain survives the activity
 * being recreated.
 */
package com.velnoto.company;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.permission.EasyPermission;
import com.velnoto.company.utils.permission.PermissionResultCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 图片选择页面：拍照或从相册选择
 * 选好的图片保存在 getExternalFilesDir("temp") 下，
 * 以 setResult(RESULT_OK) 返回，文件的 Uri 放在 MediaStore.EXTRA_OUTPUT（"output"）中
 */
public class PhotoTaker extends BaseActivity implements PermissionResultCallBack {
    public static PhotoTaker instance; // 页面实例

    /**
     * The request codes tell onActivityResult which flow a result belongs to.
     */
    private static final int TO_TAKE_PHOTO = 1; // 拍照
    private static final int TO_PICK_PHOTO = 2; // 相册选择

    /**
     * This is non-null only while a capture is pending, from a successful insert in takePhoto
     * until deletePhotoUri clears it.
     */
    private Uri photoUri; // 拍照时在媒体库中新建的图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        setContentView(R.layout.photo_taker);

        instance = this;
        // 拍照期间页面被系统回收时，恢复照片的 Uri
        if (savedInstanceState != null && savedInstanceState.getString("PhotoUri") != null) {
            photoUri = Uri.parse(savedInstanceState.getString("PhotoUri"));
        }
        initControls();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a pending capture is saved, and onCreate restores it from the same "PhotoUri" key.
        if (photoUri != null) {
            outState.putString("PhotoUri", photoUri.toString());
        }
    }

    /**
     * 初始化控件
     */
    private void initControls() {
        // 拍照
        findViewById(R.id.btnTakePhoto).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // 清单中声明了相机权限，拍照前需先获得授权；
                // Android 10 以下向媒体库新建图片还需要存储权限
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // The request does not open the camera itself; the outcome returns through
                    // onRequestPermissionsResult to one of the three callbacks below.
                    EasyPermission.with(instance).permissions(Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE).request();
                } else {
                    EasyPermission.with(instance).permissions(Manifest.permission.CAMERA).request();
                }
            }
        });
        // 从相册选择
        findViewById(R.id.btnPickPhoto).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                try {
                    // If no app handles ACTION_PICK, startActivityForResult throws, and the catch
                    // retries with ACTION_GET_CONTENT; only if that also throws is the toast
                    // shown.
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
        // 取消
        findViewById(R.id.btnCancel).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    /**
     * 打开相机拍照：先在媒体库中新建一张图片，以它的 content Uri 交给相机应用写入照片
     * （清单中没有 FileProvider，不能把应用目录下的文件交给相机）
     */
    private void takePhoto() {
        // It is reset first so that a failed insert leaves it null, and the check below stops
        // before the camera is opened.
        photoUri = null;
        try {
            ContentValues values = new ContentValues();
            // A random display name keeps each placeholder entry from clashing with existing
            // entries.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, UUID.randomUUID().toString() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception ex) {
        }
        if (photoUri == null) {
            CommonUtil.showToast(instance, "存储不可用，无法拍照");
            return;
        }
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // The grant flags let the camera app write into this content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, TO_TAKE_PHOTO);
        } catch (Exception ex) {
            // With no camera app, the empty entry just inserted is removed so that it is not left
            // in the media store.
            deletePhotoUri();
            CommonUtil.showToast(instance, "未找到可用的相机");
        }
    }

    /**
     * 删除拍照时在媒体库中新建的图片
     */
    private void deletePhotoUri() {
        // This is a no-op when no capture is pending, for example after a cancelled pick.
        if (photoUri == null) {
            return;
        }
        try {
            getContentResolver().delete(photoUri, null, null);
        } catch (Exception ex) {
        }
        // The field is cleared even if delete failed, so the same entry is never deleted twice.
        photoUri = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TO_TAKE_PHOTO) {
            // 照片复制到临时目录后（或取消拍照时），删除媒体库中新建的图片
            File file = null;
            // The copy must happen before deletePhotoUri, because it reads from the entry that
            // call removes.
            if (resultCode == RESULT_OK && photoUri != null) {
                file = copyToTemp(photoUri);
            }
            // This runs for every outcome of a capture (success, cancel or copy failure), so the
            // placeholder entry never outlives the request.
            deletePhotoUri();
            // A cancelled capture returns quietly, with no toast.
            if (resultCode != RESULT_OK) {
                return;
            }
            if (file != null) {
                returnPhoto(file);
            } else {
                CommonUtil.showToast(instance, "拍照失败，请重试");
            }
        } else if (requestCode == TO_PICK_PHOTO && resultCode == RESULT_OK) {
            File file = null;
            if (data != null && data.getData() != null) {
                file = copyToTemp(data.getData());
            }
            if (file != null) {
                returnPhoto(file);
            } else {
                CommonUtil.showToast(instance, "读取图片失败，请重新选择");
            }
        }
    }

    /**
     * 把拍摄或相册中选择的图片复制到临时目录
     * @return 复制后的文件，失败时返回 null
     */
    private File copyToTemp(Uri uri) {
        InputStream is = null;
        OutputStream os = null;
        try {
            File dir = getExternalFilesDir("temp");
            if (dir == null) {
                return null;
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A random name keeps successive copies from overwriting each other.
            File file = new File(dir, UUID.randomUUID().toString() + ".jpg");
            is = getContentResolver().openInputStream(uri);
            // openInputStream may return null for some providers, and that is treated as failure.
            if (is == null) {
                return null;
            }
            os = new FileOutputStream(file);
            // The image is copied in 4 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
            // A zero-length copy counts as failure, so callers show their error toast instead of
            // returning an empty file.
            return file.length() > 0 ? file : null;
        } catch (Exception ex) {
            return null;
        } finally {
            // Each stream is closed in its own try, so an error closing the input does not skip
            // closing the output.
            try {
                if (is != null) is.close();
            } catch (Exception e) {
            }
            try {
                if (os != null) os.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 返回图片文件的 Uri
     */
    private void returnPhoto(File file) {
        Intent intent = new Intent();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        setResult(RESULT_OK, intent);
        instance.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded so that EasyPermission can call onBasicPermissionSuccess or one
        // of the two failure callbacks.
        EasyPermission.handleResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onBasicPermissionSuccess() {
        takePhoto();
    }

    @Override
    public void onBasicPermissionFailed() {
        // The failure callbacks only show a prompt; the page stays open, so the user can retry or
        // use the gallery instead.
        CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "请在应用授权设置中允许使用相机");
    }

    @Override
    public void onBasicPermissionFailedNeedRational() {
        CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "拍照需要使用相机，请允许使用相机");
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
