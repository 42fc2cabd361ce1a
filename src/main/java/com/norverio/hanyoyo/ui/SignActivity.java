/*
 * Shows a monthly sign-in calendar, lets the logged-in user sign in for today, and shows the
 * consecutive-day streak and point balance fetched from the server. onCreate binds the views and
 * wires the buttons, then calls getSignDay, which loads the signed dates into list, sets isinput
 * when today is among them and counts the streak backwards through isQiandao and
 * getSpecifiedDayBefore. The sign button calls add; a successful reply reloads the sign days and
 * the score and opens the completion overlay. getUserScore runs from onResume and after each
 * sign-in, caching the score under "user_score" in the same preferences that supply "user_id". The
 * back key hides the rules and completion overlays before it closes the activity.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.databean.SignDayData;
import com.norverio.hanyoyo.response.PublicDataResponData;
import com.norverio.hanyoyo.response.PublicUserScoreResponData;
import com.norverio.hanyoyo.response.SignResponData;
import com.norverio.hanyoyo.widgets.SignCalendar;
import com.norverio.hanyoyo.widgets.SignCalendar.OnCalendarDateChangedListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class SignActivity extends Activity {

        private TextView popupwindow_calendar_month;
        private Button btn_signIn;
        private SignCalendar calendar;
        private String date = null;// 设置默认选中的日期  格式为 “2014-04-05” 标准DATE格式
        private TextView qiandao_day_txt;
        private Button btn_choujiang;
        private TextView jifenguize_txt;//查看积分规则
        private RelativeLayout finish_layout;//签到完成页面
        private RelativeLayout jifen_layout;//积分规则页面
        private TextView qiandao_finish_day_txt;//已经签到几天
        private TextView finish_score_txt;//获得几点积分

        /**
         * Signed dates as yyyy-MM-dd strings from the getsigndays reply; getSignDay appends each
         * returned date, isQiandao looks days up here, and the calendar marks every entry.
         */
        private List<String> list = new ArrayList<String>(); // 设置标记列表
        //用于登录保存登录数据
        private SharedPreferences sp;
        private Button sure_btn;//签到的确定按钮
        /**
         * urlString is the page passed in the "choujiang_url" extra; todayDate is today as
         * yyyy-MM-dd and is compared as a plain string against the server's sign_day values.
         */
        private String urlString,todayDate;
        private TextView score_txt;
        private ImageView left_img,right_img;
        //是否已经输入本日
        boolean isinput = false;
        /**
         * Streak length rebuilt by each getSignDay reply; it fills two text views and picks the
         * points figure in the completion text.
         */
        private int  qiandao_day = 0;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_sign);
                urlString = getIntent().getStringExtra("choujiang_url");
                sp = getSharedPreferences("adminInfo", Activity.MODE_PRIVATE);
                // Same pattern as getSpecifiedDayBefore and the server's sign_day, so dates can be
                // matched by string equality.
                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
                Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
                todayDate = formatter.format(curDate);
                popupwindow_calendar_month = (TextView)findViewById(R.id.popupwindow_calendar_month);
                btn_signIn = (Button) findViewById(R.id.btn_signIn);
                calendar = (SignCalendar) findViewById(R.id.popupwindow_calendar);
                qiandao_day_txt = (TextView)findViewById(R.id.qiandao_day_txt);
                btn_choujiang = (Button)findViewById(R.id.btn_choujiang);
                jifenguize_txt = (TextView)findViewById(R.id.jifenguize_txt);
                score_txt = (TextView)findViewById(R.id.score_txt);
                // The header shows the calendar's current year and month, e.g. 2014年4月; the
                // date-changed listener below keeps it in step when the user pages months.
                popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth()+ "月");
                finish_layout = (RelativeLayout)findViewById(R.id.finish_layout);
                qiandao_finish_day_txt = (TextView)findViewById(R.id.qiandao_finish_day_txt);
                finish_score_txt =(TextView)findViewById(R.id.finish_score_txt);
                jifen_layout = (RelativeLayout)findViewById(R.id.jifen_layout);


                sure_btn = (Button)findViewById(R.id.sure_btn);
                // Both overlays start hidden: the completion page appears only after a successful
                // sign-in, and the rules page only from the underlined link.
                finish_layout.setVisibility(View.GONE);
                jifen_layout.setVisibility(View.GONE);
                finish_layout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                finish_layout.setVisibility(View.GONE);

                        }
                });
                // Splits at the first and last hyphen, so "2014-04-05" gives year 2014 and month
                // 4; the calendar then shows that month with the day highlighted.
                if (null != date) {
                        int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
                        int month = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
                        popupwindow_calendar_month.setText(years + "年" + month + "月");

                        calendar.showCalendar(years, month);
                        calendar.setCalendarDayBgColor(date, R.drawable.calendar_date_focused);
                }
                // Starts the asynchronous request that fills list and isinput; the listeners wired
                // below can fire before it returns.
                getSignDay();
                findViewById(R.id.back_img).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                SignActivity.this.finish();
                        }
                });
                btn_choujiang.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                // Without a "choujiang_url" extra this button does nothing.
                                if (!TextUtils.isEmpty(urlString)){
                                        Intent intent = new Intent();
                                        intent.setClass(SignActivity.this, H5Activity.class);
                                        intent.putExtra("url", urlString);
                                        startActivity(intent);

                                }
                        }
                });
                jifenguize_txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                jifenguize_txt.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                jifen_layout.setVisibility(View.VISIBLE);
                                finish_layout.setVisibility(View.GONE);
                        }
                });
                sure_btn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                jifen_layout.setVisibility(View.GONE);
                                finish_layout.setVisibility(View.GONE);
                        }
                });

                // 签到点击处理
                btn_signIn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Until the sign-day reply arrives isinput is still false, so a
                                // tap posts the sign-in and the server's reply decides the
                                // outcome.
                                if (isinput) {
                                        Common.showToast(SignActivity.this, "今日已签，明日继续", Gravity.CENTER);
                                } else {
                                        //添加本日签到并刷新页面数据
                                        Date today = calendar.getThisday();
                                        add(today);
                                }
                        }
                });
                findViewById(R.id.left_img).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                // Paging changes only the displayed month; the date-changed
                                // listener updates the header text.
                                if(calendar!=null)
                                        calendar.lastMonth();
                        }
                });
                findViewById(R.id.right_img).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                if(calendar!=null)
                                        calendar.nextMonth();
                        }
                });
                calendar.setOnCalendarDateChangedListener(new OnCalendarDateChangedListener() {

                        @Override
                        public void onCalendarDateChanged(int year, int month) {
                                popupwindow_calendar_month
                                                .setText(year + "年" + month + "月");
                        }
                });
        }

        @Override
        protected void onResume() {
                super.onResume();
                // Refreshes the balance whenever the activity returns to the foreground, which
                // also covers the first display after onCreate.
                getUserScore();
        }

        /**
         * Shows the cached "user_score" and falls back to a server fetch when nothing is cached.
         * getUserScore calls this only after committing a non-empty value, so on that path it
         * shows the value just stored and does not fetch again.
         */
        private void updateScore(){
                String userscore = sp.getString("user_score", "");
                if (TextUtils.isEmpty(userscore)){
                        getUserScore();
                }else {
                        score_txt.setText(userscore);
                }
        }

        /**
         * Posts op "postsignday" with the stored user_id as a UTF-8 JSON body. On result true it
         * reloads sign days and score, hides the rules page, shows the completion page and paints
         * the day with the today background; on false it toasts the server's errMsg. A transport
         * failure only reaches the superclass handler.
         */
        private void add(final Date today) {
                Map<String,Object> map = new HashMap<String,Object>();
                map.put("op", "postsignday");
                map.put("user_id", sp.getString("user_id", ""));
                Log.e("water", "map = "+new Gson().toJson(map));
                try {

                        new FinalHttp().post("https://api.example/index.php/Home/ApiRead/index",new StringEntity(new Gson().toJson(map),"UTF-8"), null,new AjaxCallBack<Object>() {

                                @Override
                                public void onSuccess(Object t) {
                                        super.onSuccess(t);
                                        String result = t.toString();
                                        Log.e("water", "result = "+result);
                                        SignResponData signResponData = new Gson().fromJson(result, SignResponData.class);
                                        if (signResponData.result){
                                                Common.showToast(SignActivity.this, "签到成功", Gravity.CENTER);
                                                getSignDay();
                                                getUserScore();
                                                jifen_layout.setVisibility(View.GONE);
                                                finish_layout.setVisibility(View.VISIBLE);
                                                // today is the final parameter, the date taken from
                                                // the calendar when the button was tapped.
                                                calendar.setCalendarDayBgColor(today, R.drawable.bg_sign_today);
                                        }else {
                                                Common.showToast(SignActivity.this, signResponData.errMsg, Gravity.CENTER);

                                        }
                                }

                                @Override
                                public void onFailure(Throwable t, int errorNo, String strMsg) {
                                        super.onFailure(t, errorNo, strMsg);
                                }
                        });
                } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                }

        }

        /**
         * Posts op "getsigndays" and, on result true, decodes the data field as a list of
         * SignDayData; from it the method derives isinput, the streak, the calendar marks and the
         * completion text.
         */
        private void getSignDay(){
                Map<String,Object> map = new HashMap<String,Object>();
                map.put("op", "getsigndays");
                SharedPreferences mspf= getSharedPreferences("adminInfo", Activity.MODE_PRIVATE);
                map.put("user_id", mspf.getString("user_id", ""));
                Log.e("water", "map = "+new Gson().toJson(map));
                try {

                        new FinalHttp().post("https://api.example/index.php/Home/ApiRead/index",new StringEntity(new Gson().toJson(map),"UTF-8"), null,new AjaxCallBack<Object>() {

                                @Override
                                public void onSuccess(Object t) {
                                        super.onSuccess(t);
                                        String result = t.toString();
                                        Log.e("water", "result = "+result);
                                        PublicDataResponData publicDataResponData = new Gson().fromJson(result, PublicDataResponData.class);
                                        if (publicDataResponData.result){
                                                // The TypeToken keeps the generic element type so
                                                // Gson builds SignDayData objects rather than
                                                // generic maps.
                                                Type listType = new TypeToken<ArrayList<SignDayData>>(){}.getType();

                                                ArrayList<SignDayData> signDayDatas = new Gson().fromJson(
                                                                publicDataResponData.data, listType);
                                                String day = "";
                                                for (int i = 0 ;i <signDayDatas.size();i++ ){
                                                        day = signDayDatas.get(i).sign_day;
                                                        // Exact string comparison, so it matches only when
                                                        // the server sends the same zero-padded yyyy-MM-dd
                                                        // form.
                                                        if (todayDate.equals(day)){
                                                                isinput = true;
                                                        }
                                                        list.add(day);
                                                }
                                                // Reset before counting so that a repeat call starts
                                                // its streak from zero.
                                                qiandao_day = 0;
                                                Date today = calendar.getThisday();
                                                SimpleDateFormat df = new SimpleDateFormat ("yyyy-MM-dd");
                                                // A signed today counts as one day; in both branches
                                                // the walk starts from yesterday, so an unsigned
                                                // today does not break a streak that ended
                                                // yesterday. Example: today, yesterday and the day
                                                // before are signed but not three days ago, giving 1
                                                // + 2 = 3.
                                                if (isinput){
                                                        qiandao_day ++;
                                                        isQiandao(getSpecifiedDayBefore(df.format(today)));
                                                }else {
                                                        isQiandao(getSpecifiedDayBefore(df.format(today)));
                                                }
                                                // Folds streaks past 30 into a 1–30 cycle: 31
                                                // becomes 1, 45 becomes (44 % 30) + 1 = 15, 60
                                                // becomes 30, and 30 stays 30.
                                                if (qiandao_day >30){
                                                        qiandao_day = (qiandao_day - 1)%30 + 1;
                                                }
                                                qiandao_day_txt.setText(qiandao_day +"");
                                                calendar.addMarks(list, 0);
                                                qiandao_finish_day_txt.setText("已成功签到"+qiandao_day+"天");
                                                // A streak of exactly 7 or 30 passes 40 or 310 into
                                                // the format string; any other count passes 10.
                                                if (qiandao_day == 7 ){
                                                        finish_score_txt.setText(String.format(getResources().getString(R.string.qiaodao_finish_score), 40));
                                                }else if (qiandao_day == 30){
                                                        finish_score_txt.setText(String.format(getResources().getString(R.string.qiaodao_finish_score), 310));
                                                }else {
                                                        finish_score_txt.setText(String.format(getResources().getString(R.string.qiaodao_finish_score), 10));
                                                }
                                        }
                                }

                                @Override
                                public void onFailure(Throwable t, int errorNo,
                                                String strMsg) {
                                        super.onFailure(t, errorNo, strMsg);
                                }
                        });
                } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                }
        }

        // 从指定日期往前逐日统计连续签到天数
        private void isQiandao(String time){
                if (list.contains(time)){
                        qiandao_day++;
                        isQiandao(getSpecifiedDayBefore(time));
                }
        }

        /**
         * Returns the day before a yyyy-MM-dd string. Setting DATE to day − 1 relies on Calendar's
         * lenient rollover: "2014-03-01" gives day 0, which becomes "2014-02-28", and "2015-01-01"
         * becomes "2014-12-31".
         */
        private String getSpecifiedDayBefore(String specifiedDay){
                Calendar c = Calendar.getInstance();
                Date date=null;
                try {
                        date = new SimpleDateFormat("yyyy-MM-dd").parse(specifiedDay);
                } catch (ParseException e) {
                        e.printStackTrace();
                }
                c.setTime(date);
                int day=c.get(Calendar.DATE);
                c.set(Calendar.DATE,day-1);

                String dayBefore=new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
                return dayBefore;
        }

        @Override
        protected void onDestroy() {
                super.onDestroy();
        }

        /**
         * Posts op "getuserscore"; on result true it shows user_score and commits it to
         * preferences, while a false result, a transport failure or an encoding error shows "0".
         */
        private void getUserScore(){
                Map<String,Object> map = new HashMap<String,Object>();
                map.put("op", "getuserscore");
                map.put("user_id", sp.getString("user_id", ""));
                try {

                        new FinalHttp().post("https://api.example/index.php/Home/ApiRead/index",new StringEntity(new Gson().toJson(map),"UTF-8"), null,new AjaxCallBack<Object>() {

                                @Override
                                public void onSuccess(Object t) {
                                        super.onSuccess(t);
                                        String result = t.toString();
                                        PublicUserScoreResponData publicUserScoreResponData = new Gson().fromJson(result, PublicUserScoreResponData.class);
                                        if (publicUserScoreResponData.result){
                                                score_txt.setText(publicUserScoreResponData.user_score);
                                                SharedPreferences.Editor editor=sp.edit();
                                                editor.putString("user_score", publicUserScoreResponData.user_score);
                                                // commit writes synchronously, so the updateScore
                                                // call that follows reads the new value.
                                                editor.commit();
                                                if (!TextUtils.isEmpty(publicUserScoreResponData.user_score)){
                                                        updateScore();
                                                }
                                        }else {
                                                score_txt.setText("0");
                                        }
                                }

                                @Override
                                public void onFailure(Throwable t, int errorNo, String strMsg) {
                                        super.onFailure(t, errorNo, strMsg);
                                        score_txt.setText("0");
                                }
                        });
                } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        score_txt.setText("0");
                }
        }

        @Override
        public void onBackPressed() {
                // Back closes the rules overlay first, then the completion overlay, and leaves the
                // activity only when neither is showing.
                if (jifen_layout.getVisibility() == View.VISIBLE){
                        jifen_layout.setVisibility(View.GONE);
                }else if (finish_layout.getVisibility() == View.VISIBLE){
                        finish_layout.setVisibility(View.GONE);
                }else{
                        super.onBackPressed();
                }
        }

}
