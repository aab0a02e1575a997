/*
 * Lists the device's media-store images grouped by parent folder, opens IMPickPictureDetail for
 * the tapped folder, and relays that screen's result back to its own caller. LoadAlbumThread
 * queries the media store off the main thread and builds an insertion-ordered map from folder path
 * to image paths. It posts the map to handler, which fills albumList and albumPaths in step and
 * then attaches the adapter. The two lists share indexes, so a row position selects both a
 * folder's model and its path list.
 */
package com.velnoto.company;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velnoto.company.adapter.IMAlbumListAdapter;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.im.JMessageService;
import com.velnoto.company.model.IMPictureModel;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择图片：设备媒体库中的图片按文件夹列出（封面、名称、数量），点击进入 IMPickPictureDetail 选择图片；
 * 选好后以 RESULT_CODE_SELECT_ALBUM 返回图片路径列表 PathList
 */
public class IMPickPictureTotal extends BaseActivity {

    /**
     * Assigned in onCreate; the listeners and handler below use it as the Context and to call
     * finish.
     */
    public static IMPickPictureTotal instance = null;// 公用静态发布实例，用以提供静态字段值和方法引用

    private ListView lvAlbum;
    /**
     * Parallel to albumPaths: index i of both lists describes the same folder, in the map's
     * insertion order.
     */
    private List<IMPictureModel> albumList = new ArrayList<IMPictureModel>();
    /**
     * Each entry is the full path list of one folder, passed unchanged as PathList to the detail
     * screen.
     */
    private List<ArrayList<String>> albumPaths = new ArrayList<ArrayList<String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_pick_picture_total);

        instance = this;
        initControls();
    }

    private void initControls() {
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        lvAlbum = (ListView) findViewById(R.id.lvAlbum);
        lvAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid for both parallel lists because the adapter rows are built
                // from albumList in the same order.
                Intent intent = new Intent(instance, IMPickPictureDetail.class);
                intent.putExtra("FolderName", albumList.get(position).getFolderName());
                intent.putStringArrayListExtra("PathList", albumPaths.get(position));
                startActivityForResult(intent, JMessageService.REQUEST_CODE_SELECT_PICTURE);
            }
        });

        // The query runs on a worker thread, and the list stays without an adapter until handler
        // receives the result.
        new Thread(new LoadAlbumThread()).start();
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            Map<String, ArrayList<String>> folders = (Map<String, ArrayList<String>>) msg.obj;
            for (Map.Entry<String, ArrayList<String>> folder : folders.entrySet()) {
                IMPictureModel model = new IMPictureModel();
                // The row title is only the last path segment, e.g.
                // /storage/emulated/0/DCIM/Camera becomes Camera.
                model.setFolderName(new File(folder.getKey()).getName());
                // Every list in the map holds at least one path, because a folder key is only
                // added right before its first path. So get(0) cannot fail, and with the
                // newest-first order it is the folder's most recently modified image.
                model.setTopImagePath(folder.getValue().get(0));
                model.setImageCounts(folder.getValue().size());
                albumList.add(model);
                albumPaths.add(folder.getValue());
            }
            lvAlbum.setAdapter(new IMAlbumListAdapter(instance, albumList, getResources().getDisplayMetrics().density));
            return false;
        }
    });

    /**
     * 查询媒体库中的图片，按所在文件夹分组，新的在前
     */
    private class LoadAlbumThread implements Runnable {
        @Override
        public void run() {
            // LinkedHashMap keeps folders in the order their first image appears, so with rows
            // sorted newest first, the folder holding the newest image is listed first.
            Map<String, ArrayList<String>> folders = new LinkedHashMap<String, ArrayList<String>>();
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, null, null,
                        MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows with a null DATA path, or one that no longer names a regular file, are
                    // skipped, so deleted images never form a folder.
                    if (path == null || !new File(path).isFile()) {
                        continue;
                    }
                    String folder = new File(path).getParent();
                    if (!folders.containsKey(folder)) {
                        folders.put(folder, new ArrayList<String>());
                    }
                    folders.get(folder).add(path);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Whatever was collected is posted even if the query threw or returned nothing, so the
            // list then gets an adapter over an empty or partial map.
            Message msg = Message.obtain();
            msg.obj = folders;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选好图片，返回给聊天页面
        if (requestCode == JMessageService.REQUEST_CODE_SELECT_PICTURE && resultCode == JMessageService.RESULT_CODE_SELECT_PICTURE) {
            // The detail screen's Intent is passed through unchanged, so its extras reach this
            // screen's caller under RESULT_CODE_SELECT_ALBUM.
            setResult(JMessageService.RESULT_CODE_SELECT_ALBUM, data);
            instance.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes without setResult, so the caller receives the default canceled result.
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
