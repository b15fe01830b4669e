/*
 * Shows time, date and an AM/PM label inside a RelativeLayout. onFinishInflate finds the views,
 * applies the typeface and the text-color preference, and sets the format and date once. Attaching
 * registers a receiver for tick, time, timezone and locale broadcasts and an observer on system
 * settings; both refresh through updateTime, and detaching unregisters them. One Calendar is
 * shared by every update, and the 24-hour preference picks the pattern and shows or hides the
 * AM/PM view.
 */
package com.evralio.app.optimizer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.a.PreferenceHelper;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralio.app.optimizer.ads.AdHelper;
import com.evralio.app.optimizer.os8.lockscreen.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class DigitalClock extends RelativeLayout {
    private Context context;
    private TextView dateView;
    /**
     * Reset to the current time on each updateTime, and replaced when the time zone changes.
     */
    private Calendar calendar;
    private TextView timeView;
    private AmPmLabels amPmLabels;
    private final Handler handler = new Handler();
    /**
     * Recomputed on every updateTime from the 24-hour preference.
     */
    private String timeFormat;
    private ContentObserver formatObserver;
    private Runnable tickRunnable;
    private final BroadcastReceiver timeReceiver;

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Refreshes the time and then the date; the receiver posts it to the handler.
        tickRunnable = new Runnable() {
            @Override
            public final void run() {
                updateTime();
                updateDate();
            }
        };
        timeReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                    // Calendar.getInstance captures the default time zone at creation, so a zone
                    // change needs a new instance. The other actions only refresh.
                    calendar = Calendar.getInstance();
                } else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                }
                // Runs on the thread that created the view's handler.
                handler.post(tickRunnable);
            }
        };
        this.context = context;
    }

    public DigitalClock(Context context) {
        this(context, null);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeView = (TextView) findViewById(R.id.digit_time);
        dateView = (TextView) findViewById(R.id.digit_date);
        Typeface typeface = AdHelper.getClockTypeface(context);
        timeView.setTypeface(typeface);
        dateView.setTypeface(typeface);
        // Must exist before updateTimeFormat, which sets its visibility.
        amPmLabels = new AmPmLabels(this, typeface);
        int textColor = PreferenceHelper.getPreferenceInt(context, "key_text_color", Color.WHITE);
        amPmLabels.getAmView().setTextColor(textColor);
        timeView.setTextColor(textColor);
        dateView.setTextColor(textColor);
        calendar = Calendar.getInstance();
        updateTimeFormat();
        // The time text is first set in onAttachedToWindow; here only the format and date are set.
        updateDate();
    }

    private void updateDate() {
        dateView.setText(AdHelper.formatDate(calendar, context));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        context.registerReceiver(timeReceiver, intentFilter);
        formatObserver = new TimeFormatObserver();
        // Watches all of Settings.System and its descendants. Any change there re-reads the
        // 24-hour preference and redraws.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, formatObserver);
        updateTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Both unregister calls share one try; an exception is only logged.
            context.unregisterReceiver(timeReceiver);
            context.getContentResolver().unregisterContentObserver(formatObserver);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Refreshes the format and labels before setting the text, so a changed preference or locale
     * shows at once. Example: at 14:05 with 24-hour off, "h:mm" gives "2:05", and AM_PM is PM, so
     * the label shows the PM string.
     */
    public final void updateTime() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        updateTimeFormat();
        amPmLabels.refreshLabels();
        timeView.setText(DateFormat.format(timeFormat, calendar));
        amPmLabels.setAmPmLabel(calendar.get(Calendar.AM_PM) == Calendar.AM);
    }

    private void updateTimeFormat() {
        boolean use24Hours = PreferenceHelper.getPreferenceBoolean(context, "key_24_hours_format", true);
        // The 24-hour pattern comes from AdHelper.format24Hours.
        timeFormat = use24Hours ? AdHelper.format24Hours : "h:mm";
        amPmLabels.setAmPmVisible(!use24Hours);
    }

    final class TimeFormatObserver extends ContentObserver {
        private DigitalClock clock;

        public TimeFormatObserver() {
            // The Handler is created on the constructing thread, so onChange is delivered there.
            super(new Handler());
            clock = DigitalClock.this;
        }

        @Override
        public final void onChange(boolean selfChange) {
            clock.updateTimeFormat();
            clock.updateTime();
        }
    }

    /**
     * Fills one TextView with the AM or PM string of the default locale.
     */
    static final class AmPmLabels {
        private TextView amView;
        private String amLabel;
        private String pmLabel;

        AmPmLabels(View view, Typeface typeface) {
            amView = (TextView) view.findViewById(R.id.digit_am);
            if (typeface != null) {
                amView.setTypeface(typeface);
            }
            // DateFormatSymbols puts the AM string at index 0 and the PM string at index 1.
            String[] amPmStrings = new DateFormatSymbols().getAmPmStrings();
            amLabel = amPmStrings[0];
            pmLabel = amPmStrings[1];
        }

        final void setAmPmVisible(boolean visible) {
            amView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        final void setAmPmLabel(boolean isAm) {
            amView.setText(isAm ? amLabel : pmLabel);
        }

        /**
         * Called from every updateTime, so a locale change takes effect without recreating the
         * view.
         */
        final void refreshLabels() {
            String[] amPmStrings = new DateFormatSymbols().getAmPmStrings();
            amLabel = amPmStrings[0];
            pmLabel = amPmStrings[1];
        }

        public final TextView getAmView() {
            return amView;
        }
    }
}
