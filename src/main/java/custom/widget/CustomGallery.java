/*
 * Extends the platform Gallery so that a fling steps the selection one item instead of scrolling
 * freely, and so that a caller can force the measured size. setDimension stores a size that
 * onMeasure applies over the Gallery's own result. setSpacing keeps a copy of the gap so showLeft
 * and showRight can scroll just past it before stepping. An optional listener is told after each
 * fling step.
 */
package custom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.selnelix.util.AppLog;

public class CustomGallery extends Gallery {

    private static final String TAG = "CustomGallery";
    private int mWidth;
    private int mHeight;
    private OnFlingListener onFlingListener;
    private int spacing;

    public CustomGallery(Context context) {
        super(context);
    }

    public CustomGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDimension(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int hightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, hightMeasureSpec);

        // Runs after super so it replaces the Gallery's computed size, but only when both values
        // are positive: setDimension(480, 0) keeps the computed size.
        if (mWidth > 0 && mHeight > 0) {
            AppLog.d("setMeasuredDimension() by user.");
            setMeasuredDimension(mWidth, mHeight);
        } else {
            AppLog.d("setMeasuredDimension() by Gallery.");
        }
        AppLog.d(TAG + " measured width = " + getMeasuredWidth() + ", measured height = " + getMeasuredHeight());
        if (getAdapter() == null) {
            AppLog.e("No gallery adapter.");
        }
    }

    private boolean isFlingToRight(final MotionEvent e1, final MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        final boolean isFlingToRight = isFlingToRight(e1, e2);
        onKeyDown(isFlingToRight ? 21 : 22, null);
        if (onFlingListener != null) {
            onFlingListener.addFlingCallBack();
        }
        return true;
    }

    @Override
    public void setSpacing(int spacing) {
        super.setSpacing(spacing);
        // Kept so showLeft and showRight know how far to scroll; it stays 0 until this method is
        // called.
        this.spacing = spacing;
        AppLog.d("spacing is " + spacing);
    }

    public int getSpacing() {
        return spacing;
    }

    // Scrolls past the spacing, then moves the selection one item to the left
    public void showLeft() {
        onScroll(null, null, -(spacing + 1), 0);
        onKeyDown(21, null);
    }

    // Scrolls past the spacing, then moves the selection one item to the right
    public void showRight() {
        onScroll(null, null, spacing + 1, 0);
        onKeyDown(22, null);
    }

    public void setOnFlingListener(OnFlingListener onFlingListener) {
        this.onFlingListener = onFlingListener;
    }

    public static interface OnFlingListener {
        void addFlingCallBack();
    }
}
