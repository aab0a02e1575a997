/*
 * Lists the feedback volunteers gave on an activity, one row per map in the caller's list. Each
 * row shows a name, a time, a five-star rating built on each call, the text of the feedback and an
 * optional strip of image thumbnails. Clicking a thumbnail opens PhotoView with every image URL of
 * that row and the clicked index. The URLs are built by getImageUrls and shared by all of that
 * row's click handlers. Rows are recycled through a ViewHolder kept in the view's tag.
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
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.ImageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查看公益活动现场活动服务反馈信息列表
 */

public class CommonwealJobReplyAdapter extends BaseAdapter {
    /**
     * The caller's list, held by reference. Each map is one piece of feedback.
     */
    private List<Map<String, Object>> mList;
    private Context mContext;

    public CommonwealJobReplyAdapter(Context context, List<Map<String, Object>> list) {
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
            view = LayoutInflater.from(mContext).inflate(R.layout.commonweal_job_reply_item, null);
            viewHolder.tvShowName = (TextView) view.findViewById(R.id.tvShowName);
            viewHolder.tvReplyVolunteerTime = (TextView) view.findViewById(R.id.tvReplyVolunteerTime);
            viewHolder.layoutPraiseVolunteer = (LinearLayout) view.findViewById(R.id.layoutPraiseVolunteer);
            viewHolder.layoutPraiseStarSize = (LinearLayout) view.findViewById(R.id.layoutPraiseStarSize);
            viewHolder.tvReplyContentVolunteer = (TextView) view.findViewById(R.id.tvReplyContentVolunteer);
            viewHolder.layoutOtherImagesVolunteer = (LinearLayout) view.findViewById(R.id.layoutOtherImagesVolunteer);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Map map = mList.get(i);

        // ShowName, ReplyVolunteerTime and ReplyContentVolunteer are read without guards, so each
        // row's map must carry them non-null.
        viewHolder.tvShowName.setText(map.get("ShowName").toString());
        viewHolder.tvReplyVolunteerTime.setText(map.get("ReplyVolunteerTime").toString());
        // A missing or non-numeric PraiseVolunteer counts as a full five-star rating.
        int praiseStar = 5;
        try {
            praiseStar = Integer.parseInt(map.get("PraiseVolunteer").toString());
        } catch (Exception e) {
        }

        // The star size is copied from the layoutPraiseStarSize view's layout params, so that view
        // acts as the template for every star. The right margin is 5 pixels. One params object is
        // shared by all five stars.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewHolder.layoutPraiseStarSize.getLayoutParams());
        layoutParams.rightMargin = 5;

        // Cleared first because a recycled row still holds the previous row's stars, and adding
        // without clearing would grow the rating past five.
        viewHolder.layoutPraiseVolunteer.removeAllViews();
        for (int j = 1; j <= 5; j++) {
            ImageView iv = new ImageView(mContext);
            iv.setLayoutParams(layoutParams);
            // Stars 1 through praiseStar are lit. For example, 3 gives three lit stars and two
            // unlit. Zero or a negative value gives five unlit stars, and a value above 5 gives
            // five lit.
            if (j <= praiseStar) {
                iv.setImageResource(R.mipmap.ic_star_big_on);
            } else {
                iv.setImageResource(R.mipmap.ic_star_big_off);
            }
            viewHolder.layoutPraiseVolunteer.addView(iv);
        }

        viewHolder.tvReplyContentVolunteer.setText(map.get("ReplyContentVolunteer").toString());

        // OtherImagesVolunteer is optional. A missing key leaves this empty and hides the image
        // strip.
        String otherImages = "";
        try {
            otherImages = map.get("OtherImagesVolunteer").toString();
        } catch (Exception e) {
        }
        if (otherImages.equals("")) {
            viewHolder.layoutOtherImagesVolunteer.setVisibility(View.GONE);
        } else {
            viewHolder.layoutOtherImagesVolunteer.removeAllViews();
            String[] images = otherImages.split(",");
            final ArrayList<String> imageUrls = getImageUrls(images);
            for (int j = 0; j < images.length; j++) {
                // Thumbnails are squares sized to the strip's layout height. Each one after the
                // first is spaced by a fifth of that, so a 90 px strip gives 90x90 images with an
                // 18 px gap.
                int imageWidth = viewHolder.layoutOtherImagesVolunteer.getLayoutParams().height;
                int imageHeight = viewHolder.layoutOtherImagesVolunteer.getLayoutParams().height;
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(imageWidth, imageHeight);
                layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
                if (j > 0) {
                    layoutParams1.leftMargin = imageWidth / 5;
                }
                ImageView iv = new ImageView(mContext);
                iv.setLayoutParams(layoutParams1);
                String url = "http://test.img.photos.example/UploadFiles/Commonweal/" + images[j];
                ImageManager.displayImage(iv, url, R.mipmap.no_img);
                // The position tag tells the shared click listener which entry of imageUrls to
                // open first in PhotoView.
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
                viewHolder.layoutOtherImagesVolunteer.addView(iv);
            }
            viewHolder.layoutOtherImagesVolunteer.setVisibility(View.VISIBLE);
        }


        return view;
    }

    /**
     * Prefixes each file name with the base path, keeping the order so list index j matches
     * thumbnail j.
     */
    public ArrayList<String> getImageUrls(String[] images) {
        ArrayList<String> resImageUrls = new ArrayList<>();
        for (int j = 0; j < images.length; j++) {
            resImageUrls.add("http://test.img.photos.example/UploadFiles/Commonweal/" + images[j]);
        }
        return resImageUrls;
    }

    /**
     * Caches one row's child views. layoutPraiseStarSize is only read for its layout params, which
     * size each star.
     */
    private static class ViewHolder {
        TextView tvShowName;                // 志愿者名称
        TextView tvReplyVolunteerTime;      // 活动评价时间
        LinearLayout layoutPraiseVolunteer; // 志愿者评分
        LinearLayout layoutPraiseStarSize;  // 每个星级的样式
        TextView tvReplyContentVolunteer;   // 文字评价
        LinearLayout layoutOtherImagesVolunteer; // 图片评价
    }
}
