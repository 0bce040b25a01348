/*
 * Row of seven day buttons covering today and the next six days. Each button is labelled with the
 * short weekday name above the day of month and is one seventh of the screen width wide. Each
 * button carries its day offset as a tag. Clicking a day other than the highlighted one notifies
 * the listener with that offset and then moves the highlight. curHighlightDate holds the
 * highlighted offset, starting at 0.
 */
package com.obmemex.nowtvapp.gui.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selnelix.util.AppLog;
import com.selnelix.util.Constants;
import com.selnelix.util.Strings;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.UIFunc;

import java.util.Calendar;

public class DatePickerView extends LinearLayout  {
    private static final int NR_DAYBUTTONS = 7;    
    /**
     * The offset is also the child index, because the buttons are added in offset order.
     */
    private int curHighlightDate = 0;
    private OnDayButtonClickListener dayButtonClickListener;
    
    public DatePickerView(Context context) {
        super(context);
        init();
    }
    
    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public void setDayButtonClickListener(OnDayButtonClickListener listener)  {
        this.dayButtonClickListener = listener;
    }
    
    private String getWeekString(int dow) {
        String weekStr = "";
       
        // A value outside Sunday to Saturday leaves the empty string.
        switch(dow) {
            case Calendar.SUNDAY:
                weekStr = Constants.getString(R.string.WEEK_SUN_SHORT);
                break;
            case Calendar.MONDAY:
                weekStr = Constants.getString(R.string.WEEK_MON_SHORT);
                break;
            case Calendar.TUESDAY:
                weekStr = Constants.getString(R.string.WEEK_TUE_SHORT);
                break;
            case Calendar.WEDNESDAY:
                weekStr = Constants.getString(R.string.WEEK_WED_SHORT);
                break;
            case Calendar.THURSDAY:
                weekStr = Constants.getString(R.string.WEEK_THU_SHORT);
                break;
            case Calendar.FRIDAY:
                weekStr = Constants.getString(R.string.WEEK_FRI_SHORT);
                break;
            case Calendar.SATURDAY:
                weekStr = Constants.getString(R.string.WEEK_SAT_SHORT);
                break;
        }

        return weekStr;
    }
    
    private String makeDayString(int gap) {
        Calendar date = Strings.getDayStart(gap);

        // Example: offset 2 landing on a Friday the 14th gives the short Friday string, a newline,
        // then 14.
        return getWeekString(date.get(Calendar.DAY_OF_WEEK)) + "\n" + date.get(Calendar.DATE);
    }
    
    private Button makeDateButton(int gap, int width) {
        Button button = new Button(getContext());
        button.setText(makeDayString(gap));
        button.setTextColor(Color.WHITE);
        button.setTag(R.integer.TagId_DayCount, gap);
        button.setWidth(width);
        button.setOnClickListener(buttonClickListener);
        // During init only offset 0 gets the highlight, since curHighlightDate is still 0.
        if(curHighlightDate == gap)
            button.setBackgroundResource(R.drawable.daybutton_hilight_bg);
        else
            button.setBackgroundResource(R.drawable.daybutton_bg);
        return button;
    }
    
    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        // Integer division: on a 1080 px screen each button is 154 px and 2 px stay unused.
        int widthPerButton = UIFunc.getScreenWidth() / NR_DAYBUTTONS;
        for(int i = 0; i < NR_DAYBUTTONS; i++){
            Button button =  makeDateButton(i, widthPerButton);
            addView(button);
        }
    }
    
    /**
     * Only the labels are refreshed; tags and highlight keep their offsets.
     */
    public void resetDayString()   {
        for(int i = 0; i < NR_DAYBUTTONS; i++){
            Button button =  (Button)getChildAt(i); 
            button.setText(makeDayString(i));
        }
    }
    
    /**
     * The index must be 0 to 6; the old button is unhighlighted before the new one is highlighted.
     */
    public void setCurSelectedDate(int index) {
        ((Button)getChildAt(curHighlightDate)).setBackgroundResource(R.drawable.daybutton_bg);
        curHighlightDate = index;
        ((Button)getChildAt(curHighlightDate)).setBackgroundResource(R.drawable.daybutton_hilight_bg);
    }
    
    public interface OnDayButtonClickListener {
        public void onClick(int gap); // gap: 0~6.
    };
	
	// Listener        
    private OnClickListener buttonClickListener = new OnClickListener(){
    
        public void onClick(View v) {
            Button button = (Button)v;
            AppLog.d(button.getText() + " is clicked");
            
            int clickedGap = (Integer)button.getTag(R.integer.TagId_DayCount);
            // Clicking the already highlighted day does nothing and does not notify the listener.
            if(clickedGap == curHighlightDate)
                return; // Trial to click current cell
            
            if(dayButtonClickListener != null) 
                dayButtonClickListener.onClick(clickedGap);
            
            setCurSelectedDate(clickedGap);
        }
    };
}
