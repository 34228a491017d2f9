/*
 * Runs the mood forecast screen, choosing between a sample panel that counts down the submissions
 * still needed and a forecast panel that shows today's mood and six weekly rows. onResume rebinds
 * every view through find() and may trigger a reload, and the first window focus measures the
 * today area and queues the staged intro fades. StartLoad fills moodData from MoodDataLoader, then
 * either builds the sample countdown or fills today's view. The intro chain ends in feelAnim,
 * whose rank-specific icon animation calls moodAnim, which in turn builds the weekly rows.
 * moodData, akey, showLoading and week_slide_dist are shared across these steps, and find() must
 * run before any of them touch a view.
 */
package com.renvanix.sunnycomb.mood;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.libwnianim.ModAnimListener;
import com.renvanix.libwnianim.ModAnimSet;
import com.renvanix.libwnianim.ModScaleAnim;
import com.renvanix.libwnianim.ModTranslateAnim;
import com.renvanix.libwniutil.UtilCalendar;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.SunnycombActivityBase;
import com.renvanix.sunnycomb.common.CommonParams;
import com.renvanix.sunnycomb.common.LogCountTag;
import com.renvanix.sunnycomb.common.ProfileManager;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.gps.GpsLocation;
import com.renvanix.sunnycomb.loader.MoodDataLoader;
import com.renvanix.sunnycomb.loader.OnDataLoaderListener;
import com.renvanix.sunnycomb.loader.data.MoodData;
import com.renvanix.sunnycomb.sidemenu.MenuType;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.HexLoadingView;
import com.renvanix.sunnycomb.view.NavigationBarView;
import com.renvanix.sunnycomb.wxprof.WxProfActivity;

import java.util.Random;

/**
 * Main screen of the Mood report function
 */
public class MoodActivity extends SunnycombActivityBase {

	/**
	 * Cached in onCreate and used to resolve ids and drawables by name and to turn color ids into
	 * color values.
	 */
	private Resources res;

	/**
	 * for_rank2 and star_area are shown only by the rank animations. sample_bg is set in
	 * setSample, and week_fusen is reassigned for every weekly row.
	 */
	private FrameLayout times_hex, for_rank2, sample_bg, week_fusen, star_area,
			today_fusen, mood_today_area;
	private RelativeLayout mood_sample;
	private LinearLayout mood_forecast;
	private LinearLayout mood_week_area;
	/**
	 * The feel_week_icon and mood_week_icon fields are overwritten on each row in setMoodWeek, so
	 * after the loop they point at the last row's views.
	 */
	private ImageView feel_week_icon, mood_week_icon, today_feel_icon,
			today_mood_icon;
	/**
	 * The numbered world_adj_* and star_* fields are never assigned here. They only seed the
	 * arrays built in find(), whose slots are then replaced by id lookups.
	 */
	private TextView today, today_is, today_feel, today_adj,
			world_adj_1, world_adj_2, world_adj_3, world_adj_4, star_1, star_2,
			star_3, star_4, star_5, star_6, star_7, feel_week_text, submitcount,
			submitday, example, mood_sample_explain, sample_day, sample_feeling,
			sample_mood;
	/**
	 * worldAdj has four slots and star has seven, matching the ids world_adj_1..world_adj_4 and
	 * star_1..star_7.
	 */
	private TextView[] worldAdj, star;

	private SCFontStyle fontStyle = SCFontStyle.getInstance();

	private UtilCalendar utilCalendar;
	private ProfileManager profMngr;
	private MoodDataLoader moodDataLoader;

	/**
	 * Null until a profile exists. initNaviBar also treats an empty string as no profile, but the
	 * focus handler checks only for null.
	 */
	private String akey;
	/**
	 * Stays null until the first successful load, and the focus handler uses that null as its
	 * first-load marker.
	 */
	private MoodData moodData;
	/**
	 * Rebuilt on every onResume before any animation is requested from it.
	 */
	private MoodEffect moodEffect;
	/**
	 * One third of the today area's height, used as the start offset for sliding weekly rows. For
	 * example, a height of 600 gives 200, so each row starts at -200.
	 */
	private int week_slide_dist;

