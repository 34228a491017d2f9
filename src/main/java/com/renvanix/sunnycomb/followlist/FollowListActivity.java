/*
 * Shows a searchable list of the users a reporter follows or is followed by, and opens the profile
 * of a tapped user. onCreate sets up the views, reads the intent's "follow" and "rid" extras,
 * builds a FollowListDataLoader from the ProfileManager's own reporter id and akey, and then
 * prepares the list and the search box. onResume starts a load when the manager asks for a reload,
 * when nothing has loaded yet, or when following has changed. On success the loaded data is
 * filtered by the last search word into the list; on failure an alert closes the screen. Typing in
 * the search box filters the data already loaded and does not load it again.
 */
package com.renvanix.sunnycomb.followlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.SunnycombActivityBase;
import com.renvanix.sunnycomb.common.ImageCache;
import com.renvanix.sunnycomb.common.ProfileManager;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.loader.FollowListDataLoader;
import com.renvanix.sunnycomb.loader.OnDataLoaderListener;
import com.renvanix.sunnycomb.profile.ProfileActivity;
import com.renvanix.sunnycomb.view.HexLoadingView;
import com.renvanix.sunnycomb.view.NavigationBarView;

import java.util.List;
import java.util.Locale;

public class FollowListActivity extends SunnycombActivityBase implements
		AdapterView.OnItemClickListener {
	private HexLoadingView loading_view;
	private FollowListView follow_list;
	private EditText edittext_search;
	private TextView no_follow;
	private String rid;
	private String akey;
	private String type; // "favorite":フォロー "followed":フォロワー
	/**
	 * The last word applied by search; showAllList reuses it so that a reload keeps the current
	 * filter.
	 */
	private String prevSearchWord = null;
	/**
	 * Stays null until a successful load reaches search, and onResume uses that null to trigger
	 * the first load.
	 */
	private List<FollowListInfo> followListData;
	private FollowListDataLoader followListDataLoader;
	private String myRid;
	private ProfileManager profMngr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and setContentView set up the
		// content; with the overlay, the list scrolls under the action bar.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.followlist_activity);
		findViews();
		// Must run after findViews because it writes into no_follow, and before initNaviBar and
		// initDataLoader because both read type.
		getIntentParams();
		initNaviBar();
		initProfileManager();
		initDataLoader();
		initFollowListView();
		initEditText();
		setTypeface();

		// ActionBarにつける戻るボタンを表示する
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	// プロファイルマネージャ初期化
	private void initProfileManager() {
		profMngr = ProfileManager.getInstance();
		profMngr.init(this);
	}

	private void initDataLoader() {
		myRid = profMngr.getReporterId();
		akey = profMngr.getAkey();
		followListDataLoader = new FollowListDataLoader();
		followListDataLoader.setParam(akey, type, rid);
	}

	private void findViews() {
		loading_view = (HexLoadingView) findViewById(R.id.loading_view);
		follow_list = (FollowListView) findViewById(R.id.follow_list);
		no_follow = (TextView) findViewById(R.id.no_follow);
		no_follow.setVisibility(View.INVISIBLE);
		edittext_search = (EditText) findViewById(R.id.edittext_search);
	}

	private void setTypeface() {
		Typeface tf = SCFontStyle.getInstance().getLight();
		if (no_follow != null) {
			no_follow.setTypeface(tf);
		}
		if (edittext_search != null) {
			edittext_search.setTypeface(tf);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			setActivityAnimSlideFinish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume followListData is still null, so the list always loads once; later
		// resumes reload only when the manager reports RELOAD or a following change.
		boolean isReload = profMngr.elapsedTimeStatus() == profMngr.RELOAD;
		boolean isDataNull = followListData == null;
		boolean isChangedFollowing = profMngr.getChangedFollowing();
		if (isReload || isDataNull || isChangedFollowing) {
			startLoad();
		}
	}

	/**
	 * The loader reports back through this listener: onStart shows the blue hex spinner, and
	 * onFinish hides it before choosing between the alert and the list.
	 */
	private void startLoad() {
		followListDataLoader.start(this,
				new OnDataLoaderListener() {
					@Override
					public void onStart() {
						loading_view
								.startLoading(HexLoadingView.HexIconColor.BLUE);
					}

					@Override
					public void onFinish(boolean result) {
						loading_view.stopLoading();
						if (result == false) {
							showAlert();
						} else {
							showAllList();
						}
					}
				});
	}

	/**
	 * The only button set here closes the activity, so a failed load leaves the screen rather than
	 * showing an empty list.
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

	/**
	 * When the "follow" extra is missing, type becomes "following"; any value other than
	 * "favorite", that default included, gets the no-followers text.
	 */
	private void getIntentParams() {
		Intent intent = getIntent();
		type = intent.getStringExtra("follow");
		rid = intent.getStringExtra("rid");
		// typeの指定が無ければfollowingとする
		if (type == null) {
			type = "following";
		}
		// テキストメッセージを調整する
		if (type.equals("favorite")) {
			no_follow.setText(getResources().getString(
					R.string.not_following_any_users));
		} else {
			no_follow
					.setText(getResources().getString(R.string.no_followers));
		}
	}

	private void initFollowListView() {
		if (follow_list != null) {
			follow_list.initFollowListView();
			follow_list.setOnItemClickListener(this);
		}
	}

	/**
	 * A title is set only for "favorite" or "followed", so the default "following" keeps whatever
	 * title the base class shows.
	 */
	private void initNaviBar() {
		setNavigationBarLeftButton(NavigationBarView.IconType.BACK, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		if (type.equals("favorite")) {
			setNavigationBarTitle(getString(R.string.following));
		} else if (type.equals("followed")) {
			setNavigationBarTitle(getString(R.string.followers));
		}
	}

	@Override
	protected void finishActivity() {
		finish();
		setActivityAnimSlideFinish();
	}

	@Override
	protected NaviBarAlpha getNaviBarAlpha() {
		return NaviBarAlpha.ALPHA_96;
	}

	@Override
	protected void onWindowFocusChangedOnce() {
	}

	@Override
	protected int getLeftLogoResID() {
		return R.drawable.navi_back;
	}

	/**
	 * position counts the spacer header at index 0, so position 1 maps to adapter index 0; tapping
	 * the header gives -1, getItem returns null for it, and nothing opens. "isMy" is true when the
	 * tapped rid equals the logged-in reporter id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ImageCache.clearCache();
		FollowListInfo data = null;
		if (follow_list != null) {
			// header分position-1
			data = follow_list.getItem(position - 1);
		}
		if (data != null) {
			Intent intent = new Intent(this, ProfileActivity.class);
			if (data.getRid().equals(myRid)) {
				intent.putExtra("isMy", true);
			} else {
				intent.putExtra("isMy", false);
			}
			intent.putExtra("name", data.getName());
			intent.putExtra("rid", data.getRid());
			startActivityWithSlide(intent);
		}
	}

	private void showAllList() {
		search(prevSearchWord, true);
	}

	/**
	 * Rebuilds the list only when diff reports a new word or force is set. When
	 * isEmpty(searchWord) holds, every entry with a non-empty name is added; otherwise only names
	 * that contain the word are added. Entries with a null or empty name are skipped. Empty loaded
	 * data shows the no-follow message, while data with no match leaves the list empty and the
	 * message hidden.
	 */
	private void search(String searchWord, boolean force) {
		follow_list.invalidateViews();
		if (diff(prevSearchWord, searchWord) || force) {
			prevSearchWord = searchWord;
			boolean isAddAll = isEmpty(searchWord);
			followListData = followListDataLoader.getFollowListData();
			int size = followListData.size();
			follow_list.reset();
			if (size > 0) {
				no_follow.setVisibility(View.INVISIBLE);
				boolean isHit = false;
				for (int i = 0; i < size; i++) {
					FollowListInfo data = followListData.get(i);
					if (data != null) {
						String name = data.getName();
						if (!isEmpty(name)
								&& (hit(name, searchWord) || isAddAll)) {
							isHit = true;
							follow_list.addLine(data);
						}
					}
				}
				if (isHit) {
					follow_list.invalidateViews();
					if (true && false) {
						follow_list.setSelection(0);
					}
				}
			} else {
				follow_list.invalidateViews();
				no_follow.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A case-insensitive substring test in the default locale: name "Sunny Day" and word "day"
	 * give index 6, so the result is true; an empty name or word gives false.
	 */
	private boolean hit(String targetWord, String searchWord) {
		if (isEmpty(targetWord) || isEmpty(searchWord)) {
			return false;
		}
		int index = targetWord.toLowerCase(Locale.getDefault()).indexOf(
				searchWord.toLowerCase(Locale.getDefault()));
		if (index == -1) {
			return false;
		}
		return true;
	}

	/**
	 * Filters again after each edit with force false, so an edit that leaves the word the same as
	 * the previous one does not rebuild the list.
	 */
	private void initEditText() {
		if (edittext_search != null) {
			edittext_search.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s != null) {
						search(s.toString(), false);
					}
				}
			});
		}
	}
}
