/*
 * Lets the user pick job sub-types, grouped under main types, for one job and hands the picks back
 * to the calling screen. The IDs and names already chosen arrive in the launching intent. A
 * background request then refreshes the local type table from the server, and the main-thread
 * handler fills a main-type column and one panel of checkable sub-types per main type. Tapping a
 * main type filters the panels, and tapping a sub-type edits the selection strings tempTypeIds and
 * tempTypeNames. The confirm button writes both strings back into the same intent as an OK result.
 */
package com.velnoto.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velnoto.company.adapter.CommonwealJobTypeMainAdapter;
import com.velnoto.company.adapter.CommonwealJobTypeSubAdapter;
import com.velnoto.company.controls.ListViewForScrollView;
import com.velnoto.company.dao.CommonwealJobTypeDao;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.idao.ICommonwealJobTypeDao;
import com.velnoto.company.model.CommonwealJobTypeModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonwealJobTypeSelect extends Activity {
    /**
     * Set in onCreate and used as the Context and as the target of finish() by the listeners and
     * the loader below.
     */
    public static CommonwealJobTypeSelect instance;
    private ICommonwealJobTypeDao cjtDao;//公益岗位职位类型
    /**
     * Main-type rows for the left list, built by getMainType with a leading 全部 row of ID 0, so it
     * is unset until the server load finishes.
     */
    private List<Map<String, Object>> cjtMapList;

    private String JobID;
    private Intent lastIntent;
    private ListView lvMainType;
    private LinearLayout layoutCommonwealJobType;
    /**
     * Each bindSubType call appends the panel lists it builds to this list.
     */
    private List<ListViewForScrollView> subCommonwealJobTypeListView = new ArrayList<ListViewForScrollView>();

    /**
     * 0 means the 全部 row is chosen, so every main type's panel is shown with its header; any other
     * value shows only that main type's panel, with its header hidden.
     */
    private int selectMainTypeId = 0;
    /**
     * Example: sub-types 7 and 8 of main type 3 plus sub-type 2 of main type 5 give 3*7,8{,}5*2.
     */
    private String tempTypeIds;//最终的类型串TypeID1*TypeID2,TypeID3{,}TypeID4*TypeID5
    /**
     * Comma-joined display names of the picked sub-types, in the order they were ticked.
     */
    private String tempTypeNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.commonweal_job_type_select);
        instance = this;

        // Controls must exist before the load starts, since its handler writes into lvMainType and
        // layoutCommonwealJobType.
        initControls();//初始化控件
        loadCommonwealJobType();
    }

    private void initControls() {
        cjtDao = new CommonwealJobTypeDao(instance);
        lastIntent = this.getIntent();
        JobID = lastIntent.getStringExtra("JobID");
        tempTypeIds = lastIntent.getStringExtra("TypeIDs");
        // Missing extras become empty strings, because the add and remove methods call equals,
        // split and replace on these fields.
        tempTypeIds = tempTypeIds == null ? "" : tempTypeIds;
        tempTypeNames = lastIntent.getStringExtra("TypeNames");
        tempTypeNames = tempTypeNames == null ? "" : tempTypeNames;
        selectMainTypeId = 0;

        findViewById(R.id.btnSure).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The result reuses the launching intent, so JobID and any other extras go back to
                // the caller along with the edited strings.
                lastIntent.putExtra("TypeIDs", tempTypeIds);
                lastIntent.putExtra("TypeNames", tempTypeNames);
                CommonwealJobTypeSelect.this.setResult(RESULT_OK, lastIntent);
                CommonwealJobTypeSelect.instance.finish();
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Finishing without setResult leaves the caller with a cancelled result, so edits
                // made here are dropped.
                CommonwealJobTypeSelect.instance.finish();
            }
        });
        lvMainType = (ListView) findViewById(R.id.lvMainType);
        lvMainType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (CommonUtil.isNotFastClick()) {
                    // The row's tvTypeID text carries the type ID; the 全部 row yields 0, which
                    // clears the filter.
                    TextView tvTypeID = (TextView) view.findViewById(R.id.tvTypeID);
                    selectMainTypeId = Integer.parseInt(tvTypeID.getText().toString());
                    // Rebuilding the main adapter with the new ID lets it mark the chosen row;
                    // bindSubType then redraws the panels under the filter.
                    bindMainType();
                    bindSubType();
                }
            }
        });

        layoutCommonwealJobType = (LinearLayout) findViewById(R.id.layoutCommonwealJobType);
    }

    private void loadCommonwealJobType() {
        // The handler hides this dialog on both the success path and the empty-response path.
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
        Thread loadCommonwealJobTypeThread = new Thread(new LoadCommonwealJobTypeThread());
        loadCommonwealJobTypeThread.start();
    }

    private void getMainType() {
        // Reads main types (parent 0) from the local table the loader has just refilled; a null or
        // empty result still yields a list holding only the 全部 row.
        cjtMapList = cjtDao.getModelListByParent(0);
        if (cjtMapList == null || cjtMapList.size() == 0) {
            cjtMapList = new ArrayList<Map<String, Object>>();
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("TypeName", "全部");
        map.put("TypeID", 0);
        // Inserted at index 0 so 全部 is always the first row.
        cjtMapList.add(0, map);

        bindMainType();
    }

    private void bindMainType() {
        CommonwealJobTypeMainAdapter adapter = new CommonwealJobTypeMainAdapter(instance, cjtMapList, selectMainTypeId);
        lvMainType.setAdapter(adapter);
    }

    private void bindSubType() {
        // Reads a fresh list from the DAO rather than cjtMapList, so the synthetic 全部 row never
        // gets a panel.
        List<Map<String, Object>> cjtMapList = cjtDao.getModelListByParent(0);
        if (cjtMapList != null && cjtMapList.size() > 0) {
            // Cleared only when there is data, so an empty table leaves any earlier panels in
            // place.
            layoutCommonwealJobType.removeAllViews();
            for (Map<String, Object> item : cjtMapList) {
                int typeID = -1;
                try {
                    // A missing or non-numeric TypeID leaves -1, which a nonzero filter skips and
                    // which otherwise becomes the parent ID for the sub-type query.
                    typeID = Integer.parseInt(item.get("TypeID").toString());
                } catch (Exception e) {
                }
                // Example: with selectMainTypeId 3, only the item whose TypeID is 3 passes; with
                // 0, every item passes.
                if (selectMainTypeId != 0 && selectMainTypeId != typeID) {
                    continue;
                }

                View commonwealJobTypeView = LayoutInflater.from(instance).inflate(R.layout.commonweal_job_type_item, null);
                RelativeLayout layoutMainType = (RelativeLayout) commonwealJobTypeView.findViewById(R.id.layoutMainType);
                // With a single filtered panel, the main-type header is redundant, so it is
                // hidden.
                if (selectMainTypeId != 0) {
                    layoutMainType.setVisibility(View.GONE);
                }
                TextView tvTypeName = (TextView) commonwealJobTypeView.findViewById(R.id.tvTypeName);
                ListViewForScrollView lvCommonwealJobTypeSub = (ListViewForScrollView) commonwealJobTypeView.findViewById(R.id.lvCommonwealJobTypeSub);
                lvCommonwealJobTypeSub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        if (CommonUtil.isNotFastClick()) {
                            ImageView imgTypeRadio = (ImageView) view.findViewById(R.id.imgTypeRadio);
                            TextView tvIsChecked = (TextView) view.findViewById(R.id.tvIsChecked);
                            TextView tvTypeID = (TextView) view.findViewById(R.id.tvTypeID);
                            TextView tvMainTypeID = (TextView) view.findViewById(R.id.tvMainTypeID);
                            TextView tvTypeName = (TextView) view.findViewById(R.id.tvTypeName);
                            if (imgTypeRadio != null && tvIsChecked != null) {
                                // tvIsChecked holds 1 or 0 as the row's checked flag; the tap
                                // flips it and updates the icon and the selection strings to
                                // match.
                                if (tvIsChecked.getText().equals("1")) {
                                    imgTypeRadio.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected_no));
                                    tvIsChecked.setText("0");
                                    removeSelectType(
                                            Integer.parseInt(tvMainTypeID.getText().toString()),
                                            Integer.parseInt(tvTypeID.getText().toString()),
                                            tvTypeName.getText().toString());
                                } else {
                                    imgTypeRadio.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected));
                                    tvIsChecked.setText("1");
                                    addSelectType(
                                            Integer.parseInt(tvMainTypeID.getText().toString()),
                                            Integer.parseInt(tvTypeID.getText().toString()),
                                            tvTypeName.getText().toString());
                                }
                            }
                        }
                    }
                });

                tvTypeName.setText(item.get("TypeName").toString());
                List<Map<String, Object>> subCommonwealCjtMapList = cjtDao.getModelListByParent(typeID);
                if (subCommonwealCjtMapList != null && subCommonwealCjtMapList.size() > 0) {
                    // The adapter gets tempTypeIds and the main type ID, so rows can reflect picks
                    // made before a rebind; a main type with no sub-types leaves its list without
                    // an adapter.
                    lvCommonwealJobTypeSub.setAdapter(new CommonwealJobTypeSubAdapter(instance, subCommonwealCjtMapList, tempTypeIds, typeID));
                }

                layoutCommonwealJobType.addView(commonwealJobTypeView);
                // The sub list takes the main type ID as its view ID.
                lvCommonwealJobTypeSub.setId(typeID);
                subCommonwealJobTypeListView.add(lvCommonwealJobTypeSub);
            }
        }
    }

    private void addSelectType(int mainTypeID, int typeID, String typeName) {
        boolean groupFound = false;
        // "{,}" is swapped for "&" before splitting because a plain comma already separates sub
        // IDs inside a group. An empty string yields one empty piece, which the length check below
        // skips, so the first selection falls through to the !groupFound branch.
        String[] commonwealJobTypeIDArr = tempTypeIds.replace("{,}", "&").split("&");//分割转义串
        if (commonwealJobTypeIDArr != null && commonwealJobTypeIDArr.length > 0) {
            for (int i = 0; i < commonwealJobTypeIDArr.length; i++) {
                String[] commonwealJobTypeArr = commonwealJobTypeIDArr[i].split("\\*");//分割主、子类串
                // Only a group of the form main*subs whose main ID equals mainTypeID matches, so
                // the first pick under a main type finds none.
                if (commonwealJobTypeArr != null && commonwealJobTypeArr.length == 2 && mainTypeID == Integer.parseInt(commonwealJobTypeArr[0])) {
                    // Appends the sub ID to the matching group, so "3*7" becomes "3*7,8".
                    commonwealJobTypeIDArr[i] = commonwealJobTypeIDArr[i] + "," + typeID;
                    tempTypeIds = joinTypeGroups(commonwealJobTypeIDArr);
                    groupFound = true;
                }
            }
        }
        // No group exists for this main type yet, so a new one is started; for example, from 3*7,
        // adding sub 2 of main 5 gives 3*7{,}5*2.
        if (!groupFound) {
            if (tempTypeIds.equals("")) {
                tempTypeIds = mainTypeID + "*" + typeID;
            } else {
                tempTypeIds += "{,}" + mainTypeID + "*" + typeID;
            }
        }

        // Names are appended as they are, with no duplicate check.
        if (tempTypeNames.equals("")) {
            tempTypeNames = typeName;
        } else {
            tempTypeNames += "," + typeName;
        }
    }

    /**
     * Reverses addSelectType by dropping typeID from its main type's group and typeName from the
     * names; for example, 3*7,8,9 with 8 removed becomes 3*7,9.
     */
    private void removeSelectType(int mainTypeID, int typeID, String typeName) {
        String[] commonwealJobTypeIDArr = tempTypeIds.replace("{,}", "&").split("&");//分割转义串
        if (commonwealJobTypeIDArr != null && commonwealJobTypeIDArr.length > 0) {
            for (int i = 0; i < commonwealJobTypeIDArr.length; i++) {
                String[] commonwealJobTypeArr = commonwealJobTypeIDArr[i].split("\\*");//分割主、子类串
                if (commonwealJobTypeArr != null && commonwealJobTypeArr.length == 2 && mainTypeID == Integer.parseInt(commonwealJobTypeArr[0])) {
                    String[] subTypeArr = commonwealJobTypeArr[1].split(",");
                    if (subTypeArr.length == 1) {//如果只有一个子类型,则整段删除
                        // The blanked slot is skipped by joinTypeGroups, so the whole group and
                        // its separator disappear.
                        commonwealJobTypeIDArr[i] = "";
                    } else {
                        // Wrapping in commas lets the first and last IDs match ,id, too: ,7,8,9,
                        // becomes ,7,9, and the trim on the next line gives 7,9.
                        String newTypeIds = ("," + commonwealJobTypeArr[1] + ",").replace("," + typeID + ",", ",");
                        newTypeIds = newTypeIds.substring(1, newTypeIds.length() - 1);
                        commonwealJobTypeIDArr[i] = commonwealJobTypeArr[0] + "*" + newTypeIds;
                    }
                    tempTypeIds = joinTypeGroups(commonwealJobTypeIDArr);
                    tempTypeIds = tempTypeIds.replace("," + typeID + ",", ",");
                }
            }
        }

        // Uses the same comma wrapping as for the IDs: A,B minus A goes ,A,B, then ,B, then B;
        // every copy of the name is removed.
        tempTypeNames = ("," + tempTypeNames + ",").replace("," + typeName + ",", ",");
        // A lone comma means the only name was removed (,A, becomes ,), and trimming it would call
        // substring(1, 0) and throw, so it becomes the empty string instead.
        if (!tempTypeNames.equals(",")) {
            tempTypeNames = tempTypeNames.substring(1, tempTypeNames.length() - 1);
        } else {
            tempTypeNames = "";
        }
    }

    /**
     * Joins groups with {,} and skips blank slots, so a removed group leaves no empty separator:
     * 3*7, blank, 5*2 gives 3*7{,}5*2.
     */
    private String joinTypeGroups(String[] groups) {
        StringBuilder sb = new StringBuilder();
        for (String group : groups) {
            if (group.equals("")) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("{,}");
            }
            sb.append(group);
        }
        return sb.toString();
    }

    /**
     * Runs the server request off the main thread; the handler is built when this Runnable is
     * constructed in loadCommonwealJobType on the main thread, so handleMessage runs there and may
     * touch views.
     */
    private class LoadCommonwealJobTypeThread implements Runnable {
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String data = msg.obj.toString();
                if (!data.equals("")) {
                    List<CommonwealJobTypeModel> cjtModelList = FastJsonUtil.getJsonToListBean(data, CommonwealJobTypeModel.class);
                    // The server list replaces the whole local table before getMainType and
                    // bindSubType read it back by parent ID.
                    cjtDao.deleteAll();
                    cjtDao.addList(cjtModelList);
                    getMainType();
                    bindSubType();
                } else {
                    // An empty response leaves the local table untouched and builds no lists.
                    CommonUtil.showToast(instance, getResources().getString(R.string.no_commonweal_job_type_data));
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> cjtParams = new HashMap<>();
            cjtParams.put("jobid", JobID);
            // The helper's string result is passed on as it is; the handler treats an empty string
            // as no data.
            String commonwealJobTypeData = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_TYPE", cjtParams, EnumUtil.AuthenticationType.普通认证);
            Message message = Message.obtain();
            message.obj = commonwealJobTypeData;
            handler.sendMessage(message);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back also finishes without setResult, the same as btnBack.
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
