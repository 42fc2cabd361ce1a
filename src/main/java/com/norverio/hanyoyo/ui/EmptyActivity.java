/*
 * Notice screen that displays the text from the "message" intent extra and finishes when the back
 * image is tapped.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norverio.hanyoyo.R;

/**
 * 提示页
 */
public class EmptyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empty);

		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView message_txt = (TextView) findViewById(R.id.message_txt);
		// Without that extra getStringExtra returns null, and the text view is left blank.
		message_txt.setText(getIntent().getStringExtra("message"));
	}
}
