/*
 * Fills list rows for distributed goods from String-keyed maps: IDs, a name, a type label, a title
 * picture, count figures and a validity period. getView reuses the ViewHolder tag of a recycled
 * row when one is given, and otherwise inflates a new row and builds its holder. Text fields fall
 * back to empty when values are missing, and numeric fields fall back to 0 when parsing fails. Two
 * limit flags decide whether the counts and times are printed or shown as "不限制".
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

//商家礼物Adapter
public class CompanyGoodsAdapter extends BaseAdapter{
    /**
     * Holds the ViewHolder of the row being bound; every getView call replaces it.
     */
    private ViewHolder viewHolder;
    private Context mContext;
    private List<Map<String, Object>> mList;

    public CompanyGoodsAdapter(Context context, List<Map<String, Object>> list){
        this.mContext = context;
        this.mList = list;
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
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.company_goods_item, null);
            viewHolder.tvDistributeID = (TextView)convertView.findViewById(R.id.tvDistributeID);
            viewHolder.tvGoodsID = (TextView)convertView.findViewById(R.id.tvGoodsID);
            viewHolder.tvGoodsName = (TextView)convertView.findViewById(R.id.tvGoodsName);
            viewHolder.imgTitleImage = (ImageView)convertView.findViewById(R.id.imgTitleImage);
            viewHolder.tvTypeName = (TextView)convertView.findViewById(R.id.tvTypeName);
            viewHolder.tvDistributeCount = (TextView)convertView.findViewById(R.id.tvDistributeCount); //发放数量
            viewHolder.tvUseCount = (TextView)convertView.findViewById(R.id.tvUseCount);    //已使用数量
            viewHolder.tvLeftCount = (TextView)convertView.findViewById(R.id.tvLeftCount);  //剩余数量
            viewHolder.tvTimeLimited = (TextView)convertView.findViewById(R.id.tvTimeLimited);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Map map = mList.get(position);
        try{viewHolder.tvDistributeID.setText(map.get("DistributeID").toString());}catch(Exception ex){viewHolder.tvDistributeID.setText("");}
        try{viewHolder.tvGoodsID.setText(map.get("GoodsID").toString());}catch(Exception ex){viewHolder.tvGoodsID.setText("");}
        try{viewHolder.tvGoodsName.setText(map.get("GoodsName").toString());}catch(Exception ex){viewHolder.tvGoodsName.setText("");}
        try{viewHolder.tvTypeName.setText("类型: " + map.get("TypeName").toString());}catch(Exception ex){viewHolder.tvTypeName.setText("");}

        //礼物图标
        if(map.get("TitleImage") != null && !map.get("TitleImage").equals("")){
            String imgUrl = "http://test.img.sample-host.example/UploadFiles/Goods/" + map.get("TitleImage");
            ImageManager.displayImage(viewHolder.imgTitleImage, imgUrl, R.mipmap.no_img);
        }else{
            viewHolder.imgTitleImage.setImageResource(R.mipmap.no_img);
        }

        //是否限制数量，0-不限，1-限制
        int isCountLimited = 0;
        // Any value that does not parse as an integer, such as a missing key or "1.0", leaves the
        // flag at 0, and the row is then shown as unlimited; a value of "1" selects the limited
        // branch.
        try{isCountLimited = Integer.parseInt(map.get("IsCountLimited").toString());}catch(Exception ex){}
        // The unlimited branch does not write tvLeftCount, so a recycled row keeps the text it had
        // for its earlier item.
        if(isCountLimited == 0){
            viewHolder.tvDistributeCount.setText("数量: 不限制");
        }else{
            //发放数量
            int distributeCount = 0;
            // Each count is parsed on its own, so with DistributeCount "50" and LeftCount missing
            // the row shows "数量: 50" and "剩余: 0".
            try{distributeCount = Integer.parseInt(map.get("DistributeCount").toString());}catch(Exception ex){}
            //剩余数量
            int leftCount = 0;
            try{leftCount = Integer.parseInt(map.get("LeftCount").toString());}catch(Exception ex){}

            viewHolder.tvDistributeCount.setText("数量: " + distributeCount);
            viewHolder.tvLeftCount.setText("剩余: " + leftCount);
        }
        //已使用数量
        int usedCount = 0;
        // The used count is shown whatever the limit flag says, and defaults to 0 when it is
        // absent or not numeric.
        try{usedCount = Integer.parseInt(map.get("UseCount").toString());}catch(Exception ex){}
        viewHolder.tvUseCount.setText("已用: " + usedCount);


        int isTimeLimited = 0;
        // IsTimeLimited follows the same parsing rule as IsCountLimited: only a value that parses
        // to a nonzero integer shows the BeginTime ~ EndTime range. If either end of the range is
        // missing, the whole field becomes empty.
        try{isTimeLimited = Integer.parseInt(map.get("IsTimeLimited").toString());}catch(Exception ex){}
        if(isTimeLimited == 0){
            viewHolder.tvTimeLimited.setText("时间: 不限制");
        }else{
            try{viewHolder.tvTimeLimited.setText("时间: " + map.get("BeginTime").toString() + " ~ " + map.get("EndTime").toString());}catch(Exception ex){viewHolder.tvTimeLimited.setText("");}
        }

        convertView.setTag(viewHolder);
        return convertView;
    }

    static class ViewHolder{
        TextView tvDistributeID;
        TextView tvGoodsID;
        TextView tvGoodsName;
        ImageView imgTitleImage;
        TextView tvTypeName;
        TextView tvDistributeCount;
        TextView tvUseCount;
        TextView tvLeftCount;
        TextView tvTimeLimited;
    }
}
