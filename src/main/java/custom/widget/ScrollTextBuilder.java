package custom.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills an ObservableHorizontalScrollView with a strip of texts, one inflated TextView each, and
 * keeps the selected one in the middle of the screen. Blank spacers before the first and after
 * the last text let those reach the middle too.
 *
 * Tapping a text reports it to the listener. When a drag ends, the text nearest the middle is
 * snapped there, and reported if it was not the selected one already.
 */
public class ScrollTextBuilder {

    public interface OnScrollTextClickListener {
        void onClick(View v, int pos);
    }

    private final ObservableHorizontalScrollView scrollView;
    private final int screenWidth;
    private final List<TextView> items = new ArrayList<TextView>();
    private final OnScrollTextClickListener listener;
    private int selectedIndex;

    private ScrollTextBuilder(ObservableHorizontalScrollView scrollView, int screenWidth,
            OnScrollTextClickListener listener) {
        this.scrollView = scrollView;
        this.screenWidth = screenWidth;
        this.listener = listener;
    }

    /**
     * Builds the strip in the scroll view's content LinearLayout, replacing what it held.
     *
     * @param itemLayout layout of one text; its root is a TextView
     * @param tags tag of each text view, or null for none
     * @param selectedIndex the text shown selected in the middle at first
     */
    public static ScrollTextBuilder generateAutoSelectedScrollText(Context context,
            ObservableHorizontalScrollView scrollView, int screenWidth, List<String> texts,
            int itemLayout, List<?> tags, int selectedIndex, OnScrollTextClickListener listener) {
        final ScrollTextBuilder builder = new ScrollTextBuilder(scrollView, screenWidth, listener);
        LinearLayout layout = (LinearLayout) scrollView.getContentView();
        layout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(context);
        int length = texts.size();
        for (int i = 0; i < length; i++) {
            final int pos = i;
            TextView item = (TextView) inflater.inflate(itemLayout, layout, false);
            item.setText(texts.get(i));
            if (tags != null)
                item.setTag(tags.get(i));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.listener.onClick(v, pos);
                }
            });

            // The views are not measured yet, so the spacer widths come from the text paint.
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) item.getLayoutParams();
            int textWidth = Math.round(item.getPaint().measureText(texts.get(i)))
                    + item.getPaddingLeft() + item.getPaddingRight();
            if (i == 0)
                layout.addView(newSpacer(context, (screenWidth - textWidth) / 2 - marginParams.leftMargin));

            layout.addView(item);
            builder.items.add(item);

            if (i == length - 1)
                layout.addView(newSpacer(context, (screenWidth - textWidth) / 2 - marginParams.rightMargin));
        }

        scrollView.setOnScrollListener(new ObservableHorizontalScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
            }

            @Override
            public void onScrollEnded(int scrollX, int scrollY) {
                int pos = builder.getItemAt(scrollX + builder.screenWidth / 2);
                if (pos < 0)
                    return;
                if (pos == builder.selectedIndex)
                    builder.scrollTo(pos, true);
                else
                    builder.scrollAndClick(pos, true);
            }
        });

        if (length > 0)
            builder.scrollTo(selectedIndex, false);
        return builder;
    }

    private static View newSpacer(Context context, int width) {
        View spacer = new View(context);
        spacer.setLayoutParams(new LinearLayout.LayoutParams(Math.max(0, width), 1));
        return spacer;
    }

    /**
     * Marks the text at pos as selected and scrolls it to the middle of the screen.
     */
    public void scrollTo(final int pos, final boolean smooth) {
        selectedIndex = pos;
        for (int i = 0; i < items.size(); i++)
            items.get(i).setSelected(i == pos);

        final TextView item = items.get(pos);
        if (item.getWidth() == 0) {
            // Not laid out yet: scroll once it is.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollToCenter(item, smooth);
                }
            });
        } else {
            scrollToCenter(item, smooth);
        }
    }

    /**
     * scrollTo, then reports the text at pos to the listener as if it was tapped.
     */
    public void scrollAndClick(int pos, boolean smooth) {
        scrollTo(pos, smooth);
        listener.onClick(items.get(pos), pos);
    }

    private void scrollToCenter(View item, boolean smooth) {
        int x = item.getLeft() + item.getWidth() / 2 - screenWidth / 2;
        if (smooth)
            scrollView.smoothScrollTo(x, 0);
        else
            scrollView.scrollTo(x, 0);
    }

    /**
     * Index of the text whose centre is nearest to x (in content coordinates), or -1 when there
     * are none.
     */
    private int getItemAt(int x) {
        int nearest = -1;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < items.size(); i++) {
            View item = items.get(i);
            int distance = Math.abs(item.getLeft() + item.getWidth() / 2 - x);
            if (distance < nearestDistance) {
                nearest = i;
                nearestDistance = distance;
            }
        }
        return nearest;
    }
}
