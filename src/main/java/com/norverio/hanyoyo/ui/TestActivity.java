/*
 * Lists one tab's tests in a pull-to-refresh grid, pages through the server's results, and opens
 * TestDetailActivity with the tapped test's test_id. onCreate reads tab_id and tab_name from the
 * intent and loads page one through getTestDataWithTab. Pulling down reloads from page 1. Pulling
 * up asks for the next page while pageno is below the page_size from the last reply; otherwise a
 * delayed handler message ends the refresh and shows a toast. getTestDataWithTab shares pageno,
 * page_size, testDatas and testAdapter with these callbacks, and it steps pageno back when a
 * load-more fails.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.adapter.TestAdapter;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.databean.TestData;
import com.norverio.hanyoyo.response.PublicTestDataResponData;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class TestActivity extends Activity {
        private PullToRefreshGridView mPullToRefreshListView;
        private SharedPreferences sp;
        /**
         * pageno is the last page requested and page_size the page count from the last successful
         * reply; page_size starts at 1, so a pull-up before any reply goes straight to the
         * no-more-content path.
         */
        private int pageno =1 ,page_size=1;

        private ArrayList<TestData> testDatas = new ArrayList<TestData>();
        /**
         * Tab of the most recent request, reused by both pull gestures.
         */
        private int current_tab_id ;
        private TestAdapter testAdapter;
        private TextView title_txt;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                sp = getSharedPreferences("adminInfo", MODE_PRIVATE);
                 Bundle extras = getIntent().getExtras();
                // The intent must carry an extras bundle holding tab_id and tab_name.
                int tab_id =extras.getInt("tab_id");
                String tab_name =extras.getString("tab_name");
                setContentView(R.layout.fragmenttest);
                initView();
                title_txt.setText(tab_name);
                getTestDataWithTab(true,tab_id);

        }

        private void initView(){
                mPullToRefreshListView = (PullToRefreshGridView)this.findViewById(R.id.community_grid);
                title_txt = (TextView)findViewById(R.id.title_txt);
                findViewById(R.id.back_img).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                TestActivity.this.finish();
                        }
                });
                mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<GridView>() {
                        @Override
                        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                                // Do work to refresh the list here.
                                String label = DateUtils.formatDateTime(TestActivity.this, System.currentTimeMillis(),
                                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                // Update the LastUpdatedLabel
                                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                                // 下拉刷新业务代码
                                getTestDataWithTab(true,current_tab_id);
                        }

                        @Override
                        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                                // Update the LastUpdatedLabel
                                String label = DateUtils.formatDateTime(TestActivity.this, System.currentTimeMillis(),
                                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                                // Example: with page_size 3 and pageno 3 no request is sent; with
                                // pageno 2 it becomes 3 and that page is appended.
                                if (pageno >= page_size) {
                                        // 显示异常信息
                                        Message msg = new Message();
                                        msg.what = 100;
                                        // Handled about one second later, when the handler ends
                                        // the refresh indicator and shows the toast.
                                        mHandler.sendMessageDelayed(msg, 1000);
                                } else {
                                        // 上拉加载更多
                                        pageno++;
                                        getTestDataWithTab(false,current_tab_id);
                                }
                        }
                });
                mPullToRefreshListView.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                                // The item comes from the adapter set on the inner grid, and the
                                // cast expects it to be a TestData.
                                TestData testData = (TestData)parent.getAdapter().getItem(position);
                                Intent  intent = new Intent();
                                intent.setClass(TestActivity.this, TestDetailActivity.class);
                                intent.putExtra("test_id", testData.test_id);
                                startActivity(intent);
                        }
                });

        }
        /**
         * Constructed with the activity on the main thread, so it uses that thread's looper and
         * handleMessage may touch views.
         */
        private Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 100) {
                                if (mPullToRefreshListView != null) {
                                        mPullToRefreshListView.onRefreshComplete();
                                }
                                Common.showToast(TestActivity.this, R.string.no_more_content, Gravity.BOTTOM);
                        }
                }
        };

        // 从服务器获取数据
        private void getTestDataWithTab(final boolean isfresh,int tab_id) {
                current_tab_id = tab_id;
                if (isfresh) {
                        pageno = 1;
                        testDatas.clear();
                }
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("op", "newgettestwithtab");
                map.put("test_tab_id", tab_id);
                map.put("page_no", pageno);
                map.put("user_id", sp.getString("user_id", ""));
                try {
                        new FinalHttp().post("https://api.example/index.php/Home/ApiRead/index", new StringEntity(new Gson().toJson(map), "UTF-8"),
                                        null, new AjaxCallBack<Object>() {

                                @Override
                                public void onSuccess(Object t) {
                                        super.onSuccess(t);
                                        if (mPullToRefreshListView != null) {
                                                // The indicator stops before the reply is parsed, so
                                                // it also stops when result is false.
                                                mPullToRefreshListView.onRefreshComplete();
                                        }
                                        String result = t.toString();
                                        PublicTestDataResponData publicDataResponData = new Gson().fromJson(result,
                                                        PublicTestDataResponData.class);
                                        if (publicDataResponData.result) {
                                                // Each successful reply updates the page count,
                                                // which bounds the next pull-up.
                                                page_size = publicDataResponData.test_page_size;
                                                Type listType = new TypeToken<ArrayList<TestData>>() {
                                                }.getType();

                                                // A fresh load replaces the list with the decoded
                                                // page and then builds a new adapter around it; a
                                                // load-more appends to the current list and notifies
                                                // the existing adapter.
                                                if (isfresh) {
                                                        testDatas = new Gson()
                                                                        .fromJson(publicDataResponData.data, listType);
                                                } else {
                                                        ArrayList<TestData> mArrayList = new Gson()
                                                                        .fromJson(publicDataResponData.data, listType);
                                                        testDatas.addAll(mArrayList);
                                                }
                                                // If no adapter exists yet, the else branch creates
                                                // one, even for an append.
                                                if (null != testDatas && !isfresh && testAdapter != null) {
                                                        testAdapter.notifyDataSetChanged();
                                                } else if (null != testDatas ) {
                                                        testAdapter = new TestAdapter(TestActivity.this,
                                                                        testDatas);
                                                        if (mPullToRefreshListView != null) {
                                                                GridView actualListView = mPullToRefreshListView.getRefreshableView();
                                                                actualListView.setAdapter(testAdapter);
                                                        }
                                                }
                                        } else if (!isfresh) {
                                                // Undoes the pull-up increment so the next pull asks
                                                // for the same page again; e.g. pageno goes from 2
                                                // to 3, the load fails, and it returns to 2.
                                                pageno--;
                                        }
                                }

                                @Override
                                public void onFailure(Throwable t, int errorNo, String strMsg) {
                                        super.onFailure(t, errorNo, strMsg);
                                        // A transport failure rolls back the page number just as a
                                        // false result does.
                                        if (!isfresh) {
                                                pageno--;
                                        }
                                        if (mPullToRefreshListView != null) {
                                                mPullToRefreshListView.onRefreshComplete();
                                        }
                                }
                        });
                } catch (UnsupportedEncodingException e) {
                        if (mPullToRefreshListView != null) {
                                mPullToRefreshListView.onRefreshComplete();
                        }
                        e.printStackTrace();
                }
        }
}
