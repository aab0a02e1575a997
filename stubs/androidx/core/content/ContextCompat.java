/*
 * Stand-in for the AndroidX core library's ContextCompat: only the two look-ups the app calls,
 * answered by the Context itself (the app runs on API levels that have both).
 */
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    private ContextCompat() {
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
