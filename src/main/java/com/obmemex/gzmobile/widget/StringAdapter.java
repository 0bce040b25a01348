/*
 * Adapter that shows a list of strings with one centered TextView row each, 48 dp tall with 14 sp
 * text. The list is held by reference: the List constructor and setData keep the caller's list,
 * and addData appends into whichever list is held, so it grows the caller's list too.
 */
package com.obmemex.gzmobile.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmemex.gzmobile.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@TargetApi(8)
public class StringAdapter extends BaseAdapter {

    private List<String> mStrings;
    private Context mContext;

    public StringAdapter(Context context) {
        mContext = context;
        mStrings = new ArrayList<String>();
    }

    public StringAdapter(Context context, String[] strings) {
        mContext = context;
        // Copied into a list of its own, so addData can grow it.
        mStrings = new ArrayList<String>(Arrays.asList(strings));
    }

    public StringAdapter(Context context, List<String> strings) {
        mContext = context;
        mStrings = strings;
    }

    public void setData(List<String> items) {
        mStrings = items;
        notifyDataSetChanged();
    }

    public void addData(List<String> items) {
        // A null list, left by setData(null) or by the List constructor, is replaced by an empty
        // one before appending.
        if (mStrings == null) {
            mStrings = new ArrayList<String>();
        }
        mStrings.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mStrings == null ? 0 : mStrings.size();
    }

    @Override
    public String getItem(int position) {
        return mStrings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only newly created views get their size, gravity and text size, while recycled views
        // keep them; the text is set on every call.
        if (convertView == null) {
            convertView = new TextView(mContext);
            TextView textView = (TextView) convertView;
            int height = DisplayUtils.dip2px(mContext, 48.0F);
            textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        ((TextView) convertView).setText(getItem(position));
        return convertView;
    }
}
