/*
 * Shows the contestants of one activity as a paged, pull-to-refresh grid that can be filtered by
 * school and by name, together with a cover image and a link to the activity's notice. onCreate
 * reads the activity id and status from the launching Intent and binds the views, then starts
 * three POST requests: school list, cover and notice. The first player-list request is sent only
 * once the school list arrives. Every player-list request is built from the shared page_no,
 * selectActivitySchoolData and search text. Each successful player-list response also updates
 * player_status and user_sign_id, which decide what the person button does.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.adapter.EntersProfileAdapter;
import com.norverio.hanyoyo.adapter.SchoolAdapter;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.databean.ActivitySchoolData;
import com.norverio.hanyoyo.databean.EntersProfileData;
import com.norverio.hanyoyo.response.ActivityCoverResponData;
import com.norverio.hanyoyo.response.ActivityEntersResponData;
import com.norverio.hanyoyo.response.ActivityGongGaoResponData;
import com.norverio.hanyoyo.response.PublicDataResponData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class ActivityEntersActivity extends Activity {

    /**
     * "adminInfo" preferences; it supplies user_id for player-list requests and stores the id of
     * the last notice fetched under "gonggao_id".
     */
    private SharedPreferences sp;
    private TextView gonggao_txt;
    private ImageView new_message;

    /**
     * Taken from the latest successful player-list response; values 1, 2 and 3 each block the
     * person button with a toast, and any other value opens the user's own entry.
     */
    private int player_status;
    private ListView scholl_listview;
    private LinearLayout scholl_layout;
    private ImageView back_img;
    private ImageView person_img;
    private ImageView enters_cover_img;
    private TextView school_txt;
    /**
     * Sign id of the current user's own entry, taken from the latest player-list response and
     * passed on by the person button.
     */
    private int user_sign_id;
    /**
     * Used only for the cover image; the same default drawable is shown while loading, for an
     * empty URI and on failure.
     */
    private DisplayImageOptions headOptions;

    private EntersProfileAdapter entersProfileAdapter;
    /**
     * Backing list of the grid; a refresh replaces it with a new list, and a later page is
     * appended to it in place.
     */
    private ArrayList<EntersProfileData> entersProfileDatas = new ArrayList<>();

    private PullToRefreshGridView mPullRefreshListView;

    /**
     * Schools from the server with a synthetic "all schools" entry (school_id -1) put at index 0.
     */
    private ArrayList<ActivitySchoolData> schooList = new ArrayList<>();
    private int activity_id, activity_status;
    private SchoolAdapter schoolAdapter;
    /**
     * 1-based page last requested; pull-up raises it before fetching, and a failed pull-up lowers
     * it again so the same page is asked for next time.
     */
    private int page_no = 1;//第几页
    /**
     * Taken from player_page_size in each response; pull-up stops once page_no reaches it.
     */
    private int page_size;//总共多少页；

    private EditText search_edit;
    private TextView search_txt;
    /**
     * School filter used by every player-list request; it starts as the "all schools" entry once
     * the school list has loaded.
     */
    private ActivitySchoolData selectActivitySchoolData;

    /**
     * Shared click handler for the back, search, school, person and notice views; which action
     * runs depends on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.back_img:
                    finish();
                    break;
                case R.id.search_txt:
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the new search starts. The search reads the
                    // current text of search_edit inside getEntersData.
                    imm.hideSoftInputFromWindow(ActivityEntersActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // A new search starts again from page 1 and replaces the grid's contents
                    // (refresh = true).
                    page_no = 1;
                    getEntersData(true, selectActivitySchoolData);
                    break;
                case R.id.school_txt:
                    // The school text toggles the drop-down list of schools. Picking an item also
                    // hides it.
                    if (scholl_layout.getVisibility() == View.VISIBLE) {
                        scholl_layout.setVisibility(View.GONE);
                    } else {
                        scholl_layout.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.person_img:
                    // These three statuses stop here with a toast explaining why the user's own
                    // entry can't be shown.
                    if (player_status == 1) {
                        Common.showToast(ActivityEntersActivity.this, "您暂未参加该比赛，未能显示您的参赛资料。", Gravity.CENTER);
                        return;
                    }
                    if (player_status == 2) {
                        Common.showToast(ActivityEntersActivity.this, "您的报名信息未通过审核，未能显示您的参赛资料。", Gravity.CENTER);
                        return;
                    }
                    if (player_status == 3) {
                        Common.showToast(ActivityEntersActivity.this, "您尚未进入此参赛阶段，未能显示您的参赛资料。", Gravity.CENTER);
                        return;
                    }
                    // Opens the same details screen as a grid tap, but for the current user's own
                    // sign id.
                    Intent intent = new Intent();
                    intent.setClass(ActivityEntersActivity.this, EntersDetailsActivity.class);
                    intent.putExtra("user_sign_id", user_sign_id);
                    intent.putExtra("activity_id", activity_id);
                    intent.putExtra("activity_status", activity_status);
                    startActivity(intent);
                    break;
                case R.id.gonggao_txt:
                    // The tag is set only after a successful notice fetch. If no notice is there
                    // yet, a tap retries the fetch instead of opening anything.
                    ActivityGongGaoResponData data = (ActivityGongGaoResponData) gonggao_txt.getTag();
                    if (data == null || !data.result) {
                        getGongGao(activity_id);
                        return;
                    }
                    // Opening the notice clears the unread marker that getGongGao shows when the
                    // notice id changes.
                    new_message.setVisibility(View.INVISIBLE);
                    Intent intent2 = new Intent();
                    intent2.setClass(ActivityEntersActivity.this, GongGaoActivity.class);
                    intent2.putExtra("gonggao_data", data);
                    startActivity(intent2);
                    break;
            }
        }
    };

    /**
     * Handles taps in the school list only. The player grid has its own listener, set in initView.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            switch (parent.getId()) {
                case R.id.scholl_listview:
                    scholl_layout.setVisibility(View.GONE);
                    // The item comes from the adapter, so index 0 is the "all schools" entry,
                    // which makes the next request send no school_id.
                    selectActivitySchoolData = (ActivitySchoolData) parent.getAdapter().getItem(position);
                    // A school change behaves like a new search: back to page 1, with the current
                    // name text still applied.
                    page_no = 1;
                    getEntersData(true, selectActivitySchoolData);
                    school_txt.setText(selectActivitySchoolData.school_name);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enters);
        // The same preferences are read again by name inside getEntersData for user_id.
        sp = getSharedPreferences("adminInfo", MODE_PRIVATE);
        // Both extras are read from getExtras() and forwarded to the details screen on every tap.
        activity_id = getIntent().getExtras().getInt("activity_id");
        activity_status = getIntent().getExtras().getInt("activity_status");

        headOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defalt_person_cover2)
                .showImageForEmptyUri(R.drawable.defalt_person_cover2)
                .showImageOnFail(R.drawable.defalt_person_cover2)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Views must be bound before the requests start, because every callback writes into them.
        initView();
        // The three requests run independently and may complete in any order; the player grid is
        // filled only after the school list succeeds.
        getSchoolData();
        getCover();
        getGongGao(activity_id);

    }

    /**
     * Fetches the activity's header picture ("GetHeaderPic") and shows it in the cover view; a
     * failed response or request leaves the default drawable.
     */
    private void getCover() {
        Map<String, Object> map = new HashMap<>();
        map.put("op", "GetHeaderPic");
        map.put("activity_id", activity_id);
        Log.e("water", "map = " + new Gson().toJson(map));

        try {
            // The request body is the map as JSON, and the reply arrives in onSuccess as an object
            // whose toString() is parsed by Gson.
            new FinalHttp().post("https://server.example/index.php/Home/ApiRead/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    String result = t.toString();
                    Log.e("water", "result = " + result);

                    ActivityCoverResponData responData = new Gson().fromJson(result, ActivityCoverResponData.class);
                    // The picture is loaded only when the response flag is true. The URL in pic
                    // goes straight to the image loader.
                    if (responData.result) {
                        ImageLoader.getInstance().displayImage(responData.pic, enters_cover_img, headOptions);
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
     * Loads the school filter list ("GetSchoolList"). On success, it sets up the filter state and
     * sends the first player-list request.
     */
    private void getSchoolData() {
        Map<String, Object> map = new HashMap<>();
        map.put("op", "GetSchoolList");
        Log.e("water", "map = " + new Gson().toJson(map));

        try {
            new FinalHttp().post("https://server.example/index.php/Home/ApiRead/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    String result = t.toString();
                    Log.e("water", "result = " + result);
                    // data is a nested JSON payload, so it is parsed a second time below with a
                    // TypeToken for the list type.
                    PublicDataResponData responData = new Gson().fromJson(result, PublicDataResponData.class);
                    if (responData.result) {
                        Type schooltype = new TypeToken<ArrayList<ActivitySchoolData>>() {
                        }.getType();
                        schooList = new Gson().fromJson(responData.data, schooltype);
                        // Synthetic "all schools" entry. Its id of -1 is the value getEntersData
                        // checks for to leave school_id out of the request.
                        ActivitySchoolData activitySchoolData = new ActivitySchoolData();
                        activitySchoolData.school_id = -1;
                        activitySchoolData.school_name = getString(R.string.all_school);
                        // Index 0 puts "all schools" at the top of the list and makes it the
                        // default selection.
                        schooList.add(0, activitySchoolData);
                        selectActivitySchoolData = activitySchoolData;
                        school_txt.setText(selectActivitySchoolData.school_name);
                        schoolAdapter = new SchoolAdapter(ActivityEntersActivity.this, schooList);
                        scholl_listview.setAdapter(schoolAdapter);
                        // First load of the grid: page_no is still 1 and the search text is
                        // normally empty here, so this asks for page 1 across all schools.
                        getEntersData(true, selectActivitySchoolData);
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
     * Posts a "GetPlayerList" request for page_no with optional school and name filters. With
     * refresh = true the result replaces the grid's data; otherwise it is appended as the next
     * page. The caller sets page_no first: 1 for a refresh, +1 for a pull-up.
     */
    private void getEntersData(final boolean refresh, final ActivitySchoolData selectSchool) {
        Map<String, Object> map = new HashMap<>();

        map.put("op", "GetPlayerList");
        map.put("activity_id", activity_id);
        // user_id is sent as an empty string when none is stored.
        map.put("user_id", getSharedPreferences("adminInfo", Context.MODE_PRIVATE).getString("user_id", ""));
        map.put("page_no", page_no);
        // school_id is left out for no selection and for the "all schools" entry (-1), so the
        // server gets no school filter.
        if (selectSchool != null && selectSchool.school_id != -1) {
            map.put("school_id", selectSchool.school_id);
        }
        // search_name is added only for non-empty text, so a cleared box lists every name.
        if (!TextUtils.isEmpty(search_edit.getText().toString())) {
            map.put("search_name", search_edit.getText().toString());
        }
        Log.e("water", "map = " + new Gson().toJson(map));

        try {
            new FinalHttp().post("https://server.example/index.php/Home/ApiRead/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    String result = t.toString();
                    Log.e("water", "result = " + result);
                    // The pull indicator is stopped before the body is parsed, so it also stops
                    // when the result flag is false.
                    if (mPullRefreshListView != null) {
                        mPullRefreshListView.onRefreshComplete();
                    }

                    ActivityEntersResponData responData = new Gson().fromJson(result, ActivityEntersResponData.class);
                    if (responData.result) {
                        // Status, sign id and page count are refreshed on every successful page,
                        // including appended ones.
                        page_size = responData.player_page_size;
                        player_status = responData.player_status;
                        user_sign_id = responData.user_sign_id;

                        Type entersType = new TypeToken<ArrayList<EntersProfileData>>() {
                        }.getType();
                        // Example: page_no is 2 and page_size is 3. A pull-up sets page_no to 3
                        // and calls with refresh = false, so page 3 is added after the existing
                        // rows. If that call fails, page_no goes back to 2.
                        if (refresh) {
                            entersProfileDatas = new Gson().fromJson(responData.data, entersType);
                        } else {
                            ArrayList<EntersProfileData> nextPageDatas = new Gson().fromJson(responData.data, entersType);
                            entersProfileDatas.addAll(nextPageDatas);
                        }

                        // The adapter is created on the first successful response and reused after
                        // that. A refresh passes it the new list, and an appended page passes the
                        // same grown list.
                        if (entersProfileAdapter == null) {
                            entersProfileAdapter = new EntersProfileAdapter(ActivityEntersActivity.this, entersProfileDatas);
                            GridView actualListView = mPullRefreshListView.getRefreshableView();
                            actualListView.setAdapter(entersProfileAdapter);
                        } else {
                            entersProfileAdapter.changeData(entersProfileDatas);
                        }

                    } else if (!refresh) {
                        // A later page the server rejected is undone, so the next pull-up asks for
                        // the same page again.
                        page_no = page_no - 1;
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (mPullRefreshListView != null) {
                        mPullRefreshListView.onRefreshComplete();
                    }
                    // A refresh keeps page_no at 1, and only pull-ups undo their increment.
                    if (!refresh) {
                        page_no = page_no - 1;
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If the body can't be encoded, no request is sent and the indicator is stopped here.
            // page_no is not rolled back in this case.
            if (mPullRefreshListView != null) {
                mPullRefreshListView.onRefreshComplete();
            }
        }

    }

    /**
     * Binds all views and attaches listeners. Pull-down, the search button, the keyboard action
     * and a school pick all reset to page 1; pull-up moves to the next page.
     */
    private void initView() {
        back_img = (ImageView) findViewById(R.id.back_img);
        school_txt = (TextView) findViewById(R.id.school_txt);
        person_img = (ImageView) findViewById(R.id.person_img);
        enters_cover_img = (ImageView) findViewById(R.id.enters_cover_img);
        search_edit = (EditText) findViewById(R.id.search_edit);
        search_txt = (TextView) findViewById(R.id.search_txt);
        gonggao_txt = (TextView) findViewById(R.id.gonggao_txt);
        new_message = (ImageView) findViewById(R.id.new_message);
        mPullRefreshListView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                String label = DateUtils.formatDateTime(ActivityEntersActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down always reloads from page 1 with the current school and search text.
                page_no = 1;
                getEntersData(true, selectActivitySchoolData);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                String label = DateUtils.formatDateTime(ActivityEntersActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Example: with page_no = 3 and page_size = 3, no request is sent. Instead,
                // message 100 arrives after 1000 ms to stop the indicator and show the
                // no-more-content toast.
                if ((page_no) >= page_size) {
                    Message msg = new Message();
                    msg.what = 100;
                    mHandler.sendMessageDelayed(msg, 1000);
                } else {
                    // The page number goes up before the request, and getEntersData lowers it
                    // again on failure.
                    page_no = page_no + 1;
                    getEntersData(false, selectActivitySchoolData);
                }
            }
        });
        scholl_layout = (LinearLayout) findViewById(R.id.scholl_layout);
        scholl_listview = (ListView) findViewById(R.id.scholl_listview);
        // The school drop-down starts hidden and is shown only through the school text toggle.
        scholl_layout.setVisibility(View.GONE);


        back_img.setOnClickListener(onClickListener);
        scholl_listview.setOnItemClickListener(onItemClickListener);
        person_img.setOnClickListener(onClickListener);

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each grid item opens the details screen for that contestant's sign_id, with the
                // same activity id and status.
                EntersProfileData data = (EntersProfileData) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.setClass(ActivityEntersActivity.this, EntersDetailsActivity.class);
                intent.putExtra("user_sign_id", data.sign_id);
                intent.putExtra("activity_id", activity_id);
                intent.putExtra("activity_status", activity_status);
                startActivity(intent);
            }
        });

        school_txt.setOnClickListener(onClickListener);
        gonggao_txt.setOnClickListener(onClickListener);
        search_txt.setOnClickListener(onClickListener);
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action or an Enter key event triggers a search. Returning
                // true consumes the event; other actions are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ActivityEntersActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    page_no = 1;
                    getEntersData(true, selectActivitySchoolData);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Fetches the activity's notice ("GetNotice"), stores it as the notice text's tag for the
     * click handler, and shows the unread marker when its id differs from the stored one.
     */
    private void getGongGao(int activity_id) {

        Map<String, Object> map = new HashMap<>();

        map.put("op", "GetNotice");
        map.put("activity_id", activity_id);
        Log.e("water", "map = " + new Gson().toJson(map));

        try {
            new FinalHttp().post("https://server.example/index.php/Home/ApiRead/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    String result = t.toString();
                    Log.e("water", "result = " + result);

                    final ActivityGongGaoResponData gongGaoResponData = new Gson().fromJson(result, ActivityGongGaoResponData.class);
                    if (gongGaoResponData.result) {
                        // A stored value of 0 means no notice has been recorded yet, so any other
                        // notice id counts as new.
                        int savegonggao_id = sp.getInt("gonggao_id", 0);
                        // The new id is saved as soon as it is fetched, not when it is opened. So
                        // the marker appears only on the first fetch that sees a given id.
                        if (savegonggao_id != gongGaoResponData.notice_id) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt("gonggao_id", gongGaoResponData.notice_id);
                            editor.commit();
                            new_message.setVisibility(View.VISIBLE);
                        }
                        // The tag is replaced on every successful fetch, so a tap always opens the
                        // latest notice.
                        gonggao_txt.setTag(gongGaoResponData);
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
     * Handles the delayed "no more pages" message sent by pull-up; it runs on the main thread,
     * where the views are touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // 100 is the only message sent, and it is posted by onPullUpToRefresh when the
                // last page has been reached.
                case 100:
                    if (mPullRefreshListView != null) {
                        mPullRefreshListView.onRefreshComplete();
                    }
                    Common.showToast(ActivityEntersActivity.this, R.string.no_more_content, Gravity.BOTTOM);
                    break;

                default:
                    break;
            }
        }
    };
}
