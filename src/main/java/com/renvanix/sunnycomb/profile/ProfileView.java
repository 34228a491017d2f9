/*
 * Shows a user's profile as a ListView: a header view, inflated once by addHeader, holds the name,
 * bio, follow counts, avatar and latest report, and the rows below come from a ProfileAdapter set
 * up by initReportListView. addHeader must run before any header setter, because every header
 * field stays null until it inflates the layout. The adapter helpers cast getAdapter() to
 * HeaderViewListAdapter, which ListView uses once a header view is present. Header taps go to one
 * OnProfileHeaderClickListener. Images arrive asynchronously through BlockingImageLoader and
 * ImageGetTask and are cached in the adapter, and clear() cancels loading and empties the rows and
 * that cache.
 */
package com.renvanix.sunnycomb.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.libwnianim.ModAlphaAnim;
import com.renvanix.libwnianim.ModScaleAnim;
import com.renvanix.libwnianim.UtilBitmap;
import com.renvanix.libwnihttp.HttpListener;
import com.renvanix.libwnihttp.ImageGetTask;
import com.renvanix.libwniutil.UtilCalendar;
import com.renvanix.libwniutil.UtilText;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.loader.BlockingImageLoader;
import com.renvanix.sunnycomb.loader.data.ProfileData;
import com.renvanix.sunnycomb.loader.data.RepoData;

import java.util.ArrayList;
import java.util.List;

public class ProfileView extends ListView {

	/**
	 * Whether the viewer follows the shown user. It is set from the soratomo value in
	 * setHeaderValue or by setFollowStatus, and handed to onInfoClick.
	 */
	private boolean isFollowing;
	public TextView follow_num, follow_label;
	private TextView follower_num, name, follower_label, notification_label, dofollow, last_cmt_num, last_thx_num, lastimg_locdate, 
					lastimg_skytag,no_report, text_weatherprofile, notification;
	private ImageView last_repo,prof_img;
	private TextView bio;
	private RelativeLayout following_btn, follower_btn, follow_btn,follow_info_btn,lastimg_repo_info;
	private OnProfileHeaderClickListener onProfileHeaderClickListener;
	/**
	 * Last profile that setHeaderValue stored. setFollowStatus edits its follower count in place.
	 */
	private ProfileData profData;
	private View header_repo;
	private ImageView icon_weatherprofile;
	private View thx_num_icon;
	private View cmt_num_icon;
	/**
	 * Pending avatar download, kept so that a later setProfImage call can cancel it.
	 */
	private ImageGetTask profimageGetTask = null;
	private Context context;
	private LinearLayout prof_header_3btn;
	private FrameLayout prof_header_topline;
	private RelativeLayout prof_profile;
	
	
	/**
	 * Header tap callbacks. Each handler in setListener calls one only when a listener was passed
	 * to addHeader.
	 */
	public interface OnProfileHeaderClickListener {
		void onWeatherProfileClick();
		void onFollowClick();
		void onFollowerClick();
		void onWxProfClick();
		void onLastImgClick();
		void onInfoClick(boolean isSoratomo);
	}

	public ProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
    //ReportListView初期化
	public void initReportListView(ProfileHexLine.OnProfileClickListener l) {
		setScrollingCacheEnabled(false);

    	ArrayList<RepoData> items = new ArrayList<RepoData>();
        ProfileAdapter adapter = new ProfileAdapter(context, R.layout.profile_hex_line, items, l);
        setAdapter(adapter);
	}
	
	/**
	 * Restores the idle look of the header buttons after the click handlers in setListener have
	 * dimmed them (gray text, darker backgrounds).
	 */
	public void initButtonColor() {
		text_weatherprofile.setTextColor(Color.WHITE);
    	// #80000000 is black at alpha 0x80, about half opacity. The pressed color #BF000000 uses
    	// alpha 0xBF and so looks darker.
    	follow_btn.setBackgroundColor(Color.parseColor("#80000000"));
    	following_btn.setBackgroundColor(Color.parseColor("#80000000"));
    	follower_btn.setBackgroundColor(Color.parseColor("#80000000"));
    }
    
