/*
 * Builds rows of forward targets from String-keyed maps, each showing a display name, a user ID,
 * an IM user ID, an IM user name and a head image. getView reuses the ViewHolder tag of a recycled
 * row or inflates a fresh row, then writes all fields for the position.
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

public class IMForwardAdapter extends BaseAdapter {
    /**
     * Holds the ViewHolder of the row bound in the current getView call.
     */
    private ViewHolder viewHolder;
    private Context mContext;
    private List<Map<String, Object>> mList;

    public IMForwardAdapter(Context context, List<Map<String, Object>> list){
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.im_forward_item, null);
            viewHolder.tvUserID = (TextView)convertView.findViewById(R.id.tvUserID);
            viewHolder.imgHeadImage = (ImageView)convertView.findViewById(R.id.imgHeadImage);
            viewHolder.tvShowName = (TextView)convertView.findViewById(R.id.tvShowName);
            viewHolder.tvIMUserID = (TextView)convertView.findViewById(R.id.tvIMUserID);
            viewHolder.tvIMUserName = (TextView)convertView.findViewById(R.id.tvIMUserName);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Map map = mList.get(position);
        // These four values are read without a guard, so each map must hold non-null ShowName,
        // UserIDFriend, IMUserIDFriend and IMUserName values; a missing one makes getView throw
        // NullPointerException.
        viewHolder.tvShowName.setText(map.get("ShowName").toString());
        viewHolder.tvUserID.setText(map.get("UserIDFriend").toString());
        viewHolder.tvIMUserID.setText(map.get("IMUserIDFriend").toString());
        viewHolder.tvIMUserName.setText(map.get("IMUserName").toString());

        //用户头像ImageView
        if(map.get("HeadImage") != null && !map.get("HeadImage").equals("")){
            // The map supplies only the file name, which is appended to a fixed user upload
            // folder. An empty or missing HeadImage falls back to the default avatar, so a
            // recycled row does not keep an earlier head image.
            String imgUrl = "http://test.img.sample-host.example/UploadFiles/User/" + map.get("HeadImage");
            ImageManager.displayImage(viewHolder.imgHeadImage, imgUrl, R.mipmap.default_useravatar);
        }else{
            viewHolder.imgHeadImage.setImageResource(R.mipmap.default_useravatar);
        }

        convertView.setTag(viewHolder);
        return convertView;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every position, so a row's data can be
     * reached only through the list itself.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class ViewHolder{
        TextView tvUserID;
        ImageView imgHeadImage;
        TextView tvShowName;
        TextView tvIMUserID;
        TextView tvIMUserName;
    }
}
