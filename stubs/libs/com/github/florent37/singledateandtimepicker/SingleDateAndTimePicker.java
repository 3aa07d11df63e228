// Stand-in for SingleDateAndTimePicker (florent37): day, hour and minute wheels (minutes in steps) that keep one date;
// a user's turn of a wheel tells the listeners, while setDefaultDate/selectDate only move the wheels.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SingleDateAndTimePicker extends LinearLayout {
    public interface OnDateChangedListener { void onDateChanged(String displayed, Date date); }

    private static final int DAYS_EACH_SIDE = 365;
    private final NumberPicker days, hours, minutes;
    private final List<OnDateChangedListener> listeners = new ArrayList<>();
    private final Calendar firstDay = Calendar.getInstance();
    private int step = 1;
    private boolean amPm;
    private Date date;

    public SingleDateAndTimePicker(Context context) { this(context, null); }

    /**
     * XML attributes in attrs are not read here, unlike the library's picker, which takes settings
     * such as its minute step and text colours from the layout.
     */
    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        days = wheel(2 * DAYS_EACH_SIDE, 2f);
        hours = wheel(23, 1f);
        minutes = wheel(59, 1f);
        minutes.setFormatter(v -> String.format(Locale.US, "%02d", v * step));
        setIsAmPm(false);
        show(new Date());
    }

    public void addOnDateChangedListener(OnDateChangedListener listener) { listeners.add(listener); }

    public void setStepSizeMinutes(int minutesStep) {
        Date kept = date;
        step = Math.max(1, Math.min(60, minutesStep));
        minutes.setMaxValue(59 / step);
        minutes.setFormatter(v -> String.format(Locale.US, "%02d", v * step));
        show(kept);
    }

    public void setIsAmPm(boolean isAmPm) {
        amPm = isAmPm;
        hours.setFormatter(h -> amPm ? ((h + 11) % 12 + 1) + (h < 12 ? " AM" : " PM") : String.format(Locale.US, "%02d", h));
    }

    public void setDefaultDate(Date defaultDate) { if (defaultDate != null) show(defaultDate); }

    public void selectDate(Calendar calendar) { if (calendar != null) show(calendar.getTime()); }

    public Date getDate() { return date; }

    private NumberPicker wheel(int max, float weight) {
        NumberPicker p = new NumberPicker(getContext());
        p.setMinValue(0);
        p.setMaxValue(max);
        p.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        p.setOnValueChangedListener((picker, oldValue, newValue) -> changed());
        addView(p, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return p;
    }

    private Calendar dayAt(int index) {
        Calendar c = (Calendar) firstDay.clone();
        c.add(Calendar.DAY_OF_YEAR, index);
        return c;
    }

    private void show(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        Calendar midnight = (Calendar) c.clone();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long index = Math.round((midnight.getTimeInMillis() - firstDay.getTimeInMillis()) / 86400000.0);
        if (date == null || index < 0 || index > 2 * DAYS_EACH_SIDE) {
            firstDay.setTimeInMillis(midnight.getTimeInMillis());
            firstDay.add(Calendar.DAY_OF_YEAR, -DAYS_EACH_SIDE);
            index = DAYS_EACH_SIDE;
            days.setFormatter(v -> new SimpleDateFormat("EEE d MMM", Locale.getDefault()).format(dayAt(v).getTime()));
        }
        days.setValue((int) index);
        hours.setValue(c.get(Calendar.HOUR_OF_DAY));
        minutes.setValue(c.get(Calendar.MINUTE) / step);
        date = read();
    }

    private Date read() {
        Calendar c = dayAt(days.getValue());
        c.set(Calendar.HOUR_OF_DAY, hours.getValue());
        c.set(Calendar.MINUTE, minutes.getValue() * step);
        return c.getTime();
    }

    private void changed() {
        date = read();
        String shown = new SimpleDateFormat(amPm ? "EEE d MMM h:mm a" : "EEE d MMM HH:mm", Locale.getDefault()).format(date);
        for (OnDateChangedListener l : new ArrayList<>(listeners)) l.onDateChanged(shown, date);
    }
}
