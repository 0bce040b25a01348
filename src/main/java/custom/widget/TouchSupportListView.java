package custom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that remembers where the last touch was lifted, so an item click can tell which part
 * of a row was tapped.
 */
public class TouchSupportListView extends ListView {

    private float touchUpX;

    public TouchSupportListView(Context context) {
        super(context);
    }

    public TouchSupportListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchSupportListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Recorded before the event is handled, because the item click runs after the lift.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP)
            touchUpX = ev.getX();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * x of the last lift, in this view's coordinates.
     */
    public float getTouchUpX() {
        return touchUpX;
    }
}
