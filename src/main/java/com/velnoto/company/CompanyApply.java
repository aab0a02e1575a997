/*
 * Runs a four-step company verification form: a background load fetches the saved application and
 * the list of company types, then a main-thread handler parses them and fills every field and
 * view. Text watchers, list clicks and activity results keep one set of fields up to date and
 * raise the shared isInfoChange flag. Each "next" button checks its step, and if anything changed
 * it first saves a draft through SubmitApplyThread with applyState 0; that thread's handler then
 * reveals the step named by toStep. The final submit sets applyState to 1, uploads the picked
 * images as Base64 text, records the new state locally and closes the page.
 */
package com.velnoto.company;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnoto.company.adapter.CompanyTypeSelectAdapter;
import com.velnoto.company.controls.AlertDialogCustom;
import com.velnoto.company.controls.ListViewForScrollView;
import com.velnoto.company.dao.RegionCityDao;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.model.ErrorMessageModel;
import com.velnoto.company.model.RegionCityModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.ImageManager;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 企业认证页面-提交申请
 *
 */
public class CompanyApply extends BaseActivity {
	/**
	 * Set in onCreate to the running activity and used as the Context by every listener, dialog,
	 * intent and background task below, so it must be assigned before initControls and before the
	 * load thread starts.
	 */
	public static CompanyApply instance;
	// 选择地区
	private final static Integer TO_SELECT_REGION = 1;
	// 选择地图定位
	private final static Integer TO_SELECT_MAP_POSITION = 11;
	// 选择公益类型
	private final static Integer TO_SELECT_COMMONWEAL_TYPE = 2;
	// 选择企业关联关系
	private final static Integer TO_COMPANY_APPLY_RELATION = 21;
	// 选择营业执照/事业单位法人证书/社会团体法人证书图片
	private static int TO_SELECT_BUSINESS_LICENSE_IMAGE = 3;
	/**
	 * Each crop code is its select code times ten plus one (3 gives 31, 8 gives 81).
	 * startCutPhotoZoom takes such a code as the request code for the cropper.
	 */
	private static int TO_CUT_BUSINESS_LICENSE_IMAGE = 31;
	// 选择组织机构代码证书图片
	private static int TO_SELECT_ORGANIZATION_CODE_CERTIFICATE_IMAGE = 4;
	private static int TO_CUT_ORGANIZATION_CODE_CERTIFICATE_IMAGE = 41;
	// 选择税务登记证图片
	private static int TO_SELECT_TAX_REGISTRATION_CERTIFICATE_IMAGE = 5;
	private static int TO_CUT_TAX_REGISTRATION_CERTIFICATE_IMAGE = 51;
	// 选择身份证正面照片
	private static int TO_SELECT_ID_IMAGE_1 = 6;
	private static int TO_CUT_ID_IMAGE_1 = 61;
	// 选择身份证背面照片
	private static int TO_SELECT_ID_IMAGE_2 = 7;
	private static int TO_CUT_ID_IMAGE_2 = 71;
	// 选择其它图片
	private static int TO_SELECT_OTHER_IMAGES_APPLY = 8;
	private static int TO_CUT_OTHER_IMAGES_APPLY = 81;
	// SharedPreferences工具类
	private SharedPreferencesUtil sputil;
	// 当前企业用户
	private CompanyUserInfoModel nowCompany;
	// 企业信息，所有信息
	private String jsonCompanyInfo;
	/**
	 * Holds null until the load handler parses a non-empty response. bindCompanyInfo reads every
	 * key with toString, so it only runs once this map exists and has entries.
	 */
	private Map<String, Object> mapCompanyInfo;
	private String jsonCompanyType;
	/**
	 * One map per company type from the type request. bindCompanyInfo looks up "TypeID" and
	 * "Description" in each entry, and the list is handed to the type list adapter.
	 */
	private List<Map<String, Object>> listCompanyType;
	private ScrollView mScrollView;
	private LinearLayout layoutStep_1;
	private LinearLayout layoutStep_2;
	private LinearLayout layoutStep_3;
	private LinearLayout layoutStep_4;
	// 企业类型
	private ListViewForScrollView lvCompanyType;
	/**
	 * -1 means no type chosen yet, and step 1 will not advance while it is -1. The value 1 and the
	 * value 3 each get their own field layout and validation; every other id shares the general
	 * layout.
	 */
	private int companyTypeId;
	private String companyTypeName;
	private TextView tvCompanyTypeDescription;
	// 企业名称
	private EditText etCompanyName;
	private String companyName;
	private TextView tvCommonwealType;
	/**
	 * -1 means unset. onActivityResult only shows the returned name when the picker sends an id
	 * other than -1.
	 */
	private int commonwealTypeId;
	private String commonwealTypeName;
	private TextView tvParentCompanyName;
	private String parentCompanyId;
	private String parentCompanyName;
	/**
	 * Sent to the server as returned by the relation search screen. When it is sent back to that
	 * screen, its first two characters are dropped with substring(2).
	 */
	private String relationCode;
	private Button btnUnRelation;
	private TextView tvRegion;
	/**
	 * Province and city ids both start at -1. Step 2 and the map picker both need the two of them
	 * to be set.
	 */
	private int provinceRegionId;
	private String provinceName;
	private int cityRegionId;
	private String cityName;
	private EditText etUserName;
	private EditText etMobilePhone;
	private EditText etFixedPhone;
	private EditText etPostCode;
	private EditText etAddress;
	private String userName;
	private String mobilePhone;
	private String fixedPhone;
	private String postCode;
	private String address;
	private String addressPosition;
	private TextView tvAddressPosition;
	/**
	 * The confirmed map position, where 0 means none picked. Step 2 rejects a 0 in either one, and
	 * a new region resets both to 0.
	 */
	private float longitude;
	private float latitude;
	/**
	 * Only the starting centre passed to the map picker, never sent to the server. It is filled
	 * from the saved position, the region picker's coordinates or the local city table.
	 */
	private float selectedLongitude;
	private float selectedLatitude;
	private LinearLayout layoutIsOne;
	private TextView rbIsOne0;
	private TextView rbIsOne1;
	// 0：营业执照,1：一证一码
	private int isOne;
	private RelativeLayout layoutBusinessLicense;
	private EditText etBusinessLicense;
	private ImageView imgBusinessLicenseImage;
	private String businessLicense;
	/**
	 * Holds either a file name loaded from the server or a new random UUID plus ".png" made when a
	 * picture is picked. An empty string means no image yet, which the step 3 checks test.
	 */
	private String businessLicenseImage;
	/**
	 * Non-null only for a picture picked on this page. Server images are only displayed, so on
	 * submit they send their name but no Base64 data.
	 */
	private Bitmap bitmapBusinessLicenseImage;
	private RelativeLayout layoutOrganizationCodeCertificate;
	private EditText etOrganizationCodeCertificate;
	private ImageView imgOrganizationCodeCertificateImage;
	private String organizationCodeCertificate;
	private String organizationCodeCertificateImage;
	private Bitmap bitmapOrganizationCodeCertificateImage;
	private RelativeLayout layoutTaxRegistrationCertificate;
	private EditText etTaxRegistrationCertificate;
	private ImageView imgTaxRegistrationCertificateImage;
	private String taxRegistrationCertificate;
	private String taxRegistrationCertificateImage;
	private Bitmap bitmapTaxRegistrationCertificateImage;
	private String identityCardName;
	private String identityCard;
	private String identityCardImage1;
	private String identityCardImage2;
	private Bitmap bitmapIdentityCardImage1;
	private Bitmap bitmapIdentityCardImage2;
	private TextView tvIdentityCardNameTitle;
	private TextView tvIdentityCardTitle;
	private TextView tvUplpadIdentityCardImage;
	private EditText etIdentityCardName;
	private EditText etIdentityCard;
	private ImageView imgIdentityCardImage1;
	private ImageView imgIdentityCardImage2;
	private TextView tvUplpadOtherImagesApply;
	private TextView tvOtherImagesApplyTip;
	private LinearLayout layoutOtherImagesApply;
	private Button btnAddOtherImagesApply;
	/**
	 * This list and bitmapOtherImagesApplyList are parallel, with one index per image. A null
	 * bitmap marks an image already stored on the server, which is shown by URL and uploaded as an
	 * empty data slot.
	 */
	private List<String> photoNameOtherImagesApplyList;
	private List<Bitmap> bitmapOtherImagesApplyList;
	private EditText etInfoContent;
	private String infoContent;
	// 其它
	private boolean isCheckIdentityCard;
	/**
	 * It also decides the upload: image names and Base64 data go into the request only when this
	 * is 1, and a successful request with 1 closes the page.
	 */
	private int applyState;// 0：未提交，1：已提交
	/**
	 * Dirty flag. Every watcher and picker result sets it. It decides whether "next" saves before
	 * moving on and whether leaving asks for confirmation. It is cleared after binding and after
	 * each successful save.
	 */
	private boolean isInfoChange;
	/**
	 * Target step (2, 3 or 4) recorded before a save starts, so SubmitApplyThread's handler knows
	 * which layout to show when the server reports success.
	 */
	private int toStep;
	/**
	 * 创建Activity时所调用
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features requested after the content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.company_apply);
		this.setTheme(android.R.style.Theme_Holo_Light);
		// Assigned before initControls, because the SharedPreferencesUtil and every listener
		// created there take instance as their Context.
		instance = this;
		this.initControls(); // 初始化控件
		// 启动线程获取企业信息
		new Thread(new LoadInitInfoThread()).start();// 企业信息、企业类型
		CommonUtil.showLoadingDialog(instance,this.getResources().getString(R.string.wait_loading));
	}

	/**
	 * 初始化控件
	 */
	private void initControls() {
		// nowCompany provides the company and user ids that both background tasks put into their
		// requests, so it must be loaded before either of them runs.
		sputil = new SharedPreferencesUtil(instance);
		nowCompany = sputil.getLoginCompany();

		// -1, empty strings and 0 are the "not filled" markers that the step validations compare
		// against. bindCompanyInfo overwrites them with server values when those parse.
		companyTypeId = -1;
		companyTypeName = "";
		companyName = "";
		commonwealTypeId = -1;
		commonwealTypeName = "";
		parentCompanyId = "";
		parentCompanyName = "";
		relationCode = "";
		provinceRegionId = -1;
		provinceName = "";
		cityRegionId = -1;
		cityName = "";
		userName = "";
		mobilePhone = "";
		fixedPhone = "";
		postCode = "";
		address = "";
		addressPosition = "";
		longitude = 0;
		latitude = 0;
		selectedLongitude = 0;
		selectedLatitude = 0;
		isOne = 0;
		businessLicense = "";
		businessLicenseImage = "";
		organizationCodeCertificate = "";
		organizationCodeCertificateImage = "";
		taxRegistrationCertificate = "";
		taxRegistrationCertificateImage = "";
		identityCardName = "";
		identityCard = "";
		identityCardImage1 = "";
		identityCardImage2 = "";
		photoNameOtherImagesApplyList = new ArrayList<String>();
		bitmapOtherImagesApplyList = new ArrayList<Bitmap>();
		isCheckIdentityCard = false;
		infoContent = "";
		applyState = 0;
		isInfoChange = false;
		toStep = 0;
		mScrollView = (ScrollView) this.findViewById(R.id.mScrollView);
		layoutStep_1 = (LinearLayout) this.findViewById(R.id.layoutStep_1);
		layoutStep_2 = (LinearLayout) this.findViewById(R.id.layoutStep_2);
		layoutStep_3 = (LinearLayout) this.findViewById(R.id.layoutStep_3);
		layoutStep_4 = (LinearLayout) this.findViewById(R.id.layoutStep_4);
		// 下一步，到第二步
		this.findViewById(R.id.btnNext_To_Step_2).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						// Step 1 has only the type choice. companyTypeSelect then shows or hides
						// the step 3 certificate blocks for that type before the user gets there.
						if (companyTypeId == -1) {
							CommonUtil.showToast(instance,
									getResources().getString(R.string.company_type_tip));
							return;
						}
						// 企业类型
						companyTypeSelect();
						toStep = 2;
						// If anything changed, a draft save runs first and SubmitApplyThread's
						// handler swaps the layouts only on success. If nothing changed, the swap
						// happens here at once with no request.
						if (isInfoChange) {
							isCheckIdentityCard = false;
							new Thread(
									new CompanyApply.SubmitApplyThread()).start();
							CommonUtil.showLoadingDialog(instance, getResources()
									.getString(R.string.wait_saving));
						} else {
							layoutStep_1.setVisibility(View.GONE);
							layoutStep_2.setVisibility(View.VISIBLE);
						}
					}
				});
		// 下一步，到第三步
		this.findViewById(R.id.btnNext_To_Step_3).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						// The checks run in a fixed order and the first missing item shows its
						// toast and stops. Fixed phone and post code are not required. Example: a
						// filled name but commonwealTypeId still -1 stops at the second check.
						if (companyName.equals("")) {
							CommonUtil.showToast(instance,
									getResources().getString(R.string.input_company_name));
							return;
						}
						if (commonwealTypeId == -1) {
							CommonUtil.showToast(
									instance,
									getResources().getString(
											R.string.select_company_commonweal_type));
							return;
						}
						if (provinceRegionId == -1 || cityRegionId == -1) {
							CommonUtil.showToast(instance,
									getResources().getString(R.string.select_region));
							return;
						}
						// A coordinate of 0 means no map position has been confirmed. Picking a
						// new region resets both to 0, so changing the region forces a new map
						// pick before step 2 can pass.
						if (longitude == 0 || latitude == 0) {
							CommonUtil.showToast(
									instance,
									getResources().getString(
											R.string.select_address_position));
							return;
						}
						if (userName.equals("")) {
							CommonUtil.showToast(instance,
									getResources().getString(R.string.input_user_name));
							return;
						}
						if (mobilePhone.equals("")) {
							CommonUtil.showToast(instance,
									getResources().getString(R.string.input_mobile_phone));
							return;
						}
						if (address.equals("")) {
							CommonUtil.showToast(instance,
									getResources().getString(R.string.input_address));
							return;
						}
						// 到第三步
						toStep = 3;
						// Scrolls to the top so the next step starts from its first field, whether
						// it appears at once or after the save.
						mScrollView.fullScroll(ScrollView.FOCUS_UP);
						if (isInfoChange) {
							isCheckIdentityCard = false;
							new Thread(
									new CompanyApply.SubmitApplyThread()).start();
							CommonUtil.showLoadingDialog(instance, getResources()
									.getString(R.string.wait_saving));
						} else {
							layoutStep_2.setVisibility(View.GONE);
							layoutStep_3.setVisibility(View.VISIBLE);
						}
					}
				});
		// 下一步，到第四步
		this.findViewById(R.id.btnNext_To_Step_4).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						// 判断
						if (companyTypeId == 1) {// 自然人
							if (identityCardName.equals("")) {
								CommonUtil.showToast(
										instance,
										getResources().getString(
												R.string.input_identity_card_name_2));
								return;
							}
							if (identityCard.equals("")) {
								CommonUtil.showToast(instance,
										getResources().getString(R.string.input_identity_card_2));
								return;
							}
							if (identityCardImage1.equals("")) {
								CommonUtil.showToast(
										instance,
										getResources().getString(
												R.string.upload_identity_card_image_1));
								return;
							}
							if (identityCardImage2.equals("")) {
								CommonUtil.showToast(
										instance,
										getResources().getString(
												R.string.upload_identity_card_image_2));
								return;
							}
							if (photoNameOtherImagesApplyList == null
									|| photoNameOtherImagesApplyList.size() == 0) {
								CommonUtil.showToast(
										instance,
										getResources().getString(
												R.string.upload_other_images_apply_2));
								return;
							}
						} else if (companyTypeId == 3) {// 个体户
							if (businessLicense.equals("")) {
								CommonUtil.showToast(
										instance,
										getResources().getString(
												R.string.input_business_license));
								return;
							}
							if (businessLicenseImage.equals("")) {
								CommonUtil.showToast(
										instance,
										getResources().getString(
												R.string.upload_business_license));
								return;
							}
							if (identityCardName.equals("")) {
								CommonUtil.showToast(
										instance,
										getResources().getString(
												R.string.input_identity_card_name_1));
								return;
							}
							if (identityCard.equals("")) {
								CommonUtil.showToast(instance,
										getResources().getString(R.string.input_identity_card_1));
								return;
							}
							if (identityCardImage1.equals("")) {
								CommonUtil.showToast(
										instance,
										getResources().getString(
												R.string.upload_identity_card_image_1));
								return;
							}
							if (identityCardImage2.equals("")) {
								CommonUtil.showToast(
										instance,
										getResources().getString(
												R.string.upload_identity_card_image_2));
								return;
							}
						} else {// 企业、社会团体、事业单位、其它
							if (businessLicense.equals("")) {// 营业执照
								// Only the toast text depends on isOne here: the "one" mode asks
								// for the combined number, while mode 0 asks for a plain licence
								// number.
								if (isOne == 1) {// 一证一码
									CommonUtil.showToast(
											instance,
											getResources()
													.getString(
															R.string.input_business_license2));
								} else {
									CommonUtil.showToast(
											instance,
											getResources().getString(
													R.string.input_business_license));
								}
								return;
							}
							if (businessLicenseImage.equals("")) {
								CommonUtil.showToast(
										instance,
										getResources().getString(
												R.string.upload_business_license));
								return;
							}
							// 营业执照
							if (isOne == 0) {// 不是一证一码
								if (organizationCodeCertificate.equals("")) {
									CommonUtil.showToast(
											instance,
											getResources()
													.getString(
															R.string.input_organization_code_certificate));
									return;
								}
								if (organizationCodeCertificateImage.equals("")) {
									CommonUtil.showToast(
											instance,
											getResources()
													.getString(
															R.string.upload_organization_code_certificate));
									return;
								}
								if (taxRegistrationCertificate.equals("")) {
									CommonUtil.showToast(
											instance,
											getResources()
													.getString(
															R.string.input_tax_registration_certificate));
									return;
								}
								if (taxRegistrationCertificateImage.equals("")) {
									CommonUtil.showToast(
											instance,
											getResources()
													.getString(
															R.string.upload_tax_registration_certificate));
									return;
								}
							}
							if (identityCardName.equals("")) {
								CommonUtil.showToast(
										instance,
										getResources().getString(
												R.string.input_identity_card_name_1));
								return;
							}
							if (identityCard.equals("")) {
								CommonUtil.showToast(instance,
										getResources().getString(R.string.input_identity_card_1));
								return;
							}
							if (identityCardImage1.equals("")) {
								CommonUtil.showToast(
										instance,
										getResources().getString(
												R.string.upload_identity_card_image_1));
								return;
							}
							if (identityCardImage2.equals("")) {
								CommonUtil.showToast(
										instance,
										getResources().getString(
												R.string.upload_identity_card_image_2));
								return;
							}
						}
						// 到第四步
						toStep = 4;
						if (isInfoChange) {
							// This is the only save that asks the server to check the identity
							// card. It runs only when isInfoChange is set, so an unchanged step 3
							// moves to step 4 without that check.
							isCheckIdentityCard = true;
							new Thread(
									new CompanyApply.SubmitApplyThread()).start();
							CommonUtil.showLoadingDialog(instance, getResources()
									.getString(R.string.wait_saving));
						} else {
							layoutStep_3.setVisibility(View.GONE);
							layoutStep_4.setVisibility(View.VISIBLE);
						}
					}
				});
		// 上一步，到第三步
		this.findViewById(R.id.btnPrevious_To_Step_3).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// The "previous" buttons only swap visibility. They neither save nor clear
				// isInfoChange, so edits made on a later step are kept and saved on the next
				// forward move.
				layoutStep_3.setVisibility(View.VISIBLE);
				layoutStep_4.setVisibility(View.GONE);
			}
		});
		// 上一步，到第二步
		this.findViewById(R.id.btnPrevious_To_Step_2).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				layoutStep_2.setVisibility(View.VISIBLE);
				layoutStep_3.setVisibility(View.GONE);
				mScrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});
		// 上一步，到第一步
		this.findViewById(R.id.btnPrevious_To_Step_1).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				layoutStep_1.setVisibility(View.VISIBLE);
				layoutStep_2.setVisibility(View.GONE);
			}
		});
		// 提交申请
		this.findViewById(R.id.btnSubmit).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						new AlertDialogCustom(
								instance,
								getResources().getString(
										R.string.prompt),
								getResources()
										.getString(
												R.string.submit_apply_tip),
								getResources().getString(
										R.string.sure),
								getResources().getString(
										R.string.cancel),
								true,
								new AlertDialogCustom.OnDialogButtonClickListener() {
									@Override
									public void onDialogButtonClick(
											boolean isPositiveButtonClicked) {
										// applyState is set to 1 before the thread starts, because
										// the thread reads it to decide whether to include image
										// names and data. The success handler then saves the state
										// locally and finishes the activity.
										if (isPositiveButtonClicked) {
											applyState = 1;
											isCheckIdentityCard = false;
											new Thread(
													new CompanyApply.SubmitApplyThread()).start();
											CommonUtil.showLoadingDialog(instance,
													getResources().getString(R.string.wait_submit));
										}
									}
								}).show();
					}
				});
		// 企业类型（列表）
		lvCompanyType = (ListViewForScrollView) this
				.findViewById(R.id.lvCompanyType);
		// CommonUtil.isNotFastClick guards against repeated taps. The loop resets the radio icon
		// on every row view the list currently holds, then marks only the tapped row.
		lvCompanyType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (CommonUtil.isNotFastClick()) {
					// 选择其中一个
					for (int i = 0; i < lvCompanyType.getChildCount(); i++) {
						ImageView imgRadio = (ImageView) ((LinearLayout) lvCompanyType
								.getChildAt(i))
								.findViewById(R.id.imgRadioSelect);
						imgRadio.setImageDrawable(getResources().getDrawable(
								R.mipmap.icon_selected_no));
					}
					TextView tvTypeID = (TextView) view.findViewById(R.id.tvTypeID);
					TextView tvTypeName = (TextView) view.findViewById(R.id.tvTypeName);
					TextView tvDescription = (TextView) view.findViewById(R.id.tvDescription);
					ImageView imgRadio = (ImageView) view.findViewById(R.id.imgRadioSelect);
					imgRadio.setImageDrawable(getResources().getDrawable(
							R.mipmap.icon_selected));
					// The numeric type id is read back from the row's tvTypeID text, so that text
					// must hold the integer id. Picking a type sets isInfoChange, which makes the
					// next button save before moving on.
					companyTypeId = Integer.parseInt(tvTypeID.getText().toString());
					companyTypeName = tvTypeName.getText().toString();
					tvCompanyTypeDescription.setText(tvDescription.getText());
					isInfoChange = true;
				}
			}
		});
		// Looked up after the item listener is attached. That listener only reads this field later
		// on a tap, when it is already assigned.
		tvCompanyTypeDescription = (TextView) this.findViewById(R.id.tvCompanyTypeDescription);
		// 企业名称
		etCompanyName = (EditText) this.findViewById(R.id.etCompanyName);
		etCompanyName.addTextChangedListener(watcherCompanyName);
		tvCommonwealType = (TextView) this.findViewById(R.id.tvCommonwealType);
		tvCommonwealType.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// 显示公益类型
				showCommonwealTypeSelect();
			}
		});
		tvParentCompanyName = (TextView) this.findViewById(R.id.tvParentCompanyName);
		tvParentCompanyName.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// 选择企业关联关系
				Intent intent = new Intent(instance,CompanyRelationSearch.class);
				// A stored relation code is passed without its first two characters. An empty one
				// is passed as "", so the search screen always gets the extra. "From" tells that
				// screen which page asked.
				if (!relationCode.equals("")) {
					intent.putExtra("RelationCode",
							relationCode.substring(2));
				} else {
					intent.putExtra("RelationCode", "");
				}
				intent.putExtra("From", "COMPANY_APPLY");
				startActivityForResult(intent, TO_COMPANY_APPLY_RELATION);
			}
		});
		btnUnRelation = (Button) this.findViewById(R.id.btnUnRelation);
		btnUnRelation.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// 解除关联关系
				parentCompanyId = "";
				parentCompanyName = "";
				relationCode = "";
				tvParentCompanyName.setText("");
				btnUnRelation.setVisibility(View.GONE);
				isInfoChange = true;
			}
		});
		tvRegion = (TextView) this.findViewById(R.id.tvRegion);
		tvRegion.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// 选择地区
				showRegionSelect();
			}
		});
		etUserName = (EditText) this.findViewById(R.id.etUserName);
		etUserName.addTextChangedListener(watcherUserName);
		etMobilePhone = (EditText) this.findViewById(R.id.etMobilePhone);
		etMobilePhone.addTextChangedListener(watcherMobilePhone);
		etFixedPhone = (EditText) this.findViewById(R.id.etFixedPhone);
		etFixedPhone.addTextChangedListener(watcherFixedPhone);
		etPostCode = (EditText) this.findViewById(R.id.etPostCode);
		etPostCode.addTextChangedListener(watcherPostCode);
		etAddress = (EditText) this.findViewById(R.id.etAddress);
		etAddress.addTextChangedListener(watcherAddress);
		tvAddressPosition = (TextView) this.findViewById(R.id.tvAddressPosition);
		tvAddressPosition.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// 选择地址定位
				showAddressPositionSelect();
			}
		});
		layoutIsOne = (LinearLayout) this.findViewById(R.id.layoutIsOne);
		rbIsOne0 = (TextView) this.findViewById(R.id.rbIsOne0);
		rbIsOne0.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// The icon is given bounds from its minimum size because setCompoundDrawables
				// draws nothing for a drawable whose bounds were never set.
				Drawable img_on = getResources().getDrawable(R.mipmap.icon_selected);
				img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
				rbIsOne0.setCompoundDrawables(img_on, null, null, null);
				Drawable img_off = getResources().getDrawable(
						R.mipmap.icon_selected_no);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
				rbIsOne1.setCompoundDrawables(img_off, null, null, null);

				// Mode 0 shows the organization code and tax registration blocks again and
				// restores the plain licence hint. The values already typed in those fields are
				// kept.
				layoutOrganizationCodeCertificate.setVisibility(View.VISIBLE);
				layoutTaxRegistrationCertificate.setVisibility(View.VISIBLE);
				etBusinessLicense.setHint(getString(R.string.input_business_license));
				isOne = 0;
				isInfoChange = true;
			}
		});
		rbIsOne1 = (TextView) this.findViewById(R.id.rbIsOne1);
		rbIsOne1.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Drawable img_on = getResources().getDrawable(
						R.mipmap.icon_selected_no);
				img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
				rbIsOne0.setCompoundDrawables(img_on, null, null, null);
				Drawable img_off = getResources().getDrawable(R.mipmap.icon_selected);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
				rbIsOne1.setCompoundDrawables(img_off, null, null, null);

				// Mode 1 hides the two extra certificate blocks and switches to the
				// combined-number hint. The step 3 check for isOne 0 then skips them, though their
				// values are still sent.
				layoutOrganizationCodeCertificate.setVisibility(View.GONE);
				layoutTaxRegistrationCertificate.setVisibility(View.GONE);
				etBusinessLicense.setHint(getString(R.string.input_business_license2));
				isOne = 1;
				isInfoChange = true;
			}
		});
		layoutBusinessLicense = (RelativeLayout) this.findViewById(R.id.layoutBusinessLicense);
		etBusinessLicense = (EditText) this.findViewById(R.id.etBusinessLicense);
		etBusinessLicense.addTextChangedListener(watcherBusinessLicense);
		imgBusinessLicenseImage = (ImageView) this.findViewById(R.id.imgBusinessLicenseImage);
		imgBusinessLicenseImage.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// 上传营业执照/事业单位法人证书/社会团体法人证书
				Intent intent = new Intent(instance, PhotoTaker.class);
				startActivityForResult(intent,
						TO_SELECT_BUSINESS_LICENSE_IMAGE);
			}
		});
		layoutOrganizationCodeCertificate = (RelativeLayout) this
				.findViewById(R.id.layoutOrganizationCodeCertificate);
		etOrganizationCodeCertificate = (EditText) this
				.findViewById(R.id.etOrganizationCodeCertificate);
		etOrganizationCodeCertificate.addTextChangedListener(watcherOrganizationCodeCertificate);
		imgOrganizationCodeCertificateImage = (ImageView) this
				.findViewById(R.id.imgOrganizationCodeCertificateImage);
		imgOrganizationCodeCertificateImage.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// 上传组织机构代码证书
				Intent intent = new Intent(instance,PhotoTaker.class);
				startActivityForResult(
						intent,
						TO_SELECT_ORGANIZATION_CODE_CERTIFICATE_IMAGE);
			}
		});
		layoutTaxRegistrationCertificate = (RelativeLayout) this
				.findViewById(R.id.layoutTaxRegistrationCertificate);
		etTaxRegistrationCertificate = (EditText) this
				.findViewById(R.id.etTaxRegistrationCertificate);
		etTaxRegistrationCertificate.addTextChangedListener(watcherTaxRegistrationCertificate);
		imgTaxRegistrationCertificateImage = (ImageView) this
				.findViewById(R.id.imgTaxRegistrationCertificateImage);
		imgTaxRegistrationCertificateImage.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// 上传税务登记证图片
				Intent intent = new Intent(instance,PhotoTaker.class);
				startActivityForResult(
						intent,
						TO_SELECT_TAX_REGISTRATION_CERTIFICATE_IMAGE);
			}
		});
		tvIdentityCardNameTitle = (TextView) this.findViewById(R.id.tvIdentityCardNameTitle);
		tvIdentityCardTitle = (TextView) this.findViewById(R.id.tvIdentityCardTitle);
		tvUplpadIdentityCardImage = (TextView) this
				.findViewById(R.id.tvUplpadIdentityCardImage);
		// Each text field gets its own watcher below, which copies the text into the matching
		// String field on every change.
		etIdentityCardName = (EditText) this.findViewById(R.id.etIdentityCardName);
		etIdentityCardName.addTextChangedListener(watcherIdentityCardName);
		etIdentityCard = (EditText) this.findViewById(R.id.etIdentityCard);
		etIdentityCard.addTextChangedListener(watcherIdentityCard);
		imgIdentityCardImage1 = (ImageView) this.findViewById(R.id.imgIdentityCardImage1);
		imgIdentityCardImage1.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// 上传身份证正面
				Intent intent = new Intent(instance,PhotoTaker.class);
				startActivityForResult(intent, TO_SELECT_ID_IMAGE_1);
			}
		});
		imgIdentityCardImage2 = (ImageView) this.findViewById(R.id.imgIdentityCardImage2);
		imgIdentityCardImage2.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// 上传身份证背面
				Intent intent = new Intent(instance,PhotoTaker.class);
				startActivityForResult(intent, TO_SELECT_ID_IMAGE_2);
			}
		});
		tvUplpadOtherImagesApply = (TextView) this
				.findViewById(R.id.tvUplpadOtherImagesApply);
		tvOtherImagesApplyTip = (TextView) this.findViewById(R.id.tvOtherImagesApplyTip);
		layoutOtherImagesApply = (LinearLayout) this
				.findViewById(R.id.layoutOtherImagesApply);
		btnAddOtherImagesApply = (Button) this.findViewById(R.id.btnAddOtherImagesApply);
		btnAddOtherImagesApply.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// 添加其它
				Intent intent = new Intent(instance,PhotoTaker.class);
				startActivityForResult(intent,
						TO_SELECT_OTHER_IMAGES_APPLY);
			}
		});
		etInfoContent = (EditText) this.findViewById(R.id.etInfoContent);
		etInfoContent.addTextChangedListener(watcherInfoContent);
		// 返回
		this.findViewById(R.id.btnBack).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						// With unsaved changes, leaving needs confirmation in a dialog. Otherwise
						// the page closes at once. onKeyDown repeats this for the hardware back
						// key.
						if (isInfoChange) {
							new AlertDialogCustom(
									instance,
									getResources().getString(
											R.string.prompt),
									getResources().getString(
											R.string.edit_sure_back),
									getResources().getString(
											R.string.sure),
									getResources().getString(
											R.string.cancel),
									true,
									new AlertDialogCustom.OnDialogButtonClickListener() {
										@Override
										public void onDialogButtonClick(
												boolean isPositiveButtonClicked) {
											if (isPositiveButtonClicked) {
												instance.finish();
											}
										}
									}).show();
						} else {
							instance.finish();
						}
					}
				});
	}

	/**
	 * 企业类型选择
	 */
	private void companyTypeSelect() {
		// Every call also resets isOne to 0 and the radio icons to mode 0, so choosing a type
		// again drops a previous "one" choice. Type 1 hides the whole licence area and uses the _2
		// texts; the other branches use the _1 texts.
		if (companyTypeId == 1) {// 自然人
			layoutIsOne.setVisibility(View.GONE);
			layoutBusinessLicense.setVisibility(View.GONE);
			layoutOrganizationCodeCertificate.setVisibility(View.GONE);
			layoutTaxRegistrationCertificate.setVisibility(View.GONE);
			isOne = 0;
			Drawable img_on = getResources().getDrawable(R.mipmap.icon_selected);
			img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
			rbIsOne0.setCompoundDrawables(img_on, null, null, null);
			Drawable img_off = getResources().getDrawable(R.mipmap.icon_selected_no);
			img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
			rbIsOne1.setCompoundDrawables(img_off, null, null, null);
			etBusinessLicense.setHint(getString(R.string.input_business_license));
			tvIdentityCardNameTitle.setText(this.getResources().getString(
					R.string.identity_card_name_2));
			tvIdentityCardTitle.setText(this.getResources().getString(
					R.string.identity_card_2));
			etIdentityCardName.setHint(this.getResources().getString(
					R.string.input_identity_card_name_2));
			etIdentityCard.setHint(this.getResources().getString(
					R.string.input_identity_card_2));
			tvUplpadIdentityCardImage.setText(this.getResources().getString(
					R.string.upload_identity_card_2));
			tvUplpadOtherImagesApply.setText(this.getResources().getString(
					R.string.upload_other_images_apply_2));
			tvOtherImagesApplyTip.setText(this.getResources().getString(
					R.string.other_images_apply_tip_2));
		} else if (companyTypeId == 3) {// 个体户
			// Type 3 keeps only the licence block visible and hides the mode selector along with
			// the two extra certificates.
			layoutIsOne.setVisibility(View.GONE);
			layoutBusinessLicense.setVisibility(View.VISIBLE);
			layoutOrganizationCodeCertificate.setVisibility(View.GONE);
			layoutTaxRegistrationCertificate.setVisibility(View.GONE);
			isOne = 0;
			Drawable img_on = getResources().getDrawable(R.mipmap.icon_selected);
			img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
			rbIsOne0.setCompoundDrawables(img_on, null, null, null);
			Drawable img_off = getResources().getDrawable(R.mipmap.icon_selected_no);
			img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
			rbIsOne1.setCompoundDrawables(img_off, null, null, null);
			etBusinessLicense.setHint(getString(R.string.input_business_license));
			tvIdentityCardNameTitle.setText(this.getResources().getString(
					R.string.identity_card_name_1));
			tvIdentityCardTitle.setText(this.getResources().getString(
					R.string.identity_card_1));
			etIdentityCardName.setHint(this.getResources().getString(
					R.string.input_identity_card_name_1));
			etIdentityCard.setHint(this.getResources().getString(
					R.string.input_identity_card_1));
			tvUplpadIdentityCardImage.setText(this.getResources().getString(
					R.string.upload_identity_card_1));
			tvUplpadOtherImagesApply.setText(this.getResources().getString(
					R.string.upload_other_images_apply_1));
			tvOtherImagesApplyTip.setText(this.getResources().getString(
					R.string.other_images_apply_tip_1));
		} else {// 企业、社会团体、事业单位、其它
			// Any other type id shows the mode selector and all three certificate blocks, with
			// mode 0 selected.
			layoutIsOne.setVisibility(View.VISIBLE);
			layoutBusinessLicense.setVisibility(View.VISIBLE);
			layoutOrganizationCodeCertificate.setVisibility(View.VISIBLE);
			layoutTaxRegistrationCertificate.setVisibility(View.VISIBLE);
			isOne = 0;
			Drawable img_on = getResources().getDrawable(R.mipmap.icon_selected);
			img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
			rbIsOne0.setCompoundDrawables(img_on, null, null, null);
			Drawable img_off = getResources().getDrawable(R.mipmap.icon_selected_no);
			img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
			rbIsOne1.setCompoundDrawables(img_off, null, null, null);
			etBusinessLicense.setHint(getString(R.string.input_business_license));
			tvIdentityCardNameTitle.setText(this.getResources().getString(R.string.identity_card_name_1));
			tvIdentityCardTitle.setText(this.getResources().getString(R.string.identity_card_1));
			etIdentityCardName.setHint(this.getResources().getString(R.string.input_identity_card_name_1));
			etIdentityCard.setHint(this.getResources().getString(R.string.input_identity_card_1));
			tvUplpadIdentityCardImage.setText(this.getResources().getString(R.string.upload_identity_card_1));
			tvUplpadOtherImagesApply.setText(this.getResources().getString(R.string.upload_other_images_apply_1));
			tvOtherImagesApplyTip.setText(this.getResources().getString(R.string.other_images_apply_tip_1));
		}
	}

	/**
	 * 绑定企业信息
	 */
	private void bindCompanyInfo() {
		// Each number is parsed inside its own try. A missing or non-numeric value keeps the
		// current field value, which right after initControls is its -1 or 0 default.
		try {
			applyState = Integer.parseInt(mapCompanyInfo.get("ApplyState").toString());
		} catch (Exception e) {
		}
		try {
			companyTypeId = Integer.parseInt(mapCompanyInfo.get("TypeID").toString());
		} catch (Exception e) {
		}
		companyTypeName = mapCompanyInfo.get("TypeName").toString();
		if (listCompanyType != null && listCompanyType.size() > 0) {
			for (Map<String, Object> typeInfo : listCompanyType) {
				// The id is boxed to an Integer for equals, so a row matches only when the parsed
				// JSON holds "TypeID" as an Integer of the same value.
				if (typeInfo.get("TypeID").equals(companyTypeId)) {
					String description = typeInfo.get("Description").toString();
					tvCompanyTypeDescription.setText(description);
					break;
				}
			}
		}
		// Runs before the server's IsOne value is read further down. companyTypeSelect resets
		// isOne to 0, and the later parse then restores the saved mode.
		companyTypeSelect();
		parentCompanyId = mapCompanyInfo.get("ParentCompanyID").toString();
		parentCompanyName = mapCompanyInfo.get("ParentCompanyName").toString();
		relationCode = mapCompanyInfo.get("RelationCode").toString();
		// The unlink button is shown only when a parent company id is stored, so its visibility
		// follows the loaded relation.
		if (!parentCompanyId.equals("")) {
			tvParentCompanyName.setText(parentCompanyName);
			btnUnRelation.setVisibility(View.VISIBLE);
		} else {
			btnUnRelation.setVisibility(View.GONE);
		}
		companyName = mapCompanyInfo.get("CompanyName").toString();
		etCompanyName.setText(companyName);
		try {
			commonwealTypeId = Integer.parseInt(mapCompanyInfo.get("CommonwealTypeID").toString());
		} catch (Exception e) {
		}
		commonwealTypeName = mapCompanyInfo.get("CommonwealTypeName").toString();
		tvCommonwealType.setText(commonwealTypeName);
		try {
			provinceRegionId = Integer.parseInt(mapCompanyInfo.get("ProvinceRegionID").toString());
		} catch (Exception e) {
		}
		provinceName = mapCompanyInfo.get("ProvinceName").toString();
		try {
			cityRegionId = Integer.parseInt(mapCompanyInfo.get("CityRegionID").toString());
		} catch (Exception e) {
		}
		cityName = mapCompanyInfo.get("CityName").toString();
		// The region text is only set when both names are non-empty. Otherwise the view keeps its
		// layout text.
		if (!provinceName.equals("") && !cityName.equals("")) {
			tvRegion.setText(provinceName + " - " + cityName);
		}
		userName = mapCompanyInfo.get("UserName").toString();
		etUserName.setText(userName);
		mobilePhone = mapCompanyInfo.get("MobilePhone").toString();
		etMobilePhone.setText(mobilePhone);
		fixedPhone = mapCompanyInfo.get("FixedPhone").toString();
		etFixedPhone.setText(fixedPhone);
		postCode = mapCompanyInfo.get("PostCode").toString();
		etPostCode.setText(postCode);
		address = mapCompanyInfo.get("Address").toString();
		etAddress.setText(address);
		addressPosition = mapCompanyInfo.get("AddressPosition").toString();
		tvAddressPosition.setText(addressPosition);
		try {
			longitude = Float.parseFloat(mapCompanyInfo.get("Longitude").toString());
		} catch (Exception e) {
		}
		try {
			latitude = Float.parseFloat(mapCompanyInfo.get("Latitude").toString());
		} catch (Exception e) {
		}
		selectedLongitude = longitude;
		selectedLatitude = latitude;
		// Without a saved position, the map picker is centred on the chosen city's coordinates
		// from the local RegionCityDao. longitude and latitude stay 0, so step 2 still requires a
		// real pick.
		if ((selectedLongitude == 0 || selectedLatitude == 0) && cityRegionId > 0) {
			RegionCityDao dao = new RegionCityDao(instance);
			RegionCityModel info = dao.getModelByID(cityRegionId);
			if (info != null) {
				selectedLongitude = (float)info.getLongitude();
				selectedLatitude = (float)info.getLatitude();
			}
		}
		try {
			isOne = Integer.parseInt(mapCompanyInfo.get("IsOne").toString());
		} catch (Exception e) {
		}
		// Only mode 1 needs view changes here, because companyTypeSelect has already drawn the
		// views for mode 0.
		if (isOne == 1) {
			Drawable img_on = getResources().getDrawable(R.mipmap.icon_selected_no);
			img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
			rbIsOne0.setCompoundDrawables(img_on, null, null, null);
			Drawable img_off = getResources().getDrawable(R.mipmap.icon_selected);
			img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
			rbIsOne1.setCompoundDrawables(img_off, null, null, null);
			layoutOrganizationCodeCertificate.setVisibility(View.GONE);
			layoutTaxRegistrationCertificate.setVisibility(View.GONE);
			etBusinessLicense.setHint(getString(R.string.input_business_license2));
		}
		businessLicense = mapCompanyInfo.get("BusinessLicense").toString();
		businessLicenseImage = mapCompanyInfo.get("BusinessLicenseImage").toString();
		etBusinessLicense.setText(businessLicense);
		if (!businessLicenseImage.equals("")) {
			// Saved images are shown by URL made from the stored name, with a placeholder until
			// they load. Their bitmap fields stay null, so a later submit sends the name with
			// empty data and the server keeps the stored file.
			String url = "http://test.img.example/UploadFiles/Company/"+ businessLicenseImage;
			ImageManager.displayImage(imgBusinessLicenseImage, url, R.mipmap.icon_add);
		}
		organizationCodeCertificate = mapCompanyInfo.get(
				"OrganizationCodeCertificate").toString();
		organizationCodeCertificateImage = mapCompanyInfo.get(
				"OrganizationCodeCertificateImage").toString();
		etOrganizationCodeCertificate.setText(organizationCodeCertificate);
		if (!organizationCodeCertificateImage.equals("")) {
			String url = "http://test.img.example/UploadFiles/Company/"+ organizationCodeCertificateImage;
			ImageManager.displayImage(imgOrganizationCodeCertificateImage, url, R.mipmap.icon_add);
		}
		taxRegistrationCertificate = mapCompanyInfo.get(
				"TaxRegistrationCertificate").toString();
		taxRegistrationCertificateImage = mapCompanyInfo.get(
				"TaxRegistrationCertificateImage").toString();
		etTaxRegistrationCertificate.setText(taxRegistrationCertificate);
		if (!taxRegistrationCertificateImage.equals("")) {
			String url = "http://test.img.example/UploadFiles/Company/"
					+ taxRegistrationCertificateImage;
			ImageManager.displayImage(imgTaxRegistrationCertificateImage, url,
					R.mipmap.icon_add);
		}
		identityCardName = mapCompanyInfo.get("IdentityCardName").toString();
		etIdentityCardName.setText(identityCardName);
		identityCard = mapCompanyInfo.get("IdentityCard").toString();
		etIdentityCard.setText(identityCard);
		identityCardImage1 = mapCompanyInfo.get("IdentityCardImage1").toString();
		identityCardImage2 = mapCompanyInfo.get("IdentityCardImage2").toString();
		if (!identityCardImage1.equals("")) {
			String url = "http://test.img.example/UploadFiles/Company/"+ identityCardImage1;
			ImageManager.displayImage(imgIdentityCardImage1, url,R.mipmap.icon_front_side);
		}
		if (!identityCardImage2.equals("")) {
			String url = "http://test.img.example/UploadFiles/Company/"+ identityCardImage2;
			ImageManager.displayImage(imgIdentityCardImage2, url, R.mipmap.icon_back_side);
		}
		// A comma-joined list of names. For example "a.png,b.png" adds two names and two null
		// bitmaps, and each is then shown from the server.
		String otherImagesApply = mapCompanyInfo.get("OtherImagesApply").toString();
		if (!otherImagesApply.equals("")) {
			String[] ss1 = otherImagesApply.split(",");
			for (String s : ss1) {
				photoNameOtherImagesApplyList.add(s);
				bitmapOtherImagesApplyList.add(null);
			}
			// 绑定其它图片
			bindOtherImagesApply();
		}
		infoContent = mapCompanyInfo.get("InfoContent").toString();
		etInfoContent.setText(infoContent);
		// setText on the fields above triggers their watchers, which set isInfoChange. Clearing it
		// last means freshly loaded data does not count as an unsaved change.
		isInfoChange = false;
	}

	/**
	 * 显示公益类型
	 */
	private void showCommonwealTypeSelect() {
		Intent intent = new Intent(instance,CompanyCommonwealTypeSelect.class);
		// The current choice is passed in so the picker can start from it. The result comes back
		// under TO_SELECT_COMMONWEAL_TYPE.
		intent.putExtra("type_id", commonwealTypeId);
		intent.putExtra("type_name", commonwealTypeName);
		startActivityForResult(intent, TO_SELECT_COMMONWEAL_TYPE);
	}

	/**
	 * 显示地区选择
	 */
	private void showRegionSelect() {
		Intent intent = new Intent(instance,RegionSelect.class);
		intent.putExtra("provinces_id", provinceRegionId);
		intent.putExtra("provinces_name", provinceName);
		intent.putExtra("city_id", cityRegionId);
		intent.putExtra("city_name", cityName);
		startActivityForResult(intent, TO_SELECT_REGION);
	}

	/**
	 * 显示地址定位
	 */
	private void showAddressPositionSelect() {
		// The map picker needs a chosen region, because it is opened with the city name and a
		// centre derived from that region. Otherwise a prompt asks for the region first.
		if (provinceRegionId > 0&& cityRegionId > 0) {
			Intent intent = new Intent(instance,MapPositionSelect.class);
			intent.putExtra("Longitude", selectedLongitude);
			intent.putExtra("Latitude", selectedLatitude);
			intent.putExtra("CityName", cityName);
			intent.putExtra("PositionName", addressPosition);
			startActivityForResult(intent, TO_SELECT_MAP_POSITION);
		} else {
			CommonUtil.showPromptDialog(instance,this.getResources().getString(R.string.prompt),this.getResources().getString(R.string.select_region));
		}
	}

	/**
	 * 启动图片剪裁
	 */
	public void startCutPhotoZoom(Uri uri, int cutTag) {
		Intent intent = new Intent(instance, PhotoCropper.class);
		intent.setDataAndType(uri, "image/*");
		this.startActivityForResult(intent, cutTag);
	}

	/**
	 * 返回结果处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent imageReturnIntent) {
		// Cancelled or failed results are ignored entirely, so every field keeps its previous
		// value.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == TO_SELECT_COMMONWEAL_TYPE) {
				// 返回时所传回的数据
				commonwealTypeId = imageReturnIntent.getIntExtra("type_id", -1);
				commonwealTypeName = imageReturnIntent.getStringExtra("type_name");
				if (commonwealTypeId != -1) {
					tvCommonwealType.setText(commonwealTypeName);
					isInfoChange = true;
				}
			} else if (requestCode == TO_COMPANY_APPLY_RELATION) {
				// 返回时所传回的数据
				parentCompanyId = imageReturnIntent.getStringExtra("ParentCompanyID");
				parentCompanyName = imageReturnIntent.getStringExtra("ParentCompanyName");
				relationCode = imageReturnIntent.getStringExtra("RelationCode");
				tvParentCompanyName.setText(parentCompanyName);
				btnUnRelation.setVisibility(View.VISIBLE);
				isInfoChange = true;
			} else if (requestCode == TO_SELECT_REGION) {
				// 返回时所传回的数据
				provinceRegionId = imageReturnIntent.getIntExtra("provinces_id", -1);
				provinceName = imageReturnIntent.getStringExtra("provinces_name");
				cityRegionId = imageReturnIntent.getIntExtra("city_id", -1);
				cityName = imageReturnIntent.getStringExtra("city_name");
				// The coordinates fall back to fixed defaults when the region picker sends none.
				// They only centre the map picker; the confirmed position and its text are cleared
				// so a new pick is needed.
				selectedLongitude = imageReturnIntent.getFloatExtra("Longitude", (float)116.40254);
				selectedLatitude = imageReturnIntent.getFloatExtra("Latitude", (float)39.9156);
				longitude = 0;
				latitude = 0;
				addressPosition = "";
				tvAddressPosition.setText("");
				// The region label and isInfoChange change only when both ids are valid. The ids
				// themselves are stored even when they are -1.
				if (provinceRegionId != -1 && cityRegionId != -1) {
					tvRegion.setText(provinceName + " - " + cityName);
					isInfoChange = true;
				}
			} else if (requestCode == TO_SELECT_MAP_POSITION) {
				// 返回时所传回的数据
				longitude = imageReturnIntent.getFloatExtra("Longitude", 0);
				latitude = imageReturnIntent.getFloatExtra("Latitude", 0);
				addressPosition = imageReturnIntent.getStringExtra("PositionName");
				tvAddressPosition.setText(addressPosition);
				// 联系电话、邮编、地址未输入时，使用定位返回的信息
				fixedPhone = etFixedPhone.getText().toString().trim();
				postCode = etPostCode.getText().toString().trim();
				address = etAddress.getText().toString().trim();
				if (fixedPhone == null || fixedPhone.equals("")) {
					fixedPhone = imageReturnIntent.getStringExtra("PhoneNum");
					etFixedPhone.setText(fixedPhone);
				}
				if (postCode == null || postCode.equals("")) {
					postCode = imageReturnIntent.getStringExtra("PostCode");
					etPostCode.setText(postCode);
				}
				if (address == null || address.equals("")) {
					address = imageReturnIntent.getStringExtra("PositionAddress");
					etAddress.setText(address);
				}
			} else if (requestCode == TO_SELECT_BUSINESS_LICENSE_IMAGE) {
				// 返回时所传回的数据
				try {
					// 获取返回的图片路径
					Bundle myBundle = imageReturnIntent.getExtras();
					// The Uri is read from the "output" extra and decoded through MediaStore. A
					// decode failure is swallowed, leaving the bitmap field as it was.
					Uri uri = (Uri) myBundle.get("output");
					try {
						bitmapBusinessLicenseImage = MediaStore.Images.Media
								.getBitmap(instance.getContentResolver(),
										uri);
					} catch (Exception e) {
					}
					// A new UUID file name is made only when a bitmap is present, so the stored
					// name and the bitmap stay paired for the upload. isInfoChange is set below
					// whatever the outcome.
					if (bitmapBusinessLicenseImage != null) {
						// 设置显示
						businessLicenseImage = UUID.randomUUID().toString()
								+ ".png";
						imgBusinessLicenseImage
								.setImageBitmap(bitmapBusinessLicenseImage);
					}
					isInfoChange = true;
				} catch (Exception e) {
				}
			} else if (requestCode == TO_SELECT_ORGANIZATION_CODE_CERTIFICATE_IMAGE) {
				// 返回时所传回的数据
				try {
					// 获取返回的图片路径
					Bundle myBundle = imageReturnIntent.getExtras();
					Uri uri = (Uri) myBundle.get("output");
					try {
						bitmapOrganizationCodeCertificateImage = MediaStore.Images.Media
								.getBitmap(instance.getContentResolver(),
										uri);
					} catch (Exception e) {
					}
					// Same flow as the licence image: decode the Uri, then give the image a fresh
					// UUID name and preview it.
					if (bitmapOrganizationCodeCertificateImage != null) {
						// 设置显示
						organizationCodeCertificateImage = UUID.randomUUID()
								.toString() + ".png";
						imgOrganizationCodeCertificateImage
								.setImageBitmap(bitmapOrganizationCodeCertificateImage);
					}
					isInfoChange = true;
				} catch (Exception e) {
				}
			} else if (requestCode == TO_SELECT_TAX_REGISTRATION_CERTIFICATE_IMAGE) {
				// 返回时所传回的数据
				try {
					// 获取返回的图片路径
					Bundle myBundle = imageReturnIntent.getExtras();
					Uri uri = (Uri) myBundle.get("output");
					try {
						bitmapTaxRegistrationCertificateImage = MediaStore.Images.Media
								.getBitmap(instance.getContentResolver(),
										uri);
					} catch (Exception e) {
					}
					// Same flow for the tax registration image, with its own bitmap, name and
					// ImageView.
					if (bitmapTaxRegistrationCertificateImage != null) {
						// 设置显示
						taxRegistrationCertificateImage = UUID.randomUUID()
								.toString() + ".png";
						imgTaxRegistrationCertificateImage
								.setImageBitmap(bitmapTaxRegistrationCertificateImage);
					}
					isInfoChange = true;
				} catch (Exception e) {
				}
			} else if (requestCode == TO_SELECT_ID_IMAGE_1) {
				// 返回时所传回的数据
				try {
					// 获取返回的图片路径
					Bundle myBundle = imageReturnIntent.getExtras();
					Uri uri = (Uri) myBundle.get("output");
					try {
						bitmapIdentityCardImage1 = MediaStore.Images.Media
								.getBitmap(instance.getContentResolver(),
										uri);
					} catch (Exception e) {
					}
					// Front ID photo. The new name replaces any server name, so the next final
					// submit uploads this bitmap in its place.
					if (bitmapIdentityCardImage1 != null) {
						// 设置显示
						identityCardImage1 = UUID.randomUUID().toString()
								+ ".png";
						imgIdentityCardImage1
								.setImageBitmap(bitmapIdentityCardImage1);
					}
					isInfoChange = true;
				} catch (Exception e) {
				}
			} else if (requestCode == TO_SELECT_ID_IMAGE_2) {
				// 返回时所传回的数据
				try {
					// 获取返回的图片路径
					Bundle myBundle = imageReturnIntent.getExtras();
					Uri uri = (Uri) myBundle.get("output");
					try {
						bitmapIdentityCardImage2 = MediaStore.Images.Media
								.getBitmap(instance.getContentResolver(),
										uri);
					} catch (Exception e) {
					}
					// Back ID photo, handled the same way as the front.
					if (bitmapIdentityCardImage2 != null) {
						// 设置显示
						identityCardImage2 = UUID.randomUUID().toString()
								+ ".png";
						imgIdentityCardImage2
								.setImageBitmap(bitmapIdentityCardImage2);
					}
					isInfoChange = true;
				} catch (Exception e) {

				}
			} else if (requestCode == TO_SELECT_OTHER_IMAGES_APPLY) {
				// 返回时所传回的数据
				try {
					// 获取返回的图片路径
					Bundle myBundle = imageReturnIntent.getExtras();
					Uri uri = (Uri) myBundle.get("output");
					// Here getBitmap is not wrapped in its own try. A decode failure skips both
					// adds, so the name and bitmap lists never lose step with each other.
					String photoName = UUID.randomUUID().toString() + ".png";
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(instance
							.getContentResolver(), uri);
					photoNameOtherImagesApplyList.add(photoName);
					bitmapOtherImagesApplyList.add(bitmap);
					// 绑定其它图片
					bindOtherImagesApply();
					isInfoChange = true;
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 绑定其它图片
	 */
	private void bindOtherImagesApply() {
		try {
			// The whole strip is rebuilt from the two lists on every change, which renumbers the
			// view ids to match their list positions.
			layoutOtherImagesApply.removeAllViews();
			// The add button hides once there are more than four images, so five is the most the
			// button lets the user add.
			if (photoNameOtherImagesApplyList.size() > 4) {
				btnAddOtherImagesApply.setVisibility(View.GONE);
			} else {
				btnAddOtherImagesApply.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < photoNameOtherImagesApplyList.size(); i++) {
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						btnAddOtherImagesApply.getLayoutParams());
				param.gravity = Gravity.CENTER_HORIZONTAL;
				// Each thumbnail copies the add button's layout params, with a left margin of a
				// fifth of that width. For example, a width of 100 gives a margin of 20.
				param.leftMargin = btnAddOtherImagesApply.getLayoutParams().width / 5;
				// 动态生成图片
				ImageView imageView = new ImageView(instance);
				// The view id is set to the list index, and the delete dialog reads it back.
				// Because of that, each rebuild must renumber from 0.
				imageView.setId(i);
				imageView.setLayoutParams(param);
				imageView.setLongClickable(true);// 长按事件
				imageView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View currView) {
						new AlertDialogCustom(instance,getResources().getString(R.string.prompt), "确定删除该图片吗？", getResources().getString(R.string.sure), getResources().getString(R.string.cancel),
								true,new AlertDialogCustom.OnDialogButtonClickListener() {
							@Override
							public void onDialogButtonClick(boolean isPositiveButtonClicked) {
								if (isPositiveButtonClicked) {
									int id = imageView.getId();
									// The int argument makes List.remove delete by index. The name
									// and the bitmap are removed at the same position, and the
									// strip is rebuilt.
									photoNameOtherImagesApplyList.remove(id);
									bitmapOtherImagesApplyList.remove(id);
									// 绑定其它图片
									bindOtherImagesApply();
								}
							}
						}).show();
						// Returning false leaves the long press unconsumed, so the view's default
						// long-click handling can still run after the dialog opens.
						return false;
					}
				});
				// A picked image is shown from its bitmap. A null bitmap means a stored image,
				// which is loaded by URL from its name.
				if (bitmapOtherImagesApplyList.get(i) != null) {
					imageView.setImageBitmap(bitmapOtherImagesApplyList.get(i));
				} else {
					String url = "http://test.img.example/UploadFiles/Company/"
							+ photoNameOtherImagesApplyList.get(i);
					ImageManager.displayImage(imageView, url, R.mipmap.no_img);
				}
				layoutOtherImagesApply.addView(imageView);
			}
		} catch (Exception ex) {

		}
	}

	// 输入框的监听
	/**
	 * 企业名称
	 */
	private TextWatcher watcherCompanyName = new TextWatcher() {
		// Each watcher copies the whole current text into its field after every edit and raises
		// isInfoChange. They also fire on the setText calls in bindCompanyInfo, which is why that
		// method clears the flag last.
		@Override
		public void afterTextChanged(Editable arg0) {
			companyName = arg0.toString();
			isInfoChange = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}
	};
	/**
	 * 联系人姓名
	 */
	private TextWatcher watcherUserName = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable arg0) {
			userName = arg0.toString();
			isInfoChange = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}
	};
	/**
	 * 手机号码
	 */
	private TextWatcher watcherMobilePhone = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable arg0) {
			mobilePhone = arg0.toString();
			isInfoChange = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}
	};
	/**
	 * 固定电话
	 */
	private TextWatcher watcherFixedPhone = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable arg0) {
			fixedPhone = arg0.toString();
			isInfoChange = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}
	};
	/**
	 * 邮政编码
	 */
	private TextWatcher watcherPostCode = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable arg0) {
			postCode = arg0.toString();
			isInfoChange = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}
	};
	/**
	 * 地址
	 */
	private TextWatcher watcherAddress = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable arg0) {
			address = arg0.toString();
			isInfoChange = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}
	};
	/**
	 * 营业执照
	 */
	private TextWatcher watcherBusinessLicense = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable arg0) {
			businessLicense = arg0.toString();
			isInfoChange = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}
	};
	/**
	 * 组织机构代码
	 */
	private TextWatcher watcherOrganizationCodeCertificate = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable arg0) {
			organizationCodeCertificate = arg0.toString();
			isInfoChange = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}
	};
	/**
	 * 税务登记号
	 */
	private TextWatcher watcherTaxRegistrationCertificate = new TextWatcher() {
		// Updates the tax number while the tax block is hidden, so with isOne 1 an earlier value
		// is still sent on the next save.
		@Override
		public void afterTextChanged(Editable arg0) {
			taxRegistrationCertificate = arg0.toString();
			isInfoChange = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}
	};
	/**
	 * 身份证姓名
	 */
	private TextWatcher watcherIdentityCardName = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable arg0) {
			identityCardName = arg0.toString();
			isInfoChange = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}
	};
	/**
	 * 身份证号码
	 */
	private TextWatcher watcherIdentityCard = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable arg0) {
			identityCard = arg0.toString();
			isInfoChange = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}
	};
	/**
	 * 备注
	 */
	private TextWatcher watcherInfoContent = new TextWatcher() {
		// The remark text is never validated. It is sent as infocontent on every save and on the
		// final submit.
		@Override
		public void afterTextChanged(Editable arg0) {
			infoContent = arg0.toString();
			isInfoChange = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}
	};

	/**
	 * 响应返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the on-screen back button's confirm-if-changed logic. Returning true consumes
		// the key so the system's default finish does not run alongside the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isInfoChange) {
				new AlertDialogCustom(instance,
						getResources().getString(
								R.string.prompt),
						getResources().getString(
								R.string.edit_sure_back),
						getResources().getString(
								R.string.sure),
						getResources().getString(
								R.string.cancel),
						true,
						new AlertDialogCustom.OnDialogButtonClickListener() {
							@Override
							public void onDialogButtonClick(
									boolean isPositiveButtonClicked) {
								if (isPositiveButtonClicked) {
									instance.finish();
								}
							}
						}).show();
			} else {
				instance.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 加载初始化信息，启线程
	 */
	private class LoadInitInfoThread implements Runnable {
		@Override
		public void run() {
			// Runs on a worker thread. Both requests are sent one after the other, and their raw
			// text goes into shared fields that the handler reads later.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("companyid", nowCompany.getCompanyID());
			params.put("companyuserid", nowCompany.getCompanyUserID());
			jsonCompanyInfo = HttpUtil.getJSONArrayByPost("GET_COMPANY_INFO",params, EnumUtil.AuthenticationType.普通认证);
			jsonCompanyType = HttpUtil.getJSONArrayByPost("GET_COMPANY_TYPE",null, EnumUtil.AuthenticationType.普通认证);
			// The message carries no data. It only signals that both responses are stored in
			// jsonCompanyInfo and jsonCompanyType.
			Message msg = Message.obtain();
			handler.sendMessage(msg);
		}

		/**
		 * 初始化信息
		 * 1、解析数据
		 * 2、控件绑定
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// 企业信息
				if (!jsonCompanyInfo.equals("")) {
					mapCompanyInfo = FastJsonUtil.getJsonToMap(jsonCompanyInfo);
				}
				// 企业类型
				if (!jsonCompanyType.equals("")) {
					listCompanyType = FastJsonUtil.getJsonToListMap(jsonCompanyType);
				}
				// 数据绑定和页面初始化
				if (mapCompanyInfo != null && mapCompanyInfo.size() > 0) {
					bindCompanyInfo();
				}
				// 企业类型选择
				CompanyTypeSelectAdapter adapter1 = new CompanyTypeSelectAdapter(instance,listCompanyType,companyTypeId);
				lvCompanyType.setAdapter(adapter1);
				// The loading dialog from onCreate is hidden here whether or not binding ran. The
				// return value of false does not stop any later handling of the message.
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});
	}

	/**
	 * 提交企业认证，启线程
	 */
	private class SubmitApplyThread implements Runnable {
		@Override
		public void run() {
			// Reads the form fields directly from this worker thread. Every save sends the full
			// set of text fields, whichever step started it.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("companyid", nowCompany.getCompanyID());
			params.put("companyname", companyName);
			params.put("typeid", companyTypeId);
			params.put("typename", companyTypeName);
			params.put("commonwealtypeid", commonwealTypeId);
			params.put("commonwealtypename", commonwealTypeName);
			params.put("parentcompanyid", parentCompanyId);
			params.put("relationcode", relationCode);
			params.put("provinceregionid", provinceRegionId);
			params.put("provincename", provinceName);
			params.put("cityregionid", cityRegionId);
			params.put("cityname", cityName);
			params.put("username", userName);
			params.put("fixedphone", fixedPhone);
			params.put("mobilephone", mobilePhone);
			params.put("postcode", postCode);
			params.put("address", address);
			params.put("longitude", longitude);
			params.put("latitude", latitude);
			params.put("addressposition", addressPosition);
			params.put("isone", isOne);
			params.put("businesslicense", businessLicense);
			// On draft saves (applyState 0) image names go as empty strings and no image data is
			// built. Only the final submit sends names and data.
			params.put("businesslicenseimage", (applyState == 1) ? businessLicenseImage : "");
			String businessLicenseImageData = "";
			try {
				// Data is built only for a bitmap picked on this page. A server image keeps an
				// empty data string, and its name alone is sent.
				if (applyState == 1&& !businessLicenseImage.equals("")&& bitmapBusinessLicenseImage != null) {
					businessLicenseImageData = CommonUtil.bitmap2StringByBase64(bitmapBusinessLicenseImage);
				}
			} catch (Exception e) {
			}
			params.put("businesslicenseimagedata", businessLicenseImageData);
			params.put("organizationcodecertificate", organizationCodeCertificate);
			params.put("organizationcodecertificateimage",(applyState == 1) ? organizationCodeCertificateImage : "");
			String organizationCodeCertificateImageData = "";
			try {
				if (applyState == 1&& !organizationCodeCertificateImage.equals("")&& bitmapOrganizationCodeCertificateImage != null) {
					organizationCodeCertificateImageData = CommonUtil.bitmap2StringByBase64(bitmapOrganizationCodeCertificateImage);
				}
			} catch (Exception e) {
			}
			params.put("organizationcodecertificateimagedata",organizationCodeCertificateImageData);
			params.put("taxregistrationcertificate", taxRegistrationCertificate);
			params.put("taxregistrationcertificateimage",(applyState == 1) ? taxRegistrationCertificateImage : "");
			String taxRegistrationCertificateImageData = "";
			try {
				if (applyState == 1&& !taxRegistrationCertificateImage.equals("")&& bitmapTaxRegistrationCertificateImage != null) {
					taxRegistrationCertificateImageData = CommonUtil.bitmap2StringByBase64(bitmapTaxRegistrationCertificateImage);
				}
			} catch (Exception e) {
			}
			params.put("taxregistrationcertificateimagedata",taxRegistrationCertificateImageData);
			// The boolean goes as 1 or 0. Only the save made when leaving step 3 sends 1.
			params.put("ischeckidentitycard", isCheckIdentityCard ? 1 : 0);
			params.put("identitycardname", identityCardName);
			params.put("identitycard", identityCard);
			params.put("identitycardimage1", (applyState == 1) ? identityCardImage1 : "");
			String identityCardImage1Data = "";
			try {
				if (applyState == 1 && !identityCardImage1.equals("") && bitmapIdentityCardImage1 != null) {
					identityCardImage1Data = CommonUtil.bitmap2StringByBase64(bitmapIdentityCardImage1);
				}
			} catch (Exception e) {
			}
			params.put("identitycardimage1data", identityCardImage1Data);
			params.put("identitycardimage2", (applyState == 1) ? identityCardImage2 : "");
			String identityCardImage2Data = "";
			try {
				if (applyState == 1&& !identityCardImage2.equals("")&& bitmapIdentityCardImage2 != null) {
					identityCardImage2Data = CommonUtil.bitmap2StringByBase64(bitmapIdentityCardImage2);
				}
			} catch (Exception e) {
			}
			params.put("identitycardimage2data", identityCardImage2Data);
			// 其它
			String otherImagesApply = "";
			String otherImagesApplyData = "";
			// Names are joined with commas and data with "{,}", leaving an empty slot for stored
			// images. For example, a (stored), b (new), c (stored) give "a,b,c" and "{,}B{,}",
			// which splits into "", B and "" to match the names.
			if (applyState == 1&&
				photoNameOtherImagesApplyList != null &&
				photoNameOtherImagesApplyList.size() > 0) {
					for (int i = 0; i < photoNameOtherImagesApplyList.size(); i++) {
						if (i == 0) {
							otherImagesApply = photoNameOtherImagesApplyList.get(i);
							if (bitmapOtherImagesApplyList.get(i) != null) {
								otherImagesApplyData = CommonUtil.bitmap2StringByBase64(bitmapOtherImagesApplyList.get(i));
							}
						} else {
							otherImagesApply += "," + photoNameOtherImagesApplyList.get(i);
							if (bitmapOtherImagesApplyList.get(i) != null) {
								otherImagesApplyData += "{,}"+ CommonUtil.bitmap2StringByBase64(bitmapOtherImagesApplyList.get(i));
							} else {
								otherImagesApplyData += "{,}";
							}
						}
					}
			}
			params.put("otherimagesapply", otherImagesApply);
			params.put("otherimagesapplydata", otherImagesApplyData);
			params.put("infocontent", infoContent);
			params.put("applystate", applyState);
			String jsonApply = HttpUtil.getJSONArrayByPost("COMPANY_APPLY_SUBMIT",params, EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			// 在handler中显示结果
			if (!jsonApply.equals("")) {
				ErrorMessageModel errMsgModel = FastJsonUtil.getJsonBean(jsonApply, ErrorMessageModel.class);
				if (errMsgModel != null) {
					msg.obj = errMsgModel.getErrorInfo();// 信息文本
					msg.arg1 = errMsgModel.getErrorType();// 信息类型，-1：成功信息
				}
			}
			handler.sendMessage(msg);
		}

		/**
		 * 提交结束
		 * 1、结果处理
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String errMsg = (String) msg.obj;
				// On success the layouts move to the step saved in toStep. For a final submit,
				// toStep still holds the step from the last forward move.
				if (msg.arg1 == -1) {// -1：成功信息
					if (toStep == 2) {
						layoutStep_1.setVisibility(View.GONE);
						layoutStep_2.setVisibility(View.VISIBLE);
					} else if (toStep == 3) {
						layoutStep_2.setVisibility(View.GONE);
						layoutStep_3.setVisibility(View.VISIBLE);
					} else if (toStep == 4) {
						layoutStep_3.setVisibility(View.GONE);
						layoutStep_4.setVisibility(View.VISIBLE);
					}
					// 提交企业认证后保存申请状态并关闭页面
					if (applyState == 1) {
						nowCompany.setApplyState(1);
						sputil.saveLoginUser(nowCompany);
						instance.finish();
					}
					// Clearing the flag after a successful save means the next "next" press skips
					// saving until something else is edited.
					isInfoChange = false;
				} else {
					CommonUtil.showPromptDialog(instance,getResources().getString(R.string.prompt),errMsg);// 信息文本
				}
				// Reached on success and on failure alike, so the saving or submitting dialog
				// always closes.
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});
	}
}
