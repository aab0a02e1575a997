/*
 * Turns a list of String-keyed maps into list rows that show an order ID, a gift picture, a gift
 * name, a pay time and a green "+ price V币" amount. getView inflates a row only when no recycled
 * view is passed in, and keeps the row's child views in a ViewHolder stored as the row's tag. It
 * then fills each field from the map at that position. Missing or null text values become empty
 * text instead of an exception.
 */
package com.velnoto.company.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velnoto.company.R;
import com.velnoto.company.utils.ImageManager;

import java.util.List;
import java.util.Map;

//商家兑换记录Adapter
public class CompanyGiftAdapter extends BaseAdapter{
    /**
     * Holds the ViewHolder of the row bound by the latest getView call; every call overwrites it,
     * so it only has meaning inside that call.
     */
    private ViewHolder viewHolder;
    private Context mContext;
    private List<Map<String, Object>> mList;

    public CompanyGiftAdapter(Context context, List<Map<String, Object>> list){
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.company_gift_item, null);
            viewHolder.tvOrderID = (TextView)convertView.findViewById(R.id.tvOrderID);
            viewHolder.imgGiftImage = (ImageView)convertView.findViewById(R.id.imgGiftImage);
            viewHolder.tvGiftName = (TextView)convertView.findViewById(R.id.tvGiftName);
            viewHolder.tvPayTime = (TextView)convertView.findViewById(R.id.tvPayTime);
            viewHolder.tvGiftPrice = (TextView)convertView.findViewById(R.id.tvGiftPrice);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Map map = mList.get(position);
        // Each map is read by fixed keys; a null value makes toString throw, and the catch turns
        // that into an empty field.
        try{viewHolder.tvOrderID.setText(map.get("OrderID").toString());}catch(Exception ex){viewHolder.tvOrderID.setText("");}
        //礼物图标
        if(map.get("GiftImage") != null && !map.get("GiftImage").equals("")){
            // The map supplies only the stored file name, which is appended to a fixed upload
            // folder. With no GiftImage the ImageView is not touched and keeps whatever picture
            // the inflated or recycled row already showed.
            String imgUrl = "http://test.img.sample-host.example/UploadFiles/Gift/" + map.get("GiftImage");
            ImageManager.displayImage(viewHolder.imgGiftImage, imgUrl, R.mipmap.no_img);
        }

        try{viewHolder.tvGiftName.setText(map.get("GiftName").toString());}catch(Exception ex){viewHolder.tvGiftName.setText("");}
        try{viewHolder.tvPayTime.setText(map.get("PayTime").toString());}catch(Exception ex){viewHolder.tvPayTime.setText("");}
        // For a GiftPrice of 100 this shows "+ 100 V币" in green; if the value is missing, neither
        // the text nor the color is changed.
        try{
            viewHolder.tvGiftPrice.setText("+ " + map.get("GiftPrice").toString() + " V币");
            viewHolder.tvGiftPrice.setTextColor(ContextCompat.getColor(mContext, R.color.text_green));
        }catch(Exception ex){}
        convertView.setTag(viewHolder);
        return convertView;
    }

    static class ViewHolder{
        TextView tvOrderID;
        ImageView imgGiftImage;
        TextView tvGiftName;
        TextView tvPayTime;
        TextView tvGiftPrice;
    }
}
