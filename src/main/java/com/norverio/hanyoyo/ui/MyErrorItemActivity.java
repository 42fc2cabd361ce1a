/*
 * Shows one question the user answered wrongly, taken from the ErrorQuestionData passed under the
 * intent extra "data". Two JSON strings inside it are parsed: error_test_answer becomes the list
 * of option numbers the user chose, and error_test_content becomes the question itself. initOption
 * then builds one row per option and marks the correct ones and the wrongly chosen ones. When the
 * extra is null, both initView and initOption are skipped.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.databean.ErrorQuestionData;
import com.norverio.hanyoyo.databean.TestItemIntentData;
import com.norverio.hanyoyo.databean.TestOptionData;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyErrorItemActivity extends Activity {
	private ImageView back_img;
	TextView questionType;
	TextView question;
	LinearLayout activity_prepare_test_radioBtnLayout;
	private TextView test_answer_des;

	private Drawable corretDrawable;// 正确答案对应图片
	private Drawable errorDrawable;// 错误答案对应图片
	private ErrorQuestionData errorQuestionData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_error_item);

		// Loaded once, so every option row reuses the same two drawables.
		corretDrawable = getResources().getDrawable(R.drawable.ic_practice_test_right);
		errorDrawable = getResources().getDrawable(R.drawable.ic_practice_test_wrong);

		errorQuestionData = (ErrorQuestionData) getIntent().getExtras().get("data");
		if (errorQuestionData != null) {
			initView();

			Type type = new TypeToken<ArrayList<String>>() {
			}.getType();
			ArrayList<String> myanswerArrayList = new Gson().fromJson(errorQuestionData.error_test_answer, type);

			TestItemIntentData test_ItemIntentData = new Gson().fromJson(errorQuestionData.error_test_content, TestItemIntentData.class);
			// initView must run first, because initOption writes into the views it looks up.
			initOption(myanswerArrayList, test_ItemIntentData);
		}
	}

	/**
	 * 动态填充试题的选项
	 */
	private void initOption(ArrayList<String> my_answer_ArrayList, TestItemIntentData test_ItemIntentData) {

		// test_type 2 gets the single-choice prefix, 3 gets the multiple-choice prefix, and any
		// other value gets the true/false prefix.
		if (test_ItemIntentData.test_type == 2) {// 选择题
			question.setText("(单选题)" + test_ItemIntentData.test_ask);
		} else if (test_ItemIntentData.test_type == 3) {
			question.setText("(多选题)" + test_ItemIntentData.test_ask);
		} else {
			question.setText("(判断题)" + test_ItemIntentData.test_ask);
		}
		test_answer_des.setText("试题分析：" + test_ItemIntentData.test_answer_des);

		// Rows are appended to the layout in the order of test_options_data.
		for (int i = 0; i < test_ItemIntentData.test_options_data.size(); i++) {
			View v_radioBtn = getLayoutInflater().inflate(R.layout.vote_test_option_layout, null);

			TestOptionData radioData = test_ItemIntentData.test_options_data.get(i);

			ImageView imageViewOption = (ImageView) v_radioBtn.findViewById(R.id.vote_submit_select_image_e);
			TextView radiosText = (TextView) v_radioBtn.findViewById(R.id.vote_submit_select_text_e);

			radiosText.setText(radioData.test_option_des);

			activity_prepare_test_radioBtnLayout.addView(v_radioBtn);

			// The correct-answer check comes first, so an option that is both correct and chosen
			// is shown as correct. Only chosen options outside test_answer get the wrong mark.
			// Example: with test_answer holding A and C and the user's answer [A, B], A and C turn
			// green, B turns red, and D stays as inflated.
			if (test_ItemIntentData.test_answer.contains(test_ItemIntentData.test_options_data.get(i).test_option_number)) {
				imageViewOption.setImageDrawable(corretDrawable);
				radiosText.setTextColor(Color.parseColor("#61bc31"));
			} else if (my_answer_ArrayList.contains(test_ItemIntentData.test_options_data.get(i).test_option_number)) {
				imageViewOption.setImageDrawable(errorDrawable);
				radiosText.setTextColor(Color.parseColor("#d53235"));
			}
		}
	}

	private void initView() {

		questionType = (TextView) findViewById(R.id.activity_prepare_test_no);
		question = (TextView) findViewById(R.id.activity_prepare_test_question);
		test_answer_des = (TextView) findViewById(R.id.test_answer_des);
		activity_prepare_test_radioBtnLayout = (LinearLayout) findViewById(R.id.activity_prepare_test_radioBtnLayout);

		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
