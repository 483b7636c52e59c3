/*
 * Shows a day picker, a month picker and a half-hour slider spanning 06:00 to 18:00, and reports
 * the chosen local date and time, converted to GMT, through the onDateTimeChanged hook. Both
 * pickers and the slider funnel into updateTime, which writes the local time into timeLabel and
 * computes the GMT fields. The year is never picked: it comes from the calendar captured at
 * construction. So getYear, getMonth and getDay report the local selection, while the hook
 * receives GMT values.
 */
package app.screens;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.midlet.MIDlet;

import onyx.microedition.lcdui.SearchableBar;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.Alignment;

public class DateTimeScreen extends SearchableBar implements SeekBar.OnSeekBarChangeListener {
  /**
   * Captured at construction. The selected local year always comes from here.
   */
  Calendar calendar = Calendar.getInstance();
  /**
   * Progress 0..24 counts half hours after 06:00; updateTime turns it into a clock time.
   */
  SeekBar hourSlider;
  ValuePicker dayPicker;
  ValuePicker monthPicker;
  TextView timeLabel;
  /**
   * Indexed 0..11 to line up with Calendar.MONTH values.
   */
  private static final String[] MONTH_NAMES = {"Jan", "Feb", "M\u00e4r", "Apr", "Mai", "Jun", "Jul", "Aug",
      "Sep", "Okt", "Nov", "Dez"};


  public DateTimeScreen() {
    super(StringTable.time, true, false);

    ScrollView view = new ScrollView(MIDlet.a());

    LinearLayout layout = new LinearLayout(getContext());
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setLayoutParams(new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    TableRow dayRow = new TableRow(MIDlet.a());
    TableRow headerRow = new TableRow(MIDlet.a());
    hourSlider = new SeekBar(MIDlet.a());
    // 24 half-hour steps above 06:00 make the top value 18:00.
    hourSlider.setMax(24);

    // The index is the day of month itself (1..31) and goes unchanged into Calendar.set.
    dayPicker = new ValuePicker(1, 31) {
      @Override
      public void onIndexChanged(int index) {
        updateTime(hourSlider.getProgress());
      }
    };
    // setIndex only relabels and does not fire onIndexChanged, so this does not reach updateTime
    // before timeLabel exists.
    dayPicker.setIndex(calendar.get(Calendar.DAY_OF_MONTH));

    monthPicker = new ValuePicker(MONTH_NAMES) {
      @Override
      public void onIndexChanged(int index) {
        updateTime(hourSlider.getProgress());
      }
    };
    // Calendar.MONTH is 0-based, matching the MONTH_NAMES indices.
    monthPicker.setIndex(calendar.get(Calendar.MONTH));

    TextView dayLabel = new TextView(MIDlet.a());
    dayLabel.setGravity(Gravity.CENTER);
    dayLabel.setTextColor(Color.BLACK);

    TextView monthLabel = new TextView(MIDlet.a());
    monthLabel.setGravity(Gravity.CENTER);
    monthLabel.setTextColor(Color.BLACK);

    dayLabel.setText(StringTable.day);
    monthLabel.setText(StringTable.month);
    headerRow.addView(dayLabel);
    headerRow.addView(monthLabel);
    headerRow.setGravity(Gravity.CENTER);

    dayRow.addView(dayPicker);
    dayRow.addView(monthPicker);
    dayRow.setGravity(Gravity.CENTER);

    TableLayout table = new TableLayout(MIDlet.a());
    table.addView(headerRow);
    table.addView(dayRow);
    layout.addView(table);

    timeLabel = new TextView(MIDlet.a());
    timeLabel.setGravity(Gravity.CENTER);  
    timeLabel.setPadding(0, 16, 0, 0);
    timeLabel.setTextColor(Color.BLACK);
    layout.addView(timeLabel);

    // set initial time
    float hour = ((float) calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE))
        / 60;
    
    // The hour is fractional, e.g. 09:45 gives 9.75; times outside the slider's 06:00 to 18:00
    // span are pinned to its ends.
    if (hour < 6) {
      hour = 6;
    } else if (hour > 18) {
      hour = 18;
    }
    
    // Two steps per hour, truncated: 9.75 gives (3.75 * 2) = 7.5, so progress 7, shown as 09:30.
    int progress = (int) ((hour - 6) * 2);
    hourSlider.setProgress(progress);
    hourSlider.setSecondaryProgress(progress);
    hourSlider.setOnSeekBarChangeListener(this);
    hourSlider.setPadding(4, 0, 4, 0);
    layout.addView(hourSlider);
    // make initial update
    onProgressChanged(hourSlider, hourSlider.getProgress(), false);

    setBackgroundColor(Color.WHITE);
    layout.setGravity(Gravity.CENTER);
    updateTime(hourSlider.getProgress());

    view.addView(layout);

    setContentView(view);
  }

  public int getYear() {
    return calendar.get(Calendar.YEAR);
  }

  public int getMonth() {
    // Converts the 0-based picker index to a 1-based month.
    return monthPicker.getIndex() + 1;
  }

  public int getDay() {
    return dayPicker.getIndex();
  }

  public int getHour() {
    return -1;
  }

  public int getMinute() {
    return -1;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    updateTime(hourSlider.getProgress());
  }
  
  private void updateTime(int progress) {
    // Shifts by 12 half hours so that progress 0 means 06:00; e.g. progress 5 becomes 17, giving
    // hour 8 and 30 minutes.
    progress += 6 * 2;
    
    int hour = progress / 2;
    int min = (progress % 2) * 30;
    int year = calendar.get(Calendar.YEAR);
    timeLabel.setText(String.format(StringTable.time + ": %02d:%02d", hour, min));
    // convert time into GMT, using the offset in force at the selected date and time
    Calendar local = Calendar.getInstance();
    // clear() zeroes seconds and milliseconds, so the instant depends only on the picked fields.
    local.clear();
    // A lenient Calendar, the default, rolls an overflowing day forward: day 31 with month index 3
    // (April) becomes May 1.
    local.set(year, monthPicker.getIndex(), dayPicker.getIndex(), hour, min);
    Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    // Copying the instant into a GMT calendar makes its fields read out the same moment in GMT.
    gmt.setTimeInMillis(local.getTimeInMillis());
    // Month is 1-based and the date and time are in GMT, while the label shows local time.
    onDateTimeChanged(gmt.get(Calendar.YEAR), gmt.get(Calendar.MONTH) + 1,
        gmt.get(Calendar.DAY_OF_MONTH), gmt.get(Calendar.HOUR_OF_DAY), gmt.get(Calendar.MINUTE));
  }

  /**
   * Empty hook for subclasses, called on every picker or slider change and during construction.
   */
  public void onDateTimeChanged(int year, int month, int day, int hour, int minute) {
  }

  @Override
  public void setAlignment(Alignment alignment) {
  }

  @Override
  public String getWidgetId() {
    // Uses the runtime class name, so anonymous subclasses get their own ids.
    return getClass().getName();
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public String getIconName() {
    return null;
  }
}
