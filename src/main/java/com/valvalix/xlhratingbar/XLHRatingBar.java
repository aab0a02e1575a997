/*
 * Lays out numStars star views in a horizontal row and shows a rating as full, half or empty
 * stars. The constructor reads the numStars and rating attributes, inflates the stars, and only
 * then calls setRating, because setRating clamps against numStars and only updates stars that
 * already exist. While enabled, touch events go to touchStar, which turns the finger's x position
 * into a rating in steps of 0.5. touchStar calls setRating and then the listener, and only when
 * the value actually changes.
 */
package com.valvalix.xlhratingbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 星级评分条：横向排列 numStars 颗星（布局 rating），按评分显示满星、半星或空星。
 * 可用时手指点按或滑动即可评分（以半颗星为单位），评分改变后通知 OnRatingChangeListener；
 * setEnabled(false) 后只显示评分。
 * XML 属性：numStars（星数，默认 5）、rating（初始评分，默认 0）。
 */
public class XLHRatingBar extends LinearLayout {

    /**
     * 评分改变监听
     */
    public interface OnRatingChangeListener {
        /**
         * @param rating 新的评分（0.5 的倍数）
         * @param index  点中的是第几颗星（从 1 开始）
         */
        void onChange(float rating, int index);
    }

    private int numStars = 5;
    private float rating = 0;
    private OnRatingChangeListener onRatingChangeListener;

    public XLHRatingBar(Context context) {
        this(context, null);
    }

    public XLHRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XlHRatingBar);
            numStars = typedArray.getInt(R.styleable.XlHRatingBar_numStars, numStars);
            rating = typedArray.getFloat(R.styleable.XlHRatingBar_rating, rating);
            typedArray.recycle();
        }
        // Must run before setRating, which only restyles existing children; this also means an XML
        // rating is clamped against the XML star count.
        initStars(context);
        setRating(rating);
    }

    private void initStars(Context context) {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < numStars; i++) {
            View starView = inflater.inflate(R.layout.rating, this, false);
            addView(starView);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    /**
     * 设置评分（0 到 numStars 之间）
     */
    public void setRating(float rating) {
        // Clamps into 0..numStars, so with 5 stars a value of 7.2 becomes 5 and -1 becomes 0;
        // values that are not multiples of 0.5 are kept, and 2.3 shows two full stars and three
        // empty ones.
        this.rating = Math.max(0, Math.min(numStars, rating));
        for (int i = 0; i < getChildCount(); i++) {
            ImageView ivStar = (ImageView) getChildAt(i).findViewById(R.id.iv_star);
            // Star i (0-based) is full at rating i+1 or more and half at i+0.5 or more; for 2.5
            // stars 0 and 1 are full, star 2 is half and the rest are empty.
            if (this.rating >= i + 1) {
                ivStar.setImageResource(R.drawable.icon_star_full);
            } else if (this.rating >= i + 0.5f) {
                ivStar.setImageResource(R.drawable.icon_star_half);
            } else {
                ivStar.setImageResource(R.drawable.icon_star_none);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // DOWN and MOVE stop the parent from intercepting, so a scrolling container cannot
                // take over a drag across the stars; UP hands control back. All three rate at the
                // finger's current x.
                getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
                touchStar(event.getX());
                return true;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        // Other actions are also consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * 按手指位置评分：点在某颗星的左半边为半星，右半边为满星
     */
    private void touchStar(float x) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // Starts at the last star so an x past every star's right edge selects the last star,
        // whose right half gives the full rating numStars.
        int index = count - 1;
        for (int i = 0; i < count; i++) {
            if (x < getChildAt(i).getRight()) {
                index = i;
                break;
            }
        }
        View star = getChildAt(index);
        float newRating;
        // x can fall left of the chosen star only in a gap or padding before it; that counts as
        // the previous star full, or 0.5 for the first star, so a touch never yields 0. With 40px
        // stars at 0, 40 and 80, x=50 gives index 1 and 1.5, and x=70 gives 2.
        if (x < star.getLeft()) {
            newRating = index == 0 ? 0.5f : index;
        } else if (x < star.getLeft() + star.getWidth() / 2f) {
            newRating = index + 0.5f;
        } else {
            newRating = index + 1;
        }
        // The listener fires only on a real change, with index = ceil(rating), so 1.5 reports star
        // 2.
        if (newRating != rating) {
            setRating(newRating);
            if (onRatingChangeListener != null) {
                onRatingChangeListener.onChange(rating, (int) Math.ceil(rating));
            }
        }
    }
}
