/*
 * Shows an exam's start screen. It reads the test id, name, cover and course flag from the
 * launching intent and shows the signed-in user's name and avatar from the "adminInfo"
 * preferences. On every resume it posts a JSON request for the test details; when the response's
 * result flag is true, initData decodes the question list, attaches it as the tag of both start
 * buttons and fills the score and rule texts. A click on either button reads that tag and, unless
 * the test is one-time and already done, launches TestSimulationActivity1 with the test fields,
 * the whole detail object as JSON and the question list.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.databean.TestItemData;
import com.norverio.hanyoyo.databean.TestItemIntentData;
import com.norverio.hanyoyo.databean.TestOptionData;
import com.norverio.hanyoyo.response.PublicTestDesResponData;
import com.norverio.hanyoyo.widgets.RoundedImageView;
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

/**
 *         考试详情-考试启动 界面
 */

public class TestModeSelectActivity extends Activity {


    private RoundedImageView profile_head_icon_img;
    private TextView profile_nick_txt;
    private Button moni_test_btn, lianxi_test_btn;
    private DisplayImageOptions headOptions;
    private SharedPreferences sp;
    private int test_id;
    private String test_name;
    private String test_cover;
    private boolean is_coursetest;
    private TextView test_title_txt, test_standard_txt, test_type_txt, pass_standard_txt;
    /**
     * Last parsed detail response from getTestData; null until the first response arrives and
     * replaced on each resume, so clicks always act on the newest data.
     */
    private PublicTestDesResponData publicTestDesResponData;

