/*
 * Dialog that inflates nifty_dialog in its constructor. Its chained with and set methods write
 * directly into the inflated views and each returns this, so calls can be strung together before
 * show. getInstance creates a new dialog on every call. show displays the window first and, when
 * the effect is Fadein, then fades the main view in over 700 ms.
 */
package com.norverio.hanyoyo.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norverio.hanyoyo.R;

/**
 * 提示对话框：图标、标题、分隔线、内容和一个按钮，显示时播放出现动画
 */
public class NiftyDialogBuilder extends Dialog {
	private View mDialogView;
	private ImageView mIcon;
	private TextView mTitle;
	private View mDivider;
	private TextView mMessage;
	private Button mButton1;
	private Effectstype mEffect;

	public static NiftyDialogBuilder getInstance(Context context) {
		return new NiftyDialogBuilder(context);
	}

	public NiftyDialogBuilder(Context context) {
		super(context);
		// Must come before setContentView, because requesting a window feature after content has
		// been added throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nifty_dialog);
		// These lookups depend on the layout set just above.
		mDialogView = findViewById(R.id.nifty_main);
		mIcon = (ImageView) findViewById(R.id.nifty_icon);
		mTitle = (TextView) findViewById(R.id.nifty_title);
		mDivider = findViewById(R.id.nifty_divider);
		mMessage = (TextView) findViewById(R.id.nifty_message);
		mButton1 = (Button) findViewById(R.id.nifty_button1);
	}

	public NiftyDialogBuilder withTitle(CharSequence title) {
		mTitle.setText(title);
		return this;
	}

	public NiftyDialogBuilder withTitleColor(String colorString) {
		// Color.parseColor accepts strings such as #RRGGBB or #AARRGGBB and throws
		// IllegalArgumentException for text it cannot parse. The same applies to the other color
		// setters.
		mTitle.setTextColor(Color.parseColor(colorString));
		return this;
	}

	public NiftyDialogBuilder withDividerColor(String colorString) {
		mDivider.setBackgroundColor(Color.parseColor(colorString));
		return this;
	}

	public NiftyDialogBuilder withMessage(CharSequence msg) {
		mMessage.setText(msg);
		return this;
	}

	public NiftyDialogBuilder withMessageColor(String colorString) {
		mMessage.setTextColor(Color.parseColor(colorString));
		return this;
	}

	public NiftyDialogBuilder withIcon(Drawable icon) {
		mIcon.setImageDrawable(icon);
		return this;
	}

	public NiftyDialogBuilder withEffect(Effectstype type) {
		mEffect = type;
		return this;
	}

	/**
	 * Sets the back-key cancel and the outside-touch cancel together to the same value.
	 */
	public NiftyDialogBuilder isCancelable(boolean cancelable) {
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelable);
		return this;
	}

	public NiftyDialogBuilder withButton1Text(CharSequence text) {
		mButton1.setText(text);
		return this;
	}

	public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
		// Nothing here dismisses the dialog, so the listener has to call dismiss if the dialog
		// should close on click.
		mButton1.setOnClickListener(click);
		return this;
	}

	@Override
	public void show() {
		// super.show runs first so the view is attached when the animation starts. When no effect
		// is set, the dialog appears without any animation.
		super.show();
		if (mEffect == Effectstype.Fadein) {
			AlphaAnimation animation = new AlphaAnimation(0f, 1f);
			animation.setDuration(700);
			mDialogView.startAnimation(animation);
		}
	}
}
