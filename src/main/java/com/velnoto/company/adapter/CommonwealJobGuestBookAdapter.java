/*
 * Shows the messages volunteers left on an activity, one row per map in the caller's list. Each
 * row has a head image, a name, a time, text, an optional strip of attached images and a like
 * count. getView builds the image strip from a comma-separated list of file names. It uses
 * getImageUrls to turn the same names into full URLs, which every thumbnail's click handler
 * shares. A click opens PhotoView with that list and the clicked index. Views are recycled through
 * a ViewHolder kept in the row's tag.
 */
package com.velnoto.company.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnoto.company.PhotoView;
import com.velnoto.company.R;
import com.velnoto.company.controls.NiceImageView;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.ImageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 志愿者向公益活动留言列表Adapter类
 */

public class CommonwealJobGuestBookAdapter extends BaseAdapter {

    /**
     * The caller's list, held by reference. Each map is one message, keyed by server field names.
     */
    private List<Map<String, Object>> mList;
    private Context mContext;

    public CommonwealJobGuestBookAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.commonweal_job_guest_book_item, null);
            viewHolder.imgHeadImage = (NiceImageView) view.findViewById(R.id.imgHeadImage);
            viewHolder.tvShowName = (TextView) view.findViewById(R.id.tvShowName);
            viewHolder.tvCreateTime = (TextView) view.findViewById(R.id.tvCreateTime);
            viewHolder.tvMessageContent = (TextView) view.findViewById(R.id.tvMessageContent);
            viewHolder.layoutImagesContent = (LinearLayout) view.findViewById(R.id.layoutImagesContent);
            viewHolder.imgPraiseCount = (ImageView) view.findViewById(R.id.imgPraiseCount);
            viewHolder.tvPraiseCount = (TextView) view.findViewById(R.id.tvPraiseCount);
            viewHolder.tvGuestBookID = (TextView) view.findViewById(R.id.tvGuestBookID);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Map map = mList.get(i);

        // GuestBookID, HeadImage, ShowName, CreateTime, MessageContent and PraiseCount are read
        // without guards, so every row's map must carry them non-null.
        String guestBookID = map.get("GuestBookID").toString();
        viewHolder.tvGuestBookID.setText(guestBookID);

        // The head image URL is a fixed base path with the stored file name appended. A missing
        // image or a failed load falls back to no_img.
        String headImage = "http://test.img.photos.example/UploadFiles/User/" + map.get("HeadImage").toString();
        ImageManager.displayImage(viewHolder.imgHeadImage, headImage, R.mipmap.no_img);

        viewHolder.tvShowName.setText(map.get("ShowName").toString());
        viewHolder.tvCreateTime.setText(map.get("CreateTime").toString());
        viewHolder.tvMessageContent.setText(map.get("MessageContent").toString());

        // ImagesContent is optional. A missing key leaves this empty and hides the strip.
        String imagesContent = "";
        try {
            imagesContent = map.get("ImagesContent").toString();
        } catch (Exception e) {
        }
        // A hidden strip keeps whatever thumbnails a recycled row had, but they are not visible.
        // The other branch clears them before adding this row's images.
        if (imagesContent.equals("")) {
            viewHolder.layoutImagesContent.setVisibility(View.GONE);
        } else {
            viewHolder.layoutImagesContent.removeAllViews();
            // String.split drops trailing empty parts, so "a.jpg,b.jpg," yields two names. An
            // empty part in the middle still yields a thumbnail for the bare base path.
            String[] images = imagesContent.split(",");
            final ArrayList<String> imageUrls = getImageUrls(images);
            for (int j = 0; j < images.length; j++) {
                // Each thumbnail is square, with both sides taken from the strip's layout height.
                // Every thumbnail after the first gets a left gap of one fifth of that. For
                // example, a 100 px strip gives 100x100 images spaced 20 px apart.
                int imageWidth = viewHolder.layoutImagesContent.getLayoutParams().height;
                int imageHeight = viewHolder.layoutImagesContent.getLayoutParams().height;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                if (j > 0) {
                    layoutParams.leftMargin = imageWidth / 5;
                }
                ImageView iv = new ImageView(mContext);
                iv.setLayoutParams(layoutParams);
                String url = "http://test.img.photos.example/UploadFiles/Commonweal/" + images[j];
                ImageManager.displayImage(iv, url, R.mipmap.no_img);
                // The tag carries the thumbnail's position so the shared listener can tell
                // PhotoView which image to open first. Index j matches the same entry in
                // imageUrls.
                iv.setTag(j);
                iv.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        Intent intent = new Intent(mContext, PhotoView.class);
                        intent.putExtra("Image_Urls", imageUrls);
                        intent.putExtra("Image_Index", Integer.parseInt(v.getTag().toString()));
                        mContext.startActivity(intent);
                    }
                });
                viewHolder.layoutImagesContent.addView(iv);
            }
            viewHolder.layoutImagesContent.setVisibility(View.VISIBLE);
        }

        // PraiseCount must parse as an int. A count above zero is shown in brackets after the like
        // label, and zero or a negative count shows the bare label.
        int praiseCount = Integer.parseInt(map.get("PraiseCount").toString());
        if (praiseCount > 0) {
            viewHolder.tvPraiseCount.setText("点赞（" + praiseCount + "）");
        } else {
            viewHolder.tvPraiseCount.setText("点赞");
        }

        return view;
    }

    /**
     * Prefixes each file name with the same base path used for the thumbnails, keeping the order.
     * The list's index j therefore refers to thumbnail j.
     */
    public ArrayList<String> getImageUrls(String[] images) {
        ArrayList<String> resImageUrls = new ArrayList<>();
        for (int j = 0; j < images.length; j++) {
            resImageUrls.add("http://test.img.photos.example/UploadFiles/Commonweal/" + images[j]);
        }
        return resImageUrls;
    }

    private static class ViewHolder {
        private NiceImageView imgHeadImage;
        private TextView tvShowName;
        private TextView tvCreateTime;
        private TextView tvMessageContent;
        private LinearLayout layoutImagesContent;
        private ImageView imgPraiseCount;
        private TextView tvPraiseCount;
        private TextView tvGuestBookID;
    }
}
