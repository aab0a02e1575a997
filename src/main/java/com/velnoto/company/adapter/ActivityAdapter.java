/*
 * Adapts a list of activity records, each a map from server field names to values, into rows
 * showing ID, name, start time, title image and a status label. getView reuses recycled row views
 * through a ViewHolder kept in the view's tag and rewrites every field on each call, so nothing
 * from a previous row remains. A missing or unreadable text field becomes "" instead of failing.
 * The status text and colour come from the IsApproval and IsEnd values.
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
 * 服务企业 - 活动管理 内容适配列表类
 * */
public class ActivityAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map<String, Object>> mList;
    /**
     * Points to the holder of the row being bound; it is reassigned on every getView call and is
     * not kept per position.
     */
    private ViewHolder viewHolder;

    public ActivityAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // mList is the caller's own list, not a copy, so changes to it show once the owner calls
        // notifyDataSetChanged.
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
        // Only new rows are inflated; a recycled convertView already carries its holder in its
        // tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_item, null);
            viewHolder.tvActivityID = convertView.findViewById(R.id.tvActivityID);
            viewHolder.tvActivityName = convertView.findViewById(R.id.tvActivityName);
            viewHolder.tvBeginTime = convertView.findViewById(R.id.tvBeginTime);
            viewHolder.tvState = convertView.findViewById(R.id.tvState);
            viewHolder.tvIsApproval = convertView.findViewById(R.id.tvIsApproval);

            viewHolder.imgTitleImage = convertView.findViewById(R.id.imgTitleImage);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = mList.get(position);
        try {
            // A missing key makes map.get return null and toString throw, and the catch turns that
            // into an empty text.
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
            viewHolder.tvBeginTime.setText(map.get("BeginTime").toString());
        } catch (Exception ex) {
            viewHolder.tvBeginTime.setText("");

        }
        // A null or "" image name shows the placeholder directly; otherwise the name is joined to
        // the upload folder path, and ImageManager gets the same placeholder too.
        if (map.get("TitleImage") != null && !map.get("TitleImage").equals("")) {
            String imageUrl = "http://test.img.helpinghours.example/UploadFiles/Activity/" + map.get("TitleImage");
            ImageManager.displayImage(viewHolder.imgTitleImage, imageUrl, R.mipmap.no_img);
        } else {
            viewHolder.imgTitleImage.setImageResource(R.mipmap.no_img);
        }

        // IsEnd stays 1 and IsApproval stays 0 when the value is missing or not an integer.
        int IsEnd = 1; //是否结束
        try {
            IsEnd = Integer.parseInt(map.get("IsEnd").toString());
        } catch (Exception ex) {

        }

        int IsApproval=0;
        try {
            IsApproval = Integer.parseInt(map.get("IsApproval").toString());
        } catch (Exception ex) {

        }
        // The numeric approval code goes into its own text view as well as choosing the label
        // below.
        viewHolder.tvIsApproval.setText(String.valueOf(IsApproval));
        // 2 shows 审核中 in grey; 3 shows 进行中 in green when IsEnd is 1, otherwise 已过期 in grey; 4
        // shows a string resource in red; any other value, including the default 0, shows 未审核 in
        // red. For example, IsApproval "3" with IsEnd "0" gives 已过期.
        if(IsApproval==2){
            viewHolder.tvState.setText("审核中");
            viewHolder.tvState.setTextColor(mContext.getResources().getColor(R.color.text_999));
        }else if(IsApproval==3){
            if (IsEnd == 1) {
                viewHolder.tvState.setText("进行中");
                viewHolder.tvState.setTextColor(mContext.getResources().getColor(R.color.text_green));
            } else {
                viewHolder.tvState.setText("已过期");
                viewHolder.tvState.setTextColor(mContext.getResources().getColor(R.color.text_999));
            }
        }else if(IsApproval==4){
            viewHolder.tvState.setText(mContext.getResources().getString(R.string.job_approval_state_4));
            viewHolder.tvState.setTextColor(mContext.getResources().getColor(R.color.text_red));
        }else{
            viewHolder.tvState.setText("未审核");
            viewHolder.tvState.setTextColor(mContext.getResources().getColor(R.color.text_red));
        }

        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; each inflated row gets one instance.
     */
    private static class ViewHolder {
        TextView tvActivityID;
        TextView tvActivityName;
        TextView tvBeginTime;
        TextView tvState;
        ImageView imgTitleImage;
        TextView tvIsApproval;
    }

}
