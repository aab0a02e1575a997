/*
 * Lets the user pick one file from the media store, filtered by one of five categories, and
 * returns its path, name and category ordinal to the caller. loadFiles switches the category,
 * recolors the tabs, clears the list and starts a LoadFileThread. That thread builds a MIME-type
 * selection, queries the external files collection newest first, and posts rows of path, name and
 * formatted size to handler. Quick tab switches can leave several threads running, so each message
 * carries its category ordinal in what, and handler drops any that no longer match fileType.
 * fileList is changed only on the main thread, and FileAdapter renders it.
 */
package com.velnoto.company;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnoto.company.adapter.MyViewHolder;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.im.IMFileType;
import com.velnoto.company.im.JMessageService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 发送文件：按文件类别（图片、音频、视频、文档、其他）列出设备媒体库中的文件，点击一个文件发送；
 * 以 RESULT_CODE_SEND_FILE 返回 FilePath、FileName 和类别序号 FileType
 */
public class IMSendFile extends BaseActivity {

    public static IMSendFile instance = null;// 公用静态发布实例，用以提供静态字段值和方法引用

    //文档类文件的MIME类型
    private static final String[] DOCUMENT_MIME_TYPES = {"text/plain", "application/pdf", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation"};

    //类别按钮，顺序与 IMFileType 相同
    private static final int[] TYPE_TAB_IDS = {R.id.tvFileImage, R.id.tvFileAudio, R.id.tvFileVideo,
            R.id.tvFileDocument, R.id.tvFileOther};

    /**
     * Current category; loadFiles sets it before starting a query, so a late result for an earlier
     * tab can be recognized as stale.
     */
    private IMFileType fileType = IMFileType.image;
    private List<String[]> fileList = new ArrayList<String[]>();// 每项：路径、名称、大小
    private FileAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_send_file);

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

        for (int i = 0; i < TYPE_TAB_IDS.length; i++) {
            // type is captured as a final per loop pass, so each tab's listener loads its own
            // category rather than the loop's last value.
            final IMFileType type = IMFileType.getFileTypeByOrdinal(i);
            findViewById(TYPE_TAB_IDS[i]).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    loadFiles(type);
                }
            });
        }

        mAdapter = new FileAdapter();
        ListView lvFile = (ListView) findViewById(R.id.lvFile);
        lvFile.setAdapter(mAdapter);
        lvFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("FilePath", fileList.get(position)[0]);
                data.putExtra("FileName", fileList.get(position)[1]);
                // FileType is sent as the enum ordinal, the same index used for the tabs, not as
                // the enum itself.
                data.putExtra("FileType", fileType.ordinal());
                setResult(JMessageService.RESULT_CODE_SEND_FILE, data);
                instance.finish();
            }
        });

        // Opens on the image category; mAdapter must already exist here because loadFiles calls
        // notifyDataSetChanged on it.
        loadFiles(IMFileType.image);
    }

    /**
     * 选中类别，加载该类别的文件
     */
    private void loadFiles(IMFileType type) {
        // Set first, so that handler discards results from any earlier query still running.
        fileType = type;
        for (int i = 0; i < TYPE_TAB_IDS.length; i++) {
            ((TextView) findViewById(TYPE_TAB_IDS[i])).setTextColor(getResources().getColor(
                    i == type.ordinal() ? R.color.text_blue : R.color.text_333));
        }
        // Cleared at once, so the list is empty while the new query runs instead of showing the
        // previous category's files.
        fileList.clear();
        mAdapter.notifyDataSetChanged();
        new Thread(new LoadFileThread(type)).start();
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            //已换到其它类别时忽略
            if (msg.what != fileType.ordinal()) {
                // For example, after tapping audio and then video, a late audio result carries
                // audio's ordinal while fileType is video, so it is dropped here.
                return false;
            }
            @SuppressWarnings("unchecked")
            List<String[]> files = (List<String[]>) msg.obj;
            // The list is replaced rather than appended to, so two results for the same category,
            // such as from tapping one tab twice, do not duplicate rows.
            fileList.clear();
            fileList.addAll(files);
            mAdapter.notifyDataSetChanged();
            return false;
        }
    });

    /**
     * 按类别的MIME类型查询媒体库中的文件，新的在前
     */
    private class LoadFileThread implements Runnable {
        private IMFileType type;

        public LoadFileThread(IMFileType type) {
            this.type = type;
        }

        @Override
        public void run() {
            String mimeColumn = MediaStore.Files.FileColumns.MIME_TYPE;
            // One placeholder per document MIME type; the eight listed types give ?,?,?,?,?,?,?,?.
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < DOCUMENT_MIME_TYPES.length; i++) {
                placeholders.append(i == 0 ? "?" : ",?");
            }
            // Used by both the document and the other branches; its placeholders are bound by
            // adding DOCUMENT_MIME_TYPES to selectionArgs in the same order.
            String documents = mimeColumn + " IN (" + placeholders + ")";
            String selection;
            List<String> selectionArgs = new ArrayList<String>();
            if (type == IMFileType.document) {
                selection = documents;
                selectionArgs.addAll(Arrays.asList(DOCUMENT_MIME_TYPES));
            } else if (type == IMFileType.other) {
                // Other means a non-null MIME type that matches none of the image/, audio/ or
                // video/ prefixes and is not a listed document type. The three LIKE patterns are
                // added before the document types to match the order of the ? marks.
                selection = mimeColumn + " IS NOT NULL AND " + mimeColumn + " NOT LIKE ? AND " + mimeColumn + " NOT LIKE ? AND "
                        + mimeColumn + " NOT LIKE ? AND NOT " + documents;
                selectionArgs.addAll(Arrays.asList("image/%", "audio/%", "video/%"));
                selectionArgs.addAll(Arrays.asList(DOCUMENT_MIME_TYPES));
            } else {
                // The other categories use the enum name as the MIME prefix, e.g. image gives the
                // pattern image/%, so those constant names must match MIME top-level types.
                selection = mimeColumn + " LIKE ?";
                selectionArgs.add(type.name() + "/%");
            }

            List<String[]> files = new ArrayList<String[]>();
            Cursor cursor = null;
            try {
                // Queries the general external files collection, so non-media files such as
                // documents are included, sorted by most recently modified first.
                cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"),
                        new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME},
                        selection, selectionArgs.toArray(new String[0]), MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path == null || !new File(path).isFile()) {
                        continue;
                    }
                    // Falls back to the last path segment when the DISPLAY_NAME column is null.
                    String name = cursor.getString(1) != null ? cursor.getString(1) : new File(path).getName();
                    // The size is read from the file itself and turned into a readable string for
                    // the list row.
                    files.add(new String[]{path, name, Formatter.formatFileSize(instance, new File(path).length())});
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            Message msg = Message.obtain();
            // The result is tagged with its category so handler can reject it after a tab switch.
            msg.what = type.ordinal();
            msg.obj = files;
            handler.sendMessage(msg);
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

    /**
     * 文件列表：名称和大小
     */
    private class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public Object getItem(int position) {
            return fileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is passed in.
            if (convertView == null) {
                convertView = LayoutInflater.from(instance).inflate(R.layout.im_send_file_item, null);
            }
            TextView tvFileName = MyViewHolder.get(convertView, R.id.tvFileName);
            TextView tvFileSize = MyViewHolder.get(convertView, R.id.tvFileSize);
            // Index 1 is the display name and index 2 the formatted size, as built in
            // LoadFileThread.
            tvFileName.setText(fileList.get(position)[1]);
            tvFileSize.setText(fileList.get(position)[2]);
            return convertView;
        }
    }
}
