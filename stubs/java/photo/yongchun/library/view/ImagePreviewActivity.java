// Stand-in for ImageSelector's ImagePreviewActivity: shows the given pictures one at a time; hands back "outputList", the ones still picked (ArrayList<LocalMedia>).
package photo.yongchun.library.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import photo.yongchun.library.model.LocalMedia;

/**
 * Shows one picture at a time and moves with previous and next buttons; the index wraps at both
 * ends, so previous on the first picture goes to the last. Each picture is decoded at a sample
 * size that doubles until both sides divided by it are at most 1024 (4000 wide gives 4). Ticks are
 * kept as paths, and a new tick beyond maxSelectNum is undone with a toast. Every change rewrites
 * the activity result, so leaving by done or by back returns the same list.
 */
public class ImagePreviewActivity extends Activity {

	public static final int REQUEST_PREVIEW = 68;

	private ArrayList<LocalMedia> images;
	private final ArrayList<String> selected = new ArrayList<String>();
	private int maxSelectNum;
	private int position;
	private TextView indexText;
	private CheckBox checkBox;
	private ImageView imageView;

	public static void startPreview(Activity activity, List<LocalMedia> images, List<LocalMedia> selectImages,
			int maxSelectNum, int position) {
		Intent intent = new Intent(activity, ImagePreviewActivity.class);
		intent.putExtra("previewList", new ArrayList<LocalMedia>(images));
		intent.putExtra("previewSelectList", new ArrayList<LocalMedia>(selectImages));
		intent.putExtra("MaxSelectNum", maxSelectNum);
		intent.putExtra("position", position);
		activity.startActivityForResult(intent, REQUEST_PREVIEW);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		images = (ArrayList<LocalMedia>) getIntent().getSerializableExtra("previewList");
		for (LocalMedia media : (ArrayList<LocalMedia>) getIntent().getSerializableExtra("previewSelectList")) {
			selected.add(media.getPath());
		}
		maxSelectNum = getIntent().getIntExtra("MaxSelectNum", images.size());
		position = Math.max(0, Math.min(getIntent().getIntExtra("position", 0), images.size() - 1));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout top = new LinearLayout(this);
		indexText = new TextView(this);
		top.addView(indexText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		checkBox = new CheckBox(this);
		checkBox.setText("选择");
		top.addView(checkBox);
		Button done = new Button(this);
		done.setText("完成");
		top.addView(done);
		root.addView(top);
		imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		LinearLayout bottom = new LinearLayout(this);
		Button prev = new Button(this);
		prev.setText("上一张");
		bottom.addView(prev, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		Button next = new Button(this);
		next.setText("下一张");
		bottom.addView(next, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(bottom);
		setContentView(root);

		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(position - 1);
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(position + 1);
			}
		});
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String path = images.get(position).getPath();
				if (isChecked && !selected.contains(path)) {
					if (selected.size() >= maxSelectNum) {
						Toast.makeText(ImagePreviewActivity.this, "最多选择" + maxSelectNum + "张", Toast.LENGTH_SHORT).show();
						buttonView.setChecked(false);
						return;
					}
					selected.add(path);
				} else if (!isChecked) {
					selected.remove(path);
				}
				updateResult();
			}
		});
		show(position);
		updateResult();
	}

	private void show(int index) {
		if (images.isEmpty()) {
			return;
		}
		position = (index + images.size()) % images.size();
		String path = images.get(position).getPath();
		indexText.setText((position + 1) + "/" + images.size());
		checkBox.setChecked(selected.contains(path));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (options.outWidth / options.inSampleSize > 1024 || options.outHeight / options.inSampleSize > 1024) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
	}

	/** The answer (also on back): the shown pictures still picked, in their order. */
	private void updateResult() {
		ArrayList<LocalMedia> result = new ArrayList<LocalMedia>();
		for (LocalMedia media : images) {
			if (selected.contains(media.getPath())) {
				result.add(media);
			}
		}
		setResult(RESULT_OK, new Intent().putExtra("outputList", result));
	}
}
