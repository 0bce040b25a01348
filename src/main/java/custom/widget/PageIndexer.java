package custom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of page dots with one marked as selected. The dot drawable is normally a selector with a
 * state_selected look.
 */
public class PageIndexer extends LinearLayout {

    public PageIndexer(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public PageIndexer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Replaces the dots with count new ones of drawableRes, spacingDp apart; the first starts
     * selected.
     */
    public void generateViews(int count, int drawableRes, int spacingDp) {
        removeAllViews();
        int spacing = Math.round(spacingDp * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(drawableRes);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i > 0)
                lp.leftMargin = spacing;
            addView(dot, lp);
        }
        updateSelected(0);
    }

    /**
     * Selects the dot at index and clears the others; an index with no dot is ignored.
     */
    public void updateSelected(int index) {
        if (index < 0 || index >= getChildCount())
            return;
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setSelected(i == index);
    }
}
