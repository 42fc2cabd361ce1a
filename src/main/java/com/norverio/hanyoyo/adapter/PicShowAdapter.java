/*
 * Pages a fixed array of prepared views through a JazzyViewPager, loading each page's image from
 * the URL at the same index when the page is created. instantiateItem adds the view to the pager
 * and registers it with hotgoodsPager by position, and destroyItem later finds it through that
 * registration to remove it. chanageData swaps the views, pager and URLs together, and because
 * getItemPosition returns POSITION_NONE, every page is rebuilt.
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

public class PicShowAdapter extends PagerAdapter {

    /**
     * The page count comes from this array, so goodsImageUrls needs at least as many entries or
     * instantiateItem throws at the missing index.
     */
    private View[] goodsImageViews;
    private JazzyViewPager hotgoodsPager;
    private List<String> goodsImageUrls = new ArrayList<String>();
    private DisplayImageOptions coverOptions;
    private Context mContext;

    public PicShowAdapter(Context mContext, View[] goodsImageViews, JazzyViewPager hotgoodsPager, List<String> goodsImageUrls) {
        this.mContext = mContext;
        this.goodsImageViews = goodsImageViews;
        this.hotgoodsPager = hotgoodsPager;
        this.goodsImageUrls = goodsImageUrls;
        coverOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defalt_person_cover2)
                .showImageForEmptyUri(R.drawable.defalt_person_cover2)
                .showImageOnFail(R.drawable.defalt_person_cover2).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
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
    public boolean isViewFromObject(View view, Object object) {
        // The pager can wrap a page in an OutlineContainer, and its first child is then the page
        // view that instantiateItem returned.
        if (view instanceof OutlineContainer)
            return ((OutlineContainer) view).getChildAt(0) == object;
        else
            return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(hotgoodsPager.findViewFromObject(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // A page is either the ImageView itself or a layout whose show_image child receives the
        // image.
        if (goodsImageViews[position] instanceof ImageView) {
            ImageView imageView = (ImageView) goodsImageViews[position];
            ImageLoader.getInstance().displayImage(goodsImageUrls.get(position) + "", imageView, coverOptions);
        } else {
            ImageView show_image = (ImageView) goodsImageViews[position].findViewById(R.id.show_image);
            ImageLoader.getInstance().displayImage(goodsImageUrls.get(position) + "", show_image, coverOptions);
        }
        ((ViewPager) container).addView(goodsImageViews[position], 0);
        hotgoodsPager.setObjectForPosition(goodsImageViews[position], position);
        return goodsImageViews[position];
    }

    /**
     * All three must match by index, and the new views replace the old array outright.
     */
    public void chanageData(View[] goodsImageViews, JazzyViewPager hotgoodsPager,
                            List<String> goodsImageUrls) {
        this.goodsImageViews = goodsImageViews;
        this.hotgoodsPager = hotgoodsPager;
        this.goodsImageUrls = goodsImageUrls;
        this.notifyDataSetChanged();
    }
}