	/**
	 * once limits the layout-dependent setup to the first focus. showLoading becomes false on a
	 * resume reload, which suppresses the spinner and makes setMoodToday build the weekly rows at
	 * once.
	 */
	private boolean once = true, showLoading = true;
	private HexLoadingView loading_view;
	private GpsLocation gpsLocation = GpsLocation.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setIsSideMenu(true);
		res = getResources();
		utilCalendar = new UtilCalendar(this);
		profMngr = ProfileManager.getInstance();
		// The profile manager is initialised here because onResume queries its elapsed-time
		// status.
		profMngr.init(this);
		setContentView(R.layout.mood_activity);
		moodDataLoader = MoodDataLoader.getInstance();
		// The push and side-menu flags and akey are read before the first onResume and focus
		// handling use them.
		getParams(getIntent());
		setLeftLogo(MenuType.MOOD);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent re-reads the flags and akey but starts no load by itself. The next focus or
		// resume decides what to show.
		getParams(intent);
	}

	/**
	 * Get parameters for side menu, logo tapped or push
	 * 
	 * @param intent
	 *            intent
	 */
	private void getParams(Intent intent) {
		isFromPush = intent.getBooleanExtra("push", false);
		isFromSideMenu = intent.getBooleanExtra("from_sidemenu", false);
		// backToTop is only ever set to true here, never cleared.
		if (isFromSideMenu) {
			backToTop = true;
		}
		getUtilProfParam();
		// Runs from both onCreate and onNewIntent, so each launch and each new intent is counted.
		countLog(LogCountTag.CountTag.MOOD);
	}

	/**
	 * Left empty; the first-focus work lives in onWindowFocusChanged behind the once flag.
	 */
	@Override
	protected void onWindowFocusChangedOnce() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// find() also hides both panels, so every resume relies on the focus handler or a load
		// result to reveal one of them.
		moodEffect = new MoodEffect();
		find();
		// On reload the old weekly rows are removed first, because setMoodToday appends six new
		// rows and would otherwise duplicate them.
		if (profMngr.elapsedTimeStatus() == profMngr.RELOAD) {
			showLoading = false;
			removeWeek();
			StartLoad();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on the first focus, after layout, so getParam reads a real height instead of 0.
		if (once) {
			initNaviBar();
			getParam();
			// setAnim is started first and setInvisible then hides the text views and icons. Each
			// fade's end listener makes its view visible again.
			if (moodData == null) {
				setAnim();
				setInvisible();
			}
			once = false;
		}
		// Runs on every gain of focus, including returns from the profile screen or a dialog.
		if (hasFocus) {
			// if never get profile
			if (akey == null) {
				// Without a profile, the sample panel is shown with the hex animation and a
				// countdown of 7.
				mood_forecast.setVisibility(View.INVISIBLE);
				mood_sample.setVisibility(View.VISIBLE);
				setSample(true);
				// if has profile
			} else {
				// first load
				if (moodData == null) {
					StartLoad();
					// if times submitted is still less than 7
				} else if (moodData.getSubmitcount() < 7) {
					mood_forecast.setVisibility(View.GONE);
					mood_sample.setVisibility(View.VISIBLE);
					setSample(false);
					// if can get data
				} else {
					mood_forecast.setVisibility(View.VISIBLE);
					mood_sample.setVisibility(View.GONE);
				}
			}
			// Rebuilt so the profile button appears once akey has been set by a new intent.
			initNaviBar();
		}
	}

	private void getParam() {
		// Needs a laid-out view. For example, a height of 450 gives 150.
		week_slide_dist = mood_today_area.getHeight() / 3;
	}

	/**
	 * Set first app loading UI visibility are invisible
	 */
	private void setInvisible() {
		today.setVisibility(View.INVISIBLE);
		today_is.setVisibility(View.INVISIBLE);
		today_feel.setVisibility(View.INVISIBLE);
		today_feel_icon.setVisibility(View.INVISIBLE);
		today_mood_icon.setVisibility(View.INVISIBLE);
		today_adj.setVisibility(View.INVISIBLE);
	}

	/**
	 * Get params from utilProf
	 */
	private void getUtilProfParam() {
		UtilProf utilProf = new UtilProf(this);
		akey = utilProf.getAkey();
	}

	/**
	 * Set NavigationBar layout
	 */
	private void initNaviBar() {
		// The back button goes through finishActivity, so a screen opened from a push returns to
		// the hex screen instead of just closing.
		setNavigationBarLeftButton(NavigationBarView.IconType.BACK,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishActivity();
					}
				});
		if (akey != null && !akey.equals("")) {
			setNavigationBarRightButton(
					NavigationBarView.IconType.PERSONALITY_SETTING,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The extras open WxProfActivity to edit the user's own existing
							// profile, with mood recorded as the origin and log tag.
							Intent intent = new Intent(MoodActivity.this,
									WxProfActivity.class);
							intent.putExtra("isNew", false);
							intent.putExtra("isEdit", true);
							intent.putExtra("isMy", true);
							intent.putExtra("from", "mood");
							intent.putExtra("tag_from",
									LogCountTag.CountTag.MOOD);
							intent.putExtra("from_sidemenu", true);
							startActivity(intent);
							setActivityAnimSlideStart();
						}
					});
		}
		setNavigationBarTitle(getString(R.string.mood_forecast));
	}

	private void find() {
		mood_forecast = (LinearLayout) findViewById(R.id.mood_forecast);
		mood_today_area = (FrameLayout) findViewById(R.id.mood_today_area);

		today = (TextView) mood_today_area.findViewById(R.id.today);
		today.setTypeface(fontStyle.getRegular());

		today_is = (TextView) mood_today_area.findViewById(R.id.today_is);
		today_is.setTypeface(fontStyle.getLight());

		for_rank2 = (FrameLayout) mood_today_area.findViewById(R.id.for_rank2);
		// Hidden on every rebind and shown only while the rank 2 animation runs.
		for_rank2.setVisibility(View.GONE);

		today_feel = (TextView) mood_today_area.findViewById(R.id.today_feel);
		today_feel.setTypeface(fontStyle.getLight());

		today_feel_icon = (ImageView) mood_today_area
				.findViewById(R.id.today_feel_icon);

		today_mood_icon = (ImageView) mood_today_area
				.findViewById(R.id.today_mood_icon);

		today_adj = (TextView) mood_today_area.findViewById(R.id.today_adj);
		today_adj.setTypeface(fontStyle.getRegular());

		today_fusen = (FrameLayout) mood_today_area
				.findViewById(R.id.today_fusen);

		// set index at runtime
		worldAdj = new TextView[] { world_adj_1, world_adj_2, world_adj_3,
				world_adj_4 };
		for (int i = 0; i < worldAdj.length; i++) {
			worldAdj[i] = (TextView) mood_today_area.findViewById(res
					.getIdentifier("world_adj_" + (i + 1), "id",
							getPackageName()));
			// The words stay hidden until a tap on the feeling icon or the weekly build fades them
			// in.
			worldAdj[i].setVisibility(View.INVISIBLE);
		}

		// set index at runtime
		star = new TextView[] { star_1, star_2, star_3, star_4, star_5, star_6,
				star_7 };
		star_area = (FrameLayout) mood_today_area.findViewById(R.id.star_area);
		// The star area stays hidden until rank5 shows it.
		star_area.setVisibility(View.INVISIBLE);
		for (int i = 0; i < star.length; i++) {
			star[i] = (TextView) mood_today_area.findViewById(res
					.getIdentifier("star_" + (i + 1), "id", getPackageName()));
		}

		mood_week_area = (LinearLayout) findViewById(R.id.mood_week_area);

		mood_sample = (RelativeLayout) findViewById(R.id.mood_sample);

		times_hex = (FrameLayout) findViewById(R.id.submit_back);

		// Both panels start hidden here. The focus handler or StartLoad's onFinish then shows
		// exactly one of them.
		mood_sample.setVisibility(View.GONE);
		mood_forecast.setVisibility(View.GONE);

		loading_view = (HexLoadingView) findViewById(R.id.loading_view);
	}

	/**
	 * Main icon UI
	 */
	private void setMoodToday() {
		// Entry 0 of the mood list is today and entries 1 to 6 feed setMoodWeek, so the list needs
		// at least seven items. getMoodTrans needs at least four entries.
		MoodInfo todayMood = (MoodInfo) moodData.getMoodInfo().get(0);
		int moodcolor = getMoodColor(todayMood.getFeelface());
		for (int i = 0; i < worldAdj.length; i++) {
			worldAdj[i].setText((CharSequence) moodData.getMoodTrans().get(i));
			worldAdj[i].setTextColor(moodcolor);
		}

		today_fusen.setBackgroundColor(moodcolor);

		today_feel.setText(todayMood.getFeeltext());

		today_adj.setText(todayMood.getMoodtext());

		// set today feeling icon
		int feelicon = res.getIdentifier(
				"feeling_l_" + todayMood.getFeelface(), "drawable",
				getPackageName());
		today_feel_icon.setBackgroundResource(feelicon);

		// set today mood icon
		int moodicon = res.getIdentifier(
				"mood_" + todayMood.getMoodIcon(), "drawable",
				getPackageName());
		today_mood_icon.setBackgroundResource(moodicon);

		// when tapped the feeling icon
		today_feel_icon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					v.startAnimation(moodEffect.tapDown());
					ret = true;
					break;
				case MotionEvent.ACTION_UP:
					v.startAnimation(moodEffect.tapUp(true));
					for (int i = 0; i < worldAdj.length; i++) {
						// nextInt(8) gives 0 to 7, so each word starts after 0 to 1400 ms in 200
						// ms steps.
						int ran = new Random().nextInt(8);
						int fadein_offset = (ran * 200);
						worldAdj[i].startAnimation(moodEffect.fadeInOut(
								fadein_offset, 800, 0, null));
					}
					break;
				}
				return ret;
			}
		});

		// On a resume reload the intro chain does not run again, because once is false, so the
		// weekly rows are built here without animation. Otherwise moodAnim builds them after its
		// fade.
		if (!showLoading) {
			setMoodWeek(false);
		}
	}

	// Star animation
	private void setShine(final View v) {
		// The first fade starts after a random 0 to 900 ms in 100 ms steps. A second fade follows,
		// and then the star is hidden.
		int ran = new Random().nextInt(10);
		int offset = ran * 100;
		v.startAnimation(moodEffect.fadeInOut(offset, 300, 0,
				new ModAnimListener() {
					@Override
					public void onAnimationEnd(Animation animation) {

						v.startAnimation(moodEffect.fadeInOut(0, 300, 0,
								new ModAnimListener() {

									@Override
									public void onAnimationEnd(Animation animation) {
										v.setVisibility(View.INVISIBLE);
									}
								}));
					}
				}));
	}

	/**
	 * Clear the weekly UI
	 */
	private void removeWeek() {
		// Removes every weekly row so a rebuild starts empty.
		mood_week_area.removeAllViews();
	}

	/**
	 * Weekly UI
	 * 
	 * @param isAnim
	 *            whether to animate the weekly views
	 */
	private void setMoodWeek(boolean isAnim) {

		// Recomputes the slide distance in case the today area's height has changed since the
		// first focus.
		getParam();
		// get weekly data
		for (int i = 1; i < 7; i++) {

			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.mood_week_view, null);
			week_fusen = (FrameLayout) view.findViewById(R.id.week_fusen);
			feel_week_icon = (ImageView) view.findViewById(R.id.feel_week_icon);
			feel_week_text = (TextView) view.findViewById(R.id.week_feel_text);
			feel_week_text.setTypeface(fontStyle.getLight());
			mood_week_icon = (ImageView) view.findViewById(R.id.mood_week_icon);
			MoodInfo weekMood = (MoodInfo) moodData.getMoodInfo().get(i);

			int moodcolor = getMoodColor(weekMood.getFeelface());
			int moodicon = res.getIdentifier(
					"mood_" + weekMood.getMoodIcon(), "drawable",
					getPackageName());
			int feelicon = res.getIdentifier(
					"feeling_c_" + weekMood.getFeelface(), "drawable",
					getPackageName());

			feel_week_text.setText(getWeekText(weekMood));

			mood_week_area.addView(view);

			// handle weekly UI onclick event
			view.setTag(i);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			week_fusen.setBackgroundColor(moodcolor);
			mood_week_icon.setBackgroundResource(moodicon);
			feel_week_icon.setBackgroundResource(feelicon);

			// Rows slide in one after another at (i - 1) * 200 ms, so row 1 starts at 0 ms and row
			// 6 at 1000 ms, each lasting 500 ms.
			if (isAnim) {
				view.setAnimation(moodEffect.slideIn(-week_slide_dist,
						(i - 1) * 200, 500, null));
				// The word fades restart on every row iteration, so the random delays from the
				// last iteration are the ones that play.
				for (int j = 0; j < worldAdj.length; j++) {
					int ran = new Random().nextInt(8);
					int fadein_offset = (ran * 200);
					worldAdj[j].startAnimation(moodEffect.fadeInOut(
							fadein_offset, 800, 0, null));
				}
			}
		}
	}

	/**
	 * Set text about feeling to be between words
	 * 
	 * @param moodInfo
	 *            input mood information
	 * @return returns feeling text
	 */
	private CharSequence getWeekText(MoodInfo moodInfo) {

		// The timestamp is passed to the calendar as a string, and the weekday it returns is used
		// as the index into the weekdays array.
		utilCalendar.setTime(String.valueOf(moodInfo.getTm()));
		int dayOfweek = utilCalendar.getDayOfWeek();
		String[] weekdays = res.getStringArray(R.array.weekdays);
		// Builds HTML with the weekday in bold, followed by the will_be text, the feeling text, a
		// comma and the mood text. Html.fromHtml turns it into styled text.
		String weektext = String.format("<B>%s</B> %s %s , %s",
				weekdays[dayOfweek],
				getResources().getString(R.string.will_be),
				moodInfo.getFeeltext(), moodInfo.getMoodtext());
		CharSequence source = Html.fromHtml(weektext);
		return source;
	}

	/**
	 * When the app is first loaded
	 */
	private void setAnim() {
		// set first loading animation
		today.startAnimation(moodEffect.fadeIn(0, 300, true,
				new ModAnimListener() {
					@Override
					public void onAnimationEnd(Animation animation) {

						today.setVisibility(View.VISIBLE);
						today_is.startAnimation(moodEffect.fadeIn(0, 300,
								true, new ModAnimListener() {
									@Override
									public void onAnimationEnd(
											Animation animation) {

										today_is.setVisibility(View.VISIBLE);
										today_feel.startAnimation(moodEffect
												.fadeIn(0, 300, true,
														new ModAnimListener() {
															@Override
															public void onAnimationEnd(
																	Animation animation) {
																today_feel
																		.setVisibility(View.VISIBLE);

																// set feeling
																// icon display
																// with
																// different
																// rank
																feelAnim(((MoodInfo) moodData
																		.getMoodInfo()
																		.get(0))
																		.getFeelface());
															}
														}));

									}
								}));
					}
				}));

	}

	/**
	 * Anime of feeling icon display when ranking is 5
	 */
	private void rank5() {

		// Every star gets its own random delay, so they twinkle out of step and then hide
		// themselves.
		for (int i = 0; i < star.length; i++) {
			setShine(star[i]);
		}

		star_area.setVisibility(View.VISIBLE);
		// Today's mood icon, adjective and weekly rows wait 2000 ms so they follow the star burst.
		moodAnim(2000);

		// The icon fades in after 300 ms over 1000 ms and then bounces.
		today_feel_icon.startAnimation(moodEffect.fadeIn(300, 1000, true,
				new ModAnimListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						today_feel_icon.setVisibility(View.VISIBLE);
						bound(today_feel_icon, new ModAnimListener() {

							@Override
							public void onAnimationEnd(Animation animation) {
							}
						});
					}
				}));
	}

	/**
	 * Six animations are chained through their end listeners, each starting the next. The pairs of
	 * arguments alternate between 0, 50 and 50, 0, so the view moves out and back three times. The
	 * listener argument is never invoked.
	 */
	private void bound(final View v, ModAnimListener listener) {

		v.startAnimation(new ModTranslateAnim(0, 0, 0, 50, 0, 200,
				new ModAnimListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						v.startAnimation(new ModTranslateAnim(0, 0, 50, 0, 0,
								200, new ModAnimListener() {

									@Override
									public void onAnimationEnd(
											Animation animation) {
										v.startAnimation(new ModTranslateAnim(
												0, 0, 0, 50, 0, 200,
												new ModAnimListener() {

													@Override
													public void onAnimationEnd(
															Animation animation) {

														v.startAnimation(new ModTranslateAnim(
																0,
																0,
																50,
																0,
																0,
																200,
																new ModAnimListener() {

																	@Override
																	public void onAnimationEnd(
																			Animation animation) {
																		v.startAnimation(new ModTranslateAnim(
																				0,
																				0,
																				0,
																				50,
																				0,
																				200,
																				new ModAnimListener() {

																					@Override
																					public void onAnimationEnd(
																							Animation animation) {
																						v.startAnimation(new ModTranslateAnim(
																								0,
																								0,
																								50,
																								0,
																								0,
																								200,
																								new ModAnimListener() {

																									@Override
																									public void onAnimationEnd(
																											Animation animation) {
																									}
																								}));

																					}
																				}));

																	}
																}));
													}
												}));

									}
								}));

					}
				}));
	}

	/**
	 * Anime of feeling icon display when ranking is 3
	 */

	private void rank3() {
		// Raises the icon above its siblings in its parent so the overshoot while scaling is drawn
		// on top.
		today_feel_icon.bringToFront();
		moodAnim(1200);

		// Icon scale up, down Animation
		today_feel_icon.startAnimation(new ModScaleAnim(0, 1.2f, 0, 1000,
				new ModAnimListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						today_feel_icon.startAnimation(new ModScaleAnim(1.2f,
								1f, 0, 700, new ModAnimListener() {
									@Override
									public void onAnimationEnd(
											Animation animation) {
										today_feel_icon
												.setVisibility(View.VISIBLE);
									}
								}));
					}
				}));
	}

	/**
	 * Mood balloon Animation When ranking is 2
	 */
	private void rank2() {
		// for_rank2 is shown for the whole movement and hidden again when the second step ends.
		for_rank2.setVisibility(View.VISIBLE);
		// The mood icon and weekly rows wait 3000 ms, which roughly matches the 1500 ms move plus
		// the second 1000 ms step after its 1000 ms offset.
		moodAnim(3000);
		today_feel_icon.setVisibility(View.VISIBLE);

		// set Animation
		today_feel_icon.startAnimation(new ModTranslateAnim(0, 0, 350, 130, 0,
				1500, true, new ModAnimListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						today_feel_icon.startAnimation(new ModTranslateAnim(0,
								0, 130, 0, 1000, 1000, true,
								new ModAnimListener() {
									@Override
									public void onAnimationEnd(
											Animation animation) {
										for_rank2.setVisibility(View.GONE);
									}
								}));
					}
				}));
	}

	private void rank1() {
		// With a 1000 px area and a 200 px icon, start_x = 100 + 500 = 600 and middle_x = 500.
		int half_feel_view = today_feel_icon.getWidth() / 2;
		int half_today_area = mood_today_area.getWidth() / 2;
		final int start_x = half_feel_view + half_today_area;
		final int middle_x = start_x - half_feel_view;

		// The longest delay of the five ranks (4700 ms) lets the four moves finish before the
		// weekly rows appear.
		moodAnim(4700);
		today_feel_icon.setVisibility(View.VISIBLE);

		// set Animation
		today_feel_icon.startAnimation(new ModTranslateAnim(start_x, middle_x,
				0, 0, 0, 1000, true, new ModAnimListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						today_feel_icon.startAnimation(new ModTranslateAnim(
								middle_x, start_x, 0, 0, 500, 500, true,
								new ModAnimListener() {

									@Override
									public void onAnimationEnd(
											Animation animation) {
										today_feel_icon
												.startAnimation(new ModTranslateAnim(
														start_x, middle_x, 0,
														0, 500, 1000, true,
														new ModAnimListener() {

															@Override
															public void onAnimationEnd(
																	Animation animation) {
																today_feel_icon
																		.startAnimation(new ModTranslateAnim(
																				middle_x,
																				0,
																				0,
																				0,
																				700,
																				1000,
																				true,
																				null));
															}
														}));
									}
								}));
					}
				}));
	}

	/**
	 * When ranking is 4
	 */
	private void rank4() {
		moodAnim(1000);

		// Both starting values come from the area's width. With 800 px, startX and startY are both
		// -400.
		final int startX = -mood_today_area.getWidth() / 2;
		final int startY = -mood_today_area.getWidth() / 2;

		// Pivots are given in absolute pixels at the icon's width and height, so each squash keeps
		// that corner fixed. scale1 squashes the height from 1 to 0.6 and scale2 restores it.
		ScaleAnimation scale2 = new ScaleAnimation(1f, 1f, 0.6f, 1f,
				today_feel_icon.getWidth(), today_feel_icon.getHeight());
		scale2.setDuration(100);
		scale2.setFillAfter(true);

		ScaleAnimation scale1 = new ScaleAnimation(1f, 1f, 1f, 0.6f,
				today_feel_icon.getWidth(), today_feel_icon.getHeight());
		scale1.setDuration(100);
		scale1.setFillAfter(true);

		ModTranslateAnim trans_scale2 = new ModTranslateAnim(0, 0, 0, 0, 0, 70,
				null);
		ModTranslateAnim trans_scale1 = new ModTranslateAnim(startX / 2,
				startX / 2, 0, 0, 0, 70, null);

		// The steps are built in reverse because each end listener must reference the next step.
		// The order is trans1, animSet (squash), animSet2 (restore), trans2, trans3, and finally
		// animSet3, which squashes again and makes the icon visible.
		ModAnimSet animSet3 = new ModAnimSet(true, 0, 100, new ModAnimListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				today_feel_icon.setVisibility(View.VISIBLE);
			}
		});

		animSet3.addAnimation(scale1);
		animSet3.addAnimation(trans_scale2);

		// With startX = -400, the first pair goes from -100 to 0 and the second from -200 to 0,
		// accelerating into the landing.
		ModTranslateAnim trans3 = new ModTranslateAnim(startX / 4, 0, startY / 2, 0, 0, 200, new ModAnimListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				today_feel_icon.startAnimation(animSet3);
			}
		});
		trans3.setInterpolator(new AccelerateInterpolator(1.0f));

		// Decelerates while the pair values go -200 to -100 and 0 to -200, forming the rising half
		// of the hop.
		ModTranslateAnim trans2 = new ModTranslateAnim(startX / 2, startX / 4, 0, startY / 2, 0, 200, new ModAnimListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				today_feel_icon.startAnimation(trans3);
			}
		});
		trans2.setInterpolator(new DecelerateInterpolator(1.0f));

		ModAnimSet animSet2 = new ModAnimSet(true, 0, 100, new ModAnimListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				today_feel_icon.startAnimation(trans2);
			}
		});
		animSet2.addAnimation(trans_scale1);
		animSet2.addAnimation(scale2);
		animSet2.setFillAfter(true);

		ModAnimSet animSet = new ModAnimSet(true, 0, 100, new ModAnimListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				today_feel_icon.startAnimation(animSet2);
			}
		});
		animSet.addAnimation(scale1);
		animSet.addAnimation(trans_scale1);
		animSet.setFillAfter(true);

		// With startX = -400, this goes from -400 to -200 and -400 to 0, accelerating as it drops
		// in. fillAfter keeps it at the end point for the squash that follows.
		ModTranslateAnim trans1 = new ModTranslateAnim(startX, startX / 2, startY, 0, 0, 500, new ModAnimListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				today_feel_icon.startAnimation(animSet);
			}
		});
		trans1.setInterpolator(new AccelerateInterpolator(1.0f));
		trans1.setFillAfter(true);

		today_feel_icon.startAnimation(trans1);
	}

	/**
	 * Only ranks 1 to 5 start anything. Any other value skips moodAnim, so the mood icon,
	 * adjective and weekly rows never appear.
	 */
	private void feelAnim(int rank) {
		switch (rank) {
		case 1:
			rank1();
			break;
		case 2:
			rank2();
			break;
		case 3:
			rank3();
			break;
		case 4:
			rank4();
			break;
		case 5:
			rank5();
			break;
		}
	}

	/**
	 * Fade in today's mood icon and text, then show the weekly UI
	 * 
	 * @param offset
	 *            start offset of the fade in
	 */
	private void moodAnim(int offset) {
		// Both fades wait for the rank's offset. Only the icon's end listener builds the weekly
		// rows, so they appear once.
		today_mood_icon.startAnimation(moodEffect.fadeIn(offset, 500, true,
				new ModAnimListener() {
					@Override
					public void onAnimationEnd(Animation animation) {

						today_mood_icon.setVisibility(View.VISIBLE);

						// Weekly UI Animation
						setMoodWeek(true);
					}
				}));

		// Set today mood animation
		today_adj.startAnimation(moodEffect.fadeIn(offset, 500, true,
				new ModAnimListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						today_adj.setVisibility(View.VISIBLE);
					}
				}));
	}

	/**
	 * When never get mood
	 * 
	 * @param isAnim
	 *            whether to animate the submit count
	 */
	private void setSample(boolean isAnim) {

		// Recomputes the slide distance. The circle below is added on every call, so each call
		// places another circle view in sample_bg.
		getParam();
		sample_bg = (FrameLayout) mood_sample.findViewById(R.id.sample_bg);

		sampleCircle sample = new sampleCircle(getApplication());
		sample_bg.addView(sample);

		submitcount = (TextView) mood_sample.findViewById(R.id.submitcount);
		submitday = (TextView) mood_sample.findViewById(R.id.submit_day);
		example = (TextView) mood_sample.findViewById(R.id.mood_example);
		mood_sample_explain = (TextView) mood_sample
				.findViewById(R.id.mood_sample_explain);

		sample_feeling = (TextView) mood_sample
				.findViewById(R.id.sample_feeling);
		sample_day = (TextView) mood_sample.findViewById(R.id.sample_day);
		sample_mood = (TextView) mood_sample.findViewById(R.id.sample_mood);

		submitcount.setTypeface(fontStyle.getLight());
		submitday.setTypeface(fontStyle.getLight());
		mood_sample_explain.setTypeface(fontStyle.getLight());

		sample_feeling.setTypeface(fontStyle.getLight());
		sample_day.setTypeface(fontStyle.getMedium());
		sample_mood.setTypeface(fontStyle.getMedium());
		example.setTypeface(fontStyle.getLight());

		submitday.setVisibility(View.INVISIBLE);
		submitcount.setVisibility(View.INVISIBLE);

		// Without a profile the full 7 is shown. Otherwise the remainder is shown; for example, 5
		// submissions leave 2.
		if (akey == null) {
			submitcount.setText(String.valueOf(7));
		} else {
			submitcount.setText(String.valueOf(7 - moodData.getSubmitcount()));
		}
		if (isAnim) {

			CommonParams commonParams = CommonParams.getInstance();
			// Places the hex off screen. For example, a 1080 px display and a 150 px hex give 540
			// + 300 = 840.
			int dist = (commonParams.getDispWidth() / 2)
					+ (times_hex.getWidth() * 2);
			times_hex.startAnimation(moodEffect.rotateHex(dist,
					new ModAnimListener() {
						@Override
						public void onAnimationEnd(Animation animation) {

							// The count and day labels are revealed only after the hex has rotated
							// in, then fade in over 1000 ms.
							submitday.setVisibility(View.VISIBLE);
							submitcount.setVisibility(View.VISIBLE);

							submitday.startAnimation(moodEffect.fadeIn(0, 1000,
									true, null));
							submitcount.startAnimation(moodEffect.fadeIn(0,
									1000, true, null));
						}
					}));
		} else {
			submitday.setVisibility(View.VISIBLE);
			submitcount.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Start Loading data
	 */
	private void StartLoad() {
		// The request uses the profile key and the current GPS coordinates from the shared
		// location instance.
		moodDataLoader.setParam(akey, gpsLocation.getLat(),
				gpsLocation.getLon());
		moodDataLoader.start(this, new OnDataLoaderListener() {
			@Override
			public void onStart() {
				// The spinner is skipped on a resume reload, where showLoading is false.
				if (showLoading) {
					loading_view.startLoading(HexLoadingView.HexIconColor.BLUE);
				}
			}

			@Override
			public void onFinish(boolean result) {
				loading_view.stopLoading();
				// On failure an alert is shown, and its only button closes the screen.
				if (!result) {
					showAlert();
				} else {
					moodData = moodDataLoader.getMoodData();
					mood_forecast.setVisibility(View.GONE);
					mood_sample.setVisibility(View.VISIBLE);
					// Uses the same 7-submission threshold as the focus handler. Below it the
					// animated countdown is built; otherwise today's forecast is filled in.
					if (moodData.getSubmitcount() < 7) {
						mood_forecast.setVisibility(View.GONE);
						mood_sample.setVisibility(View.VISIBLE);
						setSample(true);
					} else {
						mood_sample.setVisibility(View.GONE);
						mood_forecast.setVisibility(View.VISIBLE);
						setMoodToday();
					}
				}
			}
		});
	}

	/**
	 * Change feeling rank to color
	 * 
	 * @param i
	 *            input is feeling rank
	 * @return color number
	 */
	private int getMoodColor(int i) {
		// Maps a feeling rank from 1 to 5 to its color resource. Any other value falls back to the
		// rank 3 color. The resolved color value is returned, not the resource id.
		int color;
		switch (i) {
		case 1:
			color = R.color.moodfcst_feel_1;
			break;
		case 2:
			color = R.color.moodfcst_feel_2;
			break;
		case 3:
			color = R.color.moodfcst_feel_3;
			break;
		case 4:
			color = R.color.moodfcst_feel_4;
			break;
		case 5:
			color = R.color.moodfcst_feel_5;
			break;
		default:
			color = R.color.moodfcst_feel_3;
			break;
		}
		return res.getColor(color);
	}

	@Override
	protected void finishActivity() {
		// A screen opened from a push goes back to the hex screen; otherwise it finishes with a
		// fade transition.
		if (!isFromPush) {
			finish();
			setActivityAnimAlphaFinish();
		} else {
			backToHex();
		}
	}

	/**
	 * The only button both dismisses the dialog and closes the screen, so a failed load never
	 * leaves an empty screen open.
	 */
	private void showAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(R.string.failed_to_get_data);
		alertDialog.setNegativeButton(R.string.return_text,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finishActivity();
					}
				});
		alertDialog.create();
		alertDialog.show();
	}

	@Override
	protected int getLeftLogoResID() {
		return MenuType.MOOD.getIconResId();
	}

	@Override
	protected NaviBarAlpha getNaviBarAlpha() {
		return NaviBarAlpha.ALPHA_96;
	}

	/**
	 * Class of drawing circle
	 */
	public class sampleCircle extends View {
		/**
		 * Draws the white disc behind the sample panel. It reads sample_bg from the activity,
		 * which setSample assigns before adding this view.
		 */
		public sampleCircle(Context context) {
			super(context);
		}

		@Override
		public void onDraw(Canvas canvas) {
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			// The circle's diameter equals sample_bg's width and it is centered horizontally. Its
			// top touches y = 0; for example, a width of 300 gives center (150, 150) and radius
			// 150.
			canvas.drawCircle(sample_bg.getWidth() / 2,
					sample_bg.getWidth() / 2, sample_bg.getWidth() / 2, paint);
		}
	}
}
