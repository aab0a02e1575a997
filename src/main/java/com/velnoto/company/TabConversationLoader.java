/*
 * Loads and shows the instant-messaging conversation list inside a tab view, and keeps a local
 * table of the people behind each conversation. Pull-to-refresh calls reloadData, which logs in to
 * JMessage with the saved company account when needed and then runs LoadDataThread on a worker
 * thread. That thread posts the server reply to a Handler, which writes rows through imDao, calls
 * reshowData and ends the refresh. reshowData posts to handlerLoadData, so showData rebuilds
 * mDatas and a new adapter on the handler's thread, and the item click and long-press listeners
 * index into whichever mDatas was last shown.
 */
package com.velnoto.company;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.velnoto.company.adapter.MyViewHolder;
import com.velnoto.company.controls.ListViewForScrollView;
import com.velnoto.company.controls.pullrefresh.PullRefreshElasticImp;
import com.velnoto.company.controls.pullrefresh.PullRefreshView;
import com.velnoto.company.dao.IMConversationDao;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.idao.IIMConversationDao;
import com.velnoto.company.im.ConversationListAdapter;
import com.velnoto.company.im.DialogCreator;
import com.velnoto.company.im.SortConvList;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.model.IMConversationModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;
import com.velnoto.company.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no layout of its own: every control comes from mTabView, which must contain the ids looked
 * up in initControls.
 */
public class TabConversationLoader {
    private Context mContext;
    private Activity mActivity;
    private View mTabView;
    /**
     * Full width, used only to size the delete dialog to 80 percent of it.
     */
    private int mWidth;
    /**
     * Replaced wholesale by showData with the library's list; click positions index into whichever
     * list is current.
     */
    private List<Conversation> mDatas = new ArrayList<>();

    private IIMConversationDao imDao;
    private ConversationListAdapter mListAdapter;
    /**
     * Last delete dialog shown, held in a field so the confirm listener, built before the dialog
     * exists, can dismiss it.
     */
    private Dialog mDialog;
		
	private RelativeLayout layoutLoading;
	private ListViewForScrollView lvConversation;
	private PullRefreshView pullRefreshView;
		
	private CompanyUserInfoModel nowCompany;
	/**
	 * False until JMLoginSuccess is called; only the contacts entry checks it.
	 */
	private boolean isJMLogin;
		
    public TabConversationLoader(Context context, View view, int width){
        mContext = context;
        mTabView = view;
        // The cast requires the context to be an Activity; every startActivity here goes through
        // it.
        mActivity = (Activity) context;
        mWidth = width;
        imDao = new IMConversationDao(context);
        isJMLogin = false;
        initControls();
    }	
		
	private void initControls(){
		layoutLoading = (RelativeLayout)mTabView.findViewById(R.id.layoutLoading);
		// The loading animation starts at once and keeps running until JMLoginSuccess hides
		// layoutLoading.
		AnimationDrawable loadingAnim = (AnimationDrawable)((ImageView)mTabView.findViewById(R.id.imgLoading)).getDrawable();
		loadingAnim.start();
		
		/*下拉刷新*/
		pullRefreshView = (PullRefreshView)mTabView.findViewById(R.id.pullRefreshView);
		pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener(){

			@Override
			public void onRefresh(PullRefreshView view) {
				reloadData();
			}
			
		});
		pullRefreshView.setPullDownElastic(new PullRefreshElasticImp(mContext));
		
