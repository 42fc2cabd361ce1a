/*
 * Feeds a JazzyViewPager from a fixed array of page views, each matched to the image URL at the
 * same index. instantiateItem loads that URL into the page's image with the shared cover options,
 * adds the page to the container at index 0 and registers it with the pager for that position.
 * destroyItem later looks the page up through that registration and removes it. chanageData swaps
 * the views, pager and URLs, and getItemPosition returning POSITION_NONE then makes the pager
 * rebuild every page. The URL list must have at least as many entries as the view array.
 */
package com.norverio.hanyoyo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.widgets.JazzyViewPager;
import com.norverio.hanyoyo.widgets.OutlineContainer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeHotAdapter extends PagerAdapter {
	private Context mContext;
	private View[] goodsImageViews;
	private JazzyViewPager hotgoodsPager;
	/**
	 * The initial empty list is always replaced in the constructor.
	 */
	private List<String>goodsImageUrls=new ArrayList<String>();
    private DisplayImageOptions coverOptions;

	public HomeHotAdapter(Context mContext,View[] goodsImageViews,JazzyViewPager hotgoodsPager,List<String>goodsImageUrls) {
		super();
		this.mContext = mContext;
		this.goodsImageViews=goodsImageViews;
		this.hotgoodsPager=hotgoodsPager;
		this.goodsImageUrls=goodsImageUrls;
		 coverOptions=new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.defalt_person_cover2)
			.showImageForEmptyUri(R.drawable.defalt_person_cover2)
			.showImageOnFail(R.drawable.defalt_person_cover2)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}

	@Override
    public int getCount() {
        // The page count comes from the view array, not the URL list, so a shorter URL list fails
        // in instantiateItem.
        return goodsImageViews.length;
    }

	/**
	 * No page is kept across chanageData: the pager builds every page again from the new views.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// When the view is an OutlineContainer, its first child is compared with the key, so a
		// page counts as found when it sits inside such a container.
		if (view instanceof OutlineContainer) {
			return ((OutlineContainer) view).getChildAt(0) == obj;
		} else {
			return view == obj;
		}
	}
	
	/**
	 * Removes the view the pager has registered for this position rather than the passed object,
	 * which relies on the earlier setObjectForPosition call.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(hotgoodsPager.findViewFromObject(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		 // A page is either an ImageView itself or a view whose show_image child gets the cover;
		 // the latter must contain that ID, or the cast below receives null.
		 if (goodsImageViews[position] instanceof ImageView) {
	            ImageView imageView = (ImageView) goodsImageViews[position];
	            ImageLoader.getInstance().displayImage(""+goodsImageUrls.get(position), imageView, coverOptions);
	        } else {
	            ImageView imageView = (ImageView) goodsImageViews[position].findViewById(R.id.show_image);
	            ImageLoader.getInstance().displayImage(""+goodsImageUrls.get(position), imageView, coverOptions);
	        }
		 ((ViewPager) container).addView(goodsImageViews[position], 0);
	     // Without this registration, destroyItem's findViewFromObject lookup for the position has
	     // no view to remove.
	     hotgoodsPager.setObjectForPosition(goodsImageViews[position], position);
	     return goodsImageViews[position];
	}
	
	/**
	 * 更改数据
	 */
	public void chanageData(View[] goodsImageViews,JazzyViewPager hotgoodsPager,List<String>goodsImageUrls) {
		this.goodsImageViews=goodsImageViews;
		this.hotgoodsPager=hotgoodsPager;
		this.goodsImageUrls=goodsImageUrls;
		this.notifyDataSetChanged();// 若要让数据变动后适配器视图刷新,需要调用这个方法
	}
	
}
