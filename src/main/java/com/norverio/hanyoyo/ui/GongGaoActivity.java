package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.response.ActivityGongGaoResponData;

public class GongGaoActivity extends Activity {

	private TextView tongzhi_txt, title_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gonggao_activity);

		ActivityGongGaoResponData activityGongGaoResponData = (ActivityGongGaoResponData) this
				.getIntent().getExtras().getSerializable("gonggao_data");

		tongzhi_txt = (TextView) findViewById(R.id.tongzhi_txt);
		title_txt = (TextView) findViewById(R.id.title_txt);

		findViewById(R.id.back_img).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GongGaoActivity.this.finish();
					}
				});

		tongzhi_txt.setText(activityGongGaoResponData.notice_content);
		title_txt.setText(activityGongGaoResponData.notice_title);
	}

}
