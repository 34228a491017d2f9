/*
 * An overlay offering login, sign-up, Facebook login and cancel buttons. The constructor only
 * stores the context and gives the overlay an empty click listener so touches do not fall through
 * to views beneath. init must be called after the child layout exists to find and style the
 * buttons and title. Login and sign-up start their activities with a from=popup extra, cancel
 * calls hide. show and hide animate the inner popup view with a fade and scale, and do nothing
 * until init has found it.
 */
package com.renvanix.sunnycomb.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvanix.libwnianim.ModAlphaAnim;
import com.renvanix.libwnianim.ModAnimListener;
import com.renvanix.libwnianim.ModAnimSet;
import com.renvanix.libwnianim.ModScaleAnim;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.login.LoginActivity;
import com.renvanix.sunnycomb.login.RegisterNewAccountActivity;

/***********************************************************
*  ログインポップアップ画面
***********************************************************/
public class LoginPopupView extends FrameLayout
{
	private FlatButtonView lp_login_btn_view = null;

	private FlatButtonView lp_signup_btn_view = null;

	private FlatButtonView lp_fblogin_btn_view = null;

	private FlatButtonView lp_cancel_btn_view = null;

	private TextView lp_title_view = null;

	private SCFontStyle fontStyle = null;

	private View popup = null;

	/**
	 * Kept from construction; the button listeners start activities from it.
	 */
	private Context context = null;

	public LoginPopupView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.context = context;

		// Consuming clicks on the overlay keeps taps from reaching views behind it.
		this.setOnClickListener
		(
			new OnClickListener(){
				public void onClick(final View v)
				{
					//
					// イベントを吸う
					//
				}
			}
		);
	}

	/**
	 * Must run before show or hide can act, because popup stays null until initWidgets looks it
	 * up.
	 */
	public void init(Context context)
	{
		fontStyle = SCFontStyle.getInstance();

		initWidgets(context);
	}

	/**********************************************************************
	* 画面部品初期化
	*
	* @param act アクティビティ
	**********************************************************************/
	private void initWidgets(Context act)
	{
		// 「Login」ボタン
		lp_login_btn_view = (FlatButtonView)findViewById(R.id.lp_login_btn_view);
		// Padding values are raw pixels, not dp.
		lp_login_btn_view.setPadding(30, 15, 30, 15);
		// Text size is a pixel value from the dp8 dimension, matching the COMPLEX_UNIT_PX
		// setBtnParam applies.
		lp_login_btn_view.setBtnParam(act.getString(R.string.login), Color.BLUE, Color.WHITE, getResources().getDimension(R.dimen.dp8), fontStyle.getLight());

		lp_login_btn_view.setOnClickListener(
			new OnClickListener()
			{
				public void onClick(View v)
				{
					Intent intent = new Intent(context, LoginActivity.class);
					// The launch is marked with the extra from=popup; sign-up uses the same key
					// and value.
					intent.putExtra("from", "popup");
					context.startActivity(intent);
				}
			}
		);

		// 「SignUp」ボタン
		lp_signup_btn_view = (FlatButtonView)findViewById(R.id.lp_signup_btn_view);
		lp_signup_btn_view.setPadding(30, 15, 30, 15);
		lp_signup_btn_view.setBtnParam(act.getString(R.string.signup), Color.BLUE, Color.WHITE, getResources().getDimension(R.dimen.dp8), fontStyle.getLight());

		lp_signup_btn_view.setOnClickListener(
			new OnClickListener()
			{
				public void onClick(View v)
				{
					Intent intent = new Intent(context, RegisterNewAccountActivity.class);
					intent.putExtra("from", "popup");
					context.startActivity(intent);
				}
			}
		);

		// 「FBLogin」ボタン
		lp_fblogin_btn_view = (FlatButtonView)findViewById(R.id.lp_fblogin_btn_view);
		lp_fblogin_btn_view.setPadding(30, 15, 30, 15);
		lp_fblogin_btn_view.setBtnParam(act.getString(R.string.use_facebook_account), Color.BLUE, Color.WHITE, getResources().getDimension(R.dimen.dp8), fontStyle.getLight());
		lp_fblogin_btn_view.setOnClickListener(
			new OnClickListener()
			{
				public void onClick(View v)
				{
					// 未実装
				}
			}
		);

		// 「Cancel」ボタン
		lp_cancel_btn_view = (FlatButtonView)findViewById(R.id.lp_cancel_btn_view);
		lp_cancel_btn_view.setPadding(30, 15, 30, 15);
		lp_cancel_btn_view.setBtnParam(act.getString(R.string.cancel), Color.BLUE, Color.WHITE, getResources().getDimension(R.dimen.dp8), fontStyle.getLight());
		lp_cancel_btn_view.setOnClickListener(
			new OnClickListener()
			{
				public void onClick(View v)
				{
					// Cancel only hides the overlay; no activity is started.
					LoginPopupView.this.hide();
				}
			}
		);

		// ログイン促進文
		lp_title_view = (TextView)findViewById(R.id.lp_title_view);
		lp_title_view.setPadding(30, 15, 30, 15);
		lp_title_view.setTypeface(fontStyle.getLight());
		lp_title_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp8));
		lp_title_view.setTextColor(Color.BLACK);
		lp_title_view.setBackgroundColor(Color.WHITE);

		// popup is the inner panel that animates; while it is null show and hide do nothing.
		popup = findViewById(R.id.popup);
	}

	/**********************************************************************
	* 表示
	**********************************************************************/
	public void show()
	{
		if(popup != null)
		{
			// The overlay is visible at once while only the inner panel animates, so touches are
			// absorbed from the start.
			this.setVisibility(View.VISIBLE);

			ModAnimSet anim = new ModAnimSet(false, 0, 300);
			// Fade and overshoot scale are added to one set so they play together.
			anim.addAnimation(new ModAlphaAnim(0, 1));
			ModScaleAnim scaleAnim = new ModScaleAnim(0, 1);
			scaleAnim.setInterpolator(new OvershootInterpolator());
			anim.addAnimation(scaleAnim);

			popup.startAnimation(anim);
		}
	}

	/**********************************************************************
	* 非表示
	**********************************************************************/
	public void hide()
	{
		if(popup != null)
		{
			// Set visible again so a hide on an overlay that is already gone still plays before
			// ending gone.
			this.setVisibility(View.VISIBLE);

			ModAnimSet anim = new ModAnimSet(false, 0, 300);
			anim.addAnimation(new ModAlphaAnim(1, 0));
			anim.addAnimation(new ModScaleAnim(1, 0));
			anim.setAnimationListener
			(
				new ModAnimListener()
				{
					public void onAnimationEnd(Animation animation)
					{
						// The overlay leaves layout only after the exit animation ends, so it
						// keeps absorbing touches until then.
						LoginPopupView.this.setVisibility(View.GONE);
					}
				}
			);

			popup.startAnimation(anim);
		}
	}
}
