/*
 * Shows the logged-in company's application status and, once approved, its registration details.
 * Each onResume starts a LoadCompanyInfoThread that posts the company and user IDs to the
 * GET_COMPANY_INFO endpoint on a background thread. It stores the raw JSON in jsonCompanyInfo and
 * signals a Handler, which then runs on the main thread. The handler saves the parsed model back
 * to shared preferences, converts the JSON into mapCompanyInfo and calls bindCompanyInfo.
 * bindCompanyInfo picks which of four panels is visible and fills the detail views. initControls
 * must run before any load, because the thread reads nowCompany and the binder writes to the views
 * it looks up.
 */
package com.velnoto.company;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.ImageManager;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class CompanyInfo extends BaseActivity {

	/**
	 * Set in onCreate and used as the Context for dialogs, intents, preferences and dynamically
	 * created image views.
	 */
	public static CompanyInfo instance = null;

	private SharedPreferencesUtil sputil;
	/**
	 * Read once in initControls from the stored login; the handler's later saveLoginUser does not
	 * refresh this field, so requests keep using the IDs loaded at creation.
	 */
	private CompanyUserInfoModel nowCompany;

	private RelativeLayout layoutApplyStateNo;
	private LinearLayout layoutApplyState;
	private LinearLayout layoutApplyFail;
	private LinearLayout layoutCompanyInfo;

	private TextView tvFailReason;
	private TextView tvCompanyType;
	private TextView tvCompanyName;
	private TextView tvCommonwealType;
	private TextView tvParentCompanyName;
	private TextView tvRegion;
	private TextView tvUserName;
	private TextView tvMobilePhone;
	private TextView tvFixedPhone;
	private TextView tvPostCode;
	private TextView tvAddress;
	private LinearLayout layoutIsOne;
	private TextView tvIsOne;
	private LinearLayout layoutBusinessLicense;
	private TextView tvBusinessLicense;
	private ImageView imgBusinessLicenseImage;
	private LinearLayout layoutOrganizationCodeCertificate;
	private TextView tvOrganizationCodeCertificate;
	private ImageView imgOrganizationCodeCertificateImage;
	private LinearLayout layoutTaxRegistrationCertificate;
	private TextView tvTaxRegistrationCertificate;
	private ImageView imgTaxRegistrationCertificateImage;
	private TextView tvIdentityCardNameTitle;
	private TextView tvIdentityCardName;
	private TextView tvIdentityCardTitle;
	private TextView tvIdentityCard;
	private ImageView imgIdentityCardImage1;
	private ImageView imgIdentityCardImage2;
	private LinearLayout layoutOtherImagesApplyBody;
	private LinearLayout layoutOtherImagesApply;
	private TextView tvInfoContent;

	/**
	 * Written by the background thread in run() and read on the main thread in the handler, which
	 * is only reached after the message sent at the end of run().
	 */
	private String jsonCompanyInfo;
	/**
	 * Rebuilt from jsonCompanyInfo on every successful load; bindCompanyInfo reads every field
	 * from this map.
	 */
	private Map<String, Object> mapCompanyInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.company_info);

		instance = this;

		initControls();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new load runs on every resume, so returning from CompanyApply via btnGoApplyNow
		// refreshes the status.
		Thread thread = new Thread(new LoadCompanyInfoThread());
		thread.start();
		// The dialog is shown after the thread starts but is still visible before it is hidden,
		// because hiding happens in a message handled on the main thread after onResume returns.
		CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
	}

	private void initControls() {
		// nowCompany must be set here before onResume starts the loader, since run() reads its
		// IDs.
		sputil = new SharedPreferencesUtil(instance);
		nowCompany = sputil.getLoginCompany();

		layoutApplyStateNo = (RelativeLayout) findViewById(R.id.layoutApplyStateNo);
		layoutApplyState = (LinearLayout) findViewById(R.id.layoutApplyState);
		layoutApplyFail = (LinearLayout) findViewById(R.id.layoutApplyFail);
		layoutCompanyInfo = (LinearLayout) findViewById(R.id.layoutCompanyInfo);

		tvFailReason = (TextView) findViewById(R.id.tvFailReason);
		tvCompanyType = (TextView) findViewById(R.id.tvCompanyType);
		tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);
		tvCommonwealType = (TextView) findViewById(R.id.tvCommonwealType);
		tvParentCompanyName = (TextView) findViewById(R.id.tvParentCompanyName);
		tvRegion = (TextView) findViewById(R.id.tvRegion);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvMobilePhone = (TextView) findViewById(R.id.tvMobilePhone);
		tvFixedPhone = (TextView) findViewById(R.id.tvFixedPhone);
		tvPostCode = (TextView) findViewById(R.id.tvPostCode);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		layoutIsOne = (LinearLayout) findViewById(R.id.layoutIsOne);
		tvIsOne = (TextView) findViewById(R.id.tvIsOne);
		layoutBusinessLicense = (LinearLayout) findViewById(R.id.layoutBusinessLicense);
		tvBusinessLicense = (TextView) findViewById(R.id.tvBusinessLicense);
		imgBusinessLicenseImage = (ImageView) findViewById(R.id.imgBusinessLicenseImage);
		layoutOrganizationCodeCertificate = (LinearLayout) findViewById(R.id.layoutOrganizationCodeCertificate);
		tvOrganizationCodeCertificate = (TextView) findViewById(R.id.tvOrganizationCodeCertificate);
		imgOrganizationCodeCertificateImage = (ImageView) findViewById(R.id.imgOrganizationCodeCertificateImage);
		layoutTaxRegistrationCertificate = (LinearLayout) findViewById(R.id.layoutTaxRegistrationCertificate);
		tvTaxRegistrationCertificate = (TextView) findViewById(R.id.tvTaxRegistrationCertificate);
		imgTaxRegistrationCertificateImage = (ImageView) findViewById(R.id.imgTaxRegistrationCertificateImage);
		tvIdentityCardNameTitle = (TextView) findViewById(R.id.tvIdentityCardNameTitle);
		tvIdentityCardName = (TextView) findViewById(R.id.tvIdentityCardName);
		tvIdentityCardTitle = (TextView) findViewById(R.id.tvIdentityCardTitle);
		tvIdentityCard = (TextView) findViewById(R.id.tvIdentityCard);
		imgIdentityCardImage1 = (ImageView) findViewById(R.id.imgIdentityCardImage1);
		imgIdentityCardImage2 = (ImageView) findViewById(R.id.imgIdentityCardImage2);
		layoutOtherImagesApplyBody = (LinearLayout) findViewById(R.id.layoutOtherImagesApplyBody);
		layoutOtherImagesApply = (LinearLayout) findViewById(R.id.layoutOtherImagesApply);
		tvInfoContent = (TextView) findViewById(R.id.tvInfoContent);

		findViewById(R.id.btnGoApplyNow).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(instance, CompanyApply.class);
				startActivity(intent);
			}
		});

		// Unlike btnGoApplyNow, this also finishes the current screen, so returning from the apply
		// form does not come back here.
		findViewById(R.id.btnReApply).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(instance, CompanyApply.class);
				startActivity(intent);
				instance.finish();
			}
		});

		// 返回
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});

	}

	/**
	 * The ApplyState value selects exactly one of four panels. Values 1 or 2 show the pending
	 * panel, 3 shows the full company details, and 4 shows the failure panel with its reason. Any
	 * other value, including a missing or non-numeric one, shows the not-applied panel.
	 */
	private void bindCompanyInfo() {
		int applyState = 0;
		try {
			// A missing key makes toString throw, and a non-numeric value makes parseInt throw;
			// both are caught and leave applyState at 0, which falls to the not-applied branch.
			applyState = Integer.parseInt(mapCompanyInfo.get("ApplyState").toString());
		} catch (Exception e) {
		}

		if (applyState == 1 || applyState == 2) {
			layoutApplyStateNo.setVisibility(View.GONE);
			layoutApplyState.setVisibility(View.VISIBLE);
			layoutApplyFail.setVisibility(View.GONE);
			layoutCompanyInfo.setVisibility(View.GONE);
		} else if (applyState == 3) {
			layoutApplyStateNo.setVisibility(View.GONE);
			layoutApplyState.setVisibility(View.GONE);
			layoutApplyFail.setVisibility(View.GONE);
			layoutCompanyInfo.setVisibility(View.VISIBLE);
		} else if (applyState == 4) {
			layoutApplyStateNo.setVisibility(View.GONE);
			layoutApplyState.setVisibility(View.GONE);
			layoutApplyFail.setVisibility(View.VISIBLE);
			layoutCompanyInfo.setVisibility(View.GONE);
			// Reads IsReason directly with toString, so this branch requires that key to be
			// present in the map.
			tvFailReason.setText(mapCompanyInfo.get("IsReason").toString());
		} else {
			layoutApplyStateNo.setVisibility(View.VISIBLE);
			layoutApplyState.setVisibility(View.GONE);
			layoutApplyFail.setVisibility(View.GONE);
			layoutCompanyInfo.setVisibility(View.GONE);
		}

		// Details are bound only for the approved state; the other states just switch panels and
		// leave the detail views untouched.
		if (applyState == 3) {
			int typeID = 0;
			try {
				typeID = Integer.parseInt(mapCompanyInfo.get("TypeID").toString());
			} catch (Exception e) {
			}
			// The document sections shown depend on the type: type 1 hides all four certificate
			// and IsOne rows and uses the second set of identity titles, and type 3 shows only the
			// business licence. Any other type, including 0 from a failed parse, shows all four
			// rows.
			if (typeID == 1) {
				layoutIsOne.setVisibility(View.GONE);
				layoutBusinessLicense.setVisibility(View.GONE);
				layoutOrganizationCodeCertificate.setVisibility(View.GONE);
				layoutTaxRegistrationCertificate.setVisibility(View.GONE);
				tvIdentityCardNameTitle.setText(getResources().getString(R.string.identity_card_name_2));
				tvIdentityCardTitle.setText(getResources().getString(R.string.identity_card_2));
			} else if (typeID == 3) {
				layoutIsOne.setVisibility(View.GONE);
				layoutBusinessLicense.setVisibility(View.VISIBLE);
				layoutOrganizationCodeCertificate.setVisibility(View.GONE);
				layoutTaxRegistrationCertificate.setVisibility(View.GONE);
				tvIdentityCardNameTitle.setText(getResources().getString(R.string.identity_card_name_1));
				tvIdentityCardTitle.setText(getResources().getString(R.string.identity_card_1));
			} else {
				layoutIsOne.setVisibility(View.VISIBLE);
				layoutBusinessLicense.setVisibility(View.VISIBLE);
				layoutOrganizationCodeCertificate.setVisibility(View.VISIBLE);
				layoutTaxRegistrationCertificate.setVisibility(View.VISIBLE);
				tvIdentityCardNameTitle.setText(getResources().getString(R.string.identity_card_name_1));
				tvIdentityCardTitle.setText(getResources().getString(R.string.identity_card_1));
			}

			// These lookups call toString directly, so every key read from here on must be present
			// and non-null in the map.
			tvCompanyType.setText(mapCompanyInfo.get("TypeName").toString());
			tvCompanyName.setText(mapCompanyInfo.get("CompanyName").toString());
			tvCommonwealType.setText(mapCompanyInfo.get("CommonwealTypeName").toString());
			String parentCompanyName = mapCompanyInfo.get("ParentCompanyName").toString();
			// An empty parent name is replaced with a fixed placeholder text rather than left
			// blank.
			if (!parentCompanyName.equals("")) {
				tvParentCompanyName.setText(parentCompanyName);
			} else {
				tvParentCompanyName.setText("未关联");
			}
			tvRegion.setText(mapCompanyInfo.get("ProvinceName").toString() + " - " + mapCompanyInfo.get("CityName").toString());
			tvUserName.setText(mapCompanyInfo.get("UserName").toString());
			tvMobilePhone.setText(mapCompanyInfo.get("MobilePhone").toString());
			tvFixedPhone.setText(mapCompanyInfo.get("FixedPhone").toString());
			tvPostCode.setText(mapCompanyInfo.get("PostCode").toString());
			tvAddress.setText(mapCompanyInfo.get("Address").toString());

			int isOne = 0;
			try {
				isOne = Integer.parseInt(mapCompanyInfo.get("IsOne").toString());
			} catch (Exception e) {
			}
			// This runs after the type switch above and can only hide more rows. For example, type
			// 2 with IsOne 1 keeps the IsOne and licence rows visible but hides the
			// organization-code and tax rows.
			if (isOne == 1) {
				tvIsOne.setText(getResources().getString(R.string.is_one_1));
				layoutOrganizationCodeCertificate.setVisibility(View.GONE);
				layoutTaxRegistrationCertificate.setVisibility(View.GONE);
			} else {
				tvIsOne.setText(getResources().getString(R.string.is_one_0));
			}
			tvBusinessLicense.setText(mapCompanyInfo.get("BusinessLicense").toString());
			String businessLicenseImage = mapCompanyInfo.get("BusinessLicenseImage").toString();
			// Each image value is a file name joined to a fixed image-host prefix. An empty name
			// skips loading, so the ImageView keeps whatever it showed before.
			if (!businessLicenseImage.equals("")) {
				String businessLicenseImage2 = "http://img.test.example/UploadFiles/Company/" + businessLicenseImage;
				ImageManager.displayImage(imgBusinessLicenseImage, businessLicenseImage2, R.mipmap.no_img);
			}
			tvOrganizationCodeCertificate.setText(mapCompanyInfo.get("OrganizationCodeCertificate").toString());
			String organizationCodeCertificateImage = mapCompanyInfo.get("OrganizationCodeCertificateImage").toString();
			if (!organizationCodeCertificateImage.equals("")) {
				String organizationCodeCertificateImage2 = "http://img.test.example/UploadFiles/Company/" + organizationCodeCertificateImage;
				ImageManager.displayImage(imgOrganizationCodeCertificateImage, organizationCodeCertificateImage2, R.mipmap.no_img);
			}
			tvTaxRegistrationCertificate.setText(mapCompanyInfo.get("TaxRegistrationCertificate").toString());
			String taxRegistrationCertificateImage = mapCompanyInfo.get("TaxRegistrationCertificateImage").toString();
			if (!taxRegistrationCertificateImage.equals("")) {
				String taxRegistrationCertificateImage2 = "http://img.test.example/UploadFiles/Company/" + taxRegistrationCertificateImage;
				ImageManager.displayImage(imgTaxRegistrationCertificateImage, taxRegistrationCertificateImage2, R.mipmap.no_img);
			}
			tvIdentityCardName.setText(mapCompanyInfo.get("IdentityCardName").toString());
			tvIdentityCard.setText(mapCompanyInfo.get("IdentityCard").toString());
			String identityCardImage1 = mapCompanyInfo.get("IdentityCardImage1").toString();
			if (!identityCardImage1.equals("")) {
				String identityCardImage3 = "http://img.test.example/UploadFiles/Company/" + identityCardImage1;
				ImageManager.displayImage(imgIdentityCardImage1, identityCardImage3, R.mipmap.no_img);
			}
			String identityCardImage2 = mapCompanyInfo.get("IdentityCardImage2").toString();
			if (!identityCardImage2.equals("")) {
				String identityCardImage3 = "http://img.test.example/UploadFiles/Company/" + identityCardImage2;
				ImageManager.displayImage(imgIdentityCardImage2, identityCardImage3, R.mipmap.no_img);
			}

			String otherImagesApply = mapCompanyInfo.get("OtherImagesApply").toString();
			// The value is a comma-separated list of file names, and each one gets its own
			// ImageView. When the value is empty, neither the container's visibility nor its old
			// children are changed here.
			if (!otherImagesApply.equals("")) {
				layoutOtherImagesApplyBody.setVisibility(View.VISIBLE);
				// 每次 onResume 都会重新绑定，先清空旧图片
				layoutOtherImagesApply.removeAllViews();
				// String.split drops trailing empty entries, so a value like "a.jpg,b.jpg,"
				// produces two images, not three.
				String[] lstOtherImagesApply = otherImagesApply.split(",");
				for (String rUrl : lstOtherImagesApply) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// LayoutParams margins are in pixels, so this 20 is not scaled to the screen
					// density.
					lp.bottomMargin = 20;
					ImageView imgOtherImagesApply = new ImageView(instance);
					imgOtherImagesApply.setLayoutParams(lp);
					String imgOtherImagesApplyUrl = "http://img.test.example/UploadFiles/Company/" + rUrl;
					ImageManager.displayImage(imgOtherImagesApply, imgOtherImagesApplyUrl, R.mipmap.no_img);
					layoutOtherImagesApply.addView(imgOtherImagesApply);
				}
			}

			tvInfoContent.setText(mapCompanyInfo.get("InfoContentNOHtml").toString());
		}

	}

	// 加载公司信息
	private class LoadCompanyInfoThread implements Runnable {
		/**
		 * Created in the field initializer while onResume runs on the main thread, so the handler
		 * is tied to the main looper and its callback can safely touch views.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(android.os.Message msg) {
				// On an empty response nothing is parsed or bound, and the screen keeps its
				// previous state, but the loading dialog is still hidden below.
				if (!jsonCompanyInfo.equals("")) {
					CompanyUserInfoModel companyUserInfoModel = FastJsonUtil.getJsonBean(jsonCompanyInfo, CompanyUserInfoModel.class);
					// Saving the parsed model updates the stored login for other screens;
					// nowCompany in this activity is not reassigned.
					if (companyUserInfoModel != null) {
						sputil.saveLoginUser(companyUserInfoModel);
					}

					mapCompanyInfo = FastJsonUtil.getJsonToMap(jsonCompanyInfo);
					// An empty or unparsable map skips binding, so bindCompanyInfo can assume the
					// map is non-null.
					if (mapCompanyInfo != null && mapCompanyInfo.size() > 0) {
						bindCompanyInfo();
					}
				}

				CommonUtil.hideLoadingDialog();

				// Returning false lets the Handler's own handleMessage also run, which for a plain
				// Handler does nothing.
				return false;
			}
		});

		/**
		 * Runs on the background thread, so it only does the network call and stores the result;
		 * all view work is left to the handler.
		 */
		public void run() {
			Map<String, Object> requestParams = new HashMap<String, Object>();
			requestParams.put("companyid", nowCompany.getCompanyID());
			requestParams.put("companyuserid", nowCompany.getCompanyUserID());
			jsonCompanyInfo = HttpUtil.getJSONArrayByPost("GET_COMPANY_INFO", requestParams, EnumUtil.AuthenticationType.普通认证);

			Message msg = Message.obtain();
			// The message carries no data; the handler reads the result from jsonCompanyInfo
			// instead.
			handler.sendMessage(msg);
		}

	}

	// 监听Back键按下事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen directly and consumes the event; other keys keep their default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
