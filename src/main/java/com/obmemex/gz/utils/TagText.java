package com.obmemex.gz.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds tag clouds: one TextView per label, wrapped into as many rows as the screen width needs,
 * the rows stacked in a vertical container. Each row gets the top, center or bottom background by
 * its place (the single one when there is only one row).
 */
public class TagText extends LinearLayout {

    public interface TagTextListener {
        /**
         * Called for every generated TextView, in label order, once all rows are built.
         *
         * @param index the label's index
         * @param total the number of labels
         * @param row   the index of the row holding the TextView
         */
        void onTextViewGenerated(TextView tv, int index, int total, int row);
    }

    private int topResId;

    private int centerResId;

    private int bottomResId;

    private int singleResId;

    private TagTextListener listener;

    public TagText(Context context) {
        super(context);
    }

    /**
     * Row backgrounds; 0 gives the row no background.
     */
    public void setBackgroundResId(int top, int center, int bottom, int single) {
        topResId = top;
        centerResId = center;
        bottomResId = bottom;
        singleResId = single;
    }

    public void setTagTextListener(TagTextListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the tag cloud: the layout inflated from containerLayoutResId holds the rows, each row
     * a horizontal LinearLayout of TextViews inflated from textLayoutResId.
     *
     * @return the filled container, to be added by the caller
     */
    public LinearLayout generateTagText(int containerLayoutResId, int textLayoutResId, List<String> labels) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout container = (LinearLayout) inflater.inflate(containerLayoutResId, this, false);
        container.setOrientation(VERTICAL);
        // Nothing is measured yet, so a row may be as wide as the screen.
        int maxWidth = getResources().getDisplayMetrics().widthPixels - container.getPaddingLeft()
                - container.getPaddingRight();
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        List<TextView> textViews = new ArrayList<TextView>();
        List<Integer> rowOfText = new ArrayList<Integer>();
        LinearLayout row = null;
        int rowWidth = 0;
        for (String label : labels) {
            // inflated against a LinearLayout so that its layout params (margins) are kept
            TextView tv = (TextView) inflater.inflate(textLayoutResId, container, false);
            tv.setText(label);
            tv.measure(unspecified, unspecified);
            int width = tv.getMeasuredWidth();
            ViewGroup.LayoutParams lp = tv.getLayoutParams();
            if (lp instanceof MarginLayoutParams) {
                width += ((MarginLayoutParams) lp).leftMargin + ((MarginLayoutParams) lp).rightMargin;
            }
            if (row == null || (row.getChildCount() > 0 && rowWidth + width > maxWidth)) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                container.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
                rowWidth = 0;
            }
            row.addView(tv);
            rowWidth += width;
            textViews.add(tv);
            rowOfText.add(container.getChildCount() - 1);
        }

        int rows = container.getChildCount();
        for (int i = 0; i < rows; i++) {
            int resId = rows == 1 ? singleResId : i == 0 ? topResId : i == rows - 1 ? bottomResId : centerResId;
            if (resId != 0) {
                container.getChildAt(i).setBackgroundResource(resId);
            }
        }

        if (listener != null) {
            int total = textViews.size();
            for (int i = 0; i < total; i++) {
                listener.onTextViewGenerated(textViews.get(i), i, total, rowOfText.get(i));
            }
        }
        return container;
    }

    /**
     * @return the TextViews of a layout made by generateTagText, in label order
     */
    public List<TextView> getTextViews(LinearLayout generated) {
        List<TextView> textViews = new ArrayList<TextView>();
        for (int i = 0; i < generated.getChildCount(); i++) {
            View row = generated.getChildAt(i);
            if (row instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) row;
                for (int j = 0; j < group.getChildCount(); j++) {
                    if (group.getChildAt(j) instanceof TextView) {
                        textViews.add((TextView) group.getChildAt(j));
                    }
                }
            }
        }
        return textViews;
    }
}
