// Stand-in for SmileRating (not served by the registry): a row of five faces, from terrible to
// great; tapping one selects it and tells the listener.
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmileRating extends LinearLayout {
    public static final int NONE = -1;
    public static final int TERRIBLE = 0;
    public static final int BAD = 1;
    public static final int OKAY = 2;
    public static final int GOOD = 3;
    public static final int GREAT = 4;

    private static final String[] FACES = {">:(", ":(", ":|", ":)", ":D"};

    public interface OnRatingSelectedListener {
        void onRatingSelected(int level, boolean reselected);
    }

    private int selected = NONE;
    private OnRatingSelectedListener listener;

    /**
     * Text faces stand in for the library's drawn, animated smileys; the selected face turns amber
     * and the others stay gray.
     */
    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int level = TERRIBLE; level <= GREAT; level++) {
            final int face = level;
            TextView view = new TextView(context);
            view.setText(FACES[level]);
            view.setTextSize(24);
            view.setGravity(Gravity.CENTER);
            view.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            view.setOnClickListener(v -> select(face));
            addView(view);
        }
        paint();
    }

    private void select(int level) {
        boolean reselected = level == selected;
        selected = level;
        paint();
        if (listener != null)
            listener.onRatingSelected(level, reselected);
    }

    private void paint() {
        for (int i = 0; i < getChildCount(); i++)
            ((TextView) getChildAt(i)).setTextColor(i == selected ? Color.rgb(0xFF, 0xC1, 0x07) : Color.GRAY);
    }

    public int getSelectedSmile() {
        return selected;
    }

    public void setOnRatingSelectedListener(OnRatingSelectedListener listener) {
        this.listener = listener;
    }
}
