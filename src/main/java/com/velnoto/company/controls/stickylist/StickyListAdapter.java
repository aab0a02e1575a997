/*
 * Sorts a copy of the given friend maps into letter groups and binds them as list rows, showing a
 * letter title on the first row of each group and opening the friend info page on click. The
 * constructor sorts once with the comparator, then fills mLetters so that mLetters.get(i) is the
 * letter of mList.get(i). getHeaderLetter, getSectionForLetter, getView and the sticky list view
 * all read this parallel list. getLetter maps a name to an upper-case Latin letter, to a pinyin
 * initial found by collating against the boundary characters, or to "#". No method here changes
 * mList after construction.
 */
package com.velnoto.company.controls.stickylist;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnoto.company.IMFriendInfo;
import com.velnoto.company.R;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.ImageManager;
import com.velnoto.company.utils.StringUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 通讯录好友列表的适配器：按显示名（ShowName）的首字母（汉字取拼音首字母，其他为 #）分组排序，
 * 每组第一行显示字母标题。点击好友进入好友资料页。
 */
public class StickyListAdapter extends BaseAdapter {

    /** 各拼音首字母在 GB2312 拼音排序中的第一个汉字，与 BOUNDARY_LETTERS 一一对应 */
    private static final String[] BOUNDARY_CHARS = {"阿", "芭", "擦", "搭", "蛾", "发", "噶", "哈", "击", "喀", "垃",
            "妈", "拿", "哦", "啪", "期", "然", "撒", "塌", "挖", "昔", "压", "匝"};
    /**
     * Same length as BOUNDARY_CHARS, 23 entries each; index i of one pairs with index i of the
     * other in getLetter.
     */
    private static final String BOUNDARY_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    private Context mContext;
    private List<Map<String, Object>> mList;
    private List<String> mLetters;
    /**
     * Chinese-locale Collator shared by the comparator and getLetter. As a field initializer it is
     * ready before the constructor body sorts.
     */
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    public StickyListAdapter(Context context, List<Map<String, Object>> list) {
        this.mContext = context;
        // Copies the references into a new list, so the caller's list is neither sorted nor
        // tracked afterwards. A null list gives an empty adapter.
        this.mList = new ArrayList<Map<String, Object>>();
        if (list != null) {
            this.mList.addAll(list);
        }

        // 按首字母排序，# 排在最后；同一字母内按显示名排序
        Collections.sort(this.mList, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                String lName = getShowName(lhs);
                String rName = getShowName(rhs);
                String lLetter = getLetter(lName);
                String rLetter = getLetter(rName);
                // For different letters, "#" goes after every letter and the rest follow plain
                // string order, so the groups run A to Z and then "#". For the same letter, full
                // names are compared in Chinese collation order.
                if (!lLetter.equals(rLetter)) {
                    if (lLetter.equals("#")) {
                        return 1;
                    }
                    if (rLetter.equals("#")) {
                        return -1;
                    }
                    return lLetter.compareTo(rLetter);
                }
                return collator.compare(lName, rName);
            }
        });

        // Built after sorting so each letter lines up with its row. Because equal letters sort
        // next to each other, each group's rows are contiguous.
        mLetters = new ArrayList<String>();
        for (Map<String, Object> map : mList) {
            mLetters.add(getLetter(getShowName(map)));
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 字母对应分组的第一行位置，没有该字母的好友时返回 -1
     */
    public int getSectionForLetter(String letter) {
        // indexOf gives the first match, which is the group's first row because groups are
        // contiguous; e.g. letters [A, A, B] give 2 for "B".
        return mLetters.indexOf(letter);
    }

    /**
     * 该行所在分组的字母
     */
    String getHeaderLetter(int position) {
        return mLetters.get(position);
    }

    /**
     * 分组字母标题（用于列表顶部悬停的标题）
     */
    View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cast below requires the header layout's root view to be a TextView.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.control_sticky_list_header, parent, false);
        }
        ((TextView) convertView).setText(getHeaderLetter(position));
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.control_sticky_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.control_sticky_letter);
            viewHolder.imgHeadImage = (ImageView) convertView.findViewById(R.id.control_sticky_head);
            viewHolder.tvShowName = (TextView) convertView.findViewById(R.id.control_sticky_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Map<String, Object> map = mList.get(position);

        // 分组的第一行显示字母标题
        String letter = getHeaderLetter(position);
        // Rows are sorted, so a letter change from the previous row marks the start of a group;
        // e.g. letters [A, A, B] show a title on rows 0 and 2 only. GONE also hides the title a
        // recycled row showed before.
        if (position == 0 || !letter.equals(getHeaderLetter(position - 1))) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(letter);
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        viewHolder.tvShowName.setText(getShowName(map));

        Object headImage = map.get("HeadImage");
        // A missing or blank HeadImage falls back to the default avatar, which also replaces the
        // picture a recycled row showed.
        if (headImage != null && !headImage.toString().equals("")) {
            // The file name is appended to a fixed upload path.
            String imgUrl = "http://test.img.sample-host.example/UploadFiles/User/" + headImage;
            ImageManager.displayImage(viewHolder.imgHeadImage, imgUrl, R.mipmap.default_useravatar);
        } else {
            viewHolder.imgHeadImage.setImageResource(R.mipmap.default_useravatar);
        }

        // 点击进入好友资料页
        convertView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(mContext, IMFriendInfo.class);
                intent.putExtra("UserIDFriend", getValue(map, "UserIDFriend"));
                intent.putExtra("IMUserIDFriend", getValue(map, "IMUserIDFriend"));
                intent.putExtra("IMUserName", getValue(map, "IMUserName"));
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    private static String getValue(Map<String, Object> map, String key) {
        return StringUtil.valueOrEmpty(map.get(key));
    }

    private static String getShowName(Map<String, Object> map) {
        return getValue(map, "ShowName");
    }

    /**
     * 首字母：英文字母取大写，汉字取拼音首字母，其他为 #
     */
    private String getLetter(String name) {
        // Leading and trailing spaces are ignored, and an empty or all-space name goes to "#".
        String trimName = name.trim();
        if (trimName.length() == 0) {
            return "#";
        }
        char c = trimName.charAt(0);
        // Latin letters are upper-cased; e.g. "bob" gives "B".
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        // 常用汉字区（CJK 统一汉字）之外的字符
        if (c < '\u4E00' || c > '\u9FA5') {
            return "#";
        }
        String s = String.valueOf(c);
        // A character that collates before the first boundary has no initial.
        if (collator.compare(s, BOUNDARY_CHARS[0]) < 0) {
            return "#";
        }
        // Scans from the last boundary down and returns the letter of the highest boundary the
        // character collates at or after. E.g. a character between BOUNDARY_CHARS[2] and [3] fails
        // for i = 22 down to 3, then matches at i = 2 and gives "C".
        for (int i = BOUNDARY_CHARS.length - 1; i >= 0; i--) {
            if (collator.compare(s, BOUNDARY_CHARS[i]) >= 0) {
                return String.valueOf(BOUNDARY_LETTERS.charAt(i));
            }
        }
        return "#";
    }

    /**
     * Holds a row's views, found once when the row is inflated and kept in the row's tag.
     */
    static class ViewHolder {
        TextView tvLetter;
        ImageView imgHeadImage;
        TextView tvShowName;
    }
}
