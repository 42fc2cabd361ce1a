// Stand-in for the wheel library's SexDialog: a list dialog that writes 男 or 女 into a TextView.
package kankan.wheel.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

public class SexDialog {

	private static final String[] SEXES = { "男", "女" };

	private final Activity activity;
	private final TextView target;

	public SexDialog(Activity activity, TextView target) {
		this.activity = activity;
		this.target = target;
	}

	public void show() {
		new AlertDialog.Builder(activity).setItems(SEXES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				target.setText(SEXES[which]);
			}
		}).show();
	}
}
