/*
 * Binds each map in a caller-supplied list to a display-only row. It reads the same company,
 * contact, phone, region, address, post code and coordinate keys as CompanyChildAdapter, but it
 * has no default flag and sets no click listeners of its own. When no view is recycled, getView
 * inflates the row layout and caches its views in a ViewHolder tag; otherwise it takes the holder
 * from the recycled view's tag. It then writes every field from this position's map as text.
 */
package com.velnoto.company.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnoto.company.R;

import java.util.List;
import java.util.Map;

public class CompanyChildSelectAdapter extends BaseAdapter {

    /**
     * The caller's list, kept by reference and not copied. getCount and getView read it directly,
     * so the rows follow its current contents whenever the list view asks again.
     */
    private List<Map<String,Object>> mList;
    private Context mContext;

    /**
     * Holds the holder of the row bound last. It is overwritten at the start of every getView
     * call.
     */
    private ViewHolder viewHolder;

    public CompanyChildSelectAdapter(Context context, List<Map<String,Object>> mList) {
        mContext = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // One row per map, so an empty list shows no rows.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so a click handler must look up the map in the caller's
        // list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so any item-click callback that receives an id gets 0 and has to
        // rely on the position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The 14 lookups run only for a freshly inflated row. A recycled row returns its holder
        // through the tag stored here.
        if(convertView==null){
            viewHolder = new ViewHolder();
            convertView=LayoutInflater.from(mContext).inflate(R.layout.company_child_select_item, null);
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

            convertView.setTag(viewHolder);
        } else {
            viewHolder=(ViewHolder) convertView.getTag();
        }

        // Each field below is set in its own try, so one missing key does not stop the rest. A
        // skipped field is cleared, so its recycled view does not keep the last row's text.
        final Map<String,Object> item = mList.get(position);

        // Unlike CompanyChildAdapter, ChildID is optional here. A missing or null value clears the
        // view instead of failing the row.
        try {
            viewHolder.tvChildID.setText(item.get("ChildID").toString());
        } catch (Exception e) {
            viewHolder.tvChildID.setText("");
        }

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

        convertView.setTag(viewHolder);

        // When a view was recycled, the same view that came in is returned, now showing this
        // position's data.
        return convertView;
    }

    /**
     * Holds one TextView for each key read in getView, 14 in all. The class is static, so it keeps
     * no reference to the adapter.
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
    }

}