	/**
	 * A null list shows the no-report text and hides the report details. Otherwise only the first
	 * element is used, so a non-null list must hold at least one report.
	 */
	public void setLastImg(List<RepoData> repoDataList) {
		if(repoDataList == null) {
			no_report.setVisibility(View.VISIBLE);
			lastimg_repo_info.setVisibility(View.GONE);
		} else {
			RepoData repoData = repoDataList.get(0);
			lastimg_repo_info.setVisibility(View.VISIBLE);
			no_report.setVisibility(View.GONE);
    		UtilCalendar utilCalendar = new UtilCalendar(context);
    		utilCalendar.setTime(String.valueOf(repoData.getTm()));
    		// Month and day are printed with no zero padding, e.g. 3 and 5 give "3/5".
    		String date = String.format("%d/%d", utilCalendar.getMonth(), utilCalendar.getDate());
    		last_cmt_num.setText(String.valueOf(repoData.getCommentNum()));
    		last_thx_num.setText(String.valueOf(repoData.getTp()));
    		lastimg_locdate.setText(String.format("%s・%s", 
    				repoData.getCity(), date));
    		lastimg_skytag.setText(repoData.getAdjective());
    		
    		// Text fields are filled at once, while the photo arrives later through the loader
    		// callbacks.
    		loadRepoImage(repoDataList.get(0));
		}
	}
	
	/**
	 * Queues two downloads for one report. The full photo is cached and then shown with a 500 ms
	 * fade-in, and the thumbnail is only cached.
	 */
	private void loadRepoImage(RepoData repoData) {
		BlockingImageLoader.addFirst(
				repoData.getPhoto(), false,
			new BlockingImageLoader.BlockingImageLoaderListener() {
				
				@Override
				public void onStart(String url) {
				}
				
				@Override
				public void onFinish(BlockingImageLoader.ResultCode resultCode, String url, Bitmap bmp) {
					if(bmp != null) {
						// The header shows the bitmap returned by the adapter cache, not the raw
						// download, using the download's height as the hex height. With no
						// adapter, null is shown.
						Bitmap hexbmp = setBitmapCache(url, bmp, bmp.getHeight());
						last_repo.setImageBitmap(hexbmp);
						last_repo.startAnimation(new ModAlphaAnim(0f, 1f, 0, 500));
					}
				}
			}
		);
		BlockingImageLoader.addFirst(
				repoData.getThumb(), false,
			new BlockingImageLoader.BlockingImageLoaderListener() {
				
				@Override
				public void onStart(String url) {
				}
				
				@Override
				public void onFinish(BlockingImageLoader.ResultCode resultCode, String url, Bitmap bmp) {
					if(bmp != null) {
						// The thumbnail only fills the cache, and nothing on screen changes here.
						setBitmapCache(url, bmp, bmp.getHeight());
					}
				}
			}
		);
	}
	
	/**
	 * Any positive count turns yellow, and zero or a negative count shows white.
	 */
	public void setNotificationNum(int notification_num){
		notification.setText(String.valueOf(notification_num));
		if(notification_num > 0) {
			//未読がある場合は、色をつける
			notification.setTextColor(getResources().getColor(R.color.notification_num_yellow));
		} else {
			notification.setTextColor(Color.WHITE);
		}
	}
	
