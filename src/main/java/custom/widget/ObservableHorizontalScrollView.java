/*
 * Horizontal scroll view with a hidden scrollbar that passes on every scroll change and detects
 * when scrolling stops. When the finger lifts, it reads the horizontal offset every CHECK_INTERVAL
 * milliseconds and calls onScrollEnded once two reads in a row match. Flings run at half the
 * requested velocity.
 */
package custom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class ObservableHorizontalScrollView extends HorizontalScrollView {

    // To end the scroll after the user lift the finger
    private static final int CHECK_INTERVAL = 80;
    public interface OnScrollListener {
        public void onScrollEnded(int scrollX, int scrollY);
        public void onScrollChanged(int l, int t, int oldl, int oldt);
    }
    
    private OnScrollListener mOnScrollListener;
    
    private int initialPosition;

    public ObservableHorizontalScrollView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
    }
    
    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }
    
    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
    }
    
    /**
     * Returns the single scrolled child, or null when none has been added.
     */
    public View getContentView() {
        return this.getChildAt(0);
    }

    /**
     * Stops only when the offset is unchanged across one interval. For example, a lift at 300 that
     * reads 350 after 80 ms reposts, reads 350 again after 160 ms, and ends. Without a listener
     * the chain still runs and ends silently.
     */
    private Runnable scrollerTask = new Runnable() {
 
        @Override
        public void run() {
 
            int newPosition = getScrolledTopPosition();
            if (initialPosition == newPosition) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollEnded(getScrollX(), getScrollY());
                }
            } else {
                initialPosition = getScrolledTopPosition();
                postDelayed(scrollerTask, CHECK_INTERVAL);
            }
        }
    };

    private int getScrolledTopPosition() {
        return getScrollX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            initialPosition = getScrolledTopPosition();
            // Cancels any pending check so repeated lifts never leave two polling chains running.
            removeCallbacks(scrollerTask);
            postDelayed(scrollerTask, CHECK_INTERVAL);
        }
        return super.onTouchEvent(event);
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
    
    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }
  
    @Override
    public void fling(int velocityX) {
        // Integer division truncates toward zero: 3001 becomes 1500 and -3001 becomes -1500.
        super.fling(velocityX / 2);
    }
}
