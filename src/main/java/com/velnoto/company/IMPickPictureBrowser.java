/*
 * Shows the pictures in PathList one at a time, starting at Position, with a "current/total"
 * title. Tapping the picture moves to the next one and wraps around at the end. The send button
 * only sets RESULT_CODE_BROWSER_PICTURE and finishes, with no data, so the caller sends its own
 * selection. Back and the back button finish with no result.
 */
package com.velnoto.company;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.im.JMessageService;

import java.io.File;
import java.util.ArrayList;

/**
 * 选中图片的大图预览：传入 PathList 和起始位置 Position，点击图片看下一张；
 * 发送时以 RESULT_CODE_BROWSER_PICTURE 返回
 */
public class IMPickPictureBrowser extends BaseActivity {

    public static IMPickPictureBrowser instance = null;// 公用静态发布实例，用以提供静态字段值和方法引用

    private ArrayList<String> pathList;
    private int position;
    private ImageView ivPicture;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_pick_picture_browser);

        instance = this;
        initControls();
    }

    private void initControls() {
        Intent intent = getIntent();
        // A missing list becomes empty, so the size checks below work and the taps do nothing.
        pathList = intent.getStringArrayListExtra("PathList");
        if (pathList == null) {
            pathList = new ArrayList<String>();
        }
        position = intent.getIntExtra(JMessageService.POSITION, 0);
        ivPicture = (ImageView) findViewById(R.id.ivPicture);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        showPicture();

        //看下一张
        ivPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pathList.size() > 0) {
                    // Wraps around: with 3 pictures, position 2 goes to (2+1)%3 = 0.
                    position = (position + 1) % pathList.size();
                    showPicture();
                }
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        findViewById(R.id.btnSend).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // No intent data is returned; the caller knows what was selected.
                setResult(JMessageService.RESULT_CODE_BROWSER_PICTURE);
                instance.finish();
            }
        });
    }

    private void showPicture() {
        // An out-of-range start leaves the picture and title blank; with Position 5 and 3
        // pictures, the first tap gives (5+1)%3 = 0 and shows the first picture.
        if (position < 0 || position >= pathList.size()) {
            return;
        }
        // The title counts from 1, so position 0 of 3 shows "1/3".
        tvTitle.setText((position + 1) + "/" + pathList.size());
        Picasso.with(instance).load(new File(pathList.get(position))).resize(1080, 1080).centerInside()
                .error(R.mipmap.picture_not_found).into(ivPicture);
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