	/**
	 * A null profile hides the top line and the three-button row and returns before anything is
	 * stored. An empty rid does the same, but only after profData and both counts have been set.
	 * All other header views stay as they were in both cases.
	 */
	public void setHeaderValue(ProfileData profData, boolean isMy) {
		if(profData == null) {
			hideHeaderView();
			return;
		}
		this.profData = profData;
		follow_num.setText(String.valueOf(profData.getFollowing()));
		follower_num.setText(String.valueOf(profData.getFollowed()));
		
		if(!UtilText.isEmpty(profData.getRid())){
			// Only a rid whose first character is 'g' shows the three-button row and its top line.
			if(profData.getRid().substring(0, 1).equals("g")){
				prof_header_3btn.setVisibility(View.VISIBLE);
				prof_header_topline.setVisibility(View.VISIBLE);
			}else{
				prof_header_3btn.setVisibility(View.GONE);	
				prof_header_topline.setVisibility(View.GONE);	
			}
		}else{
			hideHeaderView();
			return;		
		}
		// Your own profile shows the notification count and its own no-report text. Another user's
		// profile shows the follow button instead.
		if(isMy) {
			notification.setVisibility(View.VISIBLE);
			notification_label.setVisibility(View.VISIBLE);
			dofollow.setVisibility(View.GONE);
			no_report.setText(R.string.self_no_report);
		} else {
			notification.setVisibility(View.GONE);
			notification_label.setVisibility(View.GONE);
			dofollow.setVisibility(View.VISIBLE);
			no_report.setText(R.string.others_no_report);
		}
		
		if(!isMy){
			String soratomo = profData.getSoratomo();
			// Either "soratomo" or "favorite" counts as already following, so the button offers
			// unfollow. Null or any other value offers follow.
			if(soratomo != null && (soratomo.equals("soratomo") || soratomo.equals("favorite"))){
				dofollow.setText(R.string.unfollow_button);
				isFollowing = true;
			}else{
				dofollow.setText(R.string.follow_button);
				isFollowing = false;
			}
		}
			
		name.setText(profData.getName());
		if((profData.getBio() == null) || (profData.getBio().equals(""))) {
			bio.setVisibility(View.GONE);
		} else {
			bio.setVisibility(View.VISIBLE);
			bio.setText(profData.getBio());
		}
		
		// The avatar is downloaded only when a photo URL is present. Otherwise prof_img keeps its
		// current image.
		if(profData.getProfPhoto() != null && !profData.getProfPhoto().equals("")) setProfImage(profData.getProfPhoto());
	}
	
	public void hideHeaderView(){
		prof_header_3btn.setVisibility(View.GONE);
		prof_header_topline.setVisibility(View.GONE);
	}
	
	/**
	 * Needs an earlier setHeaderValue with a non-null profile, because profData is dereferenced
	 * here. The follower count changes locally by one without reloading, e.g. 10 becomes 11 on
	 * follow and goes back to 10 on unfollow.
	 */
	public void setFollowStatus(boolean status) {
		isFollowing = status;
		if(status){
			profData.setFollowed(profData.getFollowed() + 1);
			follower_num.setText(String.valueOf(profData.getFollowed()));
			dofollow.setText(R.string.unfollow_button);
		}else{
			profData.setFollowed(profData.getFollowed() - 1);
			follower_num.setText(String.valueOf(profData.getFollowed()));
			dofollow.setText(R.string.follow_button);
		}
	}
	