		//通讯录
		mTabView.findViewById(R.id.layoutContacts).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
                // Before JMLoginSuccess the contacts screen is not opened and a wait message is
                // shown instead.
                if(isJMLogin){
                    mActivity.startActivity(new Intent(mContext, IMContact.class));
                }else{
                    CommonUtil.showToast(mContext, mContext.getString(R.string.wait_initing));
                }
			}
		});
		
		//Conversation列表
		lvConversation = (ListViewForScrollView)mTabView.findViewById(R.id.lvConversation);
		lvConversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try{
                	// isNotFastClick drops repeated taps, and position is used directly as an
                	// index into mDatas.
                	if(CommonUtil.isNotFastClick() && position >= 0){
	                    Conversation conv = mDatas.get(position);
	                    if (conv != null) {
	                        // The title passed on is the text the row shows, not a field read from
	                        // the conversation.
	                        TextView tv = (TextView) view.findViewById(R.id.conv_item_name);
	                        Intent intent = new Intent(mActivity, IMChat.class);
	                        intent.putExtra("ConvTitle", tv.getText());
	                        // Group chats are opened by GroupID, plus AtMsgID when the adapter
	                        // reports an @ message; single chats are opened by target user name
	                        // and app key.
	                        if (conv.getType() == ConversationType.group) {
	                            if (mListAdapter.includeAtMsg(conv)) {
	                                intent.putExtra("AtMsgID", mListAdapter.getAtMsgId(conv));
	                            }
	                            intent.putExtra("GroupID", ((GroupInfo) conv.getTargetInfo()).getGroupID());
	                        } else {
	                            intent.putExtra("TargetUserName", ((UserInfo) conv.getTargetInfo()).getUserName());
	                            intent.putExtra("TargetAppKey", conv.getTargetAppKey());
	                        }
	                        // Any saved draft for this conversation id is handed to the chat
	                        // screen.
	                        intent.putExtra("Draft", mListAdapter.getDraft(conv.getId()));
	                        mActivity.startActivity(intent);
	                    }
 	                }
                }catch (Exception e){
                	e.printStackTrace();
                }
            }
        });
        lvConversation.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                try{
                	final Conversation conv = mDatas.get(position);
                	if(conv != null){
                		NoDoubleClickListener listener = new NoDoubleClickListener() {

							@Override
							public void onNoDoubleClick(View v) {
								if (conv.getType() == ConversationType.group) {
		                            JMessageClient.deleteGroupConversation(((GroupInfo) conv.getTargetInfo()).getGroupID());
		                        } else {
		                            JMessageClient.deleteSingleConversation(((UserInfo) conv.getTargetInfo()).getUserName(),
		                                    conv.getTargetAppKey());
		                        }
		                        // Removes the row by the position captured at long-press time,
		                        // after the library deletion, then refreshes the adapter.
		                        mDatas.remove(position);
		                        mListAdapter.notifyDataSetChanged();
		                        mDialog.dismiss();
							}
						};
						TextView tvName = (TextView) MyViewHolder.get(view, R.id.conv_item_name);
						mDialog = DialogCreator.createDelConversationDialog(mContext, tvName.getText().toString(), listener);
	                    mDialog.show();
	                    // setLayout is applied after show(); with mWidth 1080 the dialog becomes
	                    // 864 wide.
	                    mDialog.getWindow().setLayout((int) (0.8 * mWidth), WindowManager.LayoutParams.WRAP_CONTENT);
                	}
                }catch(Exception e){
                	e.printStackTrace();
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
		
		// Read once here; reloadData takes login credentials from it and LoadDataThread takes the
		// company app key from it.
		nowCompany = new SharedPreferencesUtil(mContext).getLoginCompany();
	}
		
	/**获取Conversation列表信息**/
	public void reloadData(){
		// A non-null own user info counts as already logged in, so the login round trip is
		// skipped.
		if(JMessageClient.getMyInfo() != null){
			new Thread(new LoadDataThread()).start();
		}else{
			JMessageClient.login(nowCompany.getIMUserName(), nowCompany.getIMPassword(), new BasicCallback() {
				@Override
	        	public void gotResult(final int responseCode, final String LoginDesc) {
					// Response code 0 is success; any other code shows a load error and stops the
					// refresh spinner, since LoadDataThread, which normally ends it, never runs.
					if(responseCode == 0){
						System.out.println("-->登录成功");
						new Thread(new LoadDataThread()).start();
					}else{
						System.out.println("-->登录失败, responseCode = " + responseCode + " ; LoginDesc = " + LoginDesc);
		    			CommonUtil.showToast(mContext, mContext.getResources().getString(R.string.loaddataerror));
		    			pullRefreshView.finishRefresh();
					}
	            }
	        });
		}
	}
	
	/*jpush条件准备完毕，允许获取会话列表*/
	public void JMLoginSuccess(){
		isJMLogin = true;
		layoutLoading.setVisibility(View.GONE);
		reshowData();
	}
		
	/**获取Conversation信息显示**/
	private Handler handlerLoadData = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			showData();
			return false;
		}
	});	
		
	public void reshowData(){
		Message msg = Message.obtain();
		handlerLoadData.sendMessage(msg);
	}
	private void showData(){
		// Reads the list again instead of reusing the worker's copy; a null list leaves the list
		// view's adapter unchanged.
		mDatas = JMessageClient.getConversationList();
        if(mDatas != null){
        	//对消息列表排序
            if(mDatas.size() > 1){
            	SortConvList comparator = new SortConvList();
    	        Collections.sort(mDatas, comparator);
            }
	        // A new adapter is built on every redraw rather than updating the old one.
	        mListAdapter = new ConversationListAdapter(mActivity, mDatas);
	        lvConversation.setAdapter(mListAdapter);
        }
	}
		
	/**将imuid加入到myconversation**/
	public void getIMUserInfo(List<IMConversationModel> list){
		// Hands the list to handlerLoadIMuserInfo so the worker thread is started from that
		// handler's thread.
		Message msg = Message.obtain();
		msg.obj = list;
		handlerLoadIMuserInfo.sendMessage(msg);
	}
	private Handler handlerLoadIMuserInfo = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			List<IMConversationModel> list = (List<IMConversationModel>)msg.obj;
			// LoadIMuserInfoThread is constructed here, so its own handler field binds to this
			// handler's thread and the reply is processed there.
			new Thread(new LoadIMuserInfoThread(list)).start();
			return false;
		}
	});
	private class LoadIMuserInfoThread implements Runnable{
    	
    	/**
    	 * Comma-joined lists kept in matching order: models (a, k1) and (b, k2) give a,b and
    	 * k1,k2; both stay empty for a null or empty list.
    	 */
    	private String imUserNames;
    	private String imAppKeys;
    	
    	public LoadIMuserInfoThread(List<IMConversationModel> list) {
    		imUserNames = "";
    		imAppKeys = "";
    		if(list != null && list.size() > 0){
    			for (IMConversationModel model : list) {
    				if(imUserNames.equals("")){
    					imUserNames = model.getIMUserName();
    					imAppKeys = model.getIMAppKey();
    				}else{
    					imUserNames += "," + model.getIMUserName();
    					imAppKeys += "," + model.getIMAppKey();
    				}
				}
    		}
		}

		@Override
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("imusernames", imUserNames);
			params.put("imappkeys", imAppKeys);
			// Blocking POST on the worker thread; the raw reply string is passed back through
			// handler.
			String result = HttpUtil.getJSONArrayByPost("GET_IM_USER_INFO", params, EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = result;
			handler.sendMessage(msg);
		}
		
		private Handler handler = new Handler(new Handler.Callback(){
    		@Override
			public boolean handleMessage(Message msg) {
    			String result = (String)msg.obj;
    			// An empty reply skips parsing, but the list is still redrawn below.
    			if(!result.equals("")){
    				List<Map<String, Object>> list = FastJsonUtil.getJsonToListMap(result);
    				if(list != null && list.size() > 0){
    					for (Map<String, Object> map : list) {
    						int isCompany = 0, isFriend = 0;
    						try{
								// IsCompany and IsFriend fall back to 0 when missing or not
								// numeric.
								isCompany = Integer.parseInt(map.get("IsCompany").toString());
							}catch(Exception e){}
    						try{
								isFriend = Integer.parseInt(map.get("IsFriend").toString());
							}catch(Exception e){}
    						
    						IMConversationModel model = new IMConversationModel();
    						model.setIMUserName(StringUtil.valueOrEmpty(map.get("IMUserName")));
    						model.setIMAppKey(StringUtil.valueOrEmpty(map.get("IMAppKey")));
    						model.setIsFriend(isFriend);
    						model.setIsCompany(isCompany);
    						model.setUserID(StringUtil.valueOrEmpty(map.get("UserID")));
    						model.setLoginName(StringUtil.valueOrEmpty(map.get("LoginName")));
    						model.setNickname(StringUtil.valueOrEmpty(map.get("Nickname")));
    						model.setUserName(StringUtil.valueOrEmpty(map.get("UserName")));
    						model.setHeadImage(StringUtil.valueOrEmpty(map.get("HeadImage")));
    						// The last-conversation time is cleared, and each row is then added
    						// without checking for an existing user, unlike LoadDataThread's
    						// handler.
    						model.setLastConversateTime("");
    						//存入db
    						imDao.addConversation(model.toArray());
    					}
    				}
    			}
    			// Runs whatever the reply held, so the list is redrawn even when nothing was
    			// stored.
    			reshowData();
				return false;
    		}
    	});
    }
		
    private class LoadDataThread implements Runnable{
		@Override
		public void run(){
			// Runs off the main thread; the list is read again later by showData.
			List<Conversation> conversations = JMessageClient.getConversationList();
			String imUserNames = "";
	    	String imUserNamesCompany = "";
	    	if(conversations != null && conversations.size() > 0){
	    		for (Conversation conv : conversations) {
	    			// Targets are split by app key and single-quoted: company targets u1 and u2
	    			// give 'u1','u2', and the rest go into imUserNames.
	    			if(conv.getTargetAppKey().equals(nowCompany.getIMCompanyAppKey())){
	    				if(imUserNamesCompany.equals("")){
	    					imUserNamesCompany = "'" + conv.getTargetId() + "'";
	    				}else{
	    					imUserNamesCompany += ",'" + conv.getTargetId() + "'";
	    				}
	    			}else{
	    				if(imUserNames.equals("")){
	    					imUserNames = "'" + conv.getTargetId() + "'";
	    				}else{
	    					imUserNames += ",'" + conv.getTargetId() + "'";
	    				}
	    			}
				}
	    	}
	    	String result;
	    	// With no conversations no request is sent, and "[]" reaches the handler, which then
	    	// only ends the refresh.
	    	if(imUserNames.equals("") && imUserNamesCompany.equals("")){
	    		result = "[]";
	    	}else{
	    		Map<String, Object> params = new HashMap<String, Object>();
	    		params.put("imusernames", imUserNames);//不含单位的用户
	    		params.put("imusernamescompany", imUserNamesCompany);//含单位的用户
	    		result = HttpUtil.getJSONArrayByPost("GET_IM_CONVERSATION_USER", params, EnumUtil.AuthenticationType.普通认证);
	    	}
			Message msg = Message.obtain();
			msg.obj = result;
			handler.sendMessage(msg);
		}
		
		/**
		 * Field initialised when the runnable is constructed, so replies are handled on the
		 * constructing thread's looper, not on the worker.
		 */
		private Handler handler = new Handler(new Handler.Callback(){
    		@Override
			public boolean handleMessage(Message msg) {
    			String result = (String)msg.obj;
    			// An empty string is handled as a failed request and shows the load error.
    			if(!result.equals("")){
    				List<Map<String, Object>> list = FastJsonUtil.getJsonToListMap(result);
    				if(list != null && list.size() > 0){
    					IMConversationModel model;
						for (Map<String, Object> map : list) {
							// IsFriend and IsCompany fall back to 0 when missing or not numeric.
							// UserID is read without a guard, so every row must carry it; the
							// other fields are stored empty when missing.
							int isCompany = 0, isFriend = 0;
							try{
								isFriend = Integer.parseInt(map.get("IsFriend").toString());
							}catch(Exception e){}
							try{
								isCompany = Integer.parseInt(map.get("IsCompany").toString());
							}catch(Exception e){}
							boolean isadd = false;
							// The stored row for this UserID decides between adding a new row and
							// updating the existing one.
							model = imDao.getModelByUserID(map.get("UserID").toString());
							if(model == null){
								isadd = true;
    							model = new IMConversationModel();
    							model.setIMUserName(StringUtil.valueOrEmpty(map.get("IMUserName")));
    							// New rows get the company app key when IsCompany is 1 and the
    							// Velnoto app key otherwise.
    							if(isCompany == 1){
	        						model.setIMAppKey(nowCompany.getIMCompanyAppKey());
	        					}else{
	        						model.setIMAppKey(nowCompany.getIMVelnotoAppKey());
	        					}
	        				}
    						model.setIsFriend(isFriend);
							model.setIsCompany(isCompany);
        					model.setUserID(StringUtil.valueOrEmpty(map.get("UserID")));
        					model.setLoginName(StringUtil.valueOrEmpty(map.get("LoginName")));
        					model.setNickname(StringUtil.valueOrEmpty(map.get("Nickname")));
        					model.setUserName(StringUtil.valueOrEmpty(map.get("UserName")));
        					model.setHeadImage(StringUtil.valueOrEmpty(map.get("HeadImage")));
        					//存入db
    						if(isadd){
    							imDao.addConversation(model.toArray());
    						}else{
    							// Existing rows keep their stored IM user name and app key; only
    							// the profile fields are rewritten through toArrayLastID.
    							imDao.updateConversation(model.toArrayLastID());
    						}
        				}
    					// Redraws only when at least one row came back.
    					reshowData();
    				}
    			}else{
    				CommonUtil.showToast(mContext, mContext.getResources().getString(R.string.loaddataerror));
    			}
    			// Reached on every path of this handler, so the pull-to-refresh spinner always
    			// stops.
    			pullRefreshView.finishRefresh();
    			return false;
    		}
    	});
    }
}
