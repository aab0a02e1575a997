/*
 * Adapts activity records for the home screen into rows showing ID, name, start date and title
 * image. It uses the same ViewHolder-in-tag reuse as the activity list adapter, but it shows no
 * status and reads the start from the "BeginTimeDate" key. Every field is rewritten on each call,
 * so a recycled row shows nothing from its previous item.
 */
package com.velnoto.company.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnoto.company.R;
import com.velnoto.company.utils.ImageManager;

import java.util.List;
import java.util.Map;

/*
 * 服务企业 -  首页 活动信息 内容适配列表类
 * */
public class ActivityHomeAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map<String, Object>> mList;
    private ViewHolder viewHolder;

    public ActivityHomeAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated and get a holder; a recycled row's holder is read back from
        // its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_home_item, null);
            viewHolder.tvActivityID = convertView.findViewById(R.id.tvActivityID);
            viewHolder.tvActivityName = convertView.findViewById(R.id.tvActivityName);
            viewHolder.tvBeginTime = convertView.findViewById(R.id.tvBeginTime);

            viewHolder.imgTitleImage = (ImageView) convertView.findViewById(R.id.imgTitleImage);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = mList.get(position);

        // A null or "" image name goes straight to the placeholder; otherwise the name is joined
        // to the upload folder path and loaded by ImageManager with the same placeholder.
        if (map.get("TitleImage") != null && !map.get("TitleImage").equals("")) {
            String imageUrl = "http://test.img.helpinghours.example/UploadFiles/Activity/" + map.get("TitleImage");
            ImageManager.displayImage(viewHolder.imgTitleImage, imageUrl, R.mipmap.no_img);
        } else {
            viewHolder.imgTitleImage.setImageResource(R.mipmap.no_img);
        }

        // Each text is read in its own try, so a missing key, which gives null from map.get and
        // then a throw from toString, blanks only that one field.
        try {
            viewHolder.tvActivityID.setText(map.get("ActivityID").toString());
        } catch (Exception ex) {
            viewHolder.tvActivityID.setText("");

        }

        try {
            viewHolder.tvActivityName.setText(map.get("ActivityName").toString());
        } catch (Exception ex) {
            viewHolder.tvActivityName.setText("");

        }

        try {
            // The key is "BeginTimeDate", not "BeginTime", so records for this list need that key
            // or the field shows empty.
            viewHolder.tvBeginTime.setText(map.get("BeginTimeDate").toString());
        } catch (Exception ex) {
            viewHolder.tvBeginTime.setText("");

        }

        return convertView;
    }

    /**
     * Each inflated row gets one holder, stored as its tag.
     */
    private static class ViewHolder {
        TextView tvActivityID;
        TextView tvActivityName;
        TextView tvBeginTime;
        ImageView imgTitleImage;
    }

}
