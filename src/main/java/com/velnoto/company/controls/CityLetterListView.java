/*
 * Draws a column of letters in equal-height rows and maps each touch's y position to one row.
 * dispatchTouchEvent turns that position into an index and stores it in choose, calling the
 * listener only when the index changes. onDraw then highlights that row, and while a finger is
 * down it fills the bar with the pressed color.
 */
package com.velnoto.company.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velnoto.company.R;

/**
 * 城市列表右侧的字母条：竖向排列 ☆、A-Z 和 #，手指按下或滑过某个字母时通知监听者
 */
public class CityLetterListView extends View {

    /**
     * 触摸的字母改变时的监听
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] CITY_LETTERS = {"☆", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * Set once per instance. Subclasses pass their own array through the protected constructor;
     * the public constructors pass CITY_LETTERS.
     */
    private final String[] LETTERS;
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index of the highlighted row, or -1 when no finger is down.
     */
    private int choose = -1;
    private boolean showBackground = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CityLetterListView(Context context) {
        this(context, null);
    }

    public CityLetterListView(Context context, AttributeSet attrs) {
        this(context, attrs, CITY_LETTERS);
    }

    /** 字母条的字母由子类给出 */
    protected CityLetterListView(Context context, AttributeSet attrs, String[] letters) {
        super(context, attrs);
        LETTERS = letters;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBackground) {
            canvas.drawColor(getResources().getColor(R.color.control_letter_bar_pressed));
        }
        int width = getWidth();
        int height = getHeight();
        float singleHeight = (float) height / LETTERS.length;
        float density = getResources().getDisplayMetrics().density;
        // Text size is 80% of a row but at most 13dp, so a short bar shrinks the letters instead
        // of overlapping them.
        paint.setTextSize(Math.min(singleHeight * 0.8f, 13 * density));
        paint.setFakeBoldText(true);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? getResources().getColor(R.color.control_blue)
                    : getResources().getColor(R.color.control_text_gray));
            float x = (width - paint.measureText(LETTERS[i])) / 2f;
            // Centers each letter in its row by moving the baseline from the row's middle by half
            // of ascent + descent. That sum is negative for usual fonts, which moves the baseline
            // down.
            float y = singleHeight * i + singleHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Example with 28 letters on a 560px bar: y = 45 gives 45 / 560 * 28 = 2.25, so index 2. A
        // y just above the top, such as -5, also truncates to 0. A y at or past the bottom gives
        // an index beyond the array, which the check below ignores.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                showBackground = true;
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                showBackground = false;
                choose = -1;
                invalidate();
                break;
        }
        // Consuming every event keeps the following MOVE and UP events coming to this view.
        return true;
    }
}
