/*
 * Builds a 6 × 7 grid of TextViews once in init and afterwards only rewrites their text, colour
 * and background. showCalendar fills cellDates and cellViews together, and onCellClick reads
 * cellDates back to report the tapped date. The two date-keyed maps survive month changes, and
 * applyBackgrounds re-reads them after every showCalendar, setDateBackground, clearDateBackgrounds
 * and addMarks call. lastMonth and nextMonth wrap the year at months 1 and 12, and only they fire
 * the date-changed listener; a direct showCalendar call does not.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 月历控件（资讯日历弹窗 popupwindow_calendar）。一行星期标题加 6 行 × 7 列日期，周日在前；
 * 上月、下月的日期以灰色补齐首尾。日期一律用 "yyyy-MM-dd" 字符串表示。
 * 点击任一格回调 OnCalendarClickListener（该格所在的年、月和日期），翻月时回调 OnCalendarDateChangedListener。
 */
public class KCalendar extends LinearLayout {

	/**
	 * 42 cells always cover a whole month. The longest case is a 31-day month starting on a
	 * Saturday: offset 6 plus 31 days reaches cell 37, still under 42.
	 */
	private static final int ROWS = 6;
	private static final int COLUMNS = 7;
	private static final String[] WEEK_TITLES = new String[]{"日", "一", "二", "三", "四", "五", "六"};

	/**
	 * Parsed once when the class loads and shared by every instance.
	 */
	private static final int COLOR_WEEK = Color.parseColor("#8B8E8E");
	private static final int COLOR_THIS_MONTH = Color.parseColor("#393939");
	private static final int COLOR_OTHER_MONTH = Color.parseColor("#CCCCCC");
	private static final int COLOR_TODAY = Color.parseColor("#E85349");

	/** 当前显示的年、月（月份 1-12） **/
	private int calendarYear;
	private int calendarMonth;

	/** 每个格子的日期 **/
	private final String[][] cellDates = new String[ROWS][COLUMNS];
	/**
	 * cellViews[r][c] shows the date stored at cellDates[r][c]; showCalendar writes both at the
	 * same indices in one pass.
	 */
	private final TextView[][] cellViews = new TextView[ROWS][COLUMNS];

	/** 设置了背景的日期 → 背景资源 **/
	private final Map<String, Integer> dayBackgrounds = new HashMap<String, Integer>();
	/** 标记的日期 → 标记资源 **/
	private final Map<String, Integer> marks = new HashMap<String, Integer>();

	/**
	 * Both listeners may stay null; each call site checks before invoking.
	 */
	private OnCalendarClickListener onCalendarClickListener;
	private OnCalendarDateChangedListener onCalendarDateChangedListener;

