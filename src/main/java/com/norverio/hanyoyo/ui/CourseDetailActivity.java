/*
 * Shows one course's detail screen: it fetches the course record from the server on every resume,
 * then fills the header, price badge, description images, a chapter catalog, a test catalog and a
 * grid of related courses from it. The parsed response is kept in publicCourseDetailResponData,
 * and every click handler reads it, so nothing can be played, bought, shared or favorited until
 * the first successful fetch. The play button and the catalog and test clicks share one access
 * rule: free course, then VIP check, then the purchase flag. Playback goes through
 * SuperVideoPlayer, whose callback and the back and configuration handlers move the screen between
 * portrait and fullscreen landscape. Favorite, watch-record and my-course updates are separate
 * JSON POSTs to the write endpoint.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.android.tedcoder.wkvideoplayer.util.DensityUtil;
import com.android.tedcoder.wkvideoplayer.view.MediaController;
import com.android.tedcoder.wkvideoplayer.view.SuperVideoPlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.adapter.CourseAdapter;
import com.norverio.hanyoyo.adapter.CourseCatelogAdapter;
import com.norverio.hanyoyo.adapter.CourseTestCatelogAdapter;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.databean.CourseChapterContentItemData;
import com.norverio.hanyoyo.databean.CourseChapterData;
import com.norverio.hanyoyo.databean.CourseData;
import com.norverio.hanyoyo.databean.CourseTestChapterData;
import com.norverio.hanyoyo.databean.CourseTestChapterItemData;
import com.norverio.hanyoyo.response.PublicCourseDetailResponData;
import com.norverio.hanyoyo.response.PublicResponData;
import com.norverio.hanyoyo.widgets.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

/**
 * A new instance is started for each related course tapped in the grid, so several of these
 * screens can be stacked, each with its own courseid.
 */
public class CourseDetailActivity extends Activity {

    /**
     * Set once in onCreate from the "courseid" extra and reused by every refetch in onResume and
     * by inserMyCourse.
     */
    private int courseid;
    /**
     * Null until the first detail response arrives; it is replaced by each response, even one
     * whose result flag is false, and favoriteCourse and canclefavoriteCourse change its
     * course_is_favorite flag in place.
     */
    private PublicCourseDetailResponData publicCourseDetailResponData;

    private TextView course_detail_name_txt;
    /**
     * Its image is switched between the favorite and favorite_selected drawables to mirror
     * course_is_favorite.
     */
    private ImageView course_detail_favorite_txt;
    private TextView course_detail_price_txt;
    private TextView course_detail_browser_count_txt;
    private TextView course_detail_share_txt;
    /**
     * Shown only for a paid course that is neither bought nor covered by the VIP check; its tag
     * holds the response used to fill the payment intent.
     */
    private TextView course_detail_buy_txt;

    private TextView course_introduce_txt;
    /**
     * Holds one ImageView per description image URL; it is emptied at the start of each initData
     * so refetches do not pile up duplicates.
     */
    private LinearLayout course_des_layout;

    private MyGridView gridview;
    private ImageView course_cover_img;
    /**
     * These three containers are the tab pages; the tab listener in initTab keeps exactly one of
     * them visible.
     */
    private ViewGroup course_detail_layout;
    private ViewGroup course_catalog_layout;
    private ViewGroup course_test_layout;


    /**
     * Index i of the child list holds the playable items of chapter i in the group list; initData
     * rebuilds both together so the indexes stay aligned for CourseCatelogAdapter.
     */
    private List<CourseChapterData> course_catelog_group_list = new ArrayList<CourseChapterData>();
    private List<List<CourseChapterContentItemData>> course_catelog_child_list = new ArrayList<List<CourseChapterContentItemData>>();
    private ExpandableListView course_catelog_expendlist;
    private CourseCatelogAdapter course_catelog_adapter;

    /**
     * Same pairing as the catalog lists: entry i of the child list holds the test items of test
     * chapter i.
     */
    private List<CourseTestChapterData> course_test_catelog_group_list = new ArrayList<CourseTestChapterData>();
    private List<List<CourseTestChapterItemData>> course_test_catelog_child_list = new ArrayList<List<CourseTestChapterItemData>>();
    private ExpandableListView course_test_expendlist;
    private CourseTestCatelogAdapter course_test_catelog_adapter;

    /**
     * Used for the cover image and for every description image, with the same placeholder for
     * loading, empty URI and failure.
     */
    private DisplayImageOptions coverOptions;

    private HorizontalScrollView hs_activity_tabbar;
    private LinearLayout ll_activity_tabbar_content;
    /**
     * Tab labels in display order; the tab listener compares by these strings, so index 0 opens
     * the catalog page, 1 the detail page and 2 the test page.
     */
    private List<String> titleList;
    private RadioGroup myRadioGroup;

    private SuperVideoPlayer mSuperVideoPlayer;
    /**
     * The play button and the player are shown one at a time: starting playback hides the button,
     * and every close path shows it again.
     */
    private View mPlayBtnView;


    /**
     * Read once in onCreate; an empty string is sent when no user is stored under "user_id".
     */
    private String user_id;
    private SharedPreferences sp;
    private DisplayImageOptions headOptions;

    private ImageView back_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "adminInfo" preferences supply both the user id here and, at click time, the
        // "user_vip_deadline" string used for the VIP check.
        sp = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        user_id = sp.getString("user_id", "");

        Bundle dataBundle = getIntent().getExtras();
        // The extra must be present and boxed as an Integer, because the value is cast and unboxed
        // directly.
        courseid = (Integer) dataBundle.get("courseid");


        headOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defalt_person_cover2)
                .showImageForEmptyUri(R.drawable.defalt_person_cover2)
                .showImageOnFail(R.drawable.defalt_person_cover2).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();


        // The layout must be inflated before any findViewById call, including those in initView
        // and initTab below.
        setContentView(R.layout.activity_course);
        mSuperVideoPlayer = (SuperVideoPlayer) findViewById(R.id.video_player_item_1);
        mPlayBtnView = findViewById(R.id.play_btn);

        // Routes close, fullscreen toggle and finish events from the player back to this activity.
        mSuperVideoPlayer.setVideoPlayCallback(mVideoPlayCallback);


        coverOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defalt_person_cover2)
                .showImageForEmptyUri(R.drawable.defalt_person_cover2)
                .showImageOnFail(R.drawable.defalt_person_cover2).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();


        // Adding, removing or reordering labels here also changes the page chosen by the tab
        // listener and the tab width, which is the screen width divided by this count.
        titleList = new ArrayList<String>();
        titleList.add("目录");
        titleList.add("详情");
        titleList.add("测试");

        mPlayBtnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Playback needs at least one chapter whose first item is non-null; otherwise the
                // tap does nothing, which also covers taps before the catalog has loaded.
                if (course_catelog_child_list == null || course_catelog_child_list.size() <= 0
                        || course_catelog_child_list.get(0) == null || course_catelog_child_list.get(0).size() <= 0 || course_catelog_child_list.get(0).get(0) == null) {

                    return;
                }
                try{

                    // A null response or a cost that is not a number throws here, and the catch
                    // below ends the tap with no message.
                    float costFloat = Float.valueOf(publicCourseDetailResponData.course_cost).floatValue();

                    // A course counts as free when the parsed cost is zero or the text is exactly
                    // "0", "0.0" or "0.00"; for example "0.00" parses to 0.0 and plays at once,
                    // while "9.9" goes on to the VIP and purchase checks.
                    if (!(costFloat != 0.0f && !publicCourseDetailResponData.course_cost.equals("0") && !publicCourseDetailResponData.course_cost.equals("0.0") && !publicCourseDetailResponData.course_cost.equals("0.00"))) {

                        // The play button always starts the first item of the first chapter, not
                        // the last item watched.
                        CourseChapterContentItemData chapterContentItemData = course_catelog_child_list.get(0).get(0);

                        if (chapterContentItemData != null) {

                            mPlayBtnView.setVisibility(View.GONE);
                            mSuperVideoPlayer.setVisibility(View.VISIBLE);
                            // The controller stays visible because auto hide is turned off before
                            // loading.
                            mSuperVideoPlayer.setAutoHideController(false);
                            Uri uri = Uri.parse(chapterContentItemData.course_chapter_play_url);
                            // Playback starts at position 0 of the item's play URL.
                            mSuperVideoPlayer.loadAndPlay(uri, 0);
                            // Every start of playback sends a watch record and a my-course record,
                            // in that order.
                            postVideoRecord(chapterContentItemData.course_chapter_content_id);

                            inserMyCourse();
                        }
                    } else {
                        // The VIP deadline is read from preferences at tap time, so a value saved
                        // elsewhere after this screen opened is still honoured.
                        String user_vip = sp.getString("user_vip_deadline", "");

                        if (!TextUtils.isEmpty(user_vip)) {

                            // A true result from Common.vipisdeadline lets a paid course play
                            // without checking is_buy.
                            if (Common.vipisdeadline(user_vip)) {
                                CourseChapterContentItemData chapterContentItemData = course_catelog_child_list.get(0).get(0);

                                if (chapterContentItemData != null) {


                                    mPlayBtnView.setVisibility(View.GONE);
                                    mSuperVideoPlayer.setVisibility(View.VISIBLE);
                                    mSuperVideoPlayer.setAutoHideController(false);
                                    Uri uri = Uri.parse(chapterContentItemData.course_chapter_play_url);
                                    mSuperVideoPlayer.loadAndPlay(uri, 0);
                                    postVideoRecord(chapterContentItemData.course_chapter_content_id);

                                    inserMyCourse();
                                }
                            } else {


                                // Reached when the VIP check fails; only the purchase flag from
                                // the last fetch decides now.
                                if (publicCourseDetailResponData.is_buy == false) {
                                    Common.showToast(CourseDetailActivity.this, R.string.no_buy_course,
                                            Gravity.CENTER);
                                } else {
                                    CourseChapterContentItemData chapterContentItemData = course_catelog_child_list.get(0).get(0);

                                    if (chapterContentItemData != null) {


                                        mPlayBtnView.setVisibility(View.GONE);
                                        mSuperVideoPlayer.setVisibility(View.VISIBLE);
                                        mSuperVideoPlayer.setAutoHideController(false);
                                        Uri uri = Uri.parse(chapterContentItemData.course_chapter_play_url);
                                        mSuperVideoPlayer.loadAndPlay(uri, 0);
                                        postVideoRecord(chapterContentItemData.course_chapter_content_id);

                                        inserMyCourse();
                                    }
                                }
                            }
                        } else {
                            // With no stored VIP deadline the purchase flag is the only way to
                            // play a paid course.
                            if (publicCourseDetailResponData.is_buy == false) {
                                Common.showToast(CourseDetailActivity.this, R.string.no_buy_course,
                                        Gravity.CENTER);
                            } else {

                                CourseChapterContentItemData chapterContentItemData = course_catelog_child_list.get(0).get(0);

                                if (chapterContentItemData != null) {


                                    mPlayBtnView.setVisibility(View.GONE);
                                    mSuperVideoPlayer.setVisibility(View.VISIBLE);
                                    mSuperVideoPlayer.setAutoHideController(false);
                                    Uri uri = Uri.parse(chapterContentItemData.course_chapter_play_url);
                                    mSuperVideoPlayer.loadAndPlay(uri, 0);
                                    postVideoRecord(chapterContentItemData.course_chapter_content_id);

                                    inserMyCourse();
                                }
                            }
                        }

                    }

                }catch (Exception e){

                }
            }
        });

        // initView must run first because the tab listener set up in initTab, and fired by its
        // initial check, uses the page containers that initView looks up.
        initView();
        initTab();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume refreshes the price badge and is_buy after returning from
        // PayForActivity or another screen, and rebuilds all lists through initData.
        getCourseDetailData(courseid);
    }

    /**
     * Sends the current course detail to the write endpoint with op "addcourserecord"; it is
     * called after each playback start.
     */
    private void inserMyCourse() {
        // Nothing is sent before the first detail response has been stored.
        if (publicCourseDetailResponData == null) {
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("op", "addcourserecord");
        map.put("user_id", user_id);
        map.put("course_id", courseid);
        // The whole parsed response is serialized back to JSON and sent as a string field inside
        // the outer JSON body.
        map.put("course_detail_data", new Gson().toJson(publicCourseDetailResponData));

        try {
            // FinalHttp posts asynchronously; the StringEntity constructor is what can throw
            // UnsupportedEncodingException, caught below.
            new FinalHttp().post("https://courses.example/index.php/Home/HyyapiWrite/index",
                    new StringEntity(new Gson().toJson(map), "UTF-8"),
                    null, new AjaxCallBack<Object>() {
                        @Override
                        public void onSuccess(Object t) {
                            super.onSuccess(t);
                            String result = t.toString();

                            // The response is parsed but its result is not shown; the screen does
                            // not change either way.
                            PublicResponData publicResponData = new Gson().fromJson(
                                    result,
                                    PublicResponData.class);

                            boolean resultBoolean = publicResponData.result;

                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts op "getcoursedetail" with the course and user ids to the read endpoint and hands a
     * successful response to initData.
     */
    private void getCourseDetailData(int mCourseId) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("op", "getcoursedetail");
        map.put("course_id", mCourseId);
        map.put("user_id", user_id);

        // Logs the full request body at error level under the tag "water".
        Log.e("water", "map = " + new Gson().toJson(map));

        try {
            new FinalHttp().post("https://courses.example/index.php/Home/HyyapiRead/index",
                    new StringEntity(new Gson().toJson(map), "UTF-8"),
                    null, new AjaxCallBack<Object>() {
                        @Override
                        public void onSuccess(Object t) {
                            super.onSuccess(t);
                            String result = t.toString();

                            // The field is overwritten before the result flag is checked, so the
                            // click handlers see even a response whose result is false.
                            publicCourseDetailResponData = new Gson().fromJson(
                                    result,
                                    PublicCourseDetailResponData.class);

                            // initData runs only when the server reports success; on a false
                            // result the views keep whatever the last successful load showed.
                            if (publicCourseDetailResponData.result) {
                                initData(publicCourseDetailResponData);

                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills every view from one detail response; it is re-run on each resume, so it rebuilds the
     * image list, both catalogs, their listeners and adapters, and the related grid each time.
     */
    protected void initData(final PublicCourseDetailResponData courseDetailData) {

        // Appending "" turns a null cover URL into the text "null" rather than passing null to the
        // loader.
        ImageLoader.getInstance().displayImage(courseDetailData.course_cover_url + "",
                course_cover_img, coverOptions);

        course_detail_name_txt.setText(courseDetailData.course_title);


        // With an empty cost the price badge and buy button are left as they were, and a failure
        // in the branch below is swallowed by the catch.
        if (!TextUtils.isEmpty(courseDetailData.course_cost)) {
            try {
                float costFloat = Float.valueOf(courseDetailData.course_cost).floatValue();

                // Same free rule as the click handlers; a free course gets the highlighted "free"
                // badge and the buy button is hidden.
                if (!(costFloat != 0.0f && !courseDetailData.course_cost.equals("0") && !courseDetailData.course_cost.equals("0.0") && !courseDetailData.course_cost.equals("0.00"))) {
                    course_detail_price_txt.setBackgroundResource(R.drawable.xcrount_login_selected);
                    course_detail_price_txt.setPadding(8, 2, 8, 2);
                    course_detail_price_txt.setTextColor(Color.WHITE);
                    course_detail_price_txt.setText(R.string.free);
                    course_detail_buy_txt.setVisibility(View.GONE);
                } else {

                    // A bought paid course shows the green "bought" badge and hides the buy
                    // button.
                    if (courseDetailData.is_buy == true) {
                        course_detail_price_txt.setBackgroundResource(R.drawable.xcrount_green);
                        course_detail_price_txt.setPadding(8, 2, 8, 2);
                        course_detail_price_txt.setTextColor(Color.WHITE);
                        course_detail_price_txt.setText(R.string.has_buy);
                        course_detail_buy_txt.setVisibility(View.GONE);
                    } else {

                        // The VIP badge needs a non-empty deadline string and a true result from
                        // Common.vipisdeadline, the same test the play paths use.
                        String user_vip = sp.getString("user_vip_deadline", "");
                        if (!TextUtils.isEmpty(user_vip) && Common.vipisdeadline(user_vip)) {
                            course_detail_price_txt.setBackgroundResource(R.drawable.xcrount_red);
                            course_detail_price_txt.setPadding(8, 2, 8, 2);
                            course_detail_price_txt.setTextColor(Color.WHITE);
                            course_detail_price_txt.setText(R.string.vip);
                            course_detail_buy_txt.setVisibility(View.GONE);
                        } else {

                            // The plain price case: no badge background, base-color text, the cost
                            // text with a prefix character, and a visible buy button.
                            course_detail_price_txt.setBackgroundColor(Color.TRANSPARENT);
                            ColorStateList csl = getResources().getColorStateList(R.color.base_color);
                            course_detail_price_txt.setTextColor(csl);
                            course_detail_price_txt.setText("\uffe5" + courseDetailData.course_cost);
                            course_detail_buy_txt.setVisibility(View.VISIBLE);

                            // The response is stored as the tag so the click handler builds the
                            // payment intent from the data that drew the button.
                            course_detail_buy_txt.setTag(courseDetailData);
                            course_detail_buy_txt.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // Playback is stopped and the page returned to portrait before
                                    // leaving for payment.
                                    closeVideo();

                                    PublicCourseDetailResponData data = (PublicCourseDetailResponData) v.getTag();
                                    Intent intent = new Intent();
                                    intent.setClass(CourseDetailActivity.this, PayForActivity.class);
                                    // pay_type 2 is passed to PayForActivity along with the course
                                    // title, cost and id.
                                    intent.putExtra("pay_type", 2);
                                    intent.putExtra("pay_title", data.course_title);
                                    intent.putExtra("pay_cost", data.course_cost);
                                    intent.putExtra("content_id", data.course_id);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Appending "" prints the count as text instead of calling setText with a resource id.
        course_detail_browser_count_txt.setText(courseDetailData.course_browser_count + "");

        // An empty description hides the introduction text instead of leaving a blank line.
        if (TextUtils.isEmpty(courseDetailData.course_des)) {
            course_introduce_txt.setVisibility(View.GONE);
        } else {
            course_introduce_txt.setVisibility(View.VISIBLE);
            course_introduce_txt.setText(courseDetailData.course_des);
        }

        ArrayList<String> course_image_array;

        // Cleared first so a refetch replaces the images instead of adding a second set.
        course_des_layout.removeAllViews();

        Type course_image_type = new TypeToken<ArrayList<String>>() {
        }.getType();
        // course_image_array arrives as a JSON array of URL strings nested inside the response; a
        // null result skips the loop below.
        course_image_array = new Gson().fromJson(courseDetailData.course_image_array, course_image_type);

        for (int i = 0; course_image_array != null && i < course_image_array.size(); i++) {
            final ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Each view starts at full width and wrap-content height and is resized once its
            // bitmap has loaded.
            ImageLoader.getInstance().displayImage(course_image_array.get(i) + "", imageView, coverOptions, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {

                    // 按屏幕宽度（左右各留 10dp）等比缩放图片高度
                    DisplayMetrics metric2 = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metric2);
                    // The target width is the screen width less 20dp; for example 1080 pixels at
                    // density 3 gives 1080 - 60 = 1020 pixels.
                    int screen_width = metric2.widthPixels - (int) (20 * metric2.density);
                    // The height keeps the bitmap's aspect ratio: a 510 by 300 bitmap scaled to
                    // 1020 pixels wide gives a factor of 2.0 and a height of 600 pixels.
                    float hScalef = ((float) screen_width) / loadedImage.getWidth();

                    float imageHeight = loadedImage.getHeight() * hScalef;
                    ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                    lp.width = screen_width;
                    lp.height = (int) imageHeight;
                    imageView.setLayoutParams(lp);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });

            course_des_layout.addView(imageView);

        }

        // The icon is set from the server flag on each load, so a favorite changed on another
        // screen shows after resume.
        if (courseDetailData.course_is_favorite) {
            course_detail_favorite_txt.setImageResource(R.drawable.favorite_selected);
        } else {
            course_detail_favorite_txt.setImageResource(R.drawable.favorite);
        }

        course_detail_favorite_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The handler reads the field, not the courseDetailData parameter, so it toggles
                // on the current state, which the favorite calls update in place on success.
                if (publicCourseDetailResponData.course_is_favorite) {
                    canclefavoriteCourse(publicCourseDetailResponData);
                } else {
                    favoriteCourse(publicCourseDetailResponData);
                }
            }
        });

        Type course_chapter_type = new TypeToken<ArrayList<CourseChapterData>>() {
        }.getType();
        // The catalog is a JSON array of chapters nested as a string inside the response and
        // parsed here into a new group list.
        course_catelog_group_list = new Gson().fromJson(courseDetailData.course_catalog, course_chapter_type);
        // The child list is the same object across loads, so it is cleared before being refilled
        // to stay aligned with the new group list.
        course_catelog_child_list.clear();

        // Each chapter's content is itself a JSON string, parsed into that chapter's list of
        // playable items.
        for (int i = 0; i < course_catelog_group_list.size(); i++) {

            Type course_chapter_content_type = new TypeToken<ArrayList<CourseChapterContentItemData>>() {
            }.getType();

            CourseChapterData chapterData = course_catelog_group_list.get(i);

            ArrayList<CourseChapterContentItemData> courseChapterContentItemDatas = new Gson().fromJson(chapterData.course_chapter_content, course_chapter_content_type);

            course_catelog_child_list.add(courseChapterContentItemDatas);

        }

        // The list view is looked up again on each load rather than in initView; the listeners and
        // adapter below replace the ones set by the previous load.
        course_catelog_expendlist = (ExpandableListView) findViewById(R.id.course_catelog_expendlist);
        course_catelog_expendlist.setGroupIndicator(null);
        course_catelog_expendlist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning false leaves the default expand and collapse behaviour on group taps.
                return false;
            }
        });

        course_catelog_expendlist
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {


                        try {
                            // The same free, VIP and purchase rule as the play button, applied to
                            // the tapped item; a parse or null failure ends the tap through the
                            // catch.
                            float costFloat = Float.valueOf(publicCourseDetailResponData.course_cost).floatValue();

                            if (!(costFloat != 0.0f && !publicCourseDetailResponData.course_cost.equals("0") && !publicCourseDetailResponData.course_cost.equals("0.0") && !publicCourseDetailResponData.course_cost.equals("0.00"))) {

                                // The item comes from the adapter at click time, so it always
                                // matches the lists the adapter was built from.
                                CourseChapterContentItemData chapterContentItemData = (CourseChapterContentItemData) course_catelog_adapter.getChild(groupPosition, childPosition);

                                mPlayBtnView.setVisibility(View.GONE);
                                mSuperVideoPlayer.setVisibility(View.VISIBLE);
                                mSuperVideoPlayer.setAutoHideController(false);
                                Uri uri = Uri.parse(chapterContentItemData.course_chapter_play_url);
                                mSuperVideoPlayer.loadAndPlay(uri, 0);
                                postVideoRecord(chapterContentItemData.course_chapter_content_id);
                                inserMyCourse();
                            } else {
                                String user_vip = sp.getString("user_vip_deadline", "");

                                if (!TextUtils.isEmpty(user_vip)) {

                                    if (Common.vipisdeadline(user_vip)) {


                                        CourseChapterContentItemData chapterContentItemData = (CourseChapterContentItemData) course_catelog_adapter.getChild(groupPosition, childPosition);

                                        mPlayBtnView.setVisibility(View.GONE);
                                        mSuperVideoPlayer.setVisibility(View.VISIBLE);
                                        mSuperVideoPlayer.setAutoHideController(false);
                                        Uri uri = Uri.parse(chapterContentItemData.course_chapter_play_url);
                                        mSuperVideoPlayer.loadAndPlay(uri, 0);
                                        postVideoRecord(chapterContentItemData.course_chapter_content_id);
                                        inserMyCourse();
                                    } else {
                                        if (publicCourseDetailResponData.is_buy == false) {
                                            Common.showToast(CourseDetailActivity.this, R.string.no_buy_course,
                                                    Gravity.CENTER);
                                        } else {

                                            CourseChapterContentItemData chapterContentItemData = (CourseChapterContentItemData) course_catelog_adapter.getChild(groupPosition, childPosition);

                                            mPlayBtnView.setVisibility(View.GONE);
                                            mSuperVideoPlayer.setVisibility(View.VISIBLE);
                                            mSuperVideoPlayer.setAutoHideController(false);
                                            Uri uri = Uri.parse(chapterContentItemData.course_chapter_play_url);
                                            mSuperVideoPlayer.loadAndPlay(uri, 0);
                                            postVideoRecord(chapterContentItemData.course_chapter_content_id);
                                            inserMyCourse();
                                        }
                                    }
                                } else {

                                    if (publicCourseDetailResponData.is_buy == false) {
                                        Common.showToast(CourseDetailActivity.this, R.string.no_buy_course,
                                                Gravity.CENTER);
                                    } else {

                                        CourseChapterContentItemData chapterContentItemData = (CourseChapterContentItemData) course_catelog_adapter.getChild(groupPosition, childPosition);

                                        mPlayBtnView.setVisibility(View.GONE);
                                        mSuperVideoPlayer.setVisibility(View.VISIBLE);
                                        mSuperVideoPlayer.setAutoHideController(false);
                                        Uri uri = Uri.parse(chapterContentItemData.course_chapter_play_url);
                                        mSuperVideoPlayer.loadAndPlay(uri, 0);
                                        postVideoRecord(chapterContentItemData.course_chapter_content_id);
                                        inserMyCourse();
                                    }
                                }
                            }
                        }catch (Exception e){

                        }
                        // Returning false reports the click as not consumed to the list view.
                        return false;
                    }
                });
        // The adapter is created after the listeners because the click handlers only read the
        // adapter field when a child is tapped.
        course_catelog_adapter = new CourseCatelogAdapter(this, course_catelog_group_list, course_catelog_child_list);
        course_catelog_expendlist.setAdapter(course_catelog_adapter);

        Type course_test_chapter_type = new TypeToken<ArrayList<CourseTestChapterData>>() {
        }.getType();
        // The test catalog follows the same two-level JSON layout as the course catalog, with
        // course_test_chapter_content holding each chapter's items.
        course_test_catelog_group_list = new Gson().fromJson(courseDetailData.course_test, course_test_chapter_type);
        course_test_catelog_child_list.clear();

        for (int i = 0; i < course_test_catelog_group_list.size(); i++) {

            Type course_test_chapter_content_type = new TypeToken<ArrayList<CourseTestChapterItemData>>() {
            }.getType();

            CourseTestChapterData chapterData = course_test_catelog_group_list.get(i);

            ArrayList<CourseTestChapterItemData> courseTestChapterItemDatas = new Gson().fromJson(chapterData.course_test_chapter_content, course_test_chapter_content_type);

            course_test_catelog_child_list.add(courseTestChapterItemDatas);

        }

        course_test_expendlist = (ExpandableListView) findViewById(R.id.course_test_expendlist);
        course_test_expendlist.setGroupIndicator(null);
        course_test_expendlist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return false;
            }
        });

        course_test_expendlist
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {


                        try {

                            float costFloat = Float.valueOf(publicCourseDetailResponData.course_cost).floatValue();

                            if (!(costFloat != 0.0f && !publicCourseDetailResponData.course_cost.equals("0") && !publicCourseDetailResponData.course_cost.equals("0.0") && !publicCourseDetailResponData.course_cost.equals("0.00"))) {
                                // A test item opens TestModeSelectActivity instead of playing
                                // video, under the same access rule.
                                CourseTestChapterItemData courseTestChapterItemData = (CourseTestChapterItemData) course_test_catelog_adapter.getChild(groupPosition, childPosition);

                                // Any playing video is closed and the page returned to portrait
                                // before the test screen opens.
                                closeVideo();


                                Intent intent = new Intent();
                                intent.setClass(CourseDetailActivity.this, TestModeSelectActivity.class);
                                intent.putExtra("is_coursetest", true);
                                intent.putExtra("test_id", courseTestChapterItemData.course_test_chapter_content_id);
                                intent.putExtra("test_name", courseTestChapterItemData.course_test_chapter_content_name);
                                intent.putExtra("test_cover", publicCourseDetailResponData.course_cover_url);
                                startActivity(intent);
                            } else {
                                String user_vip = sp.getString("user_vip_deadline", "");

                                if (!TextUtils.isEmpty(user_vip)) {

                                    if (Common.vipisdeadline(user_vip)) {

                                        CourseTestChapterItemData courseTestChapterItemData = (CourseTestChapterItemData) course_test_catelog_adapter.getChild(groupPosition, childPosition);

                                        closeVideo();


                                        Intent intent = new Intent();
                                        intent.setClass(CourseDetailActivity.this, TestModeSelectActivity.class);
                                        intent.putExtra("is_coursetest", true);
                                        intent.putExtra("test_id", courseTestChapterItemData.course_test_chapter_content_id);
                                        intent.putExtra("test_name", courseTestChapterItemData.course_test_chapter_content_name);
                                        intent.putExtra("test_cover", publicCourseDetailResponData.course_cover_url);
                                        startActivity(intent);
                                    } else {
                                        if (publicCourseDetailResponData.is_buy == false) {
                                            Common.showToast(CourseDetailActivity.this, R.string.no_buy_course,
                                                    Gravity.CENTER);
                                        } else {
                                            CourseTestChapterItemData courseTestChapterItemData = (CourseTestChapterItemData) course_test_catelog_adapter.getChild(groupPosition, childPosition);

                                            closeVideo();


                                            Intent intent = new Intent();
                                            intent.setClass(CourseDetailActivity.this, TestModeSelectActivity.class);
                                            intent.putExtra("is_coursetest", true);
                                            intent.putExtra("test_id", courseTestChapterItemData.course_test_chapter_content_id);
                                            intent.putExtra("test_name", courseTestChapterItemData.course_test_chapter_content_name);
                                            intent.putExtra("test_cover", publicCourseDetailResponData.course_cover_url);
                                            startActivity(intent);
                                        }
                                    }
                                } else {

                                    if (publicCourseDetailResponData.is_buy == false) {
                                        Common.showToast(CourseDetailActivity.this, R.string.no_buy_course,
                                                Gravity.CENTER);
                                    } else {
                                        CourseTestChapterItemData courseTestChapterItemData = (CourseTestChapterItemData) course_test_catelog_adapter.getChild(groupPosition, childPosition);

                                        closeVideo();


                                        Intent intent = new Intent();
                                        intent.setClass(CourseDetailActivity.this, TestModeSelectActivity.class);
                                        intent.putExtra("is_coursetest", true);
                                        intent.putExtra("test_id", courseTestChapterItemData.course_test_chapter_content_id);
                                        intent.putExtra("test_name", courseTestChapterItemData.course_test_chapter_content_name);
                                        intent.putExtra("test_cover", publicCourseDetailResponData.course_cover_url);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }catch (Exception e){

                        }
                        // Returning false reports the child click as not consumed.
                        return false;
                    }
                });
        // Built after the listeners; they read course_test_catelog_adapter only when a test item
        // is tapped.
        course_test_catelog_adapter = new CourseTestCatelogAdapter(this, course_test_catelog_group_list, course_test_catelog_child_list);
        course_test_expendlist.setAdapter(course_test_catelog_adapter);

        Type relevant_type = new TypeToken<ArrayList<CourseData>>() {
        }.getType();
        // Related courses arrive as another nested JSON array string inside the response.
        ArrayList<CourseData> relevantCourses = new Gson().fromJson(courseDetailData.relevant_course, relevant_type);

        // A new adapter is attached on each load, replacing the previous grid contents.
        gridview.setAdapter(new CourseAdapter(this, relevantCourses));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                CourseAdapter courseAdapter = (CourseAdapter) parent.getAdapter();
                CourseData data = (CourseData) courseAdapter.getItem(position);

                if (data != null) {
                    Intent intent = new Intent();
                    // A related course opens another instance of this same activity with its id as
                    // the "courseid" extra that onCreate reads.
                    intent.setClass(CourseDetailActivity.this, CourseDetailActivity.class);
                    intent.putExtra(
                            "courseid",
                            data.course_id);
                    startActivity(intent);
                }
            }

        });
    }

    /**
     * Posts op "favoritecourse"; on success it sets course_is_favorite on the passed object, which
     * the favorite click passes as the stored response, and switches the icon.
     */
    private void favoriteCourse(final PublicCourseDetailResponData courseDetailData) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("op", "favoritecourse");
        map.put("course_id", courseDetailData.course_id);
        // The user id is read from preferences again here rather than taken from the user_id
        // field; both use the same key.
        map.put("user_id", sp.getString("user_id", ""));
        try {
            new FinalHttp().post("https://courses.example/index.php/Home/HyyapiWrite/index",
                    new StringEntity(new Gson().toJson(map), "UTF-8"),
                    null, new AjaxCallBack<Object>() {
                        @Override
                        public void onSuccess(Object t) {
                            super.onSuccess(t);
                            String result = t.toString();

                            PublicResponData publicResponData = new Gson().fromJson(
                                    result,
                                    PublicResponData.class);


                            if (publicResponData.result) {

                                // Changing the shared response object in place is what makes the
                                // next tap on the icon call canclefavoriteCourse.
                                courseDetailData.course_is_favorite = true;

                                course_detail_favorite_txt.setImageResource(R.drawable.favorite_selected);

                                Common.showToast(CourseDetailActivity.this, R.string.favorite_success,
                                        Gravity.CENTER);

                            } else {
                                Common.showToast(CourseDetailActivity.this, R.string.favorite_fail,
                                        Gravity.CENTER);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);

                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reverse of favoriteCourse: posts op "cancelfavoritecourse" and on success clears the
     * flag and restores the plain icon.
     */
    private void canclefavoriteCourse(final PublicCourseDetailResponData courseDetailData) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("op", "cancelfavoritecourse");
        map.put("course_id", courseDetailData.course_id);
        map.put("user_id", sp.getString("user_id", ""));
        try {
            new FinalHttp().post("https://courses.example/index.php/Home/HyyapiWrite/index",
                    new StringEntity(new Gson().toJson(map), "UTF-8"),
                    null, new AjaxCallBack<Object>() {
                        @Override
                        public void onSuccess(Object t) {
                            super.onSuccess(t);
                            String result = t.toString();

                            PublicResponData publicResponData = new Gson().fromJson(
                                    result,
                                    PublicResponData.class);


                            if (publicResponData.result) {

                                // Cleared in place on the stored response so the next tap
                                // favorites again.
                                courseDetailData.course_is_favorite = false;

                                course_detail_favorite_txt.setImageResource(R.drawable.favorite);

                                Common.showToast(CourseDetailActivity.this, R.string.cancel_favorite_success,
                                        Gravity.CENTER);

                            } else {
                                Common.showToast(CourseDetailActivity.this, R.string.cancel_favorite_fail,
                                        Gravity.CENTER);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);

                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up the header, tab pages and grid views and wires the share and back buttons; the page
     * containers found here are used by the tab listener in initTab.
     */
    private void initView() {


        course_cover_img = (ImageView) findViewById(R.id.course_cover_img);
        course_detail_layout = (ViewGroup) findViewById(R.id.course_detail_layout);
        course_catalog_layout = (ViewGroup) findViewById(R.id.course_catalog_layout);
        course_test_layout = (ViewGroup) findViewById(R.id.course_test_layout);

        course_detail_name_txt = (TextView) findViewById(R.id.course_detail_name_txt);
        course_detail_price_txt = (TextView) findViewById(R.id.course_detail_price_txt);
        course_detail_browser_count_txt = (TextView) findViewById(R.id.course_detail_browser_count_txt);
        course_detail_favorite_txt = (ImageView) findViewById(R.id.course_detail_favorite_txt);
        course_detail_share_txt = (TextView) findViewById(R.id.course_detail_share_txt);
        course_detail_buy_txt = (TextView) findViewById(R.id.course_detail_buy_txt);

        course_introduce_txt = (TextView) findViewById(R.id.course_introduce_txt);
        course_des_layout = (LinearLayout) findViewById(R.id.course_des_layout);


        gridview = (MyGridView) findViewById(R.id.gridview);

        // Sharing is checked at tap time, so a tap before the detail has loaded only shows the
        // share_null toast.
        course_detail_share_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showShare();
            }
        });


        back_img = (ImageView) findViewById(R.id.back_img);

        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Builds a horizontal RadioGroup of tab buttons from titleList inside the tab bar and switches
     * the page containers when the checked button changes.
     */
    private void initTab() {
        hs_activity_tabbar = (HorizontalScrollView) findViewById(R.id.hs_activity_tabbar);
        ll_activity_tabbar_content = (LinearLayout) findViewById(R.id.ll_activity_tabbar_content);

        // The RadioGroup is created in code and added to the tab content layout instead of being
        // declared in the layout file.
        myRadioGroup = new RadioGroup(this);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        myRadioGroup.setLayoutParams(lp);
        myRadioGroup.setOrientation(RadioGroup.HORIZONTAL);
        ll_activity_tabbar_content.addView(myRadioGroup);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        final int width = metric.widthPixels;

        // Each tab gets an equal share of the full screen width; with 1080 pixels and three titles
        // each button is 360 pixels wide.
        int radio_item_width = width / titleList.size();
        for (int i = 0; i < titleList.size(); i++) {
            final String channel = titleList.get(i);
            RadioButton radio = new RadioButton(this);
            // A transparent button drawable hides the radio circle so the button looks like a tab,
            // styled by tab_radiobtn_selector.
            radio.setButtonDrawable(android.R.color.transparent);

            radio.setBackgroundResource(R.drawable.tab_radiobtn_selector);
            ColorStateList csl = getResources().getColorStateList(R.color.course_radiobtn_text_color);
            radio.setTextColor(csl);

            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(radio_item_width, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    17.0f);

            radio.setLayoutParams(l);

            radio.setTextSize(16.0f);
            radio.setGravity(Gravity.CENTER);
            radio.setText(channel);
            // The label is stored as the tag because the change listener identifies the tab by
            // this string, not by view id.
            radio.setTag(channel);
            myRadioGroup.addView(radio);
        }

        myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The checked button is looked up from the group, since the buttons were added
                // without ids set here.
                RadioButton radioButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                String tabString = (String) radioButton.getTag();

                // Each branch shows one page container and hides the other two, matching titleList
                // order.
                if (tabString.equals(titleList.get(0))) {
                    course_detail_layout.setVisibility(View.GONE);
                    course_catalog_layout.setVisibility(View.VISIBLE);
                    course_test_layout.setVisibility(View.GONE);
                } else if (tabString.equals(titleList.get(1))) {
                    course_detail_layout.setVisibility(View.VISIBLE);
                    course_catalog_layout.setVisibility(View.GONE);
                    course_test_layout.setVisibility(View.GONE);
                } else if (tabString.equals(titleList.get(2))) {
                    course_detail_layout.setVisibility(View.GONE);
                    course_catalog_layout.setVisibility(View.GONE);
                    course_test_layout.setVisibility(View.VISIBLE);
                }
            }

        });

        // Checking the first button after the listener is set fires it once, so the screen opens
        // on the catalog page.
        if (!titleList.isEmpty()) {
            myRadioGroup.check(myRadioGroup.getChildAt(0).getId());
        }

    }

    /**
     * Player callback: closing or finishing restores the play button and portrait layout, and the
     * page-type toggle switches between fullscreen landscape and portrait.
     */
    private SuperVideoPlayer.VideoPlayCallbackImpl mVideoPlayCallback = new SuperVideoPlayer.VideoPlayCallbackImpl() {
        @Override
        public void onCloseVideo() {
            // The player is closed before being hidden, and the play button comes back so the
            // first item can be started again.
            mSuperVideoPlayer.close();

            mPlayBtnView.setVisibility(View.VISIBLE);
            mSuperVideoPlayer.setVisibility(View.GONE);

            resetPageToPortrait();

        }

        @Override
        public void onSwitchPageType() {
            // Only the requested orientation is compared here, so the first toggle from any other
            // setting asks for landscape with the expanded page type.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mSuperVideoPlayer.setPageType(MediaController.PageType.EXPAND);
            }
        }

        @Override
        public void onPlayFinish() {

            // Finishing a video resets the screen the same way as closing it.
            mSuperVideoPlayer.close();

            mPlayBtnView.setVisibility(View.VISIBLE);
            mSuperVideoPlayer.setVisibility(View.GONE);

            resetPageToPortrait();
        }
    };

    @Override
    public void onBackPressed() {
        // In expanded mode, back shrinks the player to portrait instead of leaving the screen.
        if (mSuperVideoPlayer.getPageType() == MediaController.PageType.EXPAND) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Resizes the player when the activity receives a configuration change, reading the
        // orientation from the current resources.
        if (mSuperVideoPlayer != null) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape hides the status bar and stretches the player to the full screen size
                // in pixels.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().getDecorView().invalidate();
                float width = DensityUtil.getWidthInPx(this);
                float height = DensityUtil.getHeightInPx(this);
                mSuperVideoPlayer.getLayoutParams().height = (int) height;
                mSuperVideoPlayer.getLayoutParams().width = (int) width;
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                final WindowManager.LayoutParams attrs = getWindow().getAttributes();
                // Portrait removes the fullscreen and layout-no-limits flags so the system bars
                // return.
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                float width = DensityUtil.getWidthInPx(this);
                // In portrait the player is the screen width wide and 200dp high.
                float height = DensityUtil.dip2px(this, 200.f);
                mSuperVideoPlayer.getLayoutParams().height = (int) height;
                mSuperVideoPlayer.getLayoutParams().width = (int) width;
            }

        }
    }

    /**
     * 横屏时切回竖屏并收起播放器
     */
    private void resetPageToPortrait() {
        // Nothing changes unless landscape was requested, so calling this while already in
        // portrait is harmless.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
        }
    }

    /**
     * Used before opening payment or a test screen; it performs the same steps as the player's
     * close callback.
     */
    private void closeVideo() {
        if (mSuperVideoPlayer != null) {
            mSuperVideoPlayer.close();

            mPlayBtnView.setVisibility(View.VISIBLE);
            mSuperVideoPlayer.setVisibility(View.GONE);

            resetPageToPortrait();


        }
    }

    private void showShare() {

        // Sharing needs a loaded response with a non-empty share_url; otherwise a toast is shown
        // and the share dialog never opens.
        if (publicCourseDetailResponData == null || TextUtils.isEmpty(publicCourseDetailResponData.share_url)) {
            Common.showToast(CourseDetailActivity.this, R.string.share_null,
                    Gravity.CENTER);
            return;
        }

        String contentString = "";
        // Titles longer than 30 characters are cut to their first 29 plus "...", so a 35-character
        // title becomes 32 characters.
        if (publicCourseDetailResponData.course_title.length() > 30) {
            contentString = publicCourseDetailResponData.course_title.substring(0, 29) + "...";
        } else {
            contentString = publicCourseDetailResponData.course_title;
        }

        // The share SDK is initialised on each share tap before the dialog is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);

        // 关闭sso授权
        oks.disableSSOWhenAuthorize();


        // 标题
        oks.setTitle(contentString);
        // The share link is used both for the title link and as the content URL below.
        oks.setTitleUrl(publicCourseDetailResponData.share_url);
        if (!TextUtils.isEmpty(publicCourseDetailResponData.course_cover_url)) {
            oks.setImageUrl(publicCourseDetailResponData.course_cover_url + "");
        } else {
            // Without a cover URL a fixed launcher icon from the course site is used as the share
            // image.
            oks.setImageUrl("https://courses.example/Public/pic/common/ic_launcher.png");
        }

        if (!TextUtils.isEmpty(publicCourseDetailResponData.share_url)) {
            oks.setUrl(publicCourseDetailResponData.share_url);
        }


        // 启动分享GUI
        oks.show(this);

    }

    /**
     * Posts op "addVideolog" with the played item id and user id to the write endpoint; it runs on
     * every playback start, before inserMyCourse.
     */
    private void postVideoRecord(int videoid) {

        Map<String, Object> map = new HashMap<String, Object>();

        map.put("op", "addVideolog");
        map.put("video_id", videoid);
        map.put("user_id", user_id);
        // The type field is sent as 1 for every record from this screen.
        map.put("type", 1);

        try {
            new FinalHttp().post("https://courses.example/index.php/Home/HyyapiWrite/index",
                    new StringEntity(new Gson().toJson(map), "UTF-8"),
                    null, new AjaxCallBack<Object>() {
                        @Override
                        public void onSuccess(Object t) {
                            super.onSuccess(t);
                            // The response text is read but not used; the screen does not change
                            // on success or failure.
                            t.toString();
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

}
