/*
 * Lets the user choose between job type 1 and job type 2 and returns the choice to the launching
 * screen. initControls reads the incoming IsCompany extra, wires the two radio rows so each click
 * updates both the icons and the pending code and display name, and then redraws the rows if type
 * 2 came in. Confirm writes the code and name into the launch intent with RESULT_OK, while cancel
 * and the back key finish with no result.
 */
package com.velnoto.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velnoto.company.i.NoDoubleClickListener;

/**
 *	选择岗位类型
 */
public class CommonwealJobType2Select extends Activity {

	/**
	 * Holds the running activity; the listeners use it as the context for drawables, colours and
	 * finishing.
	 */
	public static CommonwealJobType2Select instance;
	private Intent lastIntent;

	private ImageView imgIsCompany1, imgIsCompany2;
	private TextView tvIsCompany1, tvIsCompany2;

	/**
	 * Pending job type code, 1 or 2 after any click; a caller value other than 2 is kept as it is
	 * and only type-1 text is set for it.
	 */
	private int tempIsCompany;
	private String tempIsCompanyName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonweal_job_type2_select);

		instance = this;

		initControls();
	}



	/**
	 * 初始化控件
	 */
	private void initControls() {
		lastIntent = getIntent();
		tempIsCompany = lastIntent.getIntExtra("IsCompany", 1);
		// The name starts as the type-1 label whatever code came in and is only switched to type 2
		// by the branch at the end or a click.
		tempIsCompanyName = getString(R.string.is_company_job_1);

		imgIsCompany1 = (ImageView) findViewById(R.id.imgIsCompany1);
		imgIsCompany2 = (ImageView) findViewById(R.id.imgIsCompany2);
		tvIsCompany1 = (TextView) findViewById(R.id.tvIsCompany1);
		tvIsCompany2 = (TextView) findViewById(R.id.tvIsCompany2);

		findViewById(R.id.layoutIsCompany1).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				imgIsCompany1.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_radio_selected));
				imgIsCompany2.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_radio_selected_no));
				tvIsCompany1.setTextColor(ContextCompat.getColor(instance, R.color.text_333));
				tvIsCompany2.setTextColor(ContextCompat.getColor(instance, R.color.text_gray_ccc));
				tempIsCompany = 1;
				tempIsCompanyName = getString(R.string.is_company_job_1);
			}
		});
		findViewById(R.id.layoutIsCompany2).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				imgIsCompany1.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_radio_selected_no));
				imgIsCompany2.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_radio_selected));
				tvIsCompany1.setTextColor(ContextCompat.getColor(instance, R.color.text_gray_ccc));
				tvIsCompany2.setTextColor(ContextCompat.getColor(instance, R.color.text_333));
				tempIsCompany = 2;
				tempIsCompanyName = getString(R.string.is_company_job_2);
			}
		});

		findViewById(R.id.btnSure).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {

				lastIntent.putExtra("IsCompany", tempIsCompany);
				// The key is spelled "IsComapnyName", and the receiving screen must read it with
				// that exact spelling.
				lastIntent.putExtra("IsComapnyName", tempIsCompanyName);
				setResult(Activity.RESULT_OK, lastIntent);

				instance.finish();
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});


		// This runs after the widgets are found, which it needs, to show an incoming type 2 as
		// selected.
		if (tempIsCompany == 2) {
			imgIsCompany1.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_radio_selected_no));
			imgIsCompany2.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_radio_selected));
			tvIsCompany1.setTextColor(ContextCompat.getColor(instance, R.color.text_gray_ccc));
			tvIsCompany2.setTextColor(ContextCompat.getColor(instance, R.color.text_333));
			tempIsCompany = 2;
			tempIsCompanyName = getString(R.string.is_company_job_2);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
