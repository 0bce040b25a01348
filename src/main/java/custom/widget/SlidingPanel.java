package custom.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A panel at the top of the screen that slides its content down above a handle. Tapping the handle
 * opens or closes it; the listener hears once each slide has finished.
 *
 * Layout: exactly two children, the content first (any view, e.g. a LinearLayout holding the
 * panel's controls) and then the handle. The panel starts closed, with the content gone.
 */
public class SlidingPanel extends LinearLayout {

    public interface SlidingPanelListener {
        void onPanelClosed(SlidingPanel panel);

        void onPanelOpened(SlidingPanel panel);
    }

    private static final long DURATION = 300;

    private View content;
    private View handle;
    private boolean open = false;
    private SlidingPanelListener panelListener;
    // The running slide; a slide replaced by a newer one is cancelled and reports nothing.
    private ValueAnimator currentAnimator;

    public SlidingPanel(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        handle = getChildAt(getChildCount() - 1);
        content.setVisibility(View.GONE);
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (open)
                    closePanel();
                else
                    openPanel();
            }
        });
    }

    public View getHandle() {
        return handle;
    }

    public void setOnPanelListener(SlidingPanelListener listener) {
        panelListener = listener;
    }

    /**
     * True from the start of opening until closing starts.
     */
    public boolean isOpen() {
        return open;
    }

    /**
     * Slides the content up out of sight, then calls onPanelClosed. Does nothing when closed.
     */
    public void closePanel() {
        if (!open)
            return;
        open = false;
        slide(1f, 0f);
    }

    private void openPanel() {
        open = true;
        content.setVisibility(View.VISIBLE);
        slide(0f, 1f);
    }

    /**
     * Animates the shown part of the content from one fraction of its height to another.
     */
    private void slide(float from, float to) {
        final ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float shown = (Float) animation.getAnimatedValue();
                content.setTranslationY(-(1f - shown) * content.getHeight());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation != currentAnimator)
                    return;
                currentAnimator = null;
                content.setTranslationY(0f);
                if (open) {
                    if (panelListener != null)
                        panelListener.onPanelOpened(SlidingPanel.this);
                } else {
                    content.setVisibility(View.GONE);
                    if (panelListener != null)
                        panelListener.onPanelClosed(SlidingPanel.this);
                }
            }
        });

        ValueAnimator previous = currentAnimator;
        currentAnimator = animator;
        if (previous != null)
            previous.cancel();
        animator.start();
    }
}
