/*
 * Binds a list of company rows into list items, each showing the BaseCompanyID and CompanyName
 * values from its map and a radio image. The ID passed to the constructor decides which row draws
 * the selected icon; every other row draws the unselected one. getView inflates a row layout only
 * when no recycled view is given and keeps its child views in a ViewHolder stored as the view's
 * tag.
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

public class BaseCompanySelectAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> mList;
	private String mBaseCompanyId;

	/**
	 * Reassigned on every getView call to the holder of the row being bound, so it refers to the
	 * current row only while getView runs.
	 */
	private ViewHolder viewHolder;

	public BaseCompanySelectAdapter(Context c, List<Map<String, Object>> l,
			String baseCompanyId) {
		this.mContext = c;
		this.mList = l;
		this.mBaseCompanyId = baseCompanyId;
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
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.base_company_select_item, null);
			viewHolder.tvBaseCompanyID = (TextView) convertView
					.findViewById(R.id.tvBaseCompanyID);
			viewHolder.tvCompanyName = (TextView) convertView
					.findViewById(R.id.tvCompanyName);
			viewHolder.imgRadioSelect = (ImageView) convertView
					.findViewById(R.id.imgRadioSelect);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = mList.get(position);

		String baseCompanyId = map.get("BaseCompanyID").toString();

		// 页面显示值
		try {
			viewHolder.tvBaseCompanyID.setText(baseCompanyId);
		} catch (Exception e) {
			viewHolder.tvBaseCompanyID.setText("");
		}

		try {
			viewHolder.tvCompanyName.setText(map.get("CompanyName").toString());
		} catch (Exception e) {
			viewHolder.tvCompanyName.setText("");
		}

		// The comparison is on strings, so the constructor's ID must equal the map value's
		// toString form exactly; a null constructor ID never matches.
		if (baseCompanyId.equals(mBaseCompanyId)) {
			viewHolder.imgRadioSelect.setImageDrawable(mContext.getResources()
					.getDrawable(R.mipmap.icon_selected));
		} else {
			viewHolder.imgRadioSelect.setImageDrawable(mContext.getResources()
					.getDrawable(R.mipmap.icon_selected_no));
		}

		convertView.setTag(viewHolder);

		return convertView;
	}

	static class ViewHolder {
		TextView tvBaseCompanyID;
		TextView tvCompanyName;
		ImageView imgRadioSelect;
	}
}