    /**
     * Shared by both start buttons; the clicked id only decides the "test_no_score" extra, which
     * is true for lianxi_test_btn and false for moni_test_btn.
     */
    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lianxi_test_btn:
                case R.id.moni_test_btn:
                    if (publicTestDesResponData == null) return;
                    // A retake is blocked only when is_one_exam equals 1 and is_done is set; any
                    // other is_one_exam value lets the test start again.
                    if (publicTestDesResponData.is_one_exam == 1 && publicTestDesResponData.is_done) {
                        //不可重考考试
                        Common.showToast(TestModeSelectActivity.this, R.string.is_one_exam_done, Gravity.CENTER);
                        return;
                    }
                    // This is the list that initData set on both buttons. Before a successful
                    // response the tag is null, so the click does nothing.
                    ArrayList<TestItemIntentData> testItemIntentDatas = (ArrayList<TestItemIntentData>) v.getTag();
                    if (testItemIntentDatas == null || testItemIntentDatas.isEmpty()) return;
                    Intent intent = new Intent();
                    intent.setClass(TestModeSelectActivity.this, TestSimulationActivity1.class);
                    intent.putExtra("test_no_score", v.getId() == R.id.lianxi_test_btn);
                    intent.putExtra("test_id", test_id);
                    intent.putExtra("test_name", test_name);
                    intent.putExtra("test_cover", test_cover);
                    intent.putExtra("is_coursetest", is_coursetest);
                    // The full response, including its raw data string, travels as JSON text so
                    // the next screen can rebuild it with Gson.
                    String test_detail_data = new Gson().toJson(publicTestDesResponData);
                    intent.putExtra("test_content", test_detail_data);
                    intent.putExtra("test_data", testItemIntentDatas);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_des_course);
        // The same preferences file supplies the account, nickname and avatar URL in getUserInfo
        // and the user_id in getTestData.
        sp = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        // The launching intent must supply test_id as an Integer extra, since it is cast and
        // unboxed here.
        test_id = (Integer) getIntent().getExtras().get("test_id");
        test_name = (String) getIntent().getExtras().get("test_name");
        test_cover = (String) getIntent().getExtras().get("test_cover");
        // getBoolean yields false when the extra is absent, so the screen then requests the
        // non-course detail.
        is_coursetest = getIntent().getExtras().getBoolean("is_coursetest");
        headOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_icon_default) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.head_icon_default) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.head_icon_default) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // initView must run first, because getUserInfo writes into the views it looks up.
        initView();
        getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting here rather than in onCreate refreshes the details, including is_done, each
        // time the user returns, for example after finishing a test in TestSimulationActivity1.
        getTestData(test_id);
    }

    private void getUserInfo() {
        String useraccount = sp.getString("user_account", "");
        String usernick = sp.getString("user_nick_name", "");
        // The account name takes precedence over the nickname; if both are empty, the label keeps
        // its layout text.
        if (!TextUtils.isEmpty(useraccount)) {
            profile_nick_txt.setText(useraccount);
        } else if (!TextUtils.isEmpty(usernick)) {
            profile_nick_txt.setText(usernick);
        }
        String user_headicon = sp.getString("user_head_url", "");
        if (!TextUtils.isEmpty(user_headicon)) {
            ImageLoader.getInstance().displayImage(sp.getString("user_head_url", ""), profile_head_icon_img,
                    headOptions);
        }
    }


    private void getTestData(int id) {
        FinalHttp httpUtils = new FinalHttp();
        String str_url;
        Map<String, Object> param = new HashMap<>();
        // The course flag only picks the "op" value; the URL, user_id and test_id are sent the
        // same way for both kinds of test.
        if (is_coursetest) {
            param.put("op", "newgetcurtestdetail");
        } else {
            param.put("op", "newgettestdetail");
        }
        str_url = "https://api.example/index.php/Home/HyyapiRead/index";
        param.put("user_id", sp.getString("user_id", ""));
        param.put("test_id", id);
        try {
            // The body is the param map as one UTF-8 JSON object with the keys op, user_id and
            // test_id; the StringEntity constructor declares the encoding exception caught below.
            httpUtils.post(str_url, new StringEntity(new Gson().toJson(param), "UTF-8"), null, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    String result = t.toString();
                    Log.e("water", "result = " + result);
                    // The field is set before the result check, so after a response with a false
                    // result, clicks still see it, but no question list is attached to the
                    // buttons.
                    publicTestDesResponData = new Gson().fromJson(result, PublicTestDesResponData.class);
                    if (publicTestDesResponData.result)
                        initData(publicTestDesResponData);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                }

            });
        } catch (
                UnsupportedEncodingException e
                )

        {
            e.printStackTrace();
        }

    }

    /**
     * The data field holds the question list as JSON text, and inside each question
     * test_options_data and test_answer are JSON text again. Each question therefore takes two
     * more Gson passes before its fields are copied into a TestItemIntentData. For example, a
     * test_answer string of ["A","C"] becomes a two-element string list.
     */
    private void initData(PublicTestDesResponData publicTestDesResponData) {
        Type test_item_type = new TypeToken<ArrayList<TestItemData>>() {
        }.getType();
        ArrayList<TestItemData> test_item = new Gson().fromJson(publicTestDesResponData.data,
                test_item_type);
        ArrayList<TestItemIntentData> testItemIntentDatas = new ArrayList<>();
        for (int i = 0; i < test_item.size(); i++) {
            TestItemData testItemData = test_item.get(i);
            Type test_option_type = new TypeToken<ArrayList<TestOptionData>>() {
            }.getType();
            ArrayList<TestOptionData> testOptionDatas = new Gson().fromJson(testItemData.test_options_data,
                    test_option_type);
            Type test_answer = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> testanswer = new Gson().fromJson(testItemData.test_answer, test_answer);
            TestItemIntentData testItemIntentData = new TestItemIntentData();
            testItemIntentData.test_question_id = testItemData.test_question_id;
            testItemIntentData.test_score = testItemData.test_score;
            testItemIntentData.test_ask = testItemData.test_ask;
            testItemIntentData.test_answer_des = testItemData.test_answer_des;
            testItemIntentData.test_type = testItemData.test_type;
            testItemIntentData.test_answer = testanswer;
            testItemIntentData.test_options_data = testOptionDatas;
            testItemIntentDatas.add(testItemIntentData);
        }
        // Both buttons share one list instance; the two modes are told apart later only by button
        // id.
        moni_test_btn.setTag(testItemIntentDatas);
        lianxi_test_btn.setTag(testItemIntentDatas);
        test_title_txt.setText(test_name);
        // The argument order must match the placeholders in the string resources: radio, mcq,
        // judge scores here; counts, total item count and time next; total and pass score last.
        test_type_txt.setText(String.format(getResources().getString(R.string.test_type_tip),
                publicTestDesResponData.radio_score, publicTestDesResponData.mcq_score, publicTestDesResponData.judge_score));
        test_standard_txt.setText(String.format(getResources().getString(R.string.test_standard_tip),
                publicTestDesResponData.radio_num, publicTestDesResponData.mcq_num, publicTestDesResponData.judge_num, publicTestDesResponData.test_item_count, publicTestDesResponData.test_time));
        pass_standard_txt.setText(String.format(getResources().getString(R.string.pass_standard_tip),
                publicTestDesResponData.test_total_score, publicTestDesResponData.test_pass_score));
    }

    /**
     * Looks up every view the other methods write to and wires the back image to finish and both
     * start buttons to the shared listener.
     */
    private void initView() {
        findViewById(R.id.back_img).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        profile_head_icon_img = (RoundedImageView) findViewById(R.id.profile_head_icon_img);
        profile_nick_txt = (TextView) findViewById(R.id.profile_nick_txt);
        moni_test_btn = (Button) findViewById(R.id.moni_test_btn);
        lianxi_test_btn = (Button) findViewById(R.id.lianxi_test_btn);
        test_title_txt = (TextView) findViewById(R.id.test_title_txt);
        test_standard_txt = (TextView) findViewById(R.id.test_standard_txt);
        test_type_txt = (TextView) findViewById(R.id.test_type_txt);
        pass_standard_txt = (TextView) findViewById(R.id.pass_standard_txt);
        moni_test_btn.setOnClickListener(onClickListener);
        lianxi_test_btn.setOnClickListener(onClickListener);
    }
}