	public KCalendar(Context context) {
		super(context);
		init(context);
	}

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		// 36 dp converted to pixels for the current density, e.g. 72 px at density 2.0, used as
		// the fixed height of every title and date cell.
		int cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
				context.getResources().getDisplayMetrics());

		LinearLayout weekRow = new LinearLayout(context);
		weekRow.setOrientation(HORIZONTAL);
		for (int i = 0; i < COLUMNS; i++) {
			TextView title = new TextView(context);
			title.setGravity(Gravity.CENTER);
			title.setText(WEEK_TITLES[i]);
			title.setTextColor(COLOR_WEEK);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			// Width 0 with weight 1 splits the row equally among the seven cells.
			weekRow.addView(title, new LayoutParams(0, cellHeight, 1));
		}
		addView(weekRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		for (int row = 0; row < ROWS; row++) {
			LinearLayout rowLayout = new LinearLayout(context);
			rowLayout.setOrientation(HORIZONTAL);
			for (int column = 0; column < COLUMNS; column++) {
				TextView cell = new TextView(context);
				cell.setGravity(Gravity.CENTER);
				cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				// Final copies of the loop indices, so each cell's listener captures its own grid
				// position.
				final int r = row;
				final int c = column;
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onCellClick(r, c);
					}
				});
				cellViews[row][column] = cell;
				rowLayout.addView(cell, new LayoutParams(0, cellHeight, 1));
			}
			addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		// Calendar.MONTH is 0-based, hence the + 1 to match showCalendar's 1-12 months.
		Calendar today = Calendar.getInstance();
		showCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
	}

	/**
	 * The year and month come from the cell's own date, not from calendarYear and calendarMonth,
	 * so a grey padding cell reports the neighbouring month. Characters 0-3 of "yyyy-MM-dd" are
	 * the year and 5-6 the month, e.g. "03" parses to 3. Nothing is called when no listener is
	 * set.
	 */
	private void onCellClick(int row, int column) {
		String date = cellDates[row][column];
		if (date == null || onCalendarClickListener == null) {
			return;
		}
		int year = Integer.parseInt(date.substring(0, 4));
		int month = Integer.parseInt(date.substring(5, 7));
		onCalendarClickListener.onCalendarClick(year, month, date);
	}

	/**
	 * Zero-padding keeps every date exactly 10 characters, which the substring offsets in
	 * onCellClick and the map lookups depend on. Locale.US keeps the digits ASCII whatever the
	 * device locale.
	 */
	private static String formatDate(int year, int month, int day) {
		return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
	}

	/**
	 * 显示指定年月（月份 1-12）。
	 */
	public void showCalendar(int year, int month) {
		calendarYear = year;
		calendarMonth = month;

		Calendar first = Calendar.getInstance();
		// clear() drops the time of day and other fields, so only the year, month and day set next
		// count.
		first.clear();
		first.set(year, month - 1, 1);
		// 第一格是本月 1 号所在周的周日
		int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		Calendar day = (Calendar) first.clone();
		// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7. A month starting on a Wednesday (4)
		// gives offset 3, so the grid starts three days back; Calendar rolls over into the
		// previous month and year on its own.
		day.add(Calendar.DAY_OF_MONTH, -offset);

		Calendar now = Calendar.getInstance();
		// Today is built with formatDate, so it can be compared with each cell's date as a string.
		String today = formatDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));

		for (int row = 0; row < ROWS; row++) {
			for (int column = 0; column < COLUMNS; column++) {
				int y = day.get(Calendar.YEAR);
				int m = day.get(Calendar.MONTH) + 1;
				int d = day.get(Calendar.DAY_OF_MONTH);
				String date = formatDate(y, m, d);
				cellDates[row][column] = date;
				TextView cell = cellViews[row][column];
				cell.setText(String.valueOf(d));
				// The month alone decides grey, so today shown in a padding cell stays grey; the
				// today colour applies only inside the shown month.
				if (m != month) {
					cell.setTextColor(COLOR_OTHER_MONTH);
				} else if (date.equals(today)) {
					cell.setTextColor(COLOR_TODAY);
				} else {
					cell.setTextColor(COLOR_THIS_MONTH);
				}
				// One day per cell, so the 42 cells cover 42 consecutive days.
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		// Cell dates have just changed, so backgrounds must be matched against the new dates.
		applyBackgrounds();
	}

	/** 同 showCalendar **/
	public void showMonth(int year, int month) {
		showCalendar(year, month);
	}

	/**
	 * 按已设置的背景与标记重画各格。设置了背景的日期优先，其次是标记（资源为 0 时不画）。
	 */
	private void applyBackgrounds() {
		for (int row = 0; row < ROWS; row++) {
			for (int column = 0; column < COLUMNS; column++) {
				String date = cellDates[row][column];
				// A background entry takes priority even when its resource is 0. The mark is then
				// not consulted and the cell is cleared.
				Integer bg = dayBackgrounds.get(date);
				if (bg == null) {
					bg = marks.get(date);
				}
				// null is tested first, so unboxing bg for the 0 test never meets null.
				if (bg != null && bg != 0) {
					cellViews[row][column].setBackgroundResource(bg);
				} else {
					// Cells with no entry lose any background left from an earlier month.
					cellViews[row][column].setBackgroundDrawable(null);
				}
			}
		}
	}

	public int getCalendarYear() {
		return calendarYear;
	}

	public int getCalendarMonth() {
		return calendarMonth;
	}

	/**
	 * 给某一天（yyyy-MM-dd）设置背景，翻月后仍保留。
	 */
	public void setDateBackground(String date, int backgroundResId) {
		if (date == null) {
			return;
		}
		// A second call for the same date replaces the earlier resource. The key must match
		// formatDate's zero-padded form exactly, or it never matches a cell.
		dayBackgrounds.put(date, backgroundResId);
		applyBackgrounds();
	}

	/** 同 setDateBackground **/
	public void setDayBackground(String date, int backgroundResId) {
		setDateBackground(date, backgroundResId);
	}

	/**
	 * 清除所有日期背景。
	 */
	public void clearDateBackgrounds() {
		dayBackgrounds.clear();
		applyBackgrounds();
	}

	/** 同 clearDateBackgrounds **/
	public void clearDayBackgrounds() {
		clearDateBackgrounds();
	}

	/**
	 * 标记一组日期（yyyy-MM-dd），以 markResId 为背景。
	 */
	public void addMarks(List<String> dates, int markResId) {
		if (dates == null) {
			return;
		}
		// Iterates over a copy. A repeated date keeps the last resource, and later changes to the
		// caller's list do not show until addMarks is called again.
		for (String date : new ArrayList<String>(dates)) {
			marks.put(date, markResId);
		}
		applyBackgrounds();
	}

	/** 同 addMarks **/
	public void markDates(List<String> dates, int markResId) {
		addMarks(dates, markResId);
	}

	/**
	 * 显示上一个月。
	 */
	public void lastMonth() {
		if (calendarMonth == 1) {
			showCalendar(calendarYear - 1, 12);
		} else {
			showCalendar(calendarYear, calendarMonth - 1);
		}
		// Fired after showCalendar, so the listener and the getters already see the new year and
		// month.
		notifyDateChanged();
	}

	/** 同 lastMonth **/
	public void previousMonth() {
		lastMonth();
	}

	/**
	 * 显示下一个月。
	 */
	public void nextMonth() {
		if (calendarMonth == 12) {
			showCalendar(calendarYear + 1, 1);
		} else {
			showCalendar(calendarYear, calendarMonth + 1);
		}
		notifyDateChanged();
	}

	private void notifyDateChanged() {
		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onCalendarDateChanged(calendarYear, calendarMonth);
		}
	}

	public void setOnCalendarClickListener(OnCalendarClickListener listener) {
		this.onCalendarClickListener = listener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
		this.onCalendarDateChangedListener = listener;
	}

	/**
	 * 日期点击。month 为 1-12，date 为 yyyy-MM-dd。
	 */
	public interface OnCalendarClickListener {
		void onCalendarClick(int year, int month, String date);
	}

	/**
	 * 显示的月份改变。
	 */
	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}
}
