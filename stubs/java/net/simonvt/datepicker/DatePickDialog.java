// Stand-in for the date picker library's DatePickDialog: a dialog with a DatePicker that writes y-m-d (not zero-padded, as the app's own ID-card fill) into a TextView.
package net.simonvt.datepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

public class DatePickDialog {

	private final Activity activity;
	private final String title;
	private final String ok;
	private final String cancel;
	private final TextView target;

	/** buttonDrawable: the buttons' background in the library; this plain dialog uses the system's. */
	public DatePickDialog(Activity activity, String title, String ok, String cancel, int buttonDrawable, TextView target) {
		this.activity = activity;
		this.title = title;
		this.ok = ok;
		this.cancel = cancel;
		this.target = target;
	}

	public void show() {
		final DatePicker picker = new DatePicker(activity);
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR), month = c.get(Calendar.MONTH), day = c.get(Calendar.DAY_OF_MONTH);
		String[] shown = target.getText().toString().trim().split("-");
		if (shown.length == 3) {// start from the date already shown
			try {
				year = Integer.parseInt(shown[0].trim());
				month = Integer.parseInt(shown[1].trim()) - 1;
				day = Integer.parseInt(shown[2].trim());
			} catch (NumberFormatException e) {
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			}
		}
		picker.init(year, month, day, null);
		new AlertDialog.Builder(activity).setTitle(title).setView(picker)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						target.setText(picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth());
					}
				}).setNegativeButton(cancel, null).show();
	}
}
