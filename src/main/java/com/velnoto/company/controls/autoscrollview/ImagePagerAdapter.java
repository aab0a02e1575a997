/*
 * Pages a list of ImageViews supplied by the caller, using each ImageView itself as the page
 * object. That is why isViewFromObject is a plain identity test, and destroyItem just removes the
 * view.
 */
package com.velnoto.company.controls.autoscrollview;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 图片翻页适配器：每页显示列表中的一个 ImageView（图片和点击事件由调用方设置）
 */
public class ImagePagerAdapter extends PagerAdapter {

    private List<ImageView> imageViewList;

    public ImagePagerAdapter(List<ImageView> imageViewList) {
        this.imageViewList = imageViewList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return imageViewList == null ? 0 : imageViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = imageViewList.get(position);
        // A View may have only one parent, so the view is detached from any earlier container
        // before it is added again, which would otherwise throw.
        ViewParent parent = imageView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(imageView);
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
