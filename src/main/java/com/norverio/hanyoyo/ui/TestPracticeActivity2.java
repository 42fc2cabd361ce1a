/*
 * Runs a scored practice test. onCreate reads the test id, name and cover from the intent and
 * posts a detail request. Only a successful reply triggers initData, initView and loadData, in
 * that order, which parse the questions, bind the views and fill the pager with one page per
 * question. uploadExamination posts a message to handlerSubmit, which sums the scores of the
 * options the adapter reports as selected, shows the result text whose range holds the score, and
 * switches to the result layout. It then records the attempt and, when answers exist, the
 * per-question choices. The parsed reply in publicTestDesResponData and the list
 * testItemIntentDatas are shared by all these steps.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.adapter.TestPracticeAdapter2;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.databean.MyTestPostItemData;
import com.norverio.hanyoyo.databean.TestItemData;
import com.norverio.hanyoyo.databean.TestItemIntentData;
import com.norverio.hanyoyo.databean.TestOptionData;
import com.norverio.hanyoyo.databean.TestResultData;
import com.norverio.hanyoyo.response.PublicResponData;
import com.norverio.hanyoyo.response.PublicTestDesResponData;
import com.norverio.hanyoyo.utils.ViewPagerScroller;
import com.norverio.hanyoyo.widgets.VoteSubmitViewPager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class TestPracticeActivity2 extends Activity {
    private ImageView leftIv;
    private TextView right;
    /**
     * Assigned in initView, so it stays null until the detail request succeeds;
     * initViewPagerScroll and loadData both dereference it.
     */
    VoteSubmitViewPager viewPager;
    /**
     * One inflated page per question, rebuilt by loadData each time it runs and handed to the
     * adapter.
     */
    List<View> viewItems = new ArrayList<View>();
    private TextView test_title_txt;
    /**
     * test_over_layout and vote_submit_relative are toggled as a pair: the question area shows
     * while answering, the result area after submission.
     */
    private LinearLayout test_over_layout;
    private LinearLayout vote_submit_relative;
    private ImageView result_back_img;
    private TextView result_title_txt;
    private TextView test_result_txt;
    private TextView test_mark_txt;
    private TextView test_again_btn;
    private String test_name;
    private String test_cover;
    /**
     * Preferences named adminInfo, read for user_id; a missing id is sent as an empty string.
     */
    private SharedPreferences sp;
    /**
     * Defaults to 0 when the intent carries no test_id.
     */
    private int test_id;
    /**
     * The parsed detail reply is kept for two readers: the submit handler reads its
     * test_result_data, and inserMyTest re-serializes all of it.
     */
    private PublicTestDesResponData publicTestDesResponData;
    /**
     * Questions with their options and answers already parsed, in pager order; keys of the
     * adapter's selection map index into this list.
     */
    private ArrayList<TestItemIntentData> testItemIntentDatas = new ArrayList<TestItemIntentData>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //隐藏标题
        setContentView(R.layout.activity_practice_test2);
        sp = getSharedPreferences("adminInfo", MODE_PRIVATE);
        test_id = getIntent().getIntExtra("test_id", 0);
        test_name = getIntent().getStringExtra("test_name");
        test_cover = getIntent().getStringExtra("test_cover");
        // Views are not bound here; everything after this point depends on the reply to
        // getTestData.
        getTestData(test_id);
    }

    /**
     * Posts the request as a JSON body. The callback must run initData and initView before
     * loadData, because loadData needs both the parsed questions and the bound pager.
     */
    private void getTestData(int id){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("op", "gettestdetail2");
        map.put("test_id",id);
        map.put("user_id",sp.getString("user_id",""));
        try {
            new FinalHttp().post("https://api.example/index.php/Home/ApiRead/index", new StringEntity(new Gson().toJson(map),
                    "UTF-8"), null, new AjaxCallBack<Object>() {

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    String result = t.toString();
                    publicTestDesResponData = new Gson().fromJson(result, PublicTestDesResponData.class);
                    // On a false result or a failed request only a toast is shown, so the layout
                    // stays unbound and test_over_layout stays null.
                    if (publicTestDesResponData.result) {
                        initData(publicTestDesResponData);
                        initView();
                        loadData();
                    } else {
                        Common.showToast(TestPracticeActivity2.this, R.string.not_get_content, Gravity.CENTER);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg)
                {
                    super.onFailure(t, errorNo, strMsg);
                    Common.showToast(TestPracticeActivity2.this, R.string.not_get_content, Gravity.CENTER);
                }
            });
        } catch (UnsupportedEncodingException e) {
            // Thrown by the StringEntity constructor if the UTF-8 charset name is rejected; the
            // request is then never sent.
            e.printStackTrace();
            Common.showToast(TestPracticeActivity2.this, R.string.not_get_content, Gravity.CENTER);
        }
    }

    /**
     * The reply nests JSON: data is parsed into question items, and each item's options and answer
     * list are parsed again with their own type tokens. Example: a reply with three items yields
     * three TestItemIntentData entries in the same order.
     */
    private void initData(PublicTestDesResponData publicTestDesResponData){
        Type test_item_type = new TypeToken<ArrayList<TestItemData>>(){}.getType();
        ArrayList<TestItemData> test_item = new Gson().fromJson(publicTestDesResponData.data,test_item_type);
        // Cleared first so a repeated call does not append duplicates.
        testItemIntentDatas.clear();
        for(int i = 0; i < test_item.size(); i++){
            TestItemData testItemData = test_item.get(i);
            Type test_option_type = new TypeToken<ArrayList<TestOptionData>>(){}.getType();
            ArrayList<TestOptionData> testOptionDatas = new Gson().fromJson(testItemData.test_options_data,test_option_type);
            Type test_answer = new TypeToken<ArrayList<String>>(){}.getType();
            ArrayList<String> testanswer = new Gson().fromJson(testItemData.test_answer,test_answer);
            TestItemIntentData testItemIntentData = new TestItemIntentData();
            testItemIntentData.test_ask = testItemData.test_ask;
            testItemIntentData.test_answer_des = testItemData.test_answer_des;
            testItemIntentData.test_question_id = testItemData.test_question_id;
            testItemIntentData.test_type = testItemData.test_type;
            testItemIntentData.test_answer = testanswer;
            testItemIntentData.test_options_data = testOptionDatas;
            testItemIntentDatas.add(testItemIntentData);
        }
    }

    /**
     * Binds views and listeners; it must run after setContentView and before loadData, and only
     * once the reply has arrived.
     */
    public void initView(){
        vote_submit_relative = (LinearLayout)findViewById(R.id.vote_submit_relative);
        leftIv = (ImageView) findViewById(R.id.back_img);
        viewPager = (VoteSubmitViewPager)findViewById(R.id.vote_submit_viewpager);
        leftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //弹出退出模拟测试的对话框
                showTimeOutDialog(true, "1");
            }
        });
        // The countdown label gets an icon and a 15:00 text but is hidden, so no time limit is
        // shown here.
        right =(TextView) findViewById(R.id.test_time);

        Drawable drawable1 = getBaseContext().getResources().getDrawable(R.drawable.ic_practice_time);
        // setCompoundDrawables draws nothing unless bounds are set, so the drawable first gets its
        // minimum size.
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());

        right.setCompoundDrawables(drawable1, null, null, null);
        right.setText("15:00");
        right.setVisibility(View.GONE);

        // Called after viewPager is found, because the replacement scroller is built from the
        // pager's context.
        initViewPagerScroll();
        test_title_txt = (TextView)findViewById(R.id.test_title_txt);
        test_over_layout = (LinearLayout)findViewById(R.id.test_over_layout);
        result_back_img = (ImageView)findViewById(R.id.result_back_img);
        result_title_txt = (TextView)findViewById(R.id.result_title_txt);
        test_mark_txt = (TextView)findViewById(R.id.test_mark_txt);
        test_result_txt = (TextView)findViewById(R.id.test_result_txt);
        test_again_btn = (TextView)findViewById(R.id.test_again_btn);

        vote_submit_relative.setVisibility(View.VISIBLE);
        test_over_layout.setVisibility(View.GONE);

        // Both result-screen controls share onClickListener, which dispatches on view id.
        result_back_img.setOnClickListener(onClickListener);
        test_again_btn.setOnClickListener(onClickListener);

        test_title_txt.setText(test_name);
        result_title_txt.setText(test_name);
    }

    /**
     * Rebuilds the pages and a new adapter over the same questions. test_again_btn relies on this
     * to start over, and getSelect is then read from the new adapter instance.
     */
    private void loadData() {
        viewItems.clear();
        for (int i = 0; i < testItemIntentDatas.size(); i++) {
            viewItems.add(getLayoutInflater().inflate(R.layout.vote_submit_viewpager_item_no_des, null));
        }
        pagerAdapter = new TestPracticeAdapter2(this, viewItems, testItemIntentDatas);
        viewPager.setAdapter(pagerAdapter);
        // Passing false lets the parent resume intercepting touch events.
        viewPager.getParent().requestDisallowInterceptTouchEvent(false);
    }

    //改变viewPager滑动的速度
    private void initViewPagerScroll() {
        try {
            // Reflection swaps ViewPager's private mScroller for a ViewPagerScroller. If the field
            // is absent or not writable, the exception is swallowed and the default scroll speed
            // remains.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {

        } catch (IllegalArgumentException e) {

        } catch (IllegalAccessException e) {

        }

    }
    /**
     * Set by loadData; the submit handler reads the user's choices from it.
     */
    TestPracticeAdapter2 pagerAdapter;

    public void setCurrentView(int index) {
        viewPager.setCurrentItem(index);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Leaving the result screen closes the activity; retrying swaps back to the question
            // area and rebuilds the pages.
            switch (v.getId()){
                case R.id.result_back_img:
                    finish();
                break;
                case R.id.test_again_btn:
                    vote_submit_relative.setVisibility(View.VISIBLE);
                    test_over_layout.setVisibility(View.GONE);
                    loadData();
                    break;
            }
        }
    };

    /**
     * 交卷操作
     */
    public void uploadExamination() {
        // Submission is deferred through handlerSubmit, so scoring runs on the handler's thread
        // after the current callback returns.
        Message msg = handlerSubmit.obtainMessage();
        msg.what = 1;
        handlerSubmit.sendMessage(msg);
    }

    /**
     * Created without a Looper argument during field initialization, so it binds to the thread
     * that constructs the activity. Only what == 1 is handled.
     */
    private Handler handlerSubmit = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The submit dialog is shown first and dismissed at the end of either branch
                    // below, within this same call.
                    showSubmitDialog();
                    // With no selections at all, the score is fixed at 0 and the attempt is
                    // recorded with that score; postResult is not called on this path.
                    if(pagerAdapter.getSelect().isEmpty()){
                        vote_submit_relative.setVisibility(View.GONE);
                        test_over_layout.setVisibility(View.VISIBLE);
                        test_mark_txt.setText(String.format(getResources().getString(R.string.test_over_score2), 0));
                        Type test_result_item_type = new TypeToken<ArrayList<TestResultData>>(){}.getType();
                        ArrayList<TestResultData> testResultDatas = new Gson().fromJson(publicTestDesResponData.test_result_data,test_result_item_type);
                        for(int i = 0; i < testResultDatas.size(); i++){
                            TestResultData testResultData = testResultDatas.get(i);
                            int[] intervel = Common.getSubString(testResultData.test_result_intervel, "-");
                            if (intervel != null && intervel.length == 2) {
                                // Ranges are inclusive at both ends; here the value tested is 0.
                                if (0 >= intervel[0] && 0 <= intervel[1]) {
                                    StringBuilder mBuilder = new StringBuilder();
                                    mBuilder.append("[").append(testResultData.test_result_intervel).append("]")
                                            .append(testResultData.test_result_des).append("\n")
                                            .append("\n").append(testResultData.test_answer_des).append("\n").append("\n");
                                    test_result_txt.setText(mBuilder.toString());
                                }
                            }
                        }
                        inserMyTest(0);
                        builderSubmit.dismiss();
                        break;
                    }
                    //本次考试总的得分
                    ArrayList<MyTestPostItemData> myTestPostItemDatas = new ArrayList<>();
                    // Sums test_item_score over every selected option of every answered question.
                    // Example: options scored 2 and 3 on one question and 5 on another give 10.
                    int score =0;
                    Map<Integer, ArrayList<TestOptionData>> map = pagerAdapter.getSelect();
                    for(Map.Entry<Integer,ArrayList<TestOptionData>>m:map.entrySet()){
                        MyTestPostItemData testPostItemData = new MyTestPostItemData();//父item
                        // The key is the question's pager position, used to look up its server
                        // question id.
                        int testIndexPostion = m.getKey();
                        TestItemIntentData testItemIntentData = testItemIntentDatas.get(testIndexPostion);
                        testPostItemData.que_id = testItemIntentData.test_question_id;
                        ArrayList<Integer> opArrayList = new ArrayList<Integer>();

                        ArrayList<TestOptionData> testOptionDatas = map.get(testIndexPostion);
                        // A question with a null or empty option list is still posted, with an
                        // empty op_id list.
                        if(testOptionDatas != null && testOptionDatas.size() > 0){
                            for(int i = 0;i < testOptionDatas.size(); i++){
                                score += testOptionDatas.get(i).test_item_score;
                                opArrayList.add(testOptionDatas.get(i).test_option); //添加选中的选项
                            }
                        }
                        testPostItemData.op_id = opArrayList;
                        myTestPostItemDatas.add(testPostItemData);
                    }
                    vote_submit_relative.setVisibility(View.GONE);
                    test_over_layout.setVisibility(View.VISIBLE);
                    test_mark_txt.setText(String.format(getResources().getString(R.string.test_over_score2), score));
                    Type test_result_item_type = new TypeToken<ArrayList<TestResultData>>(){}.getType();
                    // Result bands are parsed from the stored reply again on every submission.
                    ArrayList<TestResultData> testResultDatas = new Gson().fromJson(publicTestDesResponData.test_result_data,test_result_item_type);
                    for(int i = 0; i < testResultDatas.size(); i++){
                        TestResultData testResultData = testResultDatas.get(i);
                        // Each band's interval string is split at the hyphen; only a two-value
                        // result is compared, as inclusive lower and upper bounds.
                        int[] intervel = Common.getSubString(testResultData.test_result_intervel, "-");
                        if (intervel != null && intervel.length == 2) {
                            // Example: score 10 with bounds 8 and 15 matches and shows the
                            // interval in brackets, then its description and answer notes. If
                            // several bands match, the last one wins because each setText replaces
                            // the text; if none matches, the earlier text remains.
                            if (score >= intervel[0] && score <= intervel[1]) {
                                StringBuilder mBuilder = new StringBuilder();
                                mBuilder.append("[").append(testResultData.test_result_intervel).append("]")
                                .append(testResultData.test_result_des).append("\n")
                                .append("\n").append(testResultData.test_answer_des).append("\n").append("\n");
                                test_result_txt.setText(mBuilder.toString());
                            }
                        }
                    }
                    // The attempt record and the answer log are two separate requests, both sent
                    // after the result is already on screen.
                    inserMyTest(score);
                    builderSubmit.dismiss();
                    //上传模拟测试的考试信息
                    postResult(myTestPostItemDatas);
                    break;
                default:
                    break;
            }
        }
    };

    //自定义提交成功弹出框
    Dialog builderSubmit;
    protected void showSubmitDialog() {
        // Stored in builderSubmit so the handler can dismiss it after scoring.
        builderSubmit =  new Dialog(TestPracticeActivity2.this, R.style.dialog);
        builderSubmit.setContentView(R.layout.my_dialog);
        TextView content =(TextView)builderSubmit.findViewById(R.id.dialog_content);
        content.setText("提交成功，感谢您的参与!");
        Button confirm_btn =(Button)builderSubmit.findViewById(R.id.dialog_sure);
        // Both buttons are hidden, so the dialog has no control of its own to close it.
        confirm_btn.setVisibility(View.GONE);

        Button cancel_btn =(Button)builderSubmit.findViewById(R.id.dialog_cancle);
        cancel_btn.setVisibility(View.GONE);
        builderSubmit.setCanceledOnTouchOutside(false);
        // Returning true consumes every key, including back, while the dialog is up.
        builderSubmit.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        builderSubmit.show();
    }


    /**
     * backtype picks the wording and actions: 0 asks to submit after time runs out, 1 asks whether
     * to quit, and any other value shows a single confirm button. flag is returned from the key
     * listener, so true stops keys such as back from closing the dialog.
     */
    protected void showTimeOutDialog(final boolean flag,final String backtype){
        final Dialog builder =  new Dialog(this, R.style.dialog);
        builder.setContentView(R.layout.my_dialog);
        TextView content =(TextView)builder.findViewById(R.id.dialog_content);
        if(backtype.equals("0")){
            content.setText("您的答题时间结束,是否提交试卷?");
        }else if(backtype.equals("1")){
            content.setText("您要结束本次模拟答题吗？");
        }

        Button confirm_btn =(Button)builder.findViewById(R.id.dialog_sure);
        Button cancel_btn =(Button)builder.findViewById(R.id.dialog_cancle);

        if(backtype.equals("0")){
            confirm_btn.setText("提交");
            cancel_btn.setText("退出");
        }else if(backtype.equals("1")){
            confirm_btn.setText("退出");
            cancel_btn.setText("继续答题");
        }else {
            confirm_btn.setText("确定");
            cancel_btn.setVisibility(View.GONE);
        }
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only backtype 0 submits; every other type closes the activity.
                if(backtype.equals("0")){//超时
                    builder.dismiss();
                    uploadExamination();
                }else {
                    builder.dismiss();
                    finish();
                }
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For backtype 0, cancelling leaves the activity without submitting; otherwise it
                // only closes the dialog and answering continues.
                if(backtype.equals("0")){
                    finish();
                    builder.dismiss();
                }else {
                    builder.dismiss();
                }
            }
        });

        builder.setCanceledOnTouchOutside(false);

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return flag;
            }
        });

        builder.show();
    }

    @Override
    public void onBackPressed() {
        // test_over_layout is null until initView runs after a successful reply, so back behaves
        // normally while loading or after a failure.
        if(test_over_layout == null){
            super.onBackPressed();
        }else if(test_over_layout.getVisibility() == View.VISIBLE){
            finish();
        }else {
            showTimeOutDialog(true, "1");
        }
    }

    /**
     * 插入一条我的考试记录
     * @param score
     */
    private void inserMyTest(int score){
        // Records the attempt with its score. test_category is sent as 2, and test_detail_data
        // carries the whole parsed reply serialized back to JSON.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("op", "addtestrecord");
        // Reads user_id from the same preferences that sp holds.
        map.put("user_id", getSharedPreferences("adminInfo", MODE_PRIVATE).getString("user_id",""));
        map.put("test_id",test_id);
        map.put("test_name",test_name);
        map.put("test_cover",test_cover);
        map.put("test_category",2);
        map.put("test_mark",score);
        map.put("test_detail_data",new Gson().toJson(publicTestDesResponData));
        try {
            new FinalHttp().post("https://api.example/index.php/Home/ApiWrite/index", new StringEntity(new Gson().toJson(map),
                    "UTF-8"), null, new AjaxCallBack<Object>() {

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    String result = t.toString();
                    PublicResponData publicResponData = new Gson().fromJson(result, PublicResponData.class);
                    if (publicResponData.result) {

                    }else {

                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg)
                {
                    super.onFailure(t, errorNo, strMsg);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入一条答题记录
     * @param myTestPostItemDatas
     */
    private void postResult(ArrayList<MyTestPostItemData> myTestPostItemDatas){
        // Logs the per-question choices. Gson serializes test_arr as a list of objects, each
        // holding que_id and its op_id list.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("op", "addtestlog");
        map.put("user_id", getSharedPreferences("adminInfo", MODE_PRIVATE).getString("user_id",""));
        map.put("test_type",2);
        map.put("test_id",test_id);
        map.put("test_arr",myTestPostItemDatas);
        try {
            new FinalHttp().post("https://api.example/index.php/Home/ApiWrite/index", new StringEntity(new Gson().toJson(map),
                    "UTF-8"), null, new AjaxCallBack<Object>() {

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg)
                {
                    super.onFailure(t, errorNo, strMsg);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

}
