// Stand-in for ImageSelector's ImageSelectorActivity: a plain list of the pictures in the Pictures and DCIM folders; hands back "outputList", the picked paths (ArrayList<String>).
package photo.yongchun.library.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import photo.yongchun.library.model.LocalMedia;

/**
 * Walks the public Pictures and DCIM folders and their subfolders for .jpg, .jpeg and .png files,
 * and sorts the paths. Preselected paths not found there go to the top, keeping their given order,
 * so they can still be ticked. The ListView shows file names at the same indexes as paths, in
 * single-choice mode when the maximum is 1, which MODE_SINGLE forces. A tick past the maximum is
 * undone with a toast, and done returns the ticked paths in list order.
 */
public class ImageSelectorActivity extends Activity {

	public static final int REQUEST_IMAGE = 66;
	public static final int MODE_MULTIPLE = 1;
	public static final int MODE_SINGLE = 2;

	private final ArrayList<String> paths = new ArrayList<String>();
	private ListView listView;
	private int maxSelectNum;

	/** isShow (camera), enablePreview and enableCrop are not offered by this plain picker. */
	public static void start(Activity activity, int maxSelectNum, int mode, boolean isShow, boolean enablePreview,
			boolean enableCrop) {
		start(activity, maxSelectNum, mode, isShow, enablePreview, enableCrop, null);
	}

	public static void start(Activity activity, int maxSelectNum, int mode, boolean isShow, boolean enablePreview,
			boolean enableCrop, ArrayList<LocalMedia> selected) {
		Intent intent = new Intent(activity, ImageSelectorActivity.class);
		intent.putExtra("MaxSelectNum", mode == MODE_SINGLE ? 1 : maxSelectNum);
		intent.putExtra("selected", selected == null ? new ArrayList<LocalMedia>() : new ArrayList<LocalMedia>(selected));
		activity.startActivityForResult(intent, REQUEST_IMAGE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maxSelectNum = Math.max(1, getIntent().getIntExtra("MaxSelectNum", 1));
		@SuppressWarnings("unchecked")
		ArrayList<LocalMedia> selected = (ArrayList<LocalMedia>) getIntent().getSerializableExtra("selected");

		find(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		find(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		Collections.sort(paths);
		if (selected != null) {
			for (int i = selected.size() - 1; i >= 0; i--) {
				if (!paths.contains(selected.get(i).getPath())) {
					paths.add(0, selected.get(i).getPath());
				}
			}
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		TextView title = new TextView(this);
		title.setText(maxSelectNum == 1 ? "选择图片" : "选择图片（最多" + maxSelectNum + "张）");
		title.setTextSize(18);
		bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		Button done = new Button(this);
		done.setText("完成");
		bar.addView(done);
		root.addView(bar);
		listView = new ListView(this);
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		TextView empty = new TextView(this);
		empty.setText("没有找到图片");
		root.addView(empty);
		listView.setEmptyView(empty);
		setContentView(root);

		ArrayList<String> names = new ArrayList<String>();
		for (String p : paths) {
			names.add(new File(p).getName());
		}
		listView.setChoiceMode(maxSelectNum == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, maxSelectNum == 1 ? android.R.layout.simple_list_item_single_choice
				: android.R.layout.simple_list_item_multiple_choice, names));
		if (selected != null) {
			for (int i = 0; i < selected.size() && i < maxSelectNum; i++) {
				listView.setItemChecked(paths.indexOf(selected.get(i).getPath()), true);
			}
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (maxSelectNum > 1 && listView.getCheckedItemCount() > maxSelectNum) {
					listView.setItemChecked(position, false);
					Toast.makeText(ImageSelectorActivity.this, "最多选择" + maxSelectNum + "张", Toast.LENGTH_SHORT).show();
				}
			}
		});
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> result = new ArrayList<String>();
				SparseBooleanArray checked = listView.getCheckedItemPositions();
				for (int i = 0; i < paths.size(); i++) {
					if (checked != null && checked.get(i)) {
						result.add(paths.get(i));
					}
				}
				setResult(RESULT_OK, new Intent().putExtra("outputList", result));
				finish();
			}
		});
	}

	private void find(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				find(f);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				paths.add(f.getAbsolutePath());
			}
		}
	}
}
