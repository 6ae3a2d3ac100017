// Stand-in for WheelPicker's day wheel (com.aigestudio.wheelpicker.widgets, not served): the members
// the app calls. Its data are the days (1..n) of the set year and month; it starts on today.
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WheelDayPicker extends WheelPicker {

    private int year;
    private int month;

    public WheelDayPicker(Context context) {
        this(context, null);
    }

    public WheelDayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH) + 1;
        updateDays();
        setSelectedItemPosition(today.get(Calendar.DAY_OF_MONTH) - 1);
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
        updateDays();
    }

    /** 1..12 */
    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
        updateDays();
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<Integer> data = new ArrayList<>();
        for (int day = 1; day <= days; day++) data.add(day);
        // setData keeps the selected position, moved onto the last day when the month is shorter.
        setData(data);
    }
}
