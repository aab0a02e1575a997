/*
 * Shows one activity's detail page in a web view, with a pop-up menu of share, sign-up list and
 * end-activity actions. onCreate reads the activity id and type from the Intent, loads the page
 * and starts LoadActivityThread. That thread's main-thread Handler passes the GET_ACTIVITY reply
 * to bindActivityInfo, which stores the name, image and plain text used for sharing and uses the
 * approval and end flags to decide whether the menu button appears and how the end button looks.
 * Confirming the end dialog runs EndActivityThread, which posts END_ACTIVITY and, on success,
 * greys out and disables the end button. The menu slides in from imgShowOperation, and
 * closeOperation slides it out, with the layer hidden when that animation ends.
 */
package com.velnoto.company;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnoto.company.controls.AlertDialogCustom;
import com.velnoto.company.controls.ProgressWebView;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.ErrorMessageModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class ActivityDetail extends BaseActivity {
	
	/**
	 * Static handle to the current screen, used as the Context in listeners and dialogs.
	 */
	public static ActivityDetail instance = null;
	
	private ProgressWebView wvCommonwealActivity;
	/**
	 * Read from the Intent in initControls; it is sent with both requests, appended to the page
	 * and share addresses, and passed to the sign-up screen.
	 */
	private String ActivityID;
	/**
	 * ActivityName, TitleImage and InfoContentNOHtml start empty in initControls and are
	 * overwritten only with non-empty server values, so sharing before the load finishes sends
	 * empty text and the fallback logo.
	 */
	private String ActivityName;
	private String TitleImage;
	private String InfoContentNOHtml;
	/**
	 * Type from the Intent, 0 when absent; values 1 to 3 choose the title, the sign-up row, the
	 * end dialog text and the end labels.
	 */
	private int activityType;
	private TextView tvBottomTip;
	private RelativeLayout layoutShare;
	private TextView tvShare;
	private ImageView imgCloseOperation;
	private TextView tvEndActivity;
	private RelativeLayout layoutOperation;
	private ImageView imgShowOperation;
	/**
	 * Loaded by initAnimation, which onCreate calls right after initControls; the click listeners
	 * only read these when tapped, after both calls have run.
	 */
	private Animation animBtnOperationIn;
    private Animation animBtnOperationOut;
    private Animation animBtnOperationCloseRotate;
    private TextView tvSignUpInfo;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail);
		
		instance = this;
		
		initControls();
		initAnimation();
		
		loadWeb();
		
		Thread thread = new Thread(new LoadActivityThread());
		thread.start();
		
		CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_loading));
	}
	
	private void initControls(){
		Intent intent = getIntent();
		this.ActivityID = intent.getStringExtra("ActivityID");
		this.activityType = intent.getIntExtra("ActivityType", 0);
		
		this.ActivityName = "";
		this.TitleImage = "";
		this.InfoContentNOHtml = "";
		
		TextView tvActivityTitle = (TextView)findViewById(R.id.tvActivityTitle);
		
		this.wvCommonwealActivity = (ProgressWebView)findViewById(R.id.wvCommonwealActivity);
		// Returning true consumes every long press, so the web view does nothing further with it.
		this.wvCommonwealActivity.setOnLongClickListener(new View.OnLongClickListener() {
		    public boolean onLongClick(View v) {
		        return true;
		    }
		});
		
		this.tvBottomTip = (TextView)findViewById(R.id.tvBottomTip);
		
		this.layoutShare = (RelativeLayout)findViewById(R.id.layoutShare);
		this.tvShare = (TextView)findViewById(R.id.tvShare);
		this.tvShare.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				closeOperation();
				
				String shareImageUrl = "";
				// Falls back to a fixed shared logo when no title image has arrived; otherwise the
				// image name is appended to the activity upload path.
				if(TitleImage == null || TitleImage.equals("")) shareImageUrl = "http://test.img.app.example/UploadFiles/Share/logo.png";
				else shareImageUrl = "http://test.img.app.example/UploadFiles/Activity/" + TitleImage;
				
				String shareTitle = ActivityName;
				
				String shareDescription = InfoContentNOHtml;
				// Caps the description at 64 characters, e.g. a 100-character text keeps
				// characters 0 to 63.
				if(shareDescription.length() > 64) shareDescription = shareDescription.substring(0, 64);
				
				Intent intent = new Intent(instance, ShareTaker.class);
				intent.putExtra("ShareImageUrl", shareImageUrl);
				intent.putExtra("ShareTitle", shareTitle);
				intent.putExtra("ShareDescription", shareDescription);
				intent.putExtra("WebPageUrl", "http://test.m.app.example/Activity/ActivityDetail?activityid=" + ActivityID);
				startActivity(intent);
			}
		});
		
		this.tvEndActivity = (TextView)findViewById(R.id.tvEndActivity);
		this.tvEndActivity.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				closeOperation();
				
				String msg = "";
				// Types 1 and 2 share one warning text and type 3 has another; any other type
				// leaves the message empty.
				if(activityType == 1 || activityType == 2)
					msg = getResources().getString(R.string.end_activity_tip1);
				else if(activityType == 3)
					msg = getResources().getString(R.string.end_activity_tip2);
						
				AlertDialogCustom ad = new AlertDialogCustom(
						instance, 
						instance.getResources().getString(R.string.prompt), 
						msg, 
						instance.getResources().getString(R.string.sure), 
						instance.getResources().getString(R.string.cancel), 
						true,
						new AlertDialogCustom.OnDialogButtonClickListener() {
							public void onDialogButtonClick(boolean ok) {
								// Only the confirm button starts the request; cancel just closes
								// the dialog.
								if (ok) {
									Thread thread = new Thread(new EndActivityThread());
									thread.start();
									
									CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_submit));
								}
							}
						});
				ad.show();
			}
		});
		
		RelativeLayout layoutSignUpInfo = (RelativeLayout)findViewById(R.id.layoutSignUpInfo);
		this.tvSignUpInfo = (TextView)findViewById(R.id.tvSignUpInfo);
		this.tvSignUpInfo.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				closeOperation();
				
				Intent intent = new Intent(instance, ActivitySignUpUser.class);
				intent.putExtra("ActivityID", ActivityID);
				intent.putExtra("ActivityName", ActivityName);
				startActivity(intent);
			}
		});
		
		// Types 1 and 2 show the sign-up row, type 3 sets only the title, and any other value
		// keeps the layout defaults.
		int tempType = this.activityType;
		if(tempType == 1){
			tvActivityTitle.setText(getResources().getString(R.string.activity1_detail));
			layoutSignUpInfo.setVisibility(View.VISIBLE);
		}else if(tempType == 2){
			tvActivityTitle.setText(getResources().getString(R.string.activity2_detail));
			layoutSignUpInfo.setVisibility(View.VISIBLE);
		}else if(tempType == 3){
			tvActivityTitle.setText(getResources().getString(R.string.activity3_detail));
		}
		
		this.layoutOperation = (RelativeLayout)findViewById(R.id.layoutOperation);
		
		this.imgShowOperation = (ImageView)findViewById(R.id.imgShowOperation);
		this.imgShowOperation.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// The layer becomes visible before the three buttons animate in, and the close
				// icon rotates at the same time.
				layoutOperation.setVisibility(View.VISIBLE);
				
				tvShare.startAnimation(animBtnOperationIn);
				tvEndActivity.startAnimation(animBtnOperationIn);
				tvSignUpInfo.startAnimation(animBtnOperationIn);
                imgCloseOperation.startAnimation(animBtnOperationCloseRotate);
			}
		});
		
		this.imgCloseOperation = (ImageView)findViewById(R.id.imgCloseOperation);
		this.imgCloseOperation.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				closeOperation();
			}
		});
		
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});
	}
	
	/**
	 * This must run before any menu click because the click handlers start these animations; the
	 * out animation's listener is the only place the operation layer is hidden again.
	 */
	private void initAnimation(){
		this.animBtnOperationIn = AnimationUtils.loadAnimation(instance, R.anim.btn_operation_in);
        this.animBtnOperationOut = AnimationUtils.loadAnimation(instance, R.anim.btn_operation_out);
        this.animBtnOperationCloseRotate = AnimationUtils.loadAnimation(instance, R.anim.btn_operation_close_rotate);
		
		// 文本滑出动画监听器
        this.animBtnOperationOut.setAnimationListener(new Animation.AnimationListener() {
        	@Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // 滑出动画结束后隐藏操作层
            @Override
            public void onAnimationEnd(Animation animation) {
            	layoutOperation.setVisibility(View.GONE);
            }
        });
	}
	
	/**
	 * Only the three buttons slide out; the layer itself stays visible until the out animation's
	 * end listener hides it.
	 */
	private void closeOperation(){
		tvShare.startAnimation(animBtnOperationOut);
		tvEndActivity.startAnimation(animBtnOperationOut);
		tvSignUpInfo.startAnimation(animBtnOperationOut);
	}
	
	private class EndActivityThread implements Runnable{
		/**
		 * Built on the main thread together with the Runnable, so the view updates below run
		 * there.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String errorinfo = (String)msg.obj;
				int errorType = msg.arg1;
				
				// -1 means success: types 2 and 3 get their ended label and toast, every type gets
				// the smaller grey style, and the listener is removed so the request cannot be
				// sent again.
				if(errorType == -1){
					if(activityType == 2){
						CommonUtil.showToast(instance, getResources().getString(R.string.activity_is_end_2));
						tvEndActivity.setText(getResources().getString(R.string.activity_is_end_2));
					}else if(activityType == 3){
						CommonUtil.showToast(instance, getResources().getString(R.string.activity_is_end_3));
						tvEndActivity.setText(getResources().getString(R.string.activity_is_end_3));
					}
					
					tvEndActivity.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					tvEndActivity.setBackground(getResources().getDrawable(R.drawable.layout_textview_bg_60_gray));
					tvEndActivity.setOnClickListener(null);
				}else{
					CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), errorinfo);
				}
				
				CommonUtil.hideLoadingDialog();
				
				return false;
			}
		});

		@Override
		public void run() {
			Map<String,Object> param = new HashMap<String, Object>();
			param.put("activityid", ActivityID);
			
			// If the reply is empty or cannot be parsed, arg1 stays 0 and obj stays null, which
			// the Handler treats as a failure.
			Message msg = Message.obtain();
			
			String result = HttpUtil.getJSONArrayByPost("END_ACTIVITY", param, EnumUtil.AuthenticationType.普通认证);
			if(!result.equals("")){
				ErrorMessageModel go = FastJsonUtil.getJsonBean(result,ErrorMessageModel.class);
				if(go != null){
					msg.obj = go.getErrorInfo();
					msg.arg1 = go.getErrorType();
				}
			}
			
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Loads every followed link inside this same web view, and returning true tells the web view
	 * the navigation was handled here.
	 */
	private class HM3DWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        view.loadUrl(url);
	        return true;
	    }
	}
	
	private void loadWeb(){
		// The page address ends with the activity id from the Intent; JavaScript and the link
		// client are set on the view right after the load is requested.
		this.wvCommonwealActivity.loadUrl("http://test.m.app.example/Activity/ActivityDetailForMobile?activityid=" + this.ActivityID);
		this.wvCommonwealActivity.getSettings().setJavaScriptEnabled(true);
		this.wvCommonwealActivity.setWebViewClient(new HM3DWebViewClient());
	}
	
	private class LoadActivityThread implements Runnable{
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String result = (String)msg.obj;
				// An empty reply shows a load-error toast and keeps the empty defaults from
				// initControls.
				if(!result.equals("")){
					Map<String, Object> jsonToMap = FastJsonUtil.getJsonToMap(result);
					bindActivityInfo(jsonToMap);
				}else{
					CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
				}
				
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});

		@Override
		public void run() {
			Map<String,Object> param = new HashMap<String, Object>();
			param.put("activityid", ActivityID);
			
			String result = HttpUtil.getJSONArrayByPost("GET_ACTIVITY", param, EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
	
	private void bindActivityInfo(Map<String, Object> map){
		// A null or empty map hides the share row and changes nothing else.
		if(map != null && map.size() > 0){
			String activityName = "";
			String titleImage = "";
			Object tempActivityName = map.get("ActivityName");
			if(tempActivityName != null && !tempActivityName.toString().equals("")) activityName = tempActivityName.toString();
			Object tempTitleImage = map.get("TitleImage");
			if(tempTitleImage != null && !tempTitleImage.toString().equals("")) titleImage = tempTitleImage.toString();
			Object tempInfoContentNOHtml = map.get("InfoContentNOHtml");
			if(tempInfoContentNOHtml != null && !tempInfoContentNOHtml.toString().equals("")) InfoContentNOHtml = tempInfoContentNOHtml.toString();
			
			if(!activityName.equals("")) this.ActivityName = activityName;
			if(!titleImage.equals("")) this.TitleImage = titleImage;
			
			// IsApproval defaults to 0, so a missing or bad value shows the bottom tip; IsEnd
			// defaults to 1, which takes the still-open branch below.
			int isApproval = 0;
			try {
				isApproval = Integer.parseInt(map.get("IsApproval").toString());
			} catch (Exception e) { }
			
			int isEnd = 1;
			try {
				isEnd = Integer.parseInt(map.get("IsEnd").toString());
			} catch (Exception e) { }
			
			// Only approval state 3 reveals the menu button. With IsEnd 1, the end button offers
			// to end the activity and sharing is shown; any other IsEnd gives the ended look and
			// drops the listener, e.g. IsApproval 3 and IsEnd 0 with type 3 shows the type-3 ended
			// label at 10sp.
			if(isApproval == 3){
				this.imgShowOperation.setVisibility(View.VISIBLE);
				if(isEnd == 1){
					if(this.activityType == 2){
						this.tvEndActivity.setText(getResources().getString(R.string.end_activity_2));
					}else if(this.activityType == 3){
						this.tvEndActivity.setText(getResources().getString(R.string.end_activity_3));
					}
					this.tvEndActivity.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						
					this.tvEndActivity.setBackground(getResources().getDrawable(R.drawable.layout_textview_bg_60_5));
					
					this.layoutShare.setVisibility(View.VISIBLE);
				}else{
					if(this.activityType == 2){
						this.tvEndActivity.setText(getResources().getString(R.string.activity_is_end_2));
					}else if(this.activityType == 3){
						this.tvEndActivity.setText(getResources().getString(R.string.activity_is_end_3));
					}
					this.tvEndActivity.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					
					this.tvEndActivity.setBackground(getResources().getDrawable(R.drawable.layout_textview_bg_60_gray));
					this.tvEndActivity.setOnClickListener(null);
				}
			}else{
				this.tvBottomTip.setVisibility(View.VISIBLE);
			}
		}else{
			this.layoutShare.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and consumes the key.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			instance.finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
