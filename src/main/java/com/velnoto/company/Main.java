/*
 * Hosts the logged-in company's four-page tab screen and runs the background work that feeds it:
 * an IM login and event receiver, a periodic location client, and a server poll for new messages.
 * onCreate builds the pager views first, hands them to four tab loader objects, then starts a
 * one-shot init request whose reply sets the poll interval and launches the endless poll thread.
 * Location fixes go into a single stored record and are pushed to the home loader; IM and poll
 * results go to the tab loaders and to system notifications. currIndex decides which page is
 * refreshed and whether the unread badge appears. Granting storage permission is what starts
 * location.
 */
package com.velnoto.company;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.velnoto.company.controls.AlertDialogCustom;
import com.velnoto.company.dao.IMConversationDao;
import com.velnoto.company.dao.LocationDao;
import com.velnoto.company.dao.RegionCityDao;
import com.velnoto.company.dao.RegionProvinceDao;
import com.velnoto.company.idao.IIMConversationDao;
import com.velnoto.company.idao.ILocationDao;
import com.velnoto.company.idao.IRegionCityDao;
import com.velnoto.company.idao.IRegionProvinceDao;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.model.IMConversationModel;
import com.velnoto.company.model.LocationInfoModel;
import com.velnoto.company.model.RegionCityModel;
import com.velnoto.company.model.RegionProvinceModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.NotificationUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;
import com.velnoto.company.utils.permission.EasyPermission;
import com.velnoto.company.utils.permission.PermissionResultCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Main extends BaseActivity implements PermissionResultCallBack {
	/**
	 * Set in onCreate; the nested listeners, handlers and threads use it as the Context for DAOs,
	 * intents and notifications.
	 */
	public static Main instance = null;

	private ImageView imgTab0, imgTab1, imgTab2, imgTab3;
	private RelativeLayout layoutTab2NewMessage;
	private TextView tvTab0, tvTab1, tvTab2, tvTab3;
	private View viewTab0, viewTab1, viewTab2, viewTab3;
	/**
	 * Index of the selected pager page, 0 to 3; written by onPageSelected and read to pick which
	 * loader to refresh and whether to show the unread badge.
	 */
	private int currIndex = 0;
	private ViewPager pagerTab;

	private TabHomeLoader homeLoader;
	private TabManageLoader manageLoader;
	private TabConversationLoader conversationLoader;
	private TabAccountCenterLoader accountCenterLoader;
	/**
	 * Filled by initTab from the bottom bar's layout params, so initTab must run before the home
	 * loader is built; a match-parent or wrap-content layout yields Android's negative constants
	 * rather than pixels.
	 */
	private int tabHeight = 0;

	private ILocationDao locDao;
	private IRegionCityDao cityDao;
	private IRegionProvinceDao provinceDao;
	private IIMConversationDao imDao;
	private List<RegionCityModel> regionCityList;
	private CompanyUserInfoModel nowCompany;

	private boolean isTab1Click, isTab2Click, isTab3Click;
	private SharedPreferencesUtil spUtil;
	/**
	 * Time in ms of the last back press that showed the exit toast; it starts at 0, so the first
	 * press always shows the toast.
	 */
	private long ExitTime;
	/**
	 * Poll interval in seconds: 60 until the init request returns a parsable RefreshTime.
	 */
	private int RefreshTime;

	private LocationClient mLocClient;
	/**
	 * Location request interval in seconds, multiplied by 1000 in setLocOption; 10 at start and
	 * raised to 30 once a fix carries a province.
	 */
	private int mLocScanSpan;

	private boolean permissionDialogIsShow;

	/**
	 * Written on the UI thread in onDestroy and read by the poll thread, so volatile makes the
	 * stop visible across threads; the loop leaves at its next check, after the current sleep.
	 */
	private volatile boolean isPollStopped;

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and the badge is changed on the UI thread from whatever thread sendMessage is called;
	 * onPageSelected hides it again.
	 */
	private Handler handlerShowTab2NewMessage = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			layoutTab2NewMessage.setVisibility(View.VISIBLE);
			return false;
		}
	});

	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on these two and only
	 * when the result is RESULT_OK.
	 */
	public static final int TO_SELECT_REGION = 10000;
	public static final int TO_SHOW_HOME_MENU = 10001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		// Set before everything below, because the DAOs, loaders and the init thread all use
		// instance.
		Main.instance = this;

		spUtil = new SharedPreferencesUtil(Main.instance);
		nowCompany = spUtil.getLoginCompany();
		RefreshTime = 60;
		mLocScanSpan = 10;
		locDao = new LocationDao(instance);
		cityDao = new RegionCityDao(instance);
		provinceDao = new RegionProvinceDao(instance);
		imDao = new IMConversationDao(instance);

		// initTab must run before the loaders are built: they receive the inflated viewTab views
		// and the tabHeight it fills.
		initTab();

		// Login is asynchronous; its callback checks conversationLoader for null because it can
		// fire before the loader is assigned a few lines below.
		initIM();

		// Runs off the UI thread because it makes a blocking HTTP call; its reply is posted back
		// to start polling.
		Thread initT = new Thread(new LoadInitInfoThread());
		initT.start();

		// Loaded once; the location listener matches every fix's city name against this list.
		regionCityList = cityDao.getAllModelList();

		homeLoader = new TabHomeLoader(instance, viewTab0, mHeight, tabHeight);
		manageLoader = new TabManageLoader(instance, viewTab1);
		conversationLoader = new TabConversationLoader(instance, viewTab2, mWidth);
		accountCenterLoader = new TabAccountCenterLoader(instance, viewTab3);

		isTab1Click = false;
		isTab2Click = false;
		isTab3Click = false;

		// Location starts only after the storage permissions are granted, through
		// onBasicPermissionSuccess.
		requestPermission();
	}

	@Override
	protected void onResume() {
		// Runs on each return to the foreground; with no stored login company it opens the login
		// screen and skips the reload, otherwise it refreshes only the visible page.
		BaseApplication.finishExeptMain();

		nowCompany = spUtil.getLoginCompany();
		if (nowCompany == null) {
			Intent i = new Intent(Main.instance, CompanyLogin.class);
			startActivity(i);
		} else {
			reloadTabData();
		}

		super.onResume();
	}

	/**
	 * Refreshes the loader of the visible page; page 1 has no branch here and is left unchanged,
	 * and a null loader is skipped.
	 */
	public void reloadTabData() {
		if (currIndex == 0) {
			// 首页
			if (homeLoader != null) {
				homeLoader.reloadData();
				return;
			}
		}
		if (currIndex == 2) {
			// 会话
			if (conversationLoader != null) {
				conversationLoader.reshowData();
				return;
			}
		}
		if (currIndex == 3) {
			// 个人资料
			if (accountCenterLoader != null) {
				accountCenterLoader.reloadData();
				return;
			}
		}
	}

	/**
	 * Each tab has three clickable views (icon, label, container) that all just move the pager;
	 * icon and colour changes happen only in onPageSelected, so a swipe and a tap take the same
	 * path.
	 */
	private void initTab() {
		imgTab0 = (ImageView) findViewById(R.id.imgTab0);
		imgTab1 = (ImageView) findViewById(R.id.imgTab1);
		imgTab2 = (ImageView) findViewById(R.id.imgTab2);
		imgTab3 = (ImageView) findViewById(R.id.imgTab3);
		imgTab0.setOnClickListener(new MyOnClickListener(0));
		imgTab1.setOnClickListener(new MyOnClickListener(1));
		imgTab2.setOnClickListener(new MyOnClickListener(2));
		imgTab3.setOnClickListener(new MyOnClickListener(3));

		tvTab0 = (TextView) findViewById(R.id.tvTab0);
		tvTab1 = (TextView) findViewById(R.id.tvTab1);
		tvTab2 = (TextView) findViewById(R.id.tvTab2);
		tvTab3 = (TextView) findViewById(R.id.tvTab3);
		tvTab0.setOnClickListener(new MyOnClickListener(0));
		tvTab1.setOnClickListener(new MyOnClickListener(1));
		tvTab2.setOnClickListener(new MyOnClickListener(2));
		tvTab3.setOnClickListener(new MyOnClickListener(3));

		RelativeLayout layoutTab0 = (RelativeLayout) findViewById(R.id.mainTab0);
		RelativeLayout layoutTab1 = (RelativeLayout) findViewById(R.id.mainTab1);
		RelativeLayout layoutTab2 = (RelativeLayout) findViewById(R.id.mainTab2);
		RelativeLayout layoutTab3 = (RelativeLayout) findViewById(R.id.mainTab3);
		layoutTab0.setOnClickListener(new MyOnClickListener(0));
		layoutTab1.setOnClickListener(new MyOnClickListener(1));
		layoutTab2.setOnClickListener(new MyOnClickListener(2));
		layoutTab3.setOnClickListener(new MyOnClickListener(3));

		LayoutInflater inflater = LayoutInflater.from(this);
		viewTab0 = inflater.inflate(R.layout.tab_home, null);
		viewTab1 = inflater.inflate(R.layout.tab_manage, null);
		viewTab2 = inflater.inflate(R.layout.tab_conversation, null);
		viewTab3 = inflater.inflate(R.layout.tab_account_center, null);

		// The adapter serves these same four view objects for the life of the activity instead of
		// inflating new ones.
		final List<View> views = new ArrayList<View>();
		views.add(viewTab0);
		views.add(viewTab1);
		views.add(viewTab2);
		views.add(viewTab3);

		PagerAdapter pagerAdapter = new PagerAdapter() {
			public int getCount() {
				return views.size();
			}

			// The key returned by instantiateItem is the view itself, so identity comparison is
			// enough.
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			// Removes the view when the pager drops the page from its offscreen window;
			// instantiateItem adds the same instance back when the page returns.
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		pagerTab = (ViewPager) findViewById(R.id.pagerTab);
		pagerTab.addOnPageChangeListener(new MyOnPageChangeListener());
		pagerTab.setAdapter(pagerAdapter);

		layoutTab2NewMessage = (RelativeLayout) findViewById(R.id.layoutTab2NewMessage);

		RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.layoutMainBottom);
		// Copies the bar's current layout params only to read their height.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bottomLayout.getLayoutParams());
		this.tabHeight = lp.height;
	}

	// ===地图定位相关开始===
	private void initBaidu() {
		// Any exception while creating or starting the client is printed and swallowed, which can
		// leave mLocClient null; onDestroy checks for that.
		try {
			// Sets the library's privacy-agreement flag before the client is constructed.
			LocationClient.setAgreePrivacy(true);
			mLocClient = new LocationClient(instance);
			MyLocationListenner myListener = new MyLocationListenner();
			mLocClient.registerLocationListener(myListener);

			setLocOption();

			mLocClient.start();
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	/**
	 * Builds a fresh option set on each call, so calling it again after changing mLocScanSpan
	 * changes the running client's interval; the value is passed in milliseconds, e.g. 10 s gives
	 * 10000.
	 */
	private void setLocOption() {
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(mLocScanSpan * 1000); // 设置发起定位请求的间隔时间
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setIsNeedLocationDescribe(true); // 返回的定位结果包含地址描述
		option.setNeedDeviceDirect(false); // 返回的定位结果不包含手机的方向
		option.setLocationNotify(false);
		option.setIgnoreKillProcess(true);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true); // 返回周边poi信息
		option.SetIgnoreCacheException(false);
		mLocClient.setLocOption(option);
	}

	/**
	 * Handles each location callback: only GPS, network and offline fixes are stored, and other
	 * result types are dropped.
	 */
	public class MyLocationListenner extends BDAbstractLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}

			int locType = location.getLocType();
			if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation
					|| locType == BDLocation.TypeOffLineLocation) {
				double mLatitude = location.getLatitude();
				double mLongitude = location.getLongitude();
				String mCity = location.getCity();
				String mLocTime = location.getTime();
				boolean mHasRadius = location.hasRadius();
				// Radius, speed, satellite count and address default to 0 or empty when the fix
				// type lacks them: speed and satellites come only from GPS fixes, the address
				// string only from network fixes.
				float mRadius = 0;
				if (mHasRadius) {
					mRadius = location.getRadius();
				}
				float mSpeed = 0;
				String mAddrStr = "";
				int mSatelliteNumber = 0;
				if (locType == BDLocation.TypeGpsLocation) {
					mSpeed = location.getSpeed();
					mSatelliteNumber = location.getSatelliteNumber();
				} else if (locType == BDLocation.TypeNetWorkLocation) {
					mAddrStr = location.getAddrStr();
				}
				float mDirection = location.getDerect();
				String mProvince = location.getProvince();

				LocationInfoModel locModel = new LocationInfoModel();
				locModel.setLocType(locType);
				locModel.setLocTime(mLocTime);
				locModel.setLongitude(mLongitude);
				locModel.setLatitude(mLatitude);
				locModel.setHasRadius(mHasRadius);
				locModel.setRadius(mRadius);
				locModel.setDirection(mDirection);
				locModel.setSpeed(mSpeed);
				locModel.setSatelliteNumber(mSatelliteNumber);
				locModel.setAddrStr(mAddrStr);
				locModel.setHasPoi(false);
				locModel.setPoi("");
				locModel.setProvince(mProvince);
				locModel.setCity(mCity);

				// Region IDs are reused from the stored record only when the city name is
				// unchanged and both stored IDs are positive; otherwise the city list is searched.
				boolean isSetCityID = false;
				LocationInfoModel oldLocModel = locDao.getModel();
				if (oldLocModel != null && mCity != null && mCity.equals(oldLocModel.getCity())
						&& oldLocModel.getProvinceRegionID() > 0 && oldLocModel.getCityRegionID() > 0) {
					isSetCityID = true;
					// 使用原来定位获取到的城市信息
					locModel.setProvinceRegionID(oldLocModel.getProvinceRegionID());
					locModel.setProvinceRegionName(oldLocModel.getProvinceRegionName());
					locModel.setCityRegionID(oldLocModel.getCityRegionID());
					locModel.setCityRegionName(oldLocModel.getCityRegionName());
				}

				if (!isSetCityID) {
					// 通过百度定位获取的城市名匹配城市列表
					if (regionCityList.size() > 0) {
						for (RegionCityModel cityModel : regionCityList) {
							String cityRegionName = cityModel.getRegionName();
							if (cityRegionName == null || cityRegionName.equals("")) {
								continue;
							}
							if (mCity != null && mCity.contains(cityRegionName)) {
								locModel.setCityRegionID(cityModel.getRegionID());
								locModel.setCityRegionName(cityRegionName);

								// The city's parent ID is used as the province ID and the province
								// name is looked up by it; a missing province leaves only the name
								// unset.
								locModel.setProvinceRegionID(cityModel.getParentID());
								RegionProvinceModel provinceModel = provinceDao.getModelByID(cityModel.getParentID());
								if (provinceModel != null) {
									locModel.setProvinceRegionName(provinceModel.getRegionName());
								}
								break;
							}
						}
					}
				}

				// Deleting before adding keeps exactly one stored location record, which getModel
				// reads on the next fix.
				locDao.deleteAll();
				locDao.add(locModel.toArray());

				// A fix with a non-empty province switches the interval from 10 s to 30 s; the
				// option is reapplied on each such fix.
				if (mProvince != null && !mProvince.equals("")) {
					mLocScanSpan = 30;
					setLocOption();
				}

				// The home loader reads the new record from storage; it is null until onCreate
				// assigns it.
				if (homeLoader != null) {
					homeLoader.updateLocation();
				}
			}
		}
	}
	// ===地图定位相关结束===

	private void initIM() {
		// Registers the activity so the library delivers events to the onEvent methods below;
		// onDestroy unregisters it.
		JMessageClient.registerEventReceiver(instance);

		JMessageClient.setNotificationFlag(1);
		if (nowCompany == null) {
			return;
		}
		// Logs in with the stored company's IM credentials; status 0 is success, and any other
		// status is only printed.
		JMessageClient.login(nowCompany.getIMUserName(), nowCompany.getIMPassword(), new BasicCallback() {
			@Override
			public void gotResult(final int status, final String desc) {
				if (status == 0) {
					System.out.println("-->登录成功");
					if (conversationLoader != null) {
						conversationLoader.JMLoginSuccess();
					}
				} else {
					System.out.println("-->登录失败, responseCode = " + status + " ; LoginDesc = " + desc);
				}
			}
		});
	}

	/**
	 * For a single-chat message from a user with no stored conversation, asks the conversation
	 * loader to fetch that user's info; for a known user it just redraws the list. Group messages
	 * take no action.
	 */
	public void onEvent(MessageEvent event) {
		cn.jpush.im.android.api.model.Message msg = event.getMessage();
		if (msg.getTargetType() == ConversationType.single) {
			UserInfo targetInfo = (UserInfo) msg.getTargetInfo();
			String userName = targetInfo.getUserName();
			String appKey = targetInfo.getAppKey();

			IMConversationModel imModel = imDao.getModelByIMUserName(userName);
			if (imModel == null) {
				IMConversationModel newIMModel = new IMConversationModel();
				newIMModel.setIMUserName(userName);
				newIMModel.setIMAppKey(appKey);

				if (conversationLoader != null) {
					List<IMConversationModel> newIMConversationList = new ArrayList<IMConversationModel>();
					newIMConversationList.add(newIMModel);
					conversationLoader.getIMUserInfo(newIMConversationList);
				}
			} else {
				if (conversationLoader != null) {
					conversationLoader.reshowData();
				}
			}
		} else if (msg.getTargetType() == ConversationType.group) {

		}

		// Shows the unread badge when any tab other than the conversation tab is selected;
		// selecting that tab hides it again.
		if (currIndex != 2) {
			// 不是会话tab
			Message handlerMsg = Message.obtain();
			handlerShowTab2NewMessage.sendMessage(handlerMsg);
		}
	}

	/**
	 * Collects every unknown single-chat sender in the offline batch into one list and fetches
	 * their info in a single call.
	 */
	public void onEvent(OfflineMessageEvent event) {
		List<cn.jpush.im.android.api.model.Message> offlineMessageList = event.getOfflineMessageList();
		if (offlineMessageList != null && offlineMessageList.size() > 0) {
			List<IMConversationModel> newIMConversationList = new ArrayList<IMConversationModel>();

			// Stays true only when no message in the batch came from an unknown user; in that case
			// the list is redrawn here.
			boolean isNewConversation = true;
			for (cn.jpush.im.android.api.model.Message msg : offlineMessageList) {
				if (msg.getTargetType() == ConversationType.single) {
					UserInfo targetInfo = (UserInfo) msg.getTargetInfo();
					String userName = targetInfo.getUserName();
					String appKey = targetInfo.getAppKey();

					IMConversationModel imModel = imDao.getModelByIMUserName(userName);
					if (imModel == null) {
						IMConversationModel newIMModel = new IMConversationModel();
						newIMModel.setIMUserName(userName);
						newIMModel.setIMAppKey(appKey);
						newIMConversationList.add(newIMModel);

						isNewConversation = false;
					}
				} else if (msg.getTargetType() == ConversationType.group) {

				}
			}

			if (newIMConversationList.size() > 0) {
				if (conversationLoader != null) {
					conversationLoader.getIMUserInfo(newIMConversationList);
				}
			}

			if (isNewConversation) {
				if (conversationLoader != null) {
					conversationLoader.reshowData();
				}
			}
		}

		// Redraws the list after every offline event, including an empty or null batch.
		if (conversationLoader != null) {
			conversationLoader.reshowData();
		}

		if (currIndex != 2) {
			// 不是会话tab
			Message handlerMsg = Message.obtain();
			handlerShowTab2NewMessage.sendMessage(handlerMsg);
		}
	}

	public void onEvent(ConversationRefreshEvent event) {
		if (conversationLoader != null) {
			conversationLoader.reshowData();
		}
	}

	/**
	 * Carries the fixed page index for one tab view; a click only sets the pager item, which then
	 * triggers onPageSelected.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			pagerTab.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Page 0 resumes the home map view and pages 1 to 3 pause it, so the map runs only while
		 * visible; each case marks its own icon pressed and blue and the other three normal and
		 * gray.
		 */
		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				// 首页
				if (homeLoader != null) {
					homeLoader.mMapView.onResume();
				}

				imgTab0.setImageDrawable(getResources().getDrawable(R.mipmap.tab_home_pressed));
				tvTab0.setTextColor(getResources().getColor(R.color.bar_blue));

				imgTab1.setImageDrawable(getResources().getDrawable(R.mipmap.tab_manage_normal));
				tvTab1.setTextColor(getResources().getColor(R.color.bar_gray));

				imgTab2.setImageDrawable(getResources().getDrawable(R.mipmap.tab_im_normal));
				tvTab2.setTextColor(getResources().getColor(R.color.bar_gray));

				imgTab3.setImageDrawable(getResources().getDrawable(R.mipmap.tab_usercenter_normal));
				tvTab3.setTextColor(getResources().getColor(R.color.bar_gray));
				currIndex = 0;
				break;
			case 1:
				// 管理
				if (homeLoader != null) {
					homeLoader.mMapView.onPause();
				}

				imgTab0.setImageDrawable(getResources().getDrawable(R.mipmap.tab_home_normal));
				tvTab0.setTextColor(getResources().getColor(R.color.bar_gray));

				imgTab1.setImageDrawable(getResources().getDrawable(R.mipmap.tab_manage_pressed));
				tvTab1.setTextColor(getResources().getColor(R.color.bar_blue));

				imgTab2.setImageDrawable(getResources().getDrawable(R.mipmap.tab_im_normal));
				tvTab2.setTextColor(getResources().getColor(R.color.bar_gray));

				imgTab3.setImageDrawable(getResources().getDrawable(R.mipmap.tab_usercenter_normal));
				tvTab3.setTextColor(getResources().getColor(R.color.bar_gray));
				currIndex = 1;

				if (!isTab1Click) {
					isTab1Click = true;
				}
				break;
			case 2:
				// 消息
				if (homeLoader != null) {
					homeLoader.mMapView.onPause();
				}

				imgTab0.setImageDrawable(getResources().getDrawable(R.mipmap.tab_home_normal));
				tvTab0.setTextColor(getResources().getColor(R.color.bar_gray));

				imgTab1.setImageDrawable(getResources().getDrawable(R.mipmap.tab_manage_normal));
				tvTab1.setTextColor(getResources().getColor(R.color.bar_gray));

				imgTab2.setImageDrawable(getResources().getDrawable(R.mipmap.tab_im_pressed));
				tvTab2.setTextColor(getResources().getColor(R.color.bar_blue));

				imgTab3.setImageDrawable(getResources().getDrawable(R.mipmap.tab_usercenter_normal));
				tvTab3.setTextColor(getResources().getColor(R.color.bar_gray));
				currIndex = 2;

				if (!isTab2Click) {
					isTab2Click = true;
				}

				// Entering the conversation tab clears the unread badge set by the IM handlers.
				layoutTab2NewMessage.setVisibility(View.GONE);
				break;
			case 3:
				// 个人中心
				if (homeLoader != null) {
					homeLoader.mMapView.onPause();
				}

				imgTab0.setImageDrawable(getResources().getDrawable(R.mipmap.tab_home_normal));
				tvTab0.setTextColor(getResources().getColor(R.color.bar_gray));

				imgTab1.setImageDrawable(getResources().getDrawable(R.mipmap.tab_manage_normal));
				tvTab1.setTextColor(getResources().getColor(R.color.bar_gray));

				imgTab2.setImageDrawable(getResources().getDrawable(R.mipmap.tab_im_normal));
				tvTab2.setTextColor(getResources().getColor(R.color.bar_gray));

				imgTab3.setImageDrawable(getResources().getDrawable(R.mipmap.tab_usercenter_pressed));
				tvTab3.setTextColor(getResources().getColor(R.color.bar_blue));
				currIndex = 3;

				if (!isTab3Click) {
					isTab3Click = true;
				}
				break;
			}
			currIndex = arg0;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2000 ms exit. A press at 5000 ms shows the toast and records
		// 5000. A second press at 6500 ms, 1500 ms later, finishes and ends the process, while one
		// at 7500 ms shows the toast again.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if ((System.currentTimeMillis() - ExitTime) > 2000) {
				CommonUtil.showToastBottom(instance, getResources().getString(R.string.exit_tip));
				ExitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// Stops the poll loop, the location client and IM event delivery before the base class
		// tears down.
		isPollStopped = true;
		if (mLocClient != null) {
			mLocClient.stop();
		}
		JMessageClient.unRegisterEventReceiver(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == Main.TO_SELECT_REGION) {
				// RegionID defaults to -1 when absent and is then stored as the string "-1"; the
				// home loader reloads the city only if the home page is visible.
				int selectCityID = data.getIntExtra("RegionID", -1);
				String selectCityName = data.getStringExtra("RegionName");

				spUtil.setCityID(String.valueOf(selectCityID));
				spUtil.setCityName(selectCityName);
				spUtil.setIsSelectCity(true);

				if (this.currIndex == 0) {
					if (this.homeLoader != null) {
						this.homeLoader.loadRegionCity();
					}
				}
			} else if (requestCode == Main.TO_SHOW_HOME_MENU) {
				// Passes the menu's chosen data type to the home loader, default 0, and reloads it
				// whatever page is visible.
				int dataType = data.getIntExtra("DataType", 0);
				homeLoader.mDataType = dataType;
				homeLoader.reloadData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fetches system settings once; its reply, successful or not, starts the poll thread. With no
	 * login company nothing is sent and polling never starts.
	 */
	private class LoadInitInfoThread implements Runnable {

		@Override
		public void run() {
			if (nowCompany != null) {
				String queryURL = "GET_SYS_INIT_INFO";
				String jsonStr = HttpUtil.getJSONArrayByPost(queryURL, null, EnumUtil.AuthenticationType.普通认证);
				Message msg = Message.obtain();
				msg.obj = jsonStr;
				handler.sendMessage(msg);
			}
		}

		/**
		 * Created when the Runnable is constructed in onCreate on the main thread, so
		 * handleMessage runs on the UI thread.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String jsonStr = msg.obj.toString();

				if (!jsonStr.equals("")) {
					try {
						// A missing or non-numeric RefreshTime is caught and leaves the interval
						// at its previous value.
						Map map = FastJsonUtil.getJsonToMap(jsonStr);
						RefreshTime = Integer.parseInt(map.get("RefreshTime").toString());
					} catch (Exception ex) {

					}
				}

				// Polling starts only after the init reply, so the first sleep already uses the
				// server interval.
				Thread thread = new Thread(new LoadNewMessageThread());
				thread.start();
				return false;
			}
		});
	}

	/**
	 * Polls the server for the company's new messages on its own thread, sleeping RefreshTime
	 * seconds between calls, and hands each reply to the UI thread.
	 */
	private class LoadNewMessageThread implements Runnable {

		@Override
		public void run() {
			boolean isRun = true;
			// isRun is never cleared here, so polling lasts until the activity is destroyed.
			// RefreshTime is re-read every pass; with the default of 60 each pass sleeps 60000 ms,
			// and a server value of 0 makes the loop poll without pause.
			while (isRun && !isPollStopped) {
				if (nowCompany != null) {
					Map<String, Object> params = new HashMap<String, Object>();
					// The company is read from the field on each pass, so a null company skips the
					// request but the loop keeps sleeping.
					params.put("companyuserid", nowCompany.getCompanyUserID());

					String queryURL = "GET_COMPANY_USER_NEW_MESSAGE_LIST";
					String jsonStr = HttpUtil.getJSONArrayByPost(queryURL, params,
							EnumUtil.AuthenticationType.不认证);
					Message msg = Message.obtain();
					msg.obj = jsonStr;
					handler.sendMessage(msg);
				}

				try {
					Thread.sleep(RefreshTime * 1000);
				} catch (InterruptedException e) {
				}
			}
		}

		/**
		 * Constructed on the UI thread inside the init handler, so replies are processed on the UI
		 * thread.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String jsonStr = msg.obj.toString();

				if (!jsonStr.equals("")) {
					String logoutInfo = "";
					int isLogout = 0;
					String jobSignupTitle = "";
					String jobSignupBusinessID = "";
					int jobSignupCount = 0;
					String jobSubmitTitle = "";
					String jobSubmitBusinessID = "";
					int jobSubmitCount = 0;
					String companyApplyTitle = "";
					String companyApplyBusinessID = "";
					int companyApplyCount = 0;
					String jobApplyTitle = "";
					String jobApplyBusinessID = "";
					int jobApplyCount = 0;

					// Parse errors anywhere in the list are swallowed; counts already gathered are
					// still used.
					try {
						List<Map<String, Object>> list = FastJsonUtil.getJsonToListMap(jsonStr);
						for (int i = 0; i < list.size(); i++) {
							int typeID = 0;
							try {
								// A missing or unparsable TypeID leaves typeID at 0.
								typeID = Integer.parseInt(list.get(i).get("TypeID").toString());
							} catch (Exception ex) {
							}
							// A logout message stops the scan at once, so later messages in the
							// reply are not counted.
							if (typeID == EnumUtil.Message_Type.通知机构端注销.intValue()) {
								// 通知注销
								isLogout = 1;
								logoutInfo = list.get(i).get("MessageName").toString();
								break;
							} else if (typeID == EnumUtil.Message_Type.工作报名通知.intValue()) {
								// For each category the count grows but the title and business ID
								// are overwritten, so two sign-up messages give one notification
								// with the second one's title.
								jobSignupCount++;
								jobSignupTitle = list.get(i).get("MessageName").toString();
								jobSignupBusinessID = list.get(i).get("BusinessID").toString();
							} else if (typeID == EnumUtil.Message_Type.计时工作提交通知.intValue()) {
								jobSubmitCount++;
								jobSubmitTitle = list.get(i).get("MessageName").toString();
								jobSubmitBusinessID = list.get(i).get("BusinessID").toString();
							} else if (typeID == EnumUtil.Message_Type.机构认证是否通过通知.intValue()) {
								companyApplyCount++;
								companyApplyTitle = list.get(i).get("MessageName").toString();
								companyApplyBusinessID = list.get(i).get("BusinessID").toString();
							} else if (typeID == EnumUtil.Message_Type.工作审核是否通过通知.intValue()) {
								jobApplyCount++;
								jobApplyTitle = list.get(i).get("MessageName").toString();
								jobApplyBusinessID = list.get(i).get("BusinessID").toString();
							}
						}
					} catch (Exception ex) {
					}

					// Clears the stored login, closes the other activities, opens the logout
					// screen with the server's text and finishes this activity; the notification
					// checks below still run.
					if (isLogout > 0) {
						spUtil.clearLoginUser();
						BaseApplication.finishExeptMain();

						Intent intent = new Intent(Main.instance, AppLogout.class);
						intent.putExtra("LogoutInfo", logoutInfo);
						Main.instance.startActivity(intent);
						Main.instance.finish();
					}

					if (jobSignupCount > 0) {
						// The extra is the category tag and the business ID joined by a comma.
						NotificationUtil.showNotification(Main.instance, jobSignupTitle, "", CompanyMessage.class,
								"JOBSIGNUP_MESSAGE," + jobSignupBusinessID);
						if (accountCenterLoader != null) {
							accountCenterLoader.showMessageCount();
						}
					}
					if (jobSubmitCount > 0) {
						NotificationUtil.showNotification(Main.instance, jobSubmitTitle, "", CompanyMessage.class,
								"JOBSUBMIT_MESSAGE," + jobSubmitBusinessID);
						if (accountCenterLoader != null) {
							accountCenterLoader.showMessageCount();
						}
					}
					// Certification and job review results also reload the home and manage pages,
					// unlike sign-up and submit notices.
					if (companyApplyCount > 0) {
						NotificationUtil.showNotification(Main.instance, companyApplyTitle, "", CompanyMessage.class,
								"COMPANYAPPLY_MESSAGE," + companyApplyBusinessID);

						if (homeLoader != null) {
							homeLoader.reloadData();
						}
						if (manageLoader != null) {
							manageLoader.reloadData();
						}

						if (accountCenterLoader != null) {
							accountCenterLoader.showMessageCount();
						}
					}
					if (jobApplyCount > 0) {
						NotificationUtil.showNotification(Main.instance, jobApplyTitle, "", CompanyMessage.class,
								"JOBAPPLY_MESSAGE," + jobApplyBusinessID);

						if (homeLoader != null) {
							homeLoader.reloadData();
						}
						if (manageLoader != null) {
							manageLoader.reloadData();
						}

						if (accountCenterLoader != null) {
							accountCenterLoader.showMessageCount();
						}
					}
				}

				return false;
			}
		});
	}

	private void requestPermission() {
		// Clears the dialog flag so one failure dialog can appear for this request.
		permissionDialogIsShow = false;

		String[] perms = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
		EasyPermission.with(this).permissions(perms).request();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the result to the permission helper, which calls one of the three callbacks below.
		EasyPermission.handleResult(this, requestCode, permissions, grantResults);
	}

	@Override
	public void onBasicPermissionSuccess() {
		initBaidu();
	}

	@Override
	public void onBasicPermissionFailed() {
		// The flag keeps repeated failure callbacks from stacking dialogs.
		if (!permissionDialogIsShow) {
			showPermissionDialog();
		}
	}

	@Override
	public void onBasicPermissionFailedNeedRational() {
		if (!permissionDialogIsShow) {
			showPermissionDialog();
		}
	}

	private void showPermissionDialog() {
		permissionDialogIsShow = true;

		// On confirm, the dialog opens this app's details page in system settings.
		String content = "义工时间需要访问您的文件夹，请前往应用授权设置中添加存储授权";
		new AlertDialogCustom(instance, getResources().getString(R.string.prompt), content, "去授权",
				getResources().getString(R.string.cancel), false, new AlertDialogCustom.OnDialogButtonClickListener() {
					public void onDialogButtonClick(boolean isConfirm) {
						if (isConfirm) {
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.setData(Uri.fromParts("package", instance.getPackageName(), null));
							// Request code 1 is not one of the two codes onActivityResult handles,
							// so returning from settings triggers nothing there.
							startActivityForResult(intent, 1);
						}
					}
				}).show();
	}
}
