/*
 * Shows one video's detail page. onResume posts the intent's video id and the stored user id to
 * the read endpoint, and on a true result initData fills the cover, title, price and buy state,
 * view count, description images and favorite icon. The parsed response stays in
 * publicVideoDetailResponData, which the play and favorite clicks read and the favorite replies
 * update. Playback is gated by cost, then the VIP deadline check, then is_buy, and each start
 * posts a view log. Player callbacks, back and configuration changes move the player between a
 * portrait 200dp strip and fullscreen landscape.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tedcoder.wkvideoplayer.util.DensityUtil;
import com.android.tedcoder.wkvideoplayer.view.MediaController;
import com.android.tedcoder.wkvideoplayer.view.SuperVideoPlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.response.PublicResponData;
import com.norverio.hanyoyo.response.PublicVideoDetailResponData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class VideoDetailActivity extends Activity {
    /**
     * Latest parsed detail response, null until the first load succeeds; the favorite branch
     * checks for null, while in the play branch a null value throws inside the try and the tap
     * does nothing.
     */
    private PublicVideoDetailResponData publicVideoDetailResponData;
    private SharedPreferences sp;
    /**
     * Read once in onCreate and used by the detail load and the view log; the favorite requests
     * read the preference again instead.
     */
    private String user_id;
    private SuperVideoPlayer mSuperVideoPlayer;
    private View mPlayBtnView;
    private ImageView video_cover_img;
    private TextView video_detail_name_txt,video_detail_price_txt,
            video_detail_browser_count_txt, video_introduce_txt,video_detail_buy_txt;
    private ImageView video_detail_favorite_txt;
    private TextView video_detail_share_txt;
    private LinearLayout video_des_layout;
    private ImageView back_img;
    private DisplayImageOptions coverOptions;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // Same preference file VipActivity reads, holding user_id and user_vip_deadline.
        sp = getSharedPreferences("adminInfo", Activity.MODE_PRIVATE);
        user_id = sp.getString("user_id", "");
        // One option set serves both the cover and every description image, so all of them share
        // the placeholder and both caches.
        coverOptions = new DisplayImageOptions.Builder()
                //设置图片在下载期间显示的图片
                .showImageOnLoading(R.drawable.defalt_person_cover2)
                //设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(R.drawable.defalt_person_cover2)
                //设置图片加载或解码过程中发生错误显示的图片
                .showImageOnFail(R.drawable.defalt_person_cover2)
                        //设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                        //设置下载的图片是否缓存在SD卡中
                .cacheOnDisk(true)
                // 考虑图片的EXIF方向信息
                .considerExifParams(true)
                        //设置图片的解码类型
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();//构建完成
        // Views must be bound here before onResume triggers the first load, since initData writes
        // into them.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the page after returning from another screen, such
        // as the payment screen the buy button opens; a missing extra sends id 0.
        getVideoDetailData(getIntent().getIntExtra("video_id",0));
    }

    /**
     * Sends a JSON body of op, video_id and user_id; only a reply whose result flag is true
     * reaches initData, and failures leave the screen as it was.
     */
    private void getVideoDetailData(final int videoid) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("op", "getallvideowithid");
        map.put("video_id", videoid);
        map.put("user_id", user_id);
        // Logs the request body before sending.
        Log.e("water", "map = " + new Gson().toJson(map));
        FinalHttp fh = new FinalHttp();
        try {
            // The map is serialized to JSON and sent as a UTF-8 string entity; the encoding
            // exception is the only checked failure this try handles.
            fh.post("https://app.example/index.php/Home/HyyapiRead/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // Transport failures only run the base callback, so nothing on screen changes.
                    super.onFailure(t, errorNo, strMsg);
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    String result = t.toString();
                    Gson gson = new Gson();
                    // Stored in the field even when result is false, so the click handlers then
                    // act on that reply.
                    publicVideoDetailResponData = gson.fromJson(result, PublicVideoDetailResponData.class);
                    if (publicVideoDetailResponData.result) {
                        // initData runs inside the success callback, which fills the views.
                        initData(publicVideoDetailResponData);
                    }
                }

            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every call rebuilds the page from the reply; because onResume reloads, each step overwrites
     * or clears earlier output rather than adding to it.
     */
    private void initData(PublicVideoDetailResponData videoDetailResponData) {
        // Loads the cover asynchronously with coverOptions, so the placeholder shows until the
        // image arrives.
        ImageLoader.getInstance().displayImage(""+videoDetailResponData.video_cover_url,video_cover_img,coverOptions);
        video_detail_name_txt.setText(videoDetailResponData.video_title);
        // An empty or null cost skips the whole price block, leaving the price and buy views as
        // the layout or a previous load left them.
        if(!TextUtils.isEmpty(videoDetailResponData.video_cost)) {
            try {
                // Paid only if the parsed value is non-zero and the text is none of the listed
                // zero spellings: "12.5" goes paid, "0.00" goes free, and "abc" throws
                // NumberFormatException, caught below, leaving the price views untouched.
                if (Float.valueOf(videoDetailResponData.video_cost) != 0&&!videoDetailResponData.video_cost.equals("0")&&!videoDetailResponData.video_cost.equals("0.0")&&!videoDetailResponData.video_cost.equals("0.00")) {
                    // Order of precedence: already bought, then the VIP check, then the buy
                    // button.
                    if(videoDetailResponData.is_buy){
                        // Bought: a green badge with the bought label, and the buy button hidden.
                        video_detail_price_txt.setBackgroundResource(R.drawable.xcrount_green);
                        video_detail_price_txt.setPadding(8, 2, 8, 2);
                        video_detail_price_txt.setTextColor(Color.WHITE);
                        video_detail_price_txt.setText(R.string.has_buy);
                        video_detail_buy_txt.setVisibility(View.GONE);
                    }else{
                        // Read fresh from preferences on each load rather than cached in a field.
                        String user_vip_deadline = sp.getString("user_vip_deadline", "");
                        if(!TextUtils.isEmpty(user_vip_deadline)){
                            // When Common.vipisdeadline returns true for the stored value, the
                            // price shows the VIP label and buying is hidden.
                            if(Common.vipisdeadline(user_vip_deadline)){
                                video_detail_price_txt.setBackgroundResource(R.drawable.xcrount_red);
                                video_detail_price_txt.setPadding(8, 2, 8, 2);
                                video_detail_price_txt.setTextColor(Color.WHITE);
                                video_detail_price_txt.setText(R.string.vip);
                                video_detail_buy_txt.setVisibility(View.GONE);
                            }else{
                                video_detail_price_txt.setBackgroundColor(Color.TRANSPARENT);
                                // Transparent background and the base color mark a plain price
                                // instead of a badge.
                                ColorStateList csl = getResources().getColorStateList(R.color.base_color);
                                video_detail_price_txt.setTextColor(csl);
                                // The escaped symbol is prepended to the raw cost string, so
                                // "12.5" is shown exactly as received, unformatted.
                                video_detail_price_txt.setText("\uffe5"+videoDetailResponData.video_cost);
                                video_detail_buy_txt.setVisibility(View.VISIBLE);
                                // The tag carries the reply to the listener, so the click reads
                                // the object bound at this load.
                                video_detail_buy_txt.setTag(videoDetailResponData);
                                video_detail_buy_txt.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Reads the tag set just above, not the field, so a later
                                        // reload rebinds a fresh object.
                                        PublicVideoDetailResponData videoDetailResponData = (PublicVideoDetailResponData) v.getTag();
                                        if(videoDetailResponData!=null){
                                            Intent intent =new Intent();
                                            intent.setClass(VideoDetailActivity.this,PayForActivity.class);
                                            // Passes pay_type 3, the title, the cost and the
                                            // intent's video id (0 if missing) as content_id to
                                            // PayForActivity.
                                            intent.putExtra("pay_type",3);
                                            intent.putExtra("pay_title", videoDetailResponData.video_title);
                                            intent.putExtra("pay_cost", videoDetailResponData.video_cost);
                                            intent.putExtra("content_id",getIntent().getIntExtra("video_id",0));
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }
                        }else{
                            video_detail_price_txt.setBackgroundColor(Color.TRANSPARENT);
                            ColorStateList csl = getResources().getColorStateList(R.color.base_color);
                            video_detail_price_txt.setTextColor(csl);
                            video_detail_price_txt.setText("\uffe5"+videoDetailResponData.video_cost);
                            video_detail_buy_txt.setVisibility(View.VISIBLE);
                            video_detail_buy_txt.setTag(videoDetailResponData);
                            video_detail_buy_txt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PublicVideoDetailResponData videoDetailResponData = (PublicVideoDetailResponData) v.getTag();
                                    if(videoDetailResponData!=null){
                                        Intent intent =new Intent();
                                        intent.setClass(VideoDetailActivity.this, PayForActivity.class);
                                        intent.putExtra("pay_type", 3);
                                        intent.putExtra("pay_title", videoDetailResponData.video_title);
                                        intent.putExtra("pay_cost", videoDetailResponData.video_cost);
                                        intent.putExtra("content_id", getIntent().getIntExtra("video_id", 0));
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // Zero cost: shows the free badge and hides buying.
                    video_detail_price_txt.setBackgroundResource(R.drawable.xcrount_login_selected);
                    video_detail_price_txt.setPadding(8, 2, 8, 2);
                    video_detail_price_txt.setTextColor(Color.WHITE);
                    video_detail_price_txt.setText(R.string.free);
                    video_detail_buy_txt.setVisibility(View.GONE);
                }
            } catch (Exception e) {}
        }

        // Concatenation turns the number into text; setText with a bare int would be read as a
        // resource id.
        video_detail_browser_count_txt.setText(""+videoDetailResponData.video_browser_count);
        video_introduce_txt.setText(videoDetailResponData.video_des);
        Type ty = new TypeToken<ArrayList<String>>() {
        }.getType();
        // video_image_array holds a JSON array string decoded into a list of URLs; a null string
        // yields a null list, which the loop condition handles.
        ArrayList<String> video_image_array = new Gson().fromJson(videoDetailResponData.video_image_array, ty);
        // Removes images from a previous load; otherwise each resume would add another copy of
        // every image.
        video_des_layout.removeAllViews();
        for (int i = 0; video_image_array != null && i < video_image_array.size(); i++) {
            final ImageView imageView = new ImageView(this);
            // Full width and wrap content until the bitmap arrives and onLoadingComplete sets an
            // exact size.
            LinearLayout.LayoutParams imglp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(imglp);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Each ImageView is added right away showing the placeholder; loading happens
            // asynchronously and only the completion callback does work.
            ImageLoader.getInstance().displayImage("" + video_image_array.get(i), imageView, coverOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                    // scale the image to the screen width minus a 20dp margin, keeping its aspect ratio
                    DisplayMetrics metric = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metric);
                    // Example: a 1080px-wide screen at density 3 gives width 1080 − 60 = 1020; a
                    // 510×300 bitmap then scales by 2.0 to height 600.
                    int width = metric.widthPixels - (int) (20 * metric.density);
                    float scaleWidth = ((float) (width)) / (loadedBitmap.getWidth());
                    float height = loadedBitmap.getHeight() * scaleWidth;
                    ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                    lp.width = width;
                    lp.height = (int) height;
                    // Reassigning the params makes the view lay out again at the new size.
                    imageView.setLayoutParams(lp);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            video_des_layout.addView(imageView);
        }
        // The icon follows the server flag; the favorite handlers later change the flag and the
        // icon together.
        if(videoDetailResponData.video_is_favorite){
            video_detail_favorite_txt.setImageResource(R.drawable.favorite_selected);
        }else{
            video_detail_favorite_txt.setImageResource(R.drawable.favorite);
        }
    }

    /**
     * Shared by the play button and the favorite icon, both wired in initView, and told apart by
     * view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.video_detail_favorite_txt){
                if(publicVideoDetailResponData!=null){
                    // Chooses the request from the current flag; the flag changes only once a
                    // reply reports success.
                    if(publicVideoDetailResponData.video_is_favorite){
                        cancelfavoriteVideo(publicVideoDetailResponData);
                    }else{
                        favoriteVideo(publicVideoDetailResponData);
                    }
                }
            }else if(v.getId()==R.id.play_btn){
                try {
                    // Free when the parsed cost is 0 or the text is a zero spelling; a null reply
                    // or cost throws here and the catch turns the tap into a no-op.
                    if (Float.valueOf(publicVideoDetailResponData.video_cost) == 0.00||publicVideoDetailResponData.video_cost.equals("0")||publicVideoDetailResponData.video_cost.equals("0.0")||publicVideoDetailResponData.video_cost.equals("0.00")) {
                        mPlayBtnView.setVisibility(View.GONE);
                        // Hides the play overlay, shows the player with its controller kept
                        // visible, plays from position 0, then posts the view log.
                        mSuperVideoPlayer.setVisibility(View.VISIBLE);
                        mSuperVideoPlayer.setAutoHideController(false);
                        Uri uri = Uri.parse(publicVideoDetailResponData.video_play_url);
                        mSuperVideoPlayer.loadAndPlay(uri, 0);
                        postVideoRecord();
                    }else{
                        // Paid video: the VIP check comes first and lets play proceed without
                        // is_buy; with no stored deadline only is_buy is checked.
                        String user_vip_deadline = sp.getString("user_vip_deadline", "");
                        if(!TextUtils.isEmpty(user_vip_deadline)){
                            // Same Common.vipisdeadline test as initData, so the label and the
                            // play gate agree.
                            if(Common.vipisdeadline(user_vip_deadline)){
                                mPlayBtnView.setVisibility(View.GONE);
                                mSuperVideoPlayer.setVisibility(View.VISIBLE);
                                mSuperVideoPlayer.setAutoHideController(false);
                                Uri uri = Uri.parse(publicVideoDetailResponData.video_play_url);
                                mSuperVideoPlayer.loadAndPlay(uri, 0);
                                postVideoRecord();
                            }else{
                                if (!publicVideoDetailResponData.is_buy) {
                                    // Neither the VIP check nor is_buy passed: a toast and no
                                    // playback.
                                    Common.showToast(VideoDetailActivity.this, R.string.no_buy_course, Gravity.CENTER);
                                }else{
                                    mPlayBtnView.setVisibility(View.GONE);
                                    mSuperVideoPlayer.setVisibility(View.VISIBLE);
                                    mSuperVideoPlayer.setAutoHideController(false);
                                    Uri uri = Uri.parse(publicVideoDetailResponData.video_play_url);
                                    mSuperVideoPlayer.loadAndPlay(uri, 0);
                                    postVideoRecord();
                                }
                            }
                        }else{
                            // No deadline stored: bought videos play, others get the toast.
                            if (!publicVideoDetailResponData.is_buy) {
                                Common.showToast(VideoDetailActivity.this, R.string.no_buy_course, Gravity.CENTER);
                            }else{
                                mPlayBtnView.setVisibility(View.GONE);
                                mSuperVideoPlayer.setVisibility(View.VISIBLE);
                                mSuperVideoPlayer.setAutoHideController(false);
                                Uri uri = Uri.parse(publicVideoDetailResponData.video_play_url);
                                mSuperVideoPlayer.loadAndPlay(uri, 0);
                                postVideoRecord();
                            }
                        }
                    }
                } catch (Exception e) {
                }


            }
        }
    };

    /**
     * Posts op favoritevideo with the intent's video id and the user id re-read from preferences;
     * a true result sets the flag on the passed reply object and updates the icon, a false one
     * shows a failure toast, and transport failures show nothing.
     */
    private void favoriteVideo(final PublicVideoDetailResponData videoDetailResponData){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("op", "favoritevideo");
        map.put("video_id", getIntent().getIntExtra("video_id",0));
        map.put("user_id",sp.getString("user_id", ""));
        FinalHttp fh = new FinalHttp();
        try {
            fh.post("https://app.example/index.php/Home/HyyapiWrite/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    String result = t.toString();
                    Gson gson = new Gson();
                    PublicResponData publicResponData = gson.fromJson(result, PublicResponData.class);
                    // The write endpoint answers with a plain result flag parsed into
                    // PublicResponData.
                    if (publicResponData.result) {
                        // Mutates the same object the click handler reads, so the next tap sends
                        // the cancel request.
                        videoDetailResponData.video_is_favorite = true;
                        video_detail_favorite_txt.setImageResource(R.drawable.favorite_selected);
                        Common.showToast(VideoDetailActivity.this, R.string.favorite_success,Gravity.CENTER);
                    } else {
                        Common.showToast(VideoDetailActivity.this, R.string.favorite_fail,Gravity.CENTER);
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
        }
    }

    /**
     * Mirror of favoriteVideo using op cancelfavoritevideo; success clears the flag and restores
     * the plain icon.
     */
    private void cancelfavoriteVideo(final PublicVideoDetailResponData videoDetailResponData){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("op", "cancelfavoritevideo");
        map.put("video_id", getIntent().getIntExtra("video_id",0));
        map.put("user_id",sp.getString("user_id", ""));
        FinalHttp fh = new FinalHttp();
        try {
            fh.post("https://app.example/index.php/Home/HyyapiWrite/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    String result = t.toString();
                    Gson gson = new Gson();
                    PublicResponData publicResponData = gson.fromJson(result, PublicResponData.class);
                    if (publicResponData.result) {
                        // Clearing the shared flag makes the next tap send favoritevideo again.
                        videoDetailResponData.video_is_favorite = false;
                        video_detail_favorite_txt.setImageResource(R.drawable.favorite);
                        Common.showToast(VideoDetailActivity.this, R.string.cancel_favorite_success,Gravity.CENTER);
                    } else {
                        Common.showToast(VideoDetailActivity.this, R.string.cancel_favorite_fail,Gravity.CENTER);
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view used later and registers the player callback; initData and the click
     * handlers rely on these fields being set.
     */
    private void initView() {
        mSuperVideoPlayer = (SuperVideoPlayer) this.findViewById(R.id.video_player_item_1);
        mPlayBtnView = this.findViewById(R.id.play_btn);
        mSuperVideoPlayer.setVideoPlayCallback(mVideoPlayCallback);

        video_cover_img = (ImageView) this.findViewById(R.id.video_cover_img);
        video_detail_name_txt = (TextView) this.findViewById(R.id.video_detail_name_txt);
        video_detail_price_txt = (TextView) this.findViewById(R.id.video_detail_price_txt);
        video_detail_browser_count_txt = (TextView) this.findViewById(R.id.video_detail_browser_count_txt);
        video_detail_favorite_txt = (ImageView) this.findViewById(R.id.video_detail_favorite_txt);
        video_detail_share_txt = (TextView) this.findViewById(R.id.video_detail_share_txt);
        video_detail_buy_txt = (TextView) this.findViewById(R.id.video_detail_buy_txt);
        video_introduce_txt = (TextView) this.findViewById(R.id.video_introduce_txt);
        video_des_layout = (LinearLayout) this.findViewById(R.id.video_des_layout);

        back_img = (ImageView) this.findViewById(R.id.back_img);
        // Back icon closes the screen directly, without the expanded-player check onBackPressed
        // makes.
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both views share onClickListener, which tells them apart by id.
        mPlayBtnView.setOnClickListener(onClickListener);
        video_detail_favorite_txt.setOnClickListener(onClickListener);
    }

    @Override
    public void onBackPressed() {
        // While the player is expanded, back requests portrait and shrinks it instead of leaving
        // the screen.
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
        if(mSuperVideoPlayer != null){
            // Reads the orientation from the resources' configuration; landscape sizes the player
            // to the full pixel width and height reported by DensityUtil.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Fullscreen hides the status bar so the player covers the whole screen.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().getDecorView().invalidate();
                float width = DensityUtil.getWidthInPx(this);
                float height  = DensityUtil.getHeightInPx(this);
                mSuperVideoPlayer.getLayoutParams().height = (int) height;
                mSuperVideoPlayer.getLayoutParams().width = (int) width;
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                // Clears only the fullscreen bit, keeping the other window flags.
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                float width = DensityUtil.getWidthInPx(this);
                // Portrait restores a strip 200dp tall across the screen width.
                float height = DensityUtil.dip2px(this,200);
                mSuperVideoPlayer.getLayoutParams().height = (int) height;
                mSuperVideoPlayer.getLayoutParams().width = (int) width;
            }
        }
    }

    /**
     * Closing and finishing playback both stop the player, show the play overlay and return to
     * portrait; switching toggles orientation and page type together.
     */
    private SuperVideoPlayer.VideoPlayCallbackImpl mVideoPlayCallback = new SuperVideoPlayer.VideoPlayCallbackImpl() {
        @Override
        public void onCloseVideo() {
            mSuperVideoPlayer.close();
            mPlayBtnView.setVisibility(View.VISIBLE);
            mSuperVideoPlayer.setVisibility(View.GONE);
            resetPageToPortrait();
        }

        @Override
        public void onSwitchPageType() {
            // Decides by the last requested orientation rather than the physical one, so the first
            // switch always goes to landscape.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
            } else {

            // Landscape is paired with EXPAND, which onBackPressed and resetPageToPortrait test to
            // undo.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mSuperVideoPlayer.setPageType(MediaController.PageType.EXPAND);
            }
        }
        @Override
        public void onPlayFinish() {
            mSuperVideoPlayer.close();
            mPlayBtnView.setVisibility(View.VISIBLE);
            mSuperVideoPlayer.setVisibility(View.GONE);
            resetPageToPortrait();
        }
    };

    /**
     * Only undoes a landscape request; any other requested orientation is left as it is.
     */
    private void resetPageToPortrait() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
        }
    }

    /**
     * Posts op addVideolog with type 2, the intent's video id and the user id cached in onCreate;
     * the reply content is not used.
     */
    private void postVideoRecord() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("op", "addVideolog");
        map.put("video_id", getIntent().getIntExtra("video_id",0));
        map.put("user_id",user_id);
        map.put("type", 2);
        FinalHttp fh = new FinalHttp();
        try {
            fh.post("https://app.example/index.php/Home/HyyapiWrite/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    t.toString();
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
