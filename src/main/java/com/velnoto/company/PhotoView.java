/*
 * Shows one image at a time from a list of URLs, with a "current/total" counter. A horizontal
 * swipe moves to the next or previous image, and a tap closes the page. imageUrls and imageIndex
 * are checked once in initControls and then shared by the gesture listener, which changes the
 * index, and showPhoto, which renders it.
 */
package com.velnoto.company;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnoto.company.utils.ImageManager;

import java.util.ArrayList;

/**
 * 大图查看页面
 * 传入：图片地址列表 Image_Urls（ArrayList<String>）、当前图片位置 Image_Index（int）；
 * 左右滑动切换图片，点击图片返回
 */
public class PhotoView extends BaseActivity {
    public static PhotoView instance; // 页面实例

    private ArrayList<String> imageUrls; // 图片地址列表
    private int imageIndex; // 当前图片位置

    private ImageView imgPhoto; // 图片
    private TextView tvPhotoIndex; // 位置显示
    private GestureDetector gestureDetector; // 滑动切换

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        setContentView(R.layout.photo_view);

        instance = this;
        initControls();
        showPhoto();
    }

    /**
     * 初始化控件
     */
    private void initControls() {
        // A missing list becomes an empty one so the size checks below and in showPhoto never see
        // null.
        imageUrls = getIntent().getStringArrayListExtra("Image_Urls");
        if (imageUrls == null) {
            imageUrls = new ArrayList<String>();
        }
        imageIndex = getIntent().getIntExtra("Image_Index", 0);
        // An out-of-range index falls back to the first image; for example, index 5 with 3 URLs
        // shows image 1.
        if (imageIndex < 0 || imageIndex >= imageUrls.size()) {
            imageIndex = 0;
        }

        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        tvPhotoIndex = (TextView) findViewById(R.id.tvPhotoIndex);

        gestureDetector = new GestureDetector(instance, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event is required, because onTouch returns the
                // detector's result, and false here would stop the view from receiving the rest of
                // the gesture, so no tap or fling would be seen.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // 点击图片返回
                instance.finish();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Either event may be null, and without both the distance cannot be measured.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // A swipe must travel at least 100 px sideways and more sideways than vertically:
                // dx = -150, dy = 40 moves to the next image, while dx = 80 is ignored.
                if (Math.abs(dx) < 100 || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                // 向左滑动看下一张，向右滑动看上一张
                if (dx < 0 && imageIndex < imageUrls.size() - 1) {
                    imageIndex++;
                    showPhoto();
                } else if (dx > 0 && imageIndex > 0) {
                    imageIndex--;
                    showPhoto();
                }
                return true;
            }
        });
        imgPhoto.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * 显示当前位置的图片
     */
    private void showPhoto() {
        // An empty list shows the placeholder and a blank counter instead of calling get(0).
        if (imageUrls.size() == 0) {
            imgPhoto.setImageResource(R.mipmap.no_img);
            tvPhotoIndex.setText("");
            return;
        }
        ImageManager.displayImage(imgPhoto, imageUrls.get(imageIndex), R.mipmap.no_img);
        // The counter is one-based, so index 0 of 3 images reads "1/3".
        tvPhotoIndex.setText((imageIndex + 1) + "/" + imageUrls.size());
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
