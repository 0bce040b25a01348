/*
 * Shows a horizontal row of dot images, one highlighted, as a position indicator; initNumDot
 * builds the row once and setHighlightDot moves the highlight.
 */
package com.obmemex.nowtvapp.gui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.UIFunc;

public class GridDotListView extends LinearLayout {
	private int curHighlightDot = 0;
	private boolean hasInitDot = false;
	
	public GridDotListView(Context context) {
		super(context);
	}

	public GridDotListView(Context context, AttributeSet attr) {
		super(context, attr);
	}
		
	private ImageView makeDot(boolean isHighLight, int margin) {
		ImageView dotImageView = new ImageView(getContext());
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dotImageView.setLayoutParams(layoutParams);
		dotImageView.setPadding(margin, margin, margin, margin);
		dotImageView.setImageResource(isHighLight? R.drawable.dot_highlight : R.drawable.dot_gray);
		return dotImageView;
	}
	
	/**
	 * Runs only once, so later calls are ignored even with a different count. The first dot starts
	 * highlighted to match curHighlightDot = 0, and each dot gets 2 dp of padding on every side.
	 */
	public void initNumDot(int numDot) {
		if (hasInitDot) return;
		int margin = (int)UIFunc.getPixelFromDp(2);
		this.setOrientation(LinearLayout.HORIZONTAL);
		for (int i=0; i<numDot; ++i)
			this.addView(makeDot(i==0? true:false, margin));
		hasInitDot = true;
	}
	
	/**
	 * Indexes outside the built dots are ignored; otherwise the old dot turns gray before the new
	 * one is highlighted.
	 */
	public void setHighlightDot(int newIndex) {
		if (newIndex<0 || newIndex>=this.getChildCount()) 
			return;
		((ImageView)this.getChildAt(curHighlightDot)).setImageResource(R.drawable.dot_gray);
		((ImageView)this.getChildAt(newIndex)).setImageResource(R.drawable.dot_highlight);
		curHighlightDot = newIndex;
	}
	
}
