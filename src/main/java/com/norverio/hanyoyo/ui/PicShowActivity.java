/*
 * Shows a swipeable full-screen set of images whose URLs arrive as the serializable "imageurls"
 * extra, opening at the "current" index. initData builds one dot indicator and one ImageView per
 * URL, tags each view with its URL, and wires a long press to a confirm dialog. Confirming
 * downloads that image with FinalHttp into a "byehou" folder on external storage, then triggers a
 * media rescan so the file shows up in galleries. Page changes are passed to
 * ViewPageChangeListener along with the dot array.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.adapter.PicShowAdapter;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.widgets.JazzyViewPager;
import com.norverio.hanyoyo.widgets.ViewPageChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

public class PicShowActivity extends Activity {
	private JazzyViewPager mViewPager = null;
	private List<String> mImageUrls = new ArrayList<String>();
	private ImageView[] mIndicators;
	private LinearLayout mIndicator = null;
	private int current=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picshow);
		// Expects the intent to carry extras whose "imageurls" entry is an ArrayList of strings.
		mImageUrls=(ArrayList<String>) getIntent().getExtras().getSerializable("imageurls");
		current=getIntent().getIntExtra("current", 0);
		mIndicator = (LinearLayout) findViewById(R.id.index_product_images_indicator);
		mViewPager = (JazzyViewPager) findViewById(R.id.index_product_images_container);
		initData();
	}

	private void initData() {
		mIndicators = new ImageView[mImageUrls.size()];
		// With one image or none the dot row is hidden, though the dots are still built.
		if(mImageUrls.size()<=1){mIndicator.setVisibility(View.GONE);}
		for (int i = 0; i < mIndicators.length; i++) {
			ImageView imageView =new ImageView(this);
			LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins on LinearLayout.LayoutParams are in pixels, giving a 10-pixel gap between
			// adjacent dots.
			params.leftMargin=5;
			params.rightMargin=5;
			imageView.setLayoutParams(params);
			mIndicators[i] =imageView;
			//设置开始焦点图片的位置
			if (i == 0) {
				mIndicators[i].setBackgroundResource(R.drawable.hot_item_selected);
			} else {
				mIndicators[i].setBackgroundResource(R.drawable.hot_item_normal);
			}
			mIndicator.addView(imageView);
		}
		ImageView [] imageViews =new ImageView[mImageUrls .size()];
        for(int i=0;i<imageViews.length;i++)
        {
        	ImageView img =new ImageView(this);
        	final LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
        	img.setLayoutParams(params);
        	imageViews[i]=img;
        	// The URL is stored on the view so the shared long-press code can recover it from
        	// whichever page was pressed.
        	img.setTag(mImageUrls .get(i));
        	img.setOnLongClickListener(new View.OnLongClickListener(){

				@Override
				public boolean onLongClick(View v) {
					final String urlString=(String) v.getTag();
					AlertDialog.Builder builder = new AlertDialog.Builder(PicShowActivity.this);
					builder.setMessage(R.string.sure_to_save);
					builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							savePic(urlString);
						}
					});
					builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					});
					builder.show();
					// Returning true consumes the long press so no other click handling follows.
					return true;
				}
        		
        	});
        }
		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		mViewPager.setAdapter(new PicShowAdapter(PicShowActivity.this,imageViews,mViewPager,mImageUrls));
		mViewPager.setOnPageChangeListener(new ViewPageChangeListener(mIndicators));
		// Called after setAdapter, since the pager can only move to a page its adapter supplies.
		mViewPager.setCurrentItem(current);
	}

	private void savePic(final String urlString)
	{
		// Without external storage the user only sees a toast and nothing is written.
		if (!Common.isExitsSdcard()) {
			Common.showToast(PicShowActivity.this, R.string.invalidSD,Gravity.CENTER);
		}
		else
		{
			String[] nameStrings=Common.getSub(urlString, "/");
		String dirpath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"byehou";
		File dirFile = new File(dirpath);  //目录转化成文件夹     
        if (!dirFile.exists()) {              //如果不存在，那就建立这个文件夹  
        	dirFile.mkdirs();                                  
        } 
        // The file name is element 4 of Common.getSub's result for the URL with "/" as separator.
        final String picpath=dirpath+"/"+nameStrings[4];
        File f= new File(picpath);
        // An existing file with the same name counts as already saved, even if it came from a
        // different URL.
        if (f.exists()) {
        	Common.showToast(PicShowActivity.this, R.string.has_saved,Gravity.CENTER);
		}
        else
        {
		FinalHttp fh=new FinalHttp();
		fh.download(urlString, picpath, new AjaxCallBack<File>() {
			@Override
			public void onStart() {
				super.onStart();
				Toast.makeText(getApplicationContext(), "开始下载", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(File t) {
				super.onSuccess(t);
				Toast.makeText(getApplicationContext(), "下载完成,保存在SD卡目录下byehou的文件中。", Toast.LENGTH_SHORT).show();
				// From KitKat on, only the new file is scanned; older versions get a media-mounted
				// broadcast for the whole external storage root.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
					MediaScannerConnection.scanFile(PicShowActivity.this, new String[]{picpath}, null, null);
					
				} else {
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
			}
		});
        }
		}
	}
}
