/*
 * Binds each map in a caller-supplied list to a row showing a company name, contact name, phones,
 * region, address, post code and coordinates, plus edit, delete and set-default controls. getView
 * inflates the row and caches its views in a ViewHolder tag, or reuses a recycled view's tag, then
 * writes each map value as text. The row's ChildID and map are captured by the click listeners.
 * Each action builds a new CompanyChildOperation for that id, and only editChild also receives the
 * map. The parsed IsDefault value decides whether the set-default control shows as selected with
 * no listener, or unselected with a listener that calls setDefault.
 */
package com.velnoto.company.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnoto.company.CompanyChildOperation;
import com.velnoto.company.R;
import com.velnoto.company.i.NoDoubleClickListener;

import java.util.List;
import java.util.Map;

public class CompanyChildAdapter extends BaseAdapter {

    /**
     * The caller's list, kept by reference and not copied. Row count and row data are both read
     * from it.
     */
    private List<Map<String,Object>> mList;
    private Context mContext;

    /**
     * Holds the holder of the row bound last. It is reassigned at the start of every getView call.
     */
    private ViewHolder viewHolder;

    public CompanyChildAdapter(Context context, List<Map<String,Object>> mList) {
        mContext = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so row data can only be read from the list given to the
        // constructor.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view lookups run only when no recycled view is given. A recycled row brings its
        // holder back through the tag set here.
        if(convertView==null){
            viewHolder = new ViewHolder();
            convertView=LayoutInflater.from(mContext).inflate(R.layout.company_child_item, null);
            viewHolder.tvChildID= (TextView) convertView.findViewById(R.id.tvChildID);
            viewHolder.tvCompanyName= (TextView) convertView.findViewById(R.id.tvCompanyName);
            viewHolder.tvUserName= (TextView) convertView.findViewById(R.id.tvUserName);
            viewHolder.tvMobilePhone= (TextView) convertView.findViewById(R.id.tvMobilePhone);
            viewHolder.tvFixedPhone= (TextView) convertView.findViewById(R.id.tvFixedPhone);
            viewHolder.tvProvinceRegionID= (TextView) convertView.findViewById(R.id.tvProvinceRegionID);
            viewHolder.tvProvinceName= (TextView) convertView.findViewById(R.id.tvProvinceName);
            viewHolder.tvCityRegionID= (TextView) convertView.findViewById(R.id.tvCityRegionID);
            viewHolder.tvCityName= (TextView) convertView.findViewById(R.id.tvCityName);
            viewHolder.tvAddress= (TextView) convertView.findViewById(R.id.tvAddress);
            viewHolder.tvAddressPosition= (TextView) convertView.findViewById(R.id.tvAddressPosition);
            viewHolder.tvPostCode= (TextView) convertView.findViewById(R.id.tvPostCode);
            viewHolder.tvLongitude= (TextView) convertView.findViewById(R.id.tvLongitude);
            viewHolder.tvLatitude= (TextView) convertView.findViewById(R.id.tvLatitude);
            viewHolder.tvIsDefault= (TextView) convertView.findViewById(R.id.tvIsDefault);

            viewHolder.layoutSetDefault= (RelativeLayout) convertView.findViewById(R.id.layoutSetDefault);
            viewHolder.imgSetDefault= (ImageView) convertView.findViewById(R.id.imgSetDefault);
            viewHolder.tvSetDefault= (TextView) convertView.findViewById(R.id.tvSetDefault);

            viewHolder.btnEdit= (TextView) convertView.findViewById(R.id.btnEdit);
            viewHolder.btnDelete= (TextView) convertView.findViewById(R.id.btnDelete);

            convertView.setTag(viewHolder);
        } else {
            viewHolder=(ViewHolder) convertView.getTag();
        }

        final Map<String,Object> item = mList.get(position);
        // ChildID is read outside any try, so a missing key or null value throws from getView, and
        // every map must carry it. It is final so that the click listeners below can capture it.
        final String childId = item.get("ChildID").toString();
        viewHolder.tvChildID.setText(childId);

        // Every other text field is optional. A missing or null value clears its view, so a
        // recycled row shows no leftover text.
        try {
            viewHolder.tvCompanyName.setText(item.get("CompanyName").toString());
        } catch (Exception e) {
            viewHolder.tvCompanyName.setText("");
        }

        try {
            viewHolder.tvUserName.setText(item.get("UserName").toString());
        } catch (Exception e) {
            viewHolder.tvUserName.setText("");
        }

        try {
            viewHolder.tvMobilePhone.setText(item.get("MobilePhone").toString());
        } catch (Exception e) {
            viewHolder.tvMobilePhone.setText("");
        }

        try {
            viewHolder.tvFixedPhone.setText(item.get("FixedPhone").toString());
        } catch (Exception e) {
            viewHolder.tvFixedPhone.setText("");
        }

        try {
            viewHolder.tvProvinceRegionID.setText(item.get("ProvinceRegionID").toString());
        } catch (Exception e) {
            viewHolder.tvProvinceRegionID.setText("");
        }

        try {
            viewHolder.tvProvinceName.setText(item.get("ProvinceName").toString());
        } catch (Exception e) {
            viewHolder.tvProvinceName.setText("");
        }

        try {
            viewHolder.tvCityRegionID.setText(item.get("CityRegionID").toString());
        } catch (Exception e) {
            viewHolder.tvCityRegionID.setText("");
        }

        try {
            viewHolder.tvCityName.setText(item.get("CityName").toString());
        } catch (Exception e) {
            viewHolder.tvCityName.setText("");
        }

        try {
            viewHolder.tvAddress.setText(item.get("Address").toString());
        } catch (Exception e) {
            viewHolder.tvAddress.setText("");
        }

        try {
            viewHolder.tvAddressPosition.setText(item.get("AddressPosition").toString());
        } catch (Exception e) {
            viewHolder.tvAddressPosition.setText("");
        }

        try {
            viewHolder.tvPostCode.setText(item.get("PostCode").toString());
        } catch (Exception e) {
            viewHolder.tvPostCode.setText("");
        }

        try {
            viewHolder.tvLongitude.setText(item.get("Longitude").toString());
        } catch (Exception e) {
            viewHolder.tvLongitude.setText("");
        }

        try {
            viewHolder.tvLatitude.setText(item.get("Latitude").toString());
        } catch (Exception e) {
            viewHolder.tvLatitude.setText("");
        }

        try {
            // Shows the raw IsDefault text. The parse further down decides how the set-default
            // control looks.
            viewHolder.tvIsDefault.setText(item.get("IsDefault").toString());
        } catch (Exception e) {
            viewHolder.tvIsDefault.setText("");
        }

        /**
         * 编辑分公司/门店
         */
        viewHolder.btnEdit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // A new CompanyChildOperation is made on each click, using the childId and map
                // captured when this row was bound. The listeners are replaced on every bind, so a
                // recycled view always acts on the row it currently shows.
                new CompanyChildOperation(mContext,childId).editChild(item);
            }
        });

        /**
         * 删除分公司/门店
         */
        viewHolder.btnDelete.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Delete passes only the id, not the map.
                new CompanyChildOperation(mContext,childId).deleteChild();
            }
        });


        // Starts at 0, so a missing or non-integer IsDefault shows the row as not default.
        int isDefault = 0;
        try {
            isDefault = Integer.parseInt(item.get("IsDefault").toString());
        } catch (Exception e) {
        }
        // Only the exact value 1 marks the row as default. Its listener is set to null, which
        // removes any listener a recycled view still holds from an earlier non-default row, so
        // tapping the default row does nothing.
        if (isDefault == 1) {
            viewHolder.imgSetDefault.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_radio_selected));
            viewHolder.tvSetDefault.setTextColor(mContext.getResources().getColor(R.color.text_333));
            viewHolder.tvSetDefault.setText("默认");
            viewHolder.layoutSetDefault.setOnClickListener(null);
        } else {
            // Any other value, such as 0 or 2, gets the unselected icon, grey text and a listener
            // that makes this row's childId the default.
            viewHolder.imgSetDefault.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_radio_selected_no));
            viewHolder.tvSetDefault.setTextColor(mContext.getResources().getColor(R.color.text_999));
            viewHolder.tvSetDefault.setText("设置默认");
            viewHolder.layoutSetDefault.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    new CompanyChildOperation(mContext,childId).setDefault();
                }
            });
        }

        convertView.setTag(viewHolder);

        return convertView;
    }

    /**
     * Caches the 15 text fields, the set-default layout with its icon and label, and the edit and
     * delete controls, which are TextViews even though they are named as buttons.
     */
    static class ViewHolder {
        TextView tvChildID;
        TextView tvCompanyName;
        TextView tvUserName;
        TextView tvMobilePhone;
        TextView tvFixedPhone;
        TextView tvProvinceRegionID;
        TextView tvProvinceName;
        TextView tvCityRegionID;
        TextView tvCityName;
        TextView tvAddress;
        TextView tvAddressPosition;
        TextView tvPostCode;
        TextView tvLongitude;
        TextView tvLatitude;
        TextView tvIsDefault;

        RelativeLayout layoutSetDefault;
        ImageView imgSetDefault;
        TextView tvSetDefault;

        TextView btnEdit;
        TextView btnDelete;
    }

}
