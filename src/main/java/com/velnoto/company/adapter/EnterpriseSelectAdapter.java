/*
 * Lists enterprises as rows with an ID, a name and a radio icon, and shows the selected icon on
 * rows whose EnterpriseID string equals the company ID given to the constructor. getView reuses
 * recycled rows through the ViewHolder stored as their tag, and inflates a new row only when none
 * is supplied.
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

import java.util.List;
import java.util.Map;

//企业选择适配
public class EnterpriseSelectAdapter extends BaseAdapter {
    /**
     * Holds the ViewHolder of the row bound in the current getView call.
     */
    private ViewHolder viewHolder;
    private Context mContext;
    private List<Map<String, Object>> mList;
    /**
     * The comparison uses String.equals, so a null value here leaves every row unselected.
     */
    private String mBaseCompanyId;

    /**
     * The list is held by reference, not copied, so later changes to it show up in getCount and
     * getView.
     */
    public EnterpriseSelectAdapter(Context context, List<Map<String, Object>> list, String BaseCompanyId){
        this.mContext = context;
        this.mList = list;
        this.mBaseCompanyId = BaseCompanyId;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.enterprise_select_item, null);
            viewHolder.tvEnterpriseID = (TextView)convertView.findViewById(R.id.tvEnterpriseID);
            viewHolder.tvEnterpriseName = (TextView)convertView.findViewById(R.id.tvEnterpriseName);
            viewHolder.imgRadioSelect = (ImageView)convertView.findViewById(R.id.imgRadioSelect);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Map map = mList.get(position);
        // EnterpriseID is read before any guard, so every row's map needs a non-null EnterpriseID
        // or getView throws NullPointerException; the try blocks below cover only setText.
        String enterpriseID = map.get("EnterpriseID").toString();
        try{viewHolder.tvEnterpriseID.setText(enterpriseID);}catch(Exception ex){viewHolder.tvEnterpriseID.setText("");}
        try{viewHolder.tvEnterpriseName.setText(map.get("EnterpriseName").toString());}catch(Exception ex){viewHolder.tvEnterpriseName.setText("");}

        //选中控制
        if(enterpriseID.equals(mBaseCompanyId)){
            viewHolder.imgRadioSelect.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_selected));
        }else{
            viewHolder.imgRadioSelect.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_selected_no));
        }

        convertView.setTag(viewHolder);
        return convertView;
    }

    static class ViewHolder{
        TextView tvEnterpriseID;
        TextView tvEnterpriseName;
        ImageView imgRadioSelect;
    }
}