	private void setProfImage(String photoUrl){
		// Cancels any earlier avatar request before starting a new one.
		if(profimageGetTask != null) {
			profimageGetTask.cancel(true);
		}
		profimageGetTask = new ImageGetTask(photoUrl, null, new HttpListener.OnImageGetTaskListener() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFinish(HttpListener.HttpResult resultCode, Bitmap result) {
				if(result != null){
					float h = result.getHeight();
					// Width of a regular hexagon of height h: h/2/2*sqrt(3)*2 equals h*sqrt(3)/2,
					// so an image 200 px tall gives about 173.2 px.
					float w = h / 2 / 2 * (float) Math.sqrt(3) * 2;
					UtilBitmap utilBitmap = new UtilBitmap();
					Bitmap bm = utilBitmap.resizeAndHexMask(result, w, h);
					prof_img.setImageBitmap(bm);
				}
			}
		});
		profimageGetTask.start();
	}
	
    //カスタムヘッダ追加
	public void addHeader(OnProfileHeaderClickListener l) {
		onProfileHeaderClickListener = l;
		if (context != null) {
	        //カスタムヘッダViewをROOT要素から生成
	        String strInflater = Context.LAYOUT_INFLATER_SERVICE;
	        LayoutInflater inflater = (LayoutInflater)context.getSystemService(strInflater);
	        View headerView = inflater.inflate(R.layout.profile_header_view, null);
	        prof_header_topline = (FrameLayout)headerView.findViewById(R.id.prof_header_topline);
	        prof_header_3btn = (LinearLayout)headerView.findViewById(R.id.prof_header_3btn);
	        follow_num = (TextView)headerView.findViewById(R.id.follow_num);
	        follower_num = (TextView)headerView.findViewById(R.id.follower_num);
	        last_repo = (ImageView)headerView.findViewById(R.id.last_repo_img);
	        prof_img = (ImageView)headerView.findViewById(R.id.prof_photo);
	        bio = (TextView) headerView.findViewById(R.id.prof_bio);
	        name = (TextView) headerView.findViewById(R.id.name);
	        text_weatherprofile = (TextView)headerView.findViewById(R.id.text_weatherprofile);
	        follow_btn = (RelativeLayout)headerView.findViewById(R.id.follow_btn);
	        following_btn = (RelativeLayout)headerView.findViewById(R.id.following_btn);
	        follower_btn = (RelativeLayout)headerView.findViewById(R.id.follower_btn);
	        prof_profile = (RelativeLayout)headerView.findViewById(R.id.prof_profile);
	        
	        notification = (TextView)headerView.findViewById(R.id.notification_num);
	        follow_label = (TextView)headerView.findViewById(R.id.follow_label);
	        follower_label = (TextView)headerView.findViewById(R.id.follower_label);
	        notification_label = (TextView)headerView.findViewById(R.id.notification_label);
	        dofollow = (TextView)headerView.findViewById(R.id.dofollow);
	        
	        last_cmt_num = (TextView)headerView.findViewById(R.id.last_cmt_num);
	        last_thx_num = (TextView)headerView.findViewById(R.id.last_thx_num);
	        lastimg_locdate = (TextView)headerView.findViewById(R.id.lastimg_locdate);
	        lastimg_skytag = (TextView)headerView.findViewById(R.id.lastimg_skytag);
	        lastimg_repo_info = (RelativeLayout)headerView.findViewById(R.id.lastimg_repo_info);
	        // Both report areas start hidden until setLastImg picks one of them.
	        lastimg_repo_info.setVisibility(View.GONE);
	        no_report = (TextView)headerView.findViewById(R.id.others_no_report); 
	        no_report.setVisibility(View.GONE);
	        
	        icon_weatherprofile = (ImageView)headerView.findViewById(R.id.icon_weatherprofile);
	        
	        thx_num_icon = (View)headerView.findViewById(R.id.thx_num_icon);
	        cmt_num_icon = (View)headerView.findViewById(R.id.cmt_num_icon);
	        header_repo = (View)headerView.findViewById(R.id.header_repo);
	        // Fonts and listeners are applied only after every findViewById, because both use
	        // these fields.
	        setFont();	// フォント設定
	        setListener();
	        UtilBitmap bitmap = new UtilBitmap();
	        // Shows a placeholder hex in the hex_bg color until loadRepoImage supplies the photo.
	        Bitmap bm = bitmap.createHexBitmap(300, getResources().getColor(R.color.hex_bg));
	        last_repo.setImageBitmap(bm);
	        this.addHeaderView(headerView);
		}
	}
	
	// 最新レポート更新
	private void updateHeaderRepo(RepoData repoData) {
		if(repoData != null) {
    		UtilCalendar utilCalendar = new UtilCalendar(context);
    		utilCalendar.setTime(String.valueOf(repoData.getTm()));
    		String date = String.format("%d/%d", utilCalendar.getMonth(), utilCalendar.getDate());
    		last_cmt_num.setText(String.valueOf(repoData.getCommentNum()));
    		last_thx_num.setText(String.valueOf(repoData.getTp()));
    		lastimg_locdate.setText(String.format("%s・%s", 
    				repoData.getCity(), date));
    		lastimg_skytag.setText(repoData.getAdjective());
		}		
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void setListener() {

		text_weatherprofile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onProfileHeaderClickListener != null) {
					// Gray marks the tapped label, and initButtonColor turns it back to white.
					text_weatherprofile.setTextColor(Color.GRAY);
					onProfileHeaderClickListener.onWeatherProfileClick();
				}
			}
		});
		
		//フォローボタン押下
		following_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onProfileHeaderClickListener != null) {
					onProfileHeaderClickListener.onFollowClick();
					// Darkens the tapped button after notifying the listener, and initButtonColor
					// restores it.
					following_btn.setBackgroundColor(Color.parseColor("#BF000000"));
				}
			}
		});
	
		//フォロワーボタン押下
		follower_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onProfileHeaderClickListener != null) {
					onProfileHeaderClickListener.onFollowerClick();
					follower_btn.setBackgroundColor(Color.parseColor("#BF000000"));
				}
			}
		});
		
		//3btnの上あたりを押下
		prof_profile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onProfileHeaderClickListener != null) {
					onProfileHeaderClickListener.onWxProfClick();
				}
			}
		});
		
		//最新レポート押下
		header_repo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onProfileHeaderClickListener != null) {
					onProfileHeaderClickListener.onLastImgClick();
				}
			}
		});
		//最新レポートタッチ
		header_repo.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shrinks the report to 95% on press and scales it back on release or cancel, each
				// over 100 ms.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					header_repo.startAnimation(new ModScaleAnim(1.0f, 0.95f, 0, 100, true));
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					header_repo.startAnimation(new ModScaleAnim(0.95f, 1.0f, 0, 100, true));
					break;
				}
				// Returning false leaves the event unconsumed, so the click listener above still
				// fires onLastImgClick.
				return false;
			}
		});
		//フォローボタン押下
		follow_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onProfileHeaderClickListener != null) {
					// The receiver gets the current follow state, as set by setHeaderValue or
					// setFollowStatus.
					onProfileHeaderClickListener.onInfoClick(isFollowing);
					follow_btn.setBackgroundColor(Color.parseColor("#BF000000"));
				}
			}
		});
		
		icon_weatherprofile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onProfileHeaderClickListener != null) {
					onProfileHeaderClickListener.onWeatherProfileClick();
				}
			}
		});
	}
	
	public void addFooter() {
		if (context == null) {
		}
	}
	
	//フォント設定
	private void setFont() {
		// One shared style instance supplies the light weight for most labels and the medium
		// weight for the name.
		SCFontStyle FontStyle = SCFontStyle.getInstance();
		follow_num.setTypeface(FontStyle.getLight());
		follower_num.setTypeface(FontStyle.getLight());
		bio.setTypeface(FontStyle.getLight());
		name.setTypeface(FontStyle.getMedium());
		text_weatherprofile.setTypeface(FontStyle.getLight());
		notification.setTypeface(FontStyle.getLight());
		follow_label.setTypeface(FontStyle.getLight());
		follower_label.setTypeface(FontStyle.getLight());
		notification_label.setTypeface(FontStyle.getLight());
		dofollow.setTypeface(FontStyle.getLight());
		last_cmt_num.setTypeface(FontStyle.getLight());
		last_thx_num.setTypeface(FontStyle.getLight());
		lastimg_locdate.setTypeface(FontStyle.getLight());
		lastimg_skytag.setTypeface(FontStyle.getLight());
		no_report.setTypeface(FontStyle.getLight());
	}
	
	public void addLine(RepoData reportListData){
		// The cast holds only while ListView wraps the adapter in HeaderViewListAdapter, which it
		// does once a header view exists. The row is appended to the wrapped ProfileAdapter.
		HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter)getAdapter();
		ProfileAdapter adapter = (ProfileAdapter)headerViewListAdapter.getWrappedAdapter();
		if (adapter != null){
			adapter.add(reportListData);
		}
	}
	
	public void deleteAll() {
		HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter)getAdapter();
		ProfileAdapter adapter = (ProfileAdapter)headerViewListAdapter.getWrappedAdapter();
		if (adapter != null){
			adapter.deleteAll();
		}
	}

    // 各項目非表示処理
    public void setMute(boolean isMute) {
    	ProfileAdapter adapter = getProfileAdapter();
    	if(adapter != null) {
    		adapter.setMute(isMute);
    	}
		// ミュートの場合、ヘッダーのスカイログのコメント、賛同の予約項目を削除
		if(isMute) {
			if(last_cmt_num != null) {
				last_cmt_num.setVisibility(View.INVISIBLE);	// コメント数
			}
			if(last_thx_num != null) {
				last_thx_num.setVisibility(View.INVISIBLE);	// 賛同数
			}
			if(thx_num_icon != null) {
				thx_num_icon.setVisibility(View.INVISIBLE);		// 賛同アイコン
			}
			if(cmt_num_icon != null) {
				cmt_num_icon.setVisibility(View.INVISIBLE);	// コメントアイコン
			}
		}
    }
    
    /**
     * First shows the default avatar, hex-masked at its own size. If bmp is given, it is then
     * replaced by bmp masked to the same height and the hexagon width, e.g. a default 96 px high
     * gives about 83.1 x 96 px. Both default bitmaps are recycled only in that second case, after
     * prof_img has switched to the new image.
     */
    public void reloadAvator(Bitmap bmp) {
    	UtilBitmap utilBitmap = new UtilBitmap();
    	Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.avator_default_s);
    	Bitmap b2 = utilBitmap.resizeAndHexMask(b, b.getWidth(), b.getHeight());
    	prof_img.setImageBitmap(b2);
    	if(bmp != null) {
    		if(b2 != null) {
    			float h = b2.getHeight();
    			float w = h / 2 / 2 * (float) Math.sqrt(3) * 2;
    			Bitmap bm = utilBitmap.resizeAndHexMask(bmp, w, h);
    			prof_img.setImageBitmap(bm);
    		}
    		recycleBitmap(b2);
    		recycleBitmap(b);
    	}
    }
    
    private void recycleBitmap(Bitmap b) {
    	// Skips null and already recycled bitmaps, so calling this twice on one bitmap does
    	// nothing more.
    	if(b != null && !b.isRecycled()) {
    		b.recycle();
    	}
    }
    
    /**
     * Unwraps the ProfileAdapter from the header wrapper that ListView adds once a header view
     * exists.
     */
    private ProfileAdapter getProfileAdapter() {
		HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter)getAdapter();
		return (ProfileAdapter)headerViewListAdapter.getWrappedAdapter();
    }

    // レポート削除(ヘッダのレポートを削除する場合も含む)
    public void deleteReport(boolean isHeaderRepo, RepoData repoData) {
		ProfileAdapter adapter = getProfileAdapter();
		if (adapter != null){
			// The second report is read before the deletion, so it becomes the new header report.
			// Null means no other report exists.
			RepoData newRepoData = adapter.getSecondRepoData();
			if(isHeaderRepo) {
				updateHeaderRepo(newRepoData);
				UtilBitmap bitmap = new UtilBitmap();
		        // Puts the placeholder back so the deleted photo disappears while the next one
		        // loads.
		        Bitmap bm = bitmap.createHexBitmap(300, getResources().getColor(R.color.hex_bg));
		        last_repo.setImageBitmap(bm);
		        if (newRepoData == null) {
		        	// The only report was deleted: the header shows the no-report text.
		        	setLastImg(null);
		        } else {
		        	loadRepoImage(newRepoData);
		        }
			}
			// Removes the row from the list in every case, whether or not it was the header
			// report.
			adapter.delete(repoData);
			adapter.notifyDataSetChanged();
		}
    }

    // レポート更新(ヘッダのレポートを更新する場合も含む)
    public void updateReport(boolean isHearderRepo, RepoData repoData) {
		// The header report gets only its text refreshed. Other reports are updated in the adapter
		// and the list is redrawn.
		if(isHearderRepo) {
			updateHeaderRepo(repoData);
		} else {
			ProfileAdapter adapter = getProfileAdapter();
			if (adapter != null) {
				adapter.update(repoData);
				adapter.notifyDataSetChanged();
			}
		}
    }
    
	/**
	 * Returns null when there is no wrapped adapter.
	 */
	public Bitmap getBitmapFromCache(String key){
		ProfileAdapter adapter = getProfileAdapter();
		return adapter == null ? null : adapter.getCache(key);
	}
	
	public Bitmap setBitmapCache(String key, Bitmap bmp, int hexHeight){
		ProfileAdapter adapter = getProfileAdapter();
		// Stores through the adapter and returns the bitmap it gives back, or null with no
		// adapter.
		return adapter == null ? null : adapter.setCache(key, bmp, hexHeight);
	}
	
	// 終了処理
	public void clear() {
		BlockingImageLoader.setCancel();
		ProfileAdapter adapter = getProfileAdapter();
		if(adapter != null) {
			adapter.clear();
			adapter.clearCache();
		}
	}
}
