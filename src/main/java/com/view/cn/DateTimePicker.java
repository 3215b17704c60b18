/*
 * Shows a dialog with a date picker and a 24-hour time picker stacked in a scroll view, preset
 * from mInitDateTime parsed with mFormat. On confirm it reads both pickers into a Calendar,
 * formats it with the same pattern and writes it into the given EditText. Cancel leaves the text
 * as it was.
 */
package com.view.cn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框：从 initDateTime（"yyyy年MM月dd日 HH:mm"）开始，点“确定”后把选中的日期时间
 * 按同样的格式写进输入框。
 */
public class DateTimePicker {
	/**
	 * One pattern serves both parsing and formatting, so the text written back can be parsed again
	 * as the next starting value.
	 */
	private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
	private final Activity mActivity;
	private final String mInitDateTime;

	public DateTimePicker(Activity activity, String initDateTime) {
		mActivity = activity;
		mInitDateTime = initDateTime;
	}

	public void dateTimePicKDialog(final EditText inputDate) {
		Calendar calendar = Calendar.getInstance();
		try {
			// If parsing fails, calendar keeps the current time.
			calendar.setTime(mFormat.parse(mInitDateTime));
		} catch (ParseException e) {
			// 格式不对时从现在开始选
		}
		final DatePicker datePicker = new DatePicker(mActivity);
		// Calendar.MONTH counts from 0, as DatePicker does, so the month passes through both ways
		// unchanged.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		final TimePicker timePicker = new TimePicker(mActivity);
		timePicker.setIs24HourView(true);
		// HOUR_OF_DAY runs 0..23, which matches the 24-hour view.
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		LinearLayout layout = new LinearLayout(mActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);
		// The scroll view keeps both pickers reachable on short screens.
		ScrollView scrollView = new ScrollView(mActivity);
		scrollView.addView(layout);

		new AlertDialog.Builder(mActivity).setTitle("选择时间").setView(scrollView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar chosen = Calendar.getInstance();
						// Seconds are set to 0; the format shows only hours and minutes.
						chosen.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
								timePicker.getCurrentMinute(), 0);
						inputDate.setText(mFormat.format(chosen.getTime()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
