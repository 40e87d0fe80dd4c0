/*
 * Shows a modal date picker dialog built from three NumberPicker wheels (month, day and year) and
 * reports the chosen date, or a cancel, to native code through nativeDatePickerDismissed.
 * showDatePicker claims the static handle, converts the second-based bounds to milliseconds and
 * builds the dialog on the main thread. The constructor sizes and places the window, loads the
 * range and initial date from Calendar, wires the wheels and orders them by the locale's date
 * pattern. Wheel changes go to correctSelectedDate, which clamps the date to the minimum, then the
 * maximum, then the month length, but only while no wheel is mid-scroll.
 */
package com.eltanix.bf_ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePicker extends AppCompatDialog
{
    /**
     * One handle slot shared by every instance: showDatePicker treats a failed set() as a picker
     * already on screen, and both dismiss paths read the handle back through swap().
     */
    private static NativeHandle m_handle = new NativeHandle();

    /**
     * Dialog width as a fraction of the shorter screen side; for example, 1080 px gives 648 px
     * before the minimum size is applied.
     */
    private float m_widthPercentPortrait = 0.6f;
    /**
     * Width divided by height; every height in this class is derived as width / 1.333.
     */
    float m_aspectRatio = 1.333f;
    /**
     * Minimum width in pixels; the derived minimum height is 950 / 1.333 = 712 after truncation,
     * and both shrink in the constructor on narrow screens.
     */
    private int m_minWidth = 950;
    private int m_minHeight = (int)(m_minWidth / m_aspectRatio);
    private int m_width;
    private int m_height;
    /**
     * Each flag is false while its wheel is scrolling; value-change events and all date
     * corrections are skipped until that wheel goes idle.
     */
    private boolean m_yearStable = true;
    private boolean m_dayStable = true;
    private boolean m_monthStable = true;

    private NumberPicker m_pickerYear = null;
    private NumberPicker m_pickerDay = null;
    private NumberPicker m_pickerMonth = null;

    /**
     * Defaults to today, then overwritten in the constructor by the requested date; the month is
     * 0-based as in Calendar.MONTH.
     */
    private int m_selectedMonth = getCurrentMonth();
    private int m_selectedDay = getCurrentDay();
    private int m_selectedYear = getCurrentYear();

    private int m_minMonth = 0;
    private int m_minDay = 1;
    /**
     * These plus or minus 100 year defaults are replaced in the constructor by the caller's
     * minimum and maximum dates.
     */
    private int m_minYear = m_selectedYear - 100;

    private int m_maxMonth = 0;
    private int m_maxDay = 1;
    private int m_maxYear = m_selectedYear + 100;

    /**
     * Selected date in seconds, filled in only when the done button is pressed.
     */
    private double m_selectedDateUnixTime = 0;

    /**
     * Called when the dialog is dismissed.
     * @param canceled - If true, the dialog was canceled.  If false, a valid date was selected.
     * @param selectedDateUnixTime - The Unix timestamp of the date selected by the user (if canceled is false).
     * @param handle - Native handle.
     */
    public static native void nativeDatePickerDismissed(boolean canceled, double selectedDateUnixTime, long handle);

    /**
     * Showns a date picker to the user.
     *
     * @param minimumDateUnixTime The minimum date to be displayed in the date picker.
     * @param maximumDateUnixTime The maximum date to be displayed in the date picker.
     * @param selectedDateUnixTime The selected date, this should be set to the currently selected date if already set.
     * @param buttonText The text string to be displayed on the done button.
     * @param handle Native handle for sending data back natively.
     * @return PlatformError on failure
     */
    public static PlatformError showDatePicker(double minimumDateUnixTime, double maximumDateUnixTime,
                                               double selectedDateUnixTime, final String buttonText, long handle)
    {
        // Without a main activity there is nothing to attach the dialog to, so the request fails
        // before the handle slot is touched.
        final Activity activity = ApplicationContext.getMainActivityInstance();
        if(activity == null)
        {
            return UIResponse.createError(UIResponse.INTERNAL_ERROR, "ApplicationContext main activity is null.");
        }

        // Claiming the handle only after the activity check means a failed lookup leaves the slot
        // free for the next request.
        if(!m_handle.set(handle))
        {
            return UIResponse.createError(UIResponse.REQUEST_IN_FLIGHT, "Date Picker already being displayed.");
        }

        // times arrive in seconds and are converted to milliseconds
        final double selectedDateUnixTimeMilliseconds = selectedDateUnixTime * 1000;
        final double minimumDateUnixTimeMilliseconds = minimumDateUnixTime * 1000;
        final double maximumDateUnixTimeMilliseconds = maximumDateUnixTime * 1000;

        // The dialog must be created and shown on the main thread, and this method returns before
        // that happens, so null only means the request was queued.
        ApplicationContext.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The millisecond doubles are truncated to long for Calendar.setTimeInMillis.
                DatePicker picker = new DatePicker(activity, (long)minimumDateUnixTimeMilliseconds, (long)maximumDateUnixTimeMilliseconds, (long)selectedDateUnixTimeMilliseconds, buttonText);
                picker.show();
            }
        });

        return null;
    }

    /**
     *
     * @param context              - UIContext for the DatePicker to run in.
     * @param min_date_unix_time   - Smallest allowed time in the range.
     * @param max_date_unix_time   - Largest allowed time in the range.
     * @param selected_date_unix_time - Currently selected time.
     * @param button_text          - Button text to be displayed on the dismiss button.
     *
     */
    public DatePicker(Context context, long min_date_unix_time, long max_date_unix_time,
    long selected_date_unix_time, final String button_text)
    {
        super(context, R.style.DatePicker);
        this.setContentView(R.layout.date_picker);

        // The context is cast to Activity to read the display metrics, so the constructor needs an
        // Activity context.
        final DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // convert to Calendar objects and extract the min max values from these
        Calendar min_date_calendar = Calendar.getInstance();
        // Each bound is split into local-time month (0-based), day and year, which drops the time
        // of day, so any time on the maximum day still counts as in range.
        min_date_calendar.setTimeInMillis(min_date_unix_time);
        m_minMonth = min_date_calendar.get(Calendar.MONTH);
        m_minDay = min_date_calendar.get(Calendar.DAY_OF_MONTH);
        m_minYear = min_date_calendar.get(Calendar.YEAR);

        Calendar max_date_calendar = Calendar.getInstance();
        max_date_calendar.setTimeInMillis(max_date_unix_time);
        m_maxMonth = max_date_calendar.get(Calendar.MONTH);
        m_maxDay = max_date_calendar.get(Calendar.DAY_OF_MONTH);
        m_maxYear = max_date_calendar.get(Calendar.YEAR);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selected_date_unix_time);
        m_selectedMonth = calendar.get(Calendar.MONTH);
        m_selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        m_selectedYear = calendar.get(Calendar.YEAR);

        //Take into account whether we are in landscape and portrait mode.
        int screenWidthForPortrait = metrics.widthPixels;
        int screenHeightForPortrait = metrics.heightPixels;
        // Using the shorter side keeps the dialog the same size in either orientation; a 1920 by
        // 1080 landscape screen is treated as 1080 px wide.
        if (screenWidthForPortrait > screenHeightForPortrait)
        {
            screenWidthForPortrait = metrics.heightPixels;
        }

        //If our minimum values are greater than our screen size, then the minimum values
        //are removed except for percentage of screen size.
        if (m_minWidth > screenWidthForPortrait)
        {
            // Example: a 720 px wide screen lowers the minimum to 648 by 486 instead of 950 by
            // 712.
            m_minWidth = (int)(screenWidthForPortrait * 0.9);
            m_minHeight = (int)(m_minWidth / m_aspectRatio);
        }

        //Decide the width and height of the picker.
        m_width = (int)(screenWidthForPortrait * m_widthPercentPortrait);
        m_height = (int)(m_width / m_aspectRatio);

        // Example at 1080 px: 648 by 486 falls under the 950 by 712 minimum, so the dialog becomes
        // 950 by 712.
        if (m_width < m_minWidth || m_height < m_minHeight)
        {
            m_width = m_minWidth;
            m_height = m_minHeight;
        }

        //Lay out the picker.
        this.getWindow().setLayout(m_width, m_height);

        //Put the picker at the bottom of the screen.
        this.getWindow().getAttributes().y = metrics.heightPixels - m_height;

        final Button doneButton = (Button) findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener()
                                      {
                                          public void onClick(View v)
                                          {
                                              // Clamping first keeps the reported date in range;
                                              // getSelectedDate then reads the m_selected fields,
                                              // which the listeners keep in step with the wheels.
                                              correctSelectedDate();
                                              m_selectedDateUnixTime = getSelectedDate(); // in seconds

                                              DatePicker.this.dismiss();
                                              // dismiss() does not fire the cancel listener, so
                                              // the native side gets exactly one call here, with
                                              // canceled false and the date in seconds.
                                              nativeDatePickerDismissed(false, m_selectedDateUnixTime, m_handle.swap().get());
                                          }
                                      }
        );

        ((Button) findViewById(R.id.done_button)).setText(button_text);

        m_pickerMonth = (NumberPicker) this.findViewById(R.id.numberPickerMonth);
        // Blocking descendant focus stops the wheel's inner text field from taking focus, so
        // values change by scrolling rather than typing.
        m_pickerMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        m_pickerMonth.setMinValue(0);
        // Wheel values are Calendar.MONTH indices 0 to 11, shown through the month names below.
        m_pickerMonth.setMaxValue(11);

        String[] months = new DateFormatSymbols().getMonths();
        // A locale whose first month name starts with "1" uses numeric names, so every entry is
        // replaced by its 1-based position and value 0 shows "1".
        if (months[0].startsWith("1"))
        {
            for (int i = 0; i < months.length; i++)
            {
                months[i] = String.valueOf(1 + i);
            }
        }

        m_pickerMonth.setDisplayedValues(months);
        m_pickerMonth.setValue(m_selectedMonth);
        m_pickerMonth.setOnScrollListener(new NumberPicker.OnScrollListener()
        {
            @Override
            public void onScrollStateChange(NumberPicker view, int scroll_state)
            {
                // When the wheel settles, its final value is copied in and corrected; while it
                // scrolls, the flag stays false so the value-change listener ignores intermediate
                // values.
                if (scroll_state == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    m_monthStable = true;
                    m_selectedMonth = m_pickerMonth.getValue();
                    correctSelectedDate();
                }
                else
                {
                    m_monthStable = false;
                }
            }
        });

        m_pickerMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int old_val, int new_val)
            {
                // Changes that arrive while the wheel is not scrolling, such as taps, are applied
                // at once; during a scroll only the idle handler applies the value.
                if (m_monthStable)
                {
                    m_selectedMonth = m_pickerMonth.getValue();
                    correctSelectedDate();
                }
            }
        });

        m_pickerDay = (NumberPicker) this.findViewById(R.id.numberPickerDay);
        m_pickerDay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        m_pickerDay.setMinValue(1);
        // Days always span 1 to 31; shorter months are handled by correctDayForMonth, not by
        // changing this range.
        m_pickerDay.setMaxValue(31);
        m_pickerDay.setValue(m_selectedDay);
        m_pickerDay.setOnScrollListener(new NumberPicker.OnScrollListener()
        {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState)
            {
                if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    m_dayStable = true;
                    m_selectedDay = m_pickerDay.getValue();
                    correctSelectedDate();
                }
                else
                {
                    m_dayStable = false;
                }
            }
        });

        m_pickerDay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int old_val, int new_val)
            {
                if (m_dayStable)
                {
                    m_selectedDay = m_pickerDay.getValue();
                    correctSelectedDate();
                }
            }
        });

        m_pickerYear = (NumberPicker) this.findViewById(R.id.numberPickerYear);
        m_pickerYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        getCurrentYear();
        // Years run from Y-1000 to Y+1000 around the selected year Y, without wrapping, so the
        // real minimum and maximum are enforced by correctSelectedDate, not by the wheel.
        m_pickerYear.setMinValue(m_selectedYear - 1000);
        m_pickerYear.setMaxValue(m_selectedYear + 1000);
        m_pickerYear.setValue(m_selectedYear);
        m_pickerYear.setWrapSelectorWheel(false);

        m_pickerYear.setOnScrollListener(new NumberPicker.OnScrollListener()
        {
            @Override
            public void onScrollStateChange(NumberPicker view, int scroll_state)
            {
                if (scroll_state == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    m_yearStable = true;
                    m_selectedYear = m_pickerYear.getValue();
                    correctSelectedDate();
                }
                else
                {
                    m_yearStable = false;
                }
            }
        });

        m_pickerYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int old_val, int new_val)
            {
                if (m_yearStable)
                {
                    m_selectedYear = m_pickerYear.getValue();
                    correctSelectedDate();
                }
            }
        });

        super.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // A cancel, such as the back key, reports canceled true with a zero time.
                nativeDatePickerDismissed(true, 0, m_handle.swap().get());
            }
        });

        // Runs after the wheels are looked up and wired, because it removes them from the layout
        // and adds them back in locale order.
        reorderPickers(months);
    }

    // If the day of the month is ahead of this month, set it equal to the last day of this month.
    private boolean correctDayForMonth()
    {
        boolean changed = false;

        // Skipped while any wheel is scrolling; the idle handler calls back in once all three are
        // stable.
        if (m_dayStable && m_monthStable && m_yearStable)
        {
            Calendar calendarObj = Calendar.getInstance();

            // Day 1 is used so the month itself cannot roll over while its length is read; for
            // year 2023 and month 1 this gives 28, so day 31 becomes 28.
            calendarObj.set(m_pickerYear.getValue(), m_pickerMonth.getValue(), 1);

            int daysInMonth = calendarObj.getActualMaximum(Calendar.DAY_OF_MONTH);

            if (m_pickerDay.getValue() > daysInMonth)
            {
                m_selectedDay = daysInMonth;
                m_pickerDay.setValue(m_selectedDay);
                changed = true;
            }
        }

        return changed;
    }

    // If the current selected date is later than the maximum date, set the current selected date to the maximum date.
    private boolean correctForMaximumDate()
    {
        boolean changed = false;

        if (m_monthStable && m_dayStable && m_yearStable)
        {
            Calendar calendarObj = Calendar.getInstance();
            // Dates are compared as zero-padded yyyy-MM-dd strings, where text order matches date
            // order for four-digit years.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            // Calendar is lenient here, so day 31 of month 1 (February) rolls into March before
            // formatting, and the comparison uses that rolled date.
            calendarObj.set(m_pickerYear.getValue(), m_pickerMonth.getValue(), m_pickerDay.getValue());
            String currentSelectedDate = sdf.format(calendarObj.getTime());

            calendarObj.set(m_maxYear, m_maxMonth, m_maxDay);
            String maximumDate = sdf.format(calendarObj.getTime());

            if (currentSelectedDate.compareTo(maximumDate) > 0)
            {
                // On overflow, all three fields and wheels jump to the maximum date together.
                m_selectedMonth = m_maxMonth;
                m_pickerMonth.setValue(m_selectedMonth);
                m_selectedDay = m_maxDay;
                m_pickerDay.setValue(m_selectedDay);
                m_selectedYear = m_maxYear;
                m_pickerYear.setValue(m_selectedYear);
                changed = true;
            }
        }

        return changed;
    }

    // If the current selected date is earlier than the minimum date, set the current selected date to the minimum date.
    private boolean correctForMinimumDate()
    {
        boolean changed = false;

        if (m_monthStable && m_dayStable && m_yearStable)
        {
            Calendar calendarObj = Calendar.getInstance();
            // Mirrors the maximum check: a date before the minimum snaps all three wheels to the
            // minimum date.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            calendarObj.set(m_pickerYear.getValue(), m_pickerMonth.getValue(), m_pickerDay.getValue());
            String currentSelectedDate = sdf.format(calendarObj.getTime());

            calendarObj.set(m_minYear, m_minMonth, m_minDay);
            String minimumDate = sdf.format(calendarObj.getTime());

            if (currentSelectedDate.compareTo(minimumDate) < 0)
            {
                m_selectedMonth = m_minMonth;
                m_pickerMonth.setValue(m_selectedMonth);
                m_selectedDay = m_minDay;
                m_pickerDay.setValue(m_selectedDay);
                m_selectedYear = m_minYear;
                m_pickerYear.setValue(m_selectedYear);
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Correct the current selected date if it's out of range.
     */
    private boolean correctSelectedDate()
    {
        // Checks run in order (minimum, maximum, then month length) and stop at the first that
        // changes anything, because a bound that was copied in is already a real day of its month.
        boolean changed = correctForMinimumDate();
        changed = (changed) ? changed : correctForMaximumDate();
        changed = (changed) ? changed : correctDayForMonth();

        return changed;
    }

    private int getCurrentDay()
    {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    private int getCurrentMonth()
    {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    private int getCurrentYear()
    {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    private double getSelectedDate()
    {
        Calendar calendarObj = Calendar.getInstance();
        // set() replaces only year, month and day, so the result keeps the current time of day
        // from getInstance; dividing by 1000.0 gives seconds with a fractional part.
        calendarObj.set(m_selectedYear, m_selectedMonth, m_selectedDay);
        return calendarObj.getTimeInMillis()/1000.0;
    }

    private void reorderPickers(String[] months)
    {
        java.text.DateFormat dateFormat;

        // Numeric-month locales take the short date format and others the medium one, matching how
        // the month wheel labels its values.
        if (months[0].startsWith("1"))
        {
            dateFormat = android.text.format.DateFormat.getDateFormat(getContext());
        }
        else
        {
            dateFormat = android.text.format.DateFormat.getMediumDateFormat(getContext());
        }

        String pattern;

        if (dateFormat instanceof SimpleDateFormat)
        {
            SimpleDateFormat simpleDateFormat = (SimpleDateFormat) dateFormat;
            pattern = simpleDateFormat.toPattern();
        }
        else
        {
            // If no pattern is available, getDateFormatOrder supplies the order as characters such
            // as 'd', 'M' and 'y', which the loop below reads the same way.
            pattern = new String(android.text.format.DateFormat.getDateFormatOrder(getContext()));
        }

        LinearLayout layout = (LinearLayout) this.findViewById(R.id.layout);

        // The wheels are removed and added back in pattern order, which changes only their order.
        layout.removeAllViews();

        boolean quoted = false;
        boolean monthIn = false;
        boolean dayIn = false;
        boolean yearIn = false;

        for (int i = 0; i < pattern.length(); i++)
        {
            char letter = pattern.charAt(i);

            // Text between single quotes is literal in date patterns, so letters inside it do not
            // place a wheel.
            if (letter == '\'')
            {
                if (!quoted)
                {
                    quoted = true;
                }
                else
                {
                    quoted = false;
                }
            }

            if (!quoted)
            {
                // Only the first d, M or L, and y count; "dd/MM/yyyy" gives day, month, year, and
                // "MMM d, y" gives month, day, year.
                if (letter == 'd' && !dayIn)
                {
                    layout.addView(m_pickerDay);
                    dayIn = true;
                }
                else if ((letter == 'M' || letter == 'L') && !monthIn)
                {
                    layout.addView(m_pickerMonth);
                    monthIn = true;
                }
                else if (letter == 'y' && !yearIn)
                {
                    layout.addView(m_pickerYear);
                    yearIn = true;
                }
            }
        }

        // A wheel the pattern never named is appended in month, day, year order, so all three
        // always appear.
        if (!monthIn)
        {
            layout.addView(m_pickerMonth);
        }

        if (!dayIn)
        {
            layout.addView(m_pickerDay);
        }

        if (!yearIn)
        {
            layout.addView(m_pickerYear);
        }
    }
}
