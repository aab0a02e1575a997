/*
 * Shows the pictures of one folder, from PathList, in a grid where tapping a picture adds its path
 * to selectedList or removes it. Each tap updates the send button's count and redraws the grid,
 * and each cell's mark comes from selectedList. Preview passes selectedList to
 * IMPickPictureBrowser. Sending from this page, or sending from the preview, both go through
 * sendSelected, which returns selectedList as PathList with RESULT_CODE_SELECT_PICTURE. Back
 * finishes with no result, so the selection is discarded.
 */
package com.velnoto.company;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velnoto.company.adapter.MyViewHolder;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.im.JMessageService;
import com.velnoto.company.utils.CommonUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择图片：一个文件夹中的图片，点击选中或取消；预览由 IMPickPictureBrowser 显示选中的大图。
 * 传入文件夹名称 FolderName 和图片路径 PathList；发送时以 RESULT_CODE_SELECT_PICTURE 返回选中的 PathList
 */
public class IMPickPictureDetail extends BaseActivity {

    public static IMPickPictureDetail instance = null;// 公用静态发布实例，用以提供静态字段值和方法引用

    private ArrayList<String> pathList;
    /**
     * Keeps paths in tap order, which is also the order they are returned and sent; membership
     * goes by string equality.
     */
    private ArrayList<String> selectedList = new ArrayList<String>();
    private PictureAdapter mAdapter;
    private Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_pick_picture_detail);

        instance = this;
        initControls();
    }

    private void initControls() {
        Intent intent = getIntent();
        pathList = intent.getStringArrayListExtra("PathList");
        if (pathList == null) {
            pathList = new ArrayList<String>();
        }
        ((TextView) findViewById(R.id.tvTitle)).setText(intent.getStringExtra("FolderName"));

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        mAdapter = new PictureAdapter();
        GridView gvPicture = (GridView) findViewById(R.id.gvPicture);
        gvPicture.setAdapter(mAdapter);
        //点击选中或取消选中
        gvPicture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping A, then B, then A again leaves [B], and the button reads "发送(1)".
                String path = pathList.get(position);
                if (selectedList.contains(path)) {
                    selectedList.remove(path);
                } else {
                    selectedList.add(path);
                }
                // btnSend is assigned later in initControls, but this listener can only run on a
                // tap after initControls has finished.
                btnSend.setText(selectedList.size() > 0 ? "发送(" + selectedList.size() + ")" : "发送");
                mAdapter.notifyDataSetChanged();
            }
        });

        //预览选中的图片
        findViewById(R.id.btnPreview).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (selectedList.size() == 0) {
                    CommonUtil.showToast(instance, "请选择图片");
                    return;
                }
                Intent browserIntent = new Intent(instance, IMPickPictureBrowser.class);
                browserIntent.putStringArrayListExtra("PathList", selectedList);
                // The preview always starts at the first selected picture.
                browserIntent.putExtra(JMessageService.POSITION, 0);
                // The browser returns no data; its send is handled in onActivityResult.
                startActivityForResult(browserIntent, JMessageService.REQUEST_CODE_BROWSER_PICTURE);
            }
        });

        btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The same empty-selection guard as preview, so a result is never returned with an
                // empty list.
                if (selectedList.size() == 0) {
                    CommonUtil.showToast(instance, "请选择图片");
                    return;
                }
                sendSelected();
            }
        });
    }

    private void sendSelected() {
        Intent data = new Intent();
        // Returns the selection list itself as PathList.
        data.putStringArrayListExtra("PathList", selectedList);
        setResult(JMessageService.RESULT_CODE_SELECT_PICTURE, data);
        instance.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //大图预览中点了发送
        if (requestCode == JMessageService.REQUEST_CODE_BROWSER_PICTURE && resultCode == JMessageService.RESULT_CODE_BROWSER_PICTURE) {
            // The preview cannot change the selection, so sending from it returns the whole
            // current selection.
            sendSelected();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishing without setResult gives the caller a cancelled result, so nothing is sent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 图片网格，选中的图片显示选中标记
     */
    private class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pathList.size();
        }

        @Override
        public Object getItem(int position) {
            return pathList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(instance).inflate(R.layout.im_pick_picture_detail_item, null);
            }
            ImageView ivPicture = MyViewHolder.get(convertView, R.id.ivPicture);
            ImageView ivSelected = MyViewHolder.get(convertView, R.id.ivSelected);

            String path = pathList.get(position);
            // Thumbnails are cropped to fill 200x200.
            Picasso.with(instance).load(new File(path)).resize(200, 200).centerCrop()
                    .error(R.mipmap.picture_not_found).into(ivPicture);
            // The mark is redrawn from selectedList on every refresh, which keeps recycled cells
            // correct.
            ivSelected.setImageResource(selectedList.contains(path) ? R.mipmap.icon_selected : R.mipmap.icon_selected_no);
            return convertView;
        }
    }
}
