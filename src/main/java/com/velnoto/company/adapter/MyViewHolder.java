package com.velnoto.company.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 通用的列表行控件缓存：以行视图的 tag 保存 id 到子控件的映射，
 * 同一行再次取同一 id 时不再 findViewById。
 */
public class MyViewHolder {

    /**
     * Returns the child of view with the given id, cast to the caller's type. The first call on a
     * row puts a SparseArray into its tag. A row whose tag already holds something else is not
     * touched, and the child is looked up directly.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        Object tag = view.getTag();
        SparseArray<View> viewHolder;
        if (tag == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        } else if (tag instanceof SparseArray) {
            viewHolder = (SparseArray<View>) tag;
        } else {
            return (T) view.findViewById(id);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
