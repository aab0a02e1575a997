/*
 * Lets the user enter a work subsidy amount and pick subsidy type 1 or 2, then hands both back to
 * the launching screen. initControls reads the incoming SubsidyWork and SubsidyType extras into
 * fields, and loadData copies those fields back onto the widgets on create and on every resume.
 * The text watcher keeps subsidyWork in step with the edit box and limits the input shape. The
 * confirm button writes the fields into the launch intent and returns it with RESULT_OK. Back and
 * the back key finish with no result.
 */
package com.velnoto.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;

/**
 *	选择补贴方式
 */
public class CommonwealJobSubsidySelect extends BaseActivity{

	/**
	 * Set to the current activity in onCreate; the click handlers and the validation toast use it
	 * as the context and to finish the screen.
	 */
	public static CommonwealJobSubsidySelect instance;
	private Intent lastIntent;

	private EditText etSubsidyWork;

	private ImageView imgSubsidyType1, imgSubsidyType2;
	private TextView tvSubsidyType1, tvSubsidyType2;


	/**
	 * Parsed amount from the edit box; 0 when the box is empty or not a number, and only positive
	 * values are returned as a subsidy.
	 */
	private double subsidyWork = 0.00;
	/**
	 * 1 or 2 while the screen is open, matching the radio row chosen; 0 is only written on confirm
	 * to mean no subsidy.
	 */
	private int subsidyType = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commonweal_job_subsidy_select);

		instance = this;

		initControls();
		loadData();
	}

	@Override
	protected void onResume() {
		// Refreshing here redraws the amount and the type-2 radio state from the fields whenever
		// the screen comes back to the front.
		loadData();

		super.onResume();
	}


	/**
	 * 初始化控件
	 */
	private void initControls() {
		lastIntent = getIntent();
		subsidyWork = lastIntent.getDoubleExtra("SubsidyWork", 0.00);
		subsidyType = lastIntent.getIntExtra("SubsidyType", 1);
		// A caller that passes 0 (no subsidy) still gets type 1 preselected.
		if (subsidyType == 0)
			subsidyType = 1;


		etSubsidyWork = (EditText) findViewById(R.id.etSubsidyWork);
		etSubsidyWork.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The watcher is only attached once the box gains focus, so the setText in
					// loadData does not run it; each later focus gain adds it again.
					etSubsidyWork.addTextChangedListener(watcherSubsidyWork);
				}
			}
		});


		imgSubsidyType1 = (ImageView) findViewById(R.id.imgSubsidyType1);
		imgSubsidyType2 = (ImageView) findViewById(R.id.imgSubsidyType2);
		tvSubsidyType1 = (TextView) findViewById(R.id.tvSubsidyType1);
		tvSubsidyType2 = (TextView) findViewById(R.id.tvSubsidyType2);


		findViewById(R.id.layoutSubsidyType1).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				imgSubsidyType1.setImageDrawable(getResources().getDrawable(R.mipmap.icon_radio_selected));
				imgSubsidyType2.setImageDrawable(getResources().getDrawable(R.mipmap.icon_radio_selected_no));
				tvSubsidyType1.setTextColor(getResources().getColor(R.color.text_333));
				tvSubsidyType2.setTextColor(getResources().getColor(R.color.text_999));
				subsidyType = 1;
			}
		});
		findViewById(R.id.layoutSubsidyType2).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				imgSubsidyType1.setImageDrawable(getResources().getDrawable(R.mipmap.icon_radio_selected_no));
				imgSubsidyType2.setImageDrawable(getResources().getDrawable(R.mipmap.icon_radio_selected));
				tvSubsidyType1.setTextColor(getResources().getColor(R.color.text_999));
				tvSubsidyType2.setTextColor(getResources().getColor(R.color.text_333));
				subsidyType = 2;
			}
		});

		findViewById(R.id.btnSure).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {

				if (subsidyWork > 0) {
					if (subsidyType == 0) {
						CommonUtil.showToast(instance,"请选择补贴类型");
						return;
					}
				}
				else {
					// A zero or negative amount is returned as amount 0 with type 0 rather than
					// with the selected type.
					subsidyWork = 0;
					subsidyType = 0;
				}

				// The results go into the same intent that started this screen, so any other
				// extras it carried go back unchanged.
				lastIntent.putExtra("SubsidyWork", subsidyWork);
				lastIntent.putExtra("SubsidyType", subsidyType);
				setResult(Activity.RESULT_OK, lastIntent);

				instance.finish();
			}
		});
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});

	}

	private void loadData() {
		// An amount of 0 leaves the box empty instead of showing "0.0".
		if (subsidyWork > 0)
			etSubsidyWork.setText(String.valueOf(subsidyWork));
		// Type 1 needs no branch here; the click handlers and the layout's own state cover it.
		if (subsidyType == 2) {
			imgSubsidyType1.setImageDrawable(getResources().getDrawable(R.mipmap.icon_radio_selected_no));
			imgSubsidyType2.setImageDrawable(getResources().getDrawable(R.mipmap.icon_radio_selected));
			tvSubsidyType1.setTextColor(getResources().getColor(R.color.text_999));
			tvSubsidyType2.setTextColor(getResources().getColor(R.color.text_333));
		}
	}

	private TextWatcher watcherSubsidyWork = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each setText inside checkAmount fires this watcher again on the corrected text.
			s = checkAmount(s);
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				// An empty box throws here and resets the amount to 0.
				subsidyWork = Double.parseDouble(s.toString());
			} catch (Exception ex) {
				subsidyWork = 0.00;
			}
		}

		/**
		 * 验证输入金额的合法性
		 */
		private CharSequence checkAmount(CharSequence s) {
			if (s.toString().contains(".")) {
				// Keeps at most two decimals: "12.345" has the dot at index 2 and 6 - 1 - 2 = 3
				// digits after it, so it is cut to index 5, giving "12.34".
				if (s.length() - 1 - s.toString().indexOf(".") > 2) {
					s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
					etSubsidyWork.setText(s);
					etSubsidyWork.setSelection(s.length());
				}
			}
			if (s.toString().trim().substring(0).equals(".")) {
				// A lone "." becomes "0." with the cursor placed after the dot.
				s = "0" + s;
				etSubsidyWork.setText(s);
				etSubsidyWork.setSelection(2);
			}

			if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
				// A leading 0 must be followed by a dot, so "05" is reset to "0" and whole numbers
				// cannot carry leading zeros.
				if (!s.toString().substring(1, 2).equals(".")) {
					etSubsidyWork.setText(s.subSequence(0, 1));
					etSubsidyWork.setSelection(1);
				}
			}

			return s;
		}
	};


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		}
		// Other keys keep the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
