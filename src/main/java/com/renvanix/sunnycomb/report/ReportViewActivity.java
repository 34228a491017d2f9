/*
 * Shows a single report: a hex-masked photo with its feeling icon, thanks and comment counters,
 * the caption, temperature and humidity, the reporter's avatar and the comment thread. It also
 * lets the user thank, comment, translate, edit or delete. getIntentParams either takes a RepoData
 * from the intent or fetches one by repoid through loadRepoData. A usable report leads to
 * makeReportViews, which builds the views at once, and then loadData, which starts the comment,
 * thanks-status, avatar and photo requests whose callbacks fill those views later. repodata and
 * commentList are the shared state, and the avatar listener finds comment views by their
 * commentList index. The flags isTkClick, isSendCmnt and loadDataAlearyDone keep requests from
 * overlapping or repeating, and finishActivity hands any edited or deleted repodata back to the
 * caller.
 */
package com.renvanix.sunnycomb.report;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvanix.libwnianim.UtilBitmap;
import com.renvanix.libwnihttp.HttpGetTask;
import com.renvanix.libwnihttp.HttpListener.HttpResult;
import com.renvanix.libwnihttp.HttpListener.OnHttpTaskListener;
import com.renvanix.libwnihttp.HttpListener.OnImageGetTaskListener;
import com.renvanix.libwnihttp.ImageGetTask;
import com.renvanix.libwnijson.ModJSONArray;
import com.renvanix.libwnijson.ModJSONObject;
import com.renvanix.libwnijson.UtilJson;
import com.renvanix.libwniutil.UtilText;
import com.renvanix.libwniview.view.ModEditText;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.SunnycombActivityBase;
import com.renvanix.sunnycomb.common.BitmapCache;
import com.renvanix.sunnycomb.common.ColorManager;
import com.renvanix.sunnycomb.common.CommonParams;
import com.renvanix.sunnycomb.common.IntentExtra;
import com.renvanix.sunnycomb.common.LogCountTag;
import com.renvanix.sunnycomb.common.ProfileManager;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.debug.DebugMode2;
import com.renvanix.sunnycomb.loader.BlockingImageLoader;
import com.renvanix.sunnycomb.loader.BlockingImageLoader.BlockingImageLoaderListener;
import com.renvanix.sunnycomb.loader.BlockingImageLoader.ResultCode;
import com.renvanix.sunnycomb.loader.OnDataLoaderListener;
import com.renvanix.sunnycomb.loader.PrimaryScreenDataLoader;
import com.renvanix.sunnycomb.loader.ProfileDataLoader;
import com.renvanix.sunnycomb.loader.ReportCommentDataLoader;
import com.renvanix.sunnycomb.loader.ReportViewDataLoader;
import com.renvanix.sunnycomb.loader.ReportViewDataLoader.OnReportViewDataLoaderListener;
import com.renvanix.sunnycomb.loader.ReportViewDataLoader.OnSendCommentListener;
import com.renvanix.sunnycomb.loader.ReportViewDataLoader.TranslateType;
import com.renvanix.sunnycomb.loader.data.ProfileData;
import com.renvanix.sunnycomb.loader.data.RepoData;
import com.renvanix.sunnycomb.loader.data.ReportCommentData;
import com.renvanix.sunnycomb.profile.ProfileActivity;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.HexLoadingView;
import com.renvanix.sunnycomb.view.HexLoadingView.HexIconColor;
import com.renvanix.sunnycomb.view.NavigationBarView;
import com.renvanix.sunnycomb.view.actionsheet.ActionSheetView.OnActionSheetListener;
import com.renvanix.sunnycomb.view.actionsheet.ActionType;
import com.renvanix.sunnycomb.view.edit.EditSheetView;
import com.renvanix.sunnycomb.view.edit.EditSheetView.OnEditSheetListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ReportViewActivity extends SunnycombActivityBase implements OnClickListener, OnTouchListener {
	
	/**
	 * Ids given to views built in code, so removeOldReportViews, setMuteMode, the edit-sheet guard
	 * and the adjective update can find them again with findViewById.
	 */
	private static final int ID_HEART_NUM = 1000;
	private static final int ID_COMMENT_NUM = 1001;
	private static final int ID_EDIT_SHEET = 6000;
	private static final int ID_TEXT_ADJECTIVE = 7000;
	
	protected boolean isDebug = DebugMode2.isDebug();
	
	// shared objects
	private ReportViewActivity activity = this;
	private ProfileManager profMngr;
	private ReportViewUtil repoViewUtil;
	private UtilProf utilProf;
	private SCFontStyle fontStyle;
	private BitmapCache bc;
	private PrimaryScreenDataLoader primaryScreenDataLoader;

	/**
	 * Set false whenever makeImageView has no full photo yet, and set true by loadData once it
	 * starts its requests; while true, loadData does nothing.
	 */
	private boolean loadDataAlearyDone = false;		// 各種非同期処理完了
	
	private boolean isShowRepoImage = false;		// レポート画像(ピンチイン)主示
	/**
	 * Starts true, so thanks taps are ignored until loadThanksStatus gets a response and clears
	 * it.
	 */
	private boolean isTkClick = true;				// tk 処理中(true is busy)
	private boolean isMute = false;					// 関連データ主示
	
	private boolean isLogin = false;				// ログイン状態(true is logined)
	private int idTextColor;						// コメントTextColor
	
	// variables
	private int ICON_W = 80;						// アイコンサイズ
	/**
	 * Avatar size in pixels, with the same proportion as the report hex: 80 / √3 × 2 ≈ 92.4,
	 * truncated to 92.
	 */
	private int ICON_H = 92;
	
	Handler mHandler;
	private String repoid;
	private RepoData repodata = null;
	/**
	 * -1 means there is no main-screen list entry, so thanks changes are not copied to
	 * primaryScreenDataLoader.
	 */
	private int repoIndex;							// レポートList index
	/**
	 * Full-size photo kept for the full-screen PinchImageView; while it is non-null, makeImageView
	 * reuses it and loadData is not run again.
	 */
	private Bitmap repoBitmap;						// リポート画像
	private float repoImgWidth;						// レポートImage size
	private float repoImgHeight;
	private String akey;							// ユーザID(akey)
	/**
	 * Selects the next thanks action: true sends a new thanks, false removes the existing one;
	 * loadThanksStatus sets it from the server.
	 */
	private boolean isThanks = true;				// tk送信可能(true is not thanked yet)
	private List<ReportCommentData> commentList;	// コメントデータList
	private ColorManager.ColorInfo colorInfo = null;	// 時間帯のColor
	private ColorManager colorManager = ColorManager.getInstance();
	/**
	 * Set while a comment send is in flight so a second tap on send does nothing until onFinish
	 * clears it.
	 */
	private boolean isSendCmnt = false;
	private boolean isShowKeyboard = false;			// true is show keyboard
	/**
	 * Pressed-state text colour, replaced in onCreate by the icon_over resource colour.
	 */
	private int colorOver = Color.LTGRAY;
	/**
	 * Either flag makes finishActivity return RESULT_OK together with repodata.
	 */
	private boolean isEdited = false;				// 投稿 or コメント 編集
	private boolean isDeleted = false;				// 投稿 削除
	
	// common utility for all views
	private CommonParams commonParams;
	
	// objects
	private ScrollView scrollview;
	
	private PinchImageView repo_img;
	private DrawHex dh;		// 六角形
	
	// GONE支援有りのボタンなのでView型に
	private View button_trans;				// 翻訳ボタン
	private ImageView image_trans;			// 翻訳imageview
	private TextView text_trans;			// 翻訳textview
	private View button_edit;				// 編集ボタン
	private ImageView image_edit;			// 編集imageview
	private TextView text_edit;				// 編集textview
	
	private ModEditText comment_input;		// コメントinputフィールド
	private LinearLayout comment_layout;	// コメント表示 Layout
	private TextView comment_text;			// 投稿のコメント
	
	private TextView send_comment_btn;		// コメント送信ボタン
	private View catch_touch_event;			// Catch TouchEvent(for non-loginin)
	
	private HexLoadingView loading_view;		// ローディングアイコンView(六角形)
	
	private LinearLayout reporter_layout;		// アイコン＆ユーザ名表示
	private ImageView reporter_icon;			// ユーザーアイコン
	private TextView reporter_name_text;		// ユーザー名
	private TextView tv_thanks_num;				// tanks数
	private TextView tv_cmt_num;				// コメント数
	private ImageView thanksIcon;				// tanks icon(by being clicked, change img)
	private ImageView repoImage;
	/**
	 * Both loaders are reused for every request from this screen; repoCmntLoader is
	 * re-parameterised on each loadReportComment call.
	 */
	private ReportViewDataLoader reportViewDataLoader = new ReportViewDataLoader();
	private ReportCommentDataLoader repoCmntLoader = new ReportCommentDataLoader();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this precedes
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_view_activity);

        utilProf = new UtilProf(this);
        repoViewUtil = new ReportViewUtil();
        fontStyle = SCFontStyle.getInstance();
        profMngr = ProfileManager.getInstance();

        // ProfileManager is initialised before akey is read, and isLogin below depends on that
        // akey.
        profMngr.init(this);
        akey = profMngr.getAkey();
        
        primaryScreenDataLoader = PrimaryScreenDataLoader.getInstance();
        
        mHandler = new Handler();

        isLogin = getLoginStatus();
        
        bc = BitmapCache.getInstance();
        
        // Widgets must be bound before getIntentParams, because makeReportViews and the loaders
        // write into them.
        initWidgets();

        // KEYBOARDの自動開き防止
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        // Report data and requests start here; an asynchronous fetch may still be running when
        // onCreate returns.
        getIntentParams(getIntent());

    	colorOver = getResourceColor(R.color.icon_over);
        
		getActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	
    	// A new intent reloads everything for the new report through the same path as onCreate.
    	// The previous report's photo is dropped so makeImageView lets loadData run again.
    	repoBitmap = null;
    	getIntentParams(intent);
    }
    
    /**
     * intentから渡されるパラメータを取得する.
     * 
     * @param intent パラメータの入ったintent
     */
    private void getIntentParams(Intent intent) {
    	IntentExtra intentExtra = new IntentExtra(intent);
        // The list index is kept only so thanks changes can be written back to that list entry.
        repoIndex = intentExtra.getInt("repoindex", -1);	// only the main screen gives its list index
        repodata = (RepoData)intentExtra.getSerializable("repodata");	// レポートlistからの投稿データ
        isMute = intentExtra.getBoolean("mute", false);

        // A RepoData without a time value is treated as incomplete and fetched again by its
        // repoid; with a time, it is shown directly.
        if (repodata != null) {
            repoid = repodata.getRepoid();
            
            // RepoDataに時刻が無い場合はリポートデータをロードする
            if (repodata.getTm() == null) {
            	loadRepoData();
            } else {
            	makeReportViews();		// レポートView作成
            	loadData();				// 各種データロード
            }
        } else {
            // Without a RepoData only the repoid is known, and only this branch reads the push
            // flag that decides whether leaving goes through backToHex.
            repoid = intentExtra.getString("repoid");
            
            isFromPush = intentExtra.getBoolean("push", false); 
            loadRepoData();	// リポートデータのロード
        }

        // Counted on every intent, including onNewIntent.
        countLog(LogCountTag.CountTag.REPORT);
    }
    
    /**
     * 以下のレイアウトの表示/非表示を制御する.
     * ・サムネールの下部
     * ・コメントレイアウト
     * ・コメント入力レイアウト
     * 
     * @param mute 非表示はtrue
     */
    private void setMuteMode(boolean mute) {
    	// サムネール下部
		FrameLayout report_img_layout = (FrameLayout)findViewById(R.id.report_img_layout);
		// mute hides the two photo counters, the comment input and the comment list; false shows
		// them again.
		int visibility = mute ? View.GONE : View.VISIBLE;
		
		View v = report_img_layout.findViewById(ID_COMMENT_NUM);
		if (v != null) {
			v.setVisibility(visibility);
		}
		v = report_img_layout.findViewById(ID_HEART_NUM);
		if (v != null) {
			v.setVisibility(visibility);
		}
		
		// コメント入力レイアウト
		v = findViewById(R.id.comment_input_layout);
		if (v != null) {
			v.setVisibility(visibility);
			// The touch blocker follows mute only for logged-out users; when logged in it is
			// always GONE, so the input receives taps directly.
			catch_touch_event.setVisibility(isLogin ? View.GONE : visibility);
		}
		
		// コメントレイアウト
		if (comment_layout != null) {
			comment_layout.setVisibility(visibility);
		}
    }
    
    /**
     * 時刻に応じてコメントエリアのBGを変更する.
     */
	private void setCommentBgColor() {
		// Registers under a fixed key and returns the ColorInfo that onDestroy later passes to
		// removeOnColorChangedListener.
		colorInfo = colorManager.addOnColorChangedListener("ReportViewActivity", new ColorManager.OnColorChangedListener() {
			@Override
			public void onChanged(ColorManager.ColorOfTime colorOfTime, int duration, int color, int colorRes) {
				int idBgColor = R.drawable.comment_edit_bg_daytime;			// 日中デフォルト
				int colorResId = R.color.comment_edit_bg_daytime;
				
				// Each time of day pairs an input background drawable with a send-button colour;
				// an unmatched value keeps the daytime pair set above.
				switch (colorOfTime) {
				case DAYTIME:
					idBgColor = R.drawable.comment_edit_bg_daytime;			// 日中
					colorResId = R.color.comment_edit_bg_daytime;
					break;
				case NIGHTTIME:
					idBgColor = R.drawable.comment_edit_bg_nighttime;		// 夜
					colorResId = R.color.comment_edit_bg_nighttime;
					break;
				case SUNRIZE:
					idBgColor = R.drawable.comment_edit_bg_sunrise;			// サンライズ
					colorResId = R.color.comment_edit_bg_sunrize;
					break;
				case SUNSET:
					idBgColor = R.drawable.comment_edit_bg_sunset;			// サンセット
					colorResId = R.color.comment_edit_bg_sunset;
					break;
				default:
					break;
				}
				
				// Stored so onTouch can restore the send button to this colour when a press ends.
				idTextColor = getResourceColor(colorResId);
				send_comment_btn.setTextColor(idTextColor);					// SEND部
				comment_input.setBackgroundResource(idBgColor);				// 入力エリア
			}
		});
	}
    
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	
    	// Input focus is dropped on every window focus change; losing focus runs the focus
    	// listener that hides the soft keyboard.
    	comment_input.clearFocus();
    	if (hasFocus) {
        	setCommentBgColor();								// 時間帯のコメントBG Color
        	
            comment_input.setTypeface(fontStyle.getRegular());	// 入力Font変更
            
            // NavigationBar title setting
            if (repodata != null) {
            	// Title and map button both read repodata, so they are skipped while an
            	// asynchronous fetch has not produced it yet.
            	setTitle();    // 時刻タイトル設定
            	setMapButton();	// Map button 設定
            }
    	}
    }
    
    /**
     * 時刻を設定する.
     * Navigation barのタイトル設定
     */
    private void setTitle() {
        long tm = 0;
		try {
			// The time is stored as a string; a missing or non-numeric value throws and is caught
			// below, leaving the title unchanged.
			tm = Long.valueOf(repodata.getTm());
			setNavigationBarTitle(repodata.getCity(), repoViewUtil.makeDateString(getApplicationContext(), tm));
		} catch (NullPointerException e) {
			// empty
		} catch (NumberFormatException e) {
			// empty
		}
    }
    
    private void setMapButton() {
        // Map button表示設定
        handler.post(new Runnable() {
			@Override
			public void run() {
				// The pin opens the map only when both coordinates differ from -999; otherwise the
				// hidden pin variant is shown.
				if (repodata != null && repodata.getLatDouble() != -999 && repodata.getLonDouble() != -999) {
					setNavigationBarRightButton(NavigationBarView.IconType.PIN, new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, ReportMapViewActivity.class);
				        	intent.putExtra("repodata", repodata); 
				        	intent.putExtra("tag_from", LogCountTag.CountTag.REPORT);
				    		startActivity(intent);
				    		setActivityAnimSlideStart();
						}
					});
				} else {
					setNavigationBarRightFalseButton(NavigationBarView.IconType.PIN_HIDE);
				}
			}
		});
    }
    
    @Override
	protected void onResume() {
    	super.onResume();
    }
    
    @Override
	protected SunnycombActivityBase.NaviBarAlpha getNaviBarAlpha() {
    	return SunnycombActivityBase.NaviBarAlpha.ALPHA_96;
    }
    
    @Override
    protected void finishActivity() {
    	// Push launches return to the hex screen with no result; other launches always put the
    	// delete flag in the result.
    	if (isFromPush) {
    		backToHex();
    	} else {
    		Intent data = new Intent();
    		// RESULT_OK carries the possibly changed repodata back; RESULT_CANCELED still carries
    		// delete=false.
    		data.putExtra("delete", isDeleted);
    		if (isEdited || isDeleted) {
	    		data.putExtra("repodata", repodata); 
	    		setResult(RESULT_OK, data);
    		} else {
	    		setResult(RESULT_CANCELED, data);
    		}
    		finish();
    		setActivityAnimAlphaFinish();
    	}
    }

    /**
     * ウィジェットの初期化とFONTの設定を行う.
     */
    private void initWidgets() {
        scrollview = (ScrollView)findViewById(R.id.report_detail_scrollview);
        
        repo_img = (PinchImageView)findViewById(R.id.report_img);
        
        loading_view = (HexLoadingView)findViewById(R.id.loading_view);
        
        reporter_layout = (LinearLayout)findViewById(R.id.reporter_layout);
        reporter_icon = (ImageView)findViewById(R.id.reporter_icon);
        reporter_name_text = (TextView)findViewById(R.id.reporter_name_text);
        reporter_name_text.setTypeface(fontStyle.getMedium());
        reporter_name_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        
        comment_input = (ModEditText)findViewById(R.id.comment_input);
        send_comment_btn = (TextView)findViewById(R.id.send_comment_btn);
        catch_touch_event = findViewById(R.id.catch_touch_event);
        
        button_trans = findViewById(R.id.button_trans);
        image_trans = (ImageView)findViewById(R.id.image_trans);
        text_trans = (TextView)findViewById(R.id.text_trans);
        
        button_edit = find_GONE(R.id.button_edit);
        image_edit = (ImageView)findViewById(R.id.image_edit);
        text_edit = (TextView)findViewById(R.id.text_edit);
        
        comment_layout = (LinearLayout)findViewById(R.id.comment_layout);
    }
    
    /**
     * 自分の投稿の場合のみ編集ボタンを主示する.
     */
    private void setButtonEditVisibility() {
    	// With no report or no UtilProf there is no owner to compare, so the edit button is
    	// hidden.
    	if (repodata == null || utilProf == null) {
    		button_edit.setVisibility(View.GONE);
    		return;
    	}
    	
    	// 投稿のユーザーIDと自分のユーザーIDが一致しているかを確認
    	String ridOfThisReport=repodata.getRid();
        String myRid = utilProf.getReporterId();
        if(ridOfThisReport == null) {
            button_edit.setVisibility(View.GONE);
            return;
        }
        // Visible only when the report's rid equals the viewer's rid; on a mismatch the visibility
        // is left as it was.
        if(ridOfThisReport.equals(myRid))
            button_edit.setVisibility(View.VISIBLE);
    }
    
    /**
     * OnClickListener, setOnTouchListenerのセットを一括 (top command)
     * @param v SetOnTouchListenerを設定するView
     */
    private void setClickTouchListener(View v) {
    	// Each button gets both listeners: onTouch paints the pressed state and onClick performs
    	// the action.
    	v.setOnClickListener(this);
    	v.setOnTouchListener(this);
    }
    
    /**
     * イベント処理のセットを行う.<br />
     */
    private void initCallbacks() {
        // ONCOMMANDイベント処理
    	setClickTouchListener(send_comment_btn);
    	setClickTouchListener(button_trans);
    	setClickTouchListener(button_edit);
    	setClickTouchListener(reporter_layout);
    	// The input gets only a click listener, so no pressed colouring is applied to it.
    	comment_input.setOnClickListener(this);
    	
    	// KEYBOARD消去の場合
    	comment_input.setKeyboardListener(new ModEditText.KeyboardListener() {
			
			@Override
			public void onClose(int charCode) {
				isShowKeyboard = false;
			}
		});
    	
    	// フォーカスアウト操作
    	comment_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus always hides the keyboard and clears isShowKeyboard, which onKeyUp
				// and the photo tap check.
				if (!hasFocus) {
                	isShowKeyboard = false;
                	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                	imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
    	
    	// commentボタン非ログイン時のイベント処理
    	catch_touch_event.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The blocker lies over the comment input for logged-out users and turns taps into
				// the login popup.
				showLoginPopupView(akey);
			}
		});
    }
        
    /**
     * リポートデータをもとにスクリーンに画像(サムネール)&コメントを設置する.
     */
    private void makeReportViews() {
        // Without report data nothing can be drawn, so an error toast is shown and the screen
        // closes.
        if (repodata == null) { // elements error
        	Toast.makeText(this, getString(com.renvanix.sunnycomb.R.string.resetpassword_error_unknwon), Toast.LENGTH_LONG).show();			
        	finishActivity();
        } else {
            makeImageView();	// レポート画像
            makeContentView();	// コンテンツデータ
            setButtonEditVisibility();	// 編集ボタン(自分の投稿の場合に編集主示)
            // Counters and comments start hidden; loadReportComment later applies the mute state
            // returned by the comment loader.
            setMuteMode(true);	// サムネールレイアウト
        }
    }
    
    /**
     * サムネールレイアウトを表示する.
     */
    private void makeImageView() {
    	commonParams = CommonParams.getInstance();
    	
    	// 仕様による計算
        repoImgWidth = (float) (commonParams.getDispWidth() * 0.8);
        // Width is 80% of the display and height is width / √3 × 2, a hexagon's height-to-width
        // ratio; for a 1080 px display that gives 864 × 997.66, cast to 864 × 997 for the layout
        // params.
        repoImgHeight = (float)(repoImgWidth / Math.sqrt(3) * 2); 

        // レポート画像レイアウト
    	FrameLayout fl_repo_img = (FrameLayout)findViewById(R.id.report_img_layout);
    	// The photo view is created once and reused when onNewIntent rebuilds the screen, so views
    	// do not pile up.
    	if (repoImage == null){
    		repoImage = new ImageView(this);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int)repoImgWidth, (int)repoImgHeight, 1);
	        repoImage.setLayoutParams(param);
	        repoImage.setBackgroundColor(Color.TRANSPARENT);	// hex形で表示する場合も角があるため
    		fl_repo_img.addView(repoImage);
    	}

    	if (dh == null) {
    		dh = new DrawHex(this);
    		// Translucent white hexagon shown as a placeholder while no image is available.
    		dh.setARGB(150, 255, 255, 255);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int)repoImgWidth, (int)repoImgHeight, 1);
	        dh.setLayoutParams(param);
	        fl_repo_img.addView(dh);
    	}
    	
        // hex形にマスキングを行う
		UtilBitmap utilBitmap = new UtilBitmap();
        // A photo from an earlier report is resized and masked again; loadDataAlearyDone is not
        // reset here, so loadData stays skipped.
        if (repoBitmap != null) {
        	// 画像読み込み済み
            Bitmap img = utilBitmap.resizeAndHexMask(repoBitmap, repoImgWidth, repoImgHeight);
            repoImage.setImageBitmap(img);
            repoImage.setVisibility(View.VISIBLE);
            dh.setVisibility(View.GONE);
        } else {
        	if (repodata.getThumbBytes() != null) {
        		loadDataAlearyDone = false;
            	// サムネールビットマップ読込(byteArrayから復号化)
            	Bitmap thumbBmp = BitmapFactory.decodeByteArray(repodata.getThumbBytes(), 0, repodata.getThumbBytes().length);
                repoImage.setImageBitmap(thumbBmp);
                // Bytes are dropped after decoding, so a later call on the same RepoData shows the
                // hex placeholder instead of the thumbnail.
                repodata.setThumbBytes(null);

                dh.setVisibility(View.GONE);
        	} else {
        		// No thumbnail: the image view is hidden and only the hex placeholder shows until
        		// loadImage calls setBitmap.
        		loadDataAlearyDone = false;
        		
        		repoImage.setVisibility(View.GONE);
        		dh.setVisibility(View.VISIBLE);
        	}
    	}

        // report image frame layout にviewを追加
    	removeOldReportViews(fl_repo_img);
    	// Old overlays are removed first so repeated calls replace them; the feel, thanks and
    	// comment layouts are then stacked in this order on the photo frame.
    	fl_repo_img.addView(makeFeelView());	// FEELレイアウト

    	fl_repo_img.addView(makeThanksNumView());		// Thanks用UI

    	fl_repo_img.addView(makeCmtNumView());		// COMMENT用UI
    }
    
    private void removeOldReportViews(FrameLayout fl) {
    	View v = fl.findViewById(ID_TEXT_ADJECTIVE);
    	// The adjective TextView sits in a LinearLayout inside the FrameLayout built by
    	// makeFeelView, so its grandparent is the view that was added to fl.
    	if (v != null) fl.removeView((View)v.getParent().getParent());
    	v = fl.findViewById(ID_HEART_NUM);
    	if (v != null) fl.removeView(v);
    	v = fl.findViewById(ID_COMMENT_NUM);
    	if (v != null) fl.removeView(v);
    	// Walks backwards so each removal does not shift indices still to visit; only
    	// ReportCommentView children are removed.
    	for (int i = comment_layout.getChildCount() - 1; i >= 0; i--) {
    		if (comment_layout.getChildAt(i) instanceof ReportCommentView) comment_layout.removeViewAt(i);
    	}
    }
    
    /**
     * FEELレイアウトを生成する.
     * @return FEEL用layout
     */
	private FrameLayout makeFeelView() {
    	// Built fresh on each makeImageView call and anchored bottom-centre over the photo, as
    	// wide as the hex image.
    	FrameLayout fl = new FrameLayout(this);
    	
		FrameLayout.LayoutParams flParam = new FrameLayout.LayoutParams((int)repoImgWidth, WC, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

    	fl.setLayoutParams(flParam);

    	LinearLayout ll = new LinearLayout(this);
    	ll.setLayoutParams(new LinearLayout.LayoutParams(MP, WC));
    	ll.setOrientation(LinearLayout.VERTICAL);
    	// The adjective is inset by 10% of the image width on each side; 864 px gives 86 px.
    	int wMargin = (int)(repoImgWidth * 0.1);

    	// 形容詞レイアウト
    	TextView adjective = new TextView(this);
    	LinearLayout.LayoutParams adjParam = new LinearLayout.LayoutParams((int)repoImgWidth, WC, 1);
    	adjective.setLayoutParams(adjParam);
    	adjective.setGravity(Gravity.CENTER_HORIZONTAL);
    	adjective.setTypeface(fontStyle.getRegular());
    	adjective.setTextColor(Color.WHITE);
    	adjective.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
    	adjective.setSingleLine(true);
		adjective.setEllipsize(TextUtils.TruncateAt.END);
    	// The 50 px bottom padding keeps the adjective above the feel icon below it.
    	adjective.setPadding(wMargin, 0, wMargin, 50);
    	adjective.setId(ID_TEXT_ADJECTIVE);
    	
        String tx_adj = repodata.getAdjective();
        if (UtilText.isString(tx_adj)) {
        	adjective.setText(tx_adj);
        } else {
        	adjective.setText("");
        }
        
        ll.addView(adjective);
        
        // FEEL レイアウト
    	ImageView feelimg = new ImageView(this);
    	feelimg.setPadding(0, 10, 0, 35);
    	// A null feel becomes an empty string, which matches none of the cases and takes the else
    	// branch.
    	String skyfeel = (repodata.getSkyfeel()==null) ? "" : repodata.getSkyfeel();
    	LinearLayout.LayoutParams feelParam;
    	int height = 0;
    	if (skyfeel.equals("1")) {
    		feelimg.setImageResource(R.drawable.feeling_1);
    	} else if (skyfeel.equals("2")) {
    		feelimg.setImageResource(R.drawable.feeling_2);
    	} else if (skyfeel.equals("3")) {
    		feelimg.setImageResource(R.drawable.feeling_3);
    	} else if (skyfeel.equals("4")) {
    		feelimg.setImageResource(R.drawable.feeling_4);
    	} else if (skyfeel.equals("5")) {
    		feelimg.setImageResource(R.drawable.feeling_5);
    	} else {
        	// Unknown or missing feel shows no image but takes a fixed 40 dp height instead of
        	// wrapping empty content.
        	height = repoViewUtil.convertDpToPixel(40, this);
    	}

    	if (height != 0) {
    		feelParam = new LinearLayout.LayoutParams(MP, height, 1);
    	} else {
    		feelParam = new LinearLayout.LayoutParams(MP, WC, 1);
    	}
    	feelimg.setLayoutParams(feelParam);
    	
    	ll.addView(feelimg);

		fl.addView(ll);
		
        return fl;
    }
    
    /**
     * 右下にコメント数主示レイアウトを設置する.
     * @return コメント用layout
     */
    private FrameLayout makeCmtNumView() {
    	FrameLayout fl = new FrameLayout(this);

		// Anchored bottom-right of the photo; makeThanksNumView uses bottom-left.
		FrameLayout.LayoutParams flParam = new FrameLayout.LayoutParams(WC, WC, Gravity.BOTTOM | Gravity.RIGHT);

    	fl.setLayoutParams(flParam);
    	
    	LinearLayout ll = new LinearLayout(this);
    	FrameLayout.LayoutParams llParam = new FrameLayout.LayoutParams(WC, WC);

    	ll.setLayoutParams(llParam);

    	ll.setOrientation(LinearLayout.HORIZONTAL);
    	
        // コメントテクストView
    	tv_cmt_num = new TextView(this);
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WC, MP, 16);

    	tv_cmt_num.setLayoutParams(lp);
    	tv_cmt_num.setGravity(Gravity.CENTER_VERTICAL);
    	tv_cmt_num.setTextColor(Color.WHITE);
    	tv_cmt_num.setTypeface(fontStyle.getMedium());	
    	tv_cmt_num.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0F);
    	// Starts from the count in repodata; loadReportComment and updateCommentNum overwrite it
    	// from commentList.
    	tv_cmt_num.setText(String.valueOf(repodata.getCommentNum()));
    	
    	ll.addView(tv_cmt_num);
    	
    	// ImageView コメントマーク
    	ImageView icon = new ImageView(this);
    	icon.setLayoutParams(new LinearLayout.LayoutParams(WC, WC));
    	icon.setImageResource(R.drawable.comment_btn_tap);
    	icon.setPadding(10, 10, 10, 10);
    	
    	ll.addView(icon);
    	
    	fl.addView(ll);
    	
    	// コメントGOのイベント設定
    	fl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout ll = (LinearLayout)findViewById(R.id.comment_input_layout);
				View separator = (View)findViewById(R.id.top_separator);
				int sv_height = scrollview.getHeight();
				// Visible space below the bar is the display height minus the input bar and the
				// separator; e.g. 1920 − 150 − 2 = 1768.
				int disp_height = commonParams.getDispHeight() - ll.getHeight() - separator.getHeight();
				
				// A scroll view shorter than that space is scrolled fully down; otherwise it is
				// scrolled to that y offset, e.g. 1768.
				if (sv_height < disp_height) {
					scrollview.fullScroll(ScrollView.FOCUS_DOWN);
				} else {
					scrollview.scrollTo(0, disp_height);
				}
			}
		});
    	
    	// setMuteMode and removeOldReportViews find this layout by ID_COMMENT_NUM.
    	fl.setId(ID_COMMENT_NUM);
    	
    	return fl;
    }
    
    /**
     * 左下に追加する "thanks" 主示用Layoutを生成する.
     *
     * @return thanks 用layout.
     */
    private FrameLayout makeThanksNumView() {
    	FrameLayout fl = new FrameLayout(this);

		// Anchored bottom-left of the photo.
		FrameLayout.LayoutParams flParam = new FrameLayout.LayoutParams(WC, WC, Gravity.BOTTOM | Gravity.LEFT);

    	fl.setLayoutParams(flParam);
    	
    	LinearLayout ll = new LinearLayout(this);
    	FrameLayout.LayoutParams llParam = new FrameLayout.LayoutParams(WC, WC);
    	ll.setLayoutParams(llParam);
    	ll.setOrientation(LinearLayout.HORIZONTAL);
    	
    	thanksIcon = new ImageView(this);
    	thanksIcon.setLayoutParams(new LinearLayout.LayoutParams(WC, WC));
    	thanksIcon.setImageResource(R.drawable.thanks_btn_tap);
    	thanksIcon.setPadding(10, 10, 10, 10);
    	ll.addView(thanksIcon);
    	
    	tv_thanks_num = new TextView(this);
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WC, MP, 16);
    	tv_thanks_num.setLayoutParams(lp);
    	tv_thanks_num.setTypeface(fontStyle.getMedium());	
    	tv_thanks_num.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0F);
    	tv_thanks_num.setTextColor(Color.WHITE);
    	tv_thanks_num.setGravity(Gravity.CENTER_VERTICAL);
    	// Starts from repodata's thanks count; the click handler below changes it.
    	tv_thanks_num.setText(String.valueOf(repodata.getTp()));
    	
    	ll.addView(tv_thanks_num);
    	fl.addView(ll);

    	fl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isTkClick blocks further taps while a request is in flight. It is cleared again
				// once the response arrives.
				if (!isTkClick) {
					isTkClick = true;
					// The label and icon change only when showLoginPopupView() returns false.
					if (!showLoginPopupView()) {
						// The label is updated before the server answers: with tp 12 it shows 13
						// when adding and 11 when removing; repodata is not changed yet.
						tv_thanks_num.setText(String.valueOf(""));
		            	int tp = repodata.getTp();
		            	if (isThanks) {
		            		thanksIcon.setImageResource(R.drawable.thanks_btn_checked);
		            		tv_thanks_num.setText(String.valueOf(tp + 1));
		            		// thanks tap submit
		            	} else {
							thanksIcon.setImageResource(R.drawable.thanks_btn_tap);
							tv_thanks_num.setText(String.valueOf(tp - 1));
							// thanks tap delete
		            	}
		            	
		        		// Callbacks from this task set the final count and icon from the server's
		        		// answer and always clear isTkClick at the end.
		        		HttpGetTask httpGetTask = new HttpGetTask(activity.getApplicationContext(), new OnHttpTaskListener() {
		    				@Override
		    				public void onStart() {
		    				}
		    				
		    				@Override
		    				public void onFinish(HttpResult resultCode, String result) {
		    					if (resultCode == HttpResult.RES_OK) {
		    						try {
			        					JSONObject obj = new JSONObject(result);
			        					JSONObject status = UtilJson.getJSONObject(obj, "status");
			        					String auth = status.getString("auth");
			        					
			        					// repodata still holds the pre-tap count, so the committed
			        					// value is tp plus or minus one, matching the label shown
			        					// above.
			        					int tp = repodata.getTp();
			        					
				    					tv_thanks_num.setText(String.valueOf(""));
				    					// Only auth "OK" commits the change. repodata and the list
				    					// screen's copy (by repoIndex, when opened from the main
				    					// screen) are updated together so both show the same count.
				    					if (isThanks && auth.equals("OK")) {
				    						// thanks score OK
			        						isThanks = false;
			        						thanksIcon.setImageResource(R.drawable.thanks_btn_checked);
			        						// countup
			        						repodata.setTp(tp + 1);
			        						tv_thanks_num.setText(String.valueOf(repodata.getTp()));
			        						// report list同期
			        						if (repoIndex >= 0) primaryScreenDataLoader.setThanks(repoIndex, tp + 1);
				    					} else if (!isThanks && auth.equals("OK")) {
				    						// delete thanks
				    						isThanks = true;
				    						thanksIcon.setImageResource(R.drawable.thanks_btn_tap);
				    						// countdown
				    						repodata.setTp(tp - 1);
				    						tv_thanks_num.setText(String.valueOf(repodata.getTp()));
				    						// report list同期
				    						if (repoIndex >= 0) primaryScreenDataLoader.setThanks(repoIndex, tp - 1);
				    					} else {
				    						// something error
				    						tv_thanks_num.setText(String.valueOf(repodata.getTp()));
				    						thanksIcon.setImageResource(R.drawable.thanks_btn_tap);
				    					}
		    						} catch (Exception e) {
		    						}
		    					} else {
		    						// A failed request puts back the stored count and an icon
		    						// matching isThanks, undoing the change made on tap.
		    						tv_thanks_num.setText(String.valueOf(repodata.getTp()));
		    						thanksIcon.setImageResource(isThanks ? R.drawable.thanks_btn_tap : R.drawable.thanks_btn_checked);
		    					}
		    					// Runs after every response, parsed or not, so taps are accepted
		    					// again.
		    					isTkClick = false;
		    				}
		    			});
		        		
		        		String baseurl;
		        		// isThanks picks which of the two endpoints is called; the handler above
		        		// applies +1 when it was true and −1 otherwise.
		        		if (isThanks) {
		        			baseurl = "https://api.example/app/api_thanks_submit.cgi";
		        		} else {
		        			baseurl = "https://api.example/app/api_thanks_delete.cgi";
		        		}
		        		
		        		// ○○.cgi?akey=xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx&repoid=xxxxxxxxxxxxxxxx
		        		String url = String.format("%s?akey=%s&repoid=%s", baseurl, akey, repodata.getRepoid());
		        		
		        		// The request carries the same two query parameters as the thanks check in
		        		// loadThanksStatus.
		        		httpGetTask.start(url);
					}
				}
			}
		});
    	// setMuteMode and removeOldReportViews find this layout by ID_HEART_NUM.
    	fl.setId(ID_HEART_NUM);
    	return fl;
    }

    /**
     * スクロールレイアウトにレポートデータを設置する.
     * KEY : city, caption, temperature, repofeel
     * Optional ★
     */
    private void makeContentView() {
    	// ★comment text
    	comment_text = (TextView)findViewById(R.id.comment_text);
    	comment_text.setTypeface(fontStyle.getRegular());
    	comment_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        // The caption view is hidden when the caption is empty.
        setReportComment(repodata.getCaption());

        // 温度
        TextView temp_tv = (TextView)findViewById(R.id.temp_text);
        temp_tv.setTypeface(fontStyle.getMedium());
        // Temperature text comes from ReportViewUtil, which is also given utilProf.
        temp_tv.setText(repoViewUtil.makeTempString(activity, repodata, utilProf));

        // 湿度
        TextView hum_tv = (TextView)findViewById(R.id.hum_text);
        hum_tv.setTypeface(fontStyle.getMedium());
        hum_tv.setText(repoViewUtil.makeHumString(activity,repodata));
        
        // Profile名称設置
        if (isEmpty(repodata.getName())) {
        	// A missing reporter name shows as a dash.
        	reporter_name_text.setText("-");
        } else {
	    	reporter_name_text.setText(repodata.getName());
        }
    }
    
	/**
	 * 1回のみ.
	 * - 過去のコメント(有れば)
	 * - thanksステータス
	 * - Profileアイコン
	 * - サムネール
	 */
    private void loadData() {
    	// Guards against starting the same requests twice for one report; makeImageView clears the
    	// flag only when no full photo is held.
    	if (!loadDataAlearyDone) {
    		// 過去のコメントのロード
    		loadReportComment();
    		
    		// Its response also clears isTkClick, which lets thanks taps through.
    		loadThanksStatus();	// tanks submitステータス調査
    		
    		// 投稿者アイコンのロード
    		loadAvator(repodata.getProf_photo());
    		// サムネールのロード
    		loadImage(repodata.getPhoto());
    		// Set as soon as the requests are started, not when they finish.
    		loadDataAlearyDone = true;
    		// Stops the spinner loadRepoData may have started; the photo, comments and avatar
    		// continue loading in the background.
    		if (loading_view.getVisibility() == View.VISIBLE) {
    			loading_view.stopLoading();
    		}
    		
            // Sets the map pin again now that repodata is known, as onWindowFocusChanged may have
            // run before it existed.
            setMapButton();
    	}
    }
    
    /**
     * 画像のロードを行う.
     * 
     * @param url 画像URL
     */
    private void loadImage(final String url) {
    	// The cache is keyed by URL; a hit is shown immediately with no network request.
    	Bitmap bmp = bc.getBitmap(url);
    	if (bmp != null) {
    		setBitmap(bmp);
    	} else {
    		ImageGetTask imageGetTask = new ImageGetTask(url, null, new OnImageGetTaskListener() {
    			@Override
    			public void onStart() {
    			}
    			
    			@Override
    			public void onFinish(HttpResult resultCode, Bitmap result) {
    				if (resultCode == HttpResult.RES_OK) {
    					// Only a successful download is cached and shown; on failure the thumbnail
    					// or hex placeholder stays.
    					bc.putBitmap(url, result);
    					setBitmap(result);
    				}
    			}
    		});
    		
    		imageGetTask.start();
    	}
    }
    
    private void setBitmap(Bitmap bmp) {
		UtilBitmap utilBitmap = new UtilBitmap();
    	repoBitmap = bmp;
		// The original bitmap is kept for full-screen viewing while a resized, hex-masked copy is
		// shown in the frame.
		Bitmap img = utilBitmap.hexMaskNoResize(repoViewUtil.resizeImage(activity, repoBitmap, repoImgWidth, repoImgHeight));
        repoImage.setImageBitmap(img);
        repoImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A photo tap is ignored while the keyboard is marked as shown; otherwise the
				// navigation bar hides and the full-size photo opens.
				if (!isShowKeyboard) {
					hideNaviBar();

					isShowRepoImage = true;
	                // Full screen shows the unmasked original on black; tapping it calls
	                // hideRepoImage.
	                repo_img.setImageBitmap(repoBitmap);
	                repo_img.setBackgroundColor(Color.BLACK);
	                repo_img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							hideRepoImage();
						}
					});
	                repo_img.setVisibility(View.VISIBLE);
				}
			}
		});
        
        // The real photo replaces the hex placeholder once it is loaded.
        repoImage.setVisibility(View.VISIBLE);
        dh.setVisibility(View.GONE);
	}
    
    /**
     * 投稿者のプロファイルを取得し、アバターを取得する.
     */
    private void loadReporterData() {
        String rid = repodata.getRid();

        final ProfileDataLoader profileDataLoader = new ProfileDataLoader();
        
    	// Another user's rid is passed on; an empty rid or the viewer's own rid loads the viewer's
    	// profile with a null rid.
    	if (UtilText.isString(rid) && !rid.equals(profMngr.getReporterId())) {
            // 他人のprofileを取得
    		profileDataLoader.setParam(rid, akey);
    	} else {
            // 自分のprofileを取得 rid必要無いため
    		profileDataLoader.setParam(null, akey);
    	}
    	
    	profileDataLoader.start(this, new OnDataLoaderListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish(boolean result) {
				ProfileData profileData = profileDataLoader.getProfileData();
				if (profileData != null) {
					String url = profileData.getProfPhoto();
					// loadAvator is re-entered only with a non-empty URL, so the loadAvator →
					// loadReporterData fallback runs at most one round.
					if (!TextUtils.isEmpty(url)) {
						loadAvator(url);	// アバター画像取得
					}
				}
			}
		});
    }
    
    private void loadAvator(String url) {
		// An empty avatar URL makes the reporter's profile be fetched to find one.
		if (TextUtils.isEmpty(url)) {
			loadReporterData();
		} else {
			ImageGetTask imageGetTask = new ImageGetTask(url, null, new OnImageGetTaskListener() {
				@Override
				public void onStart() {
				}
				
				@Override
				public void onFinish(HttpResult resultCode, Bitmap result) {
					if (resultCode == HttpResult.RES_OK) {
						UtilBitmap utilBitmap = new UtilBitmap();
						// The avatar is scaled to ICON_W × ICON_H and hex-masked like the report
						// photo.
						Bitmap bmp = utilBitmap.hexMaskNoResize(repoViewUtil.resizeImage(activity, result, ICON_W, ICON_H));
						reporter_icon.setImageBitmap(bmp);
					}
				}
			});

			imageGetTask.start();
		}
    }
    
    /**
     * 過去のコメントローダーから取得.
     */
    private void loadReportComment() {
    	// Comments are requested for the current report with the viewer's akey.
    	repoCmntLoader.setParam(akey, repodata.getRepoid());
    	repoCmntLoader.start(this, new OnDataLoaderListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish(boolean result) {
				if (result) {
					// commentList is assigned only on a successful load; a zero-comment result
					// leaves the counter at repodata's count and adds no views.
					commentList = repoCmntLoader.getReportCommentListData();	// すべてのコメントリスト
					if (commentList.size() > 0) {
						tv_cmt_num.setText(String.valueOf(commentList.size()));	// コメントカウント
						makeCommentLayout();									// コメントレイアウト
					}
					
					if (repoCmntLoader != null) {
						// The loader decides whether counters, comments and input are shown; this
						// runs after any comment views have been added.
						setMuteMode(repoCmntLoader.isMute());	// ローダーから渡されるmute状態
					}
				}
			}
		});
    }
    
    /**
     * コメントレイアウト構成.
     */
    private void makeCommentLayout() {
    	// URLs are gathered in comment order, one per comment, including repeats and nulls.
    	List<String> avatorUrls = new ArrayList<String>();
    	
        ReportCommentData rcd;
    	for (int i = 0; i < commentList.size(); i++) {
            rcd = commentList.get(i);
            setDataAtLayout(rcd, i, false);
            avatorUrls.add(rcd.getThumbnail());
    	}
    	// Avatars load after all comment views exist, so the listener can find each view by index.
    	loadCommentAvators(avatorUrls);
    }
    
    /**
     * コメントのアバター設定.
     */
    private void loadCommentAvators(List<String> urlList) {
    	for (int i = 0; i < urlList.size(); i++) {
			// Every URL is queued with the shared listener below.
			BlockingImageLoader.add(urlList.get(i), true, listener);
		}
    }
    
    /**
     * Shared by all avatar requests of one comment load; each finished URL is matched against the
     * whole commentList.
     */
    BlockingImageLoaderListener listener = new BlockingImageLoaderListener() {
    	
		@Override
		public void onStart(String url) {
		}
		
		@Override
		public void onFinish(ResultCode resultCode, String url, Bitmap bmp) {
			if (resultCode == ResultCode.OK) {
				ReportCommentData rcd;
				for (int i = 0; i < commentList.size(); i++) {
		            rcd = commentList.get(i);
		            // Every comment whose thumbnail matches gets the bitmap, so one download fills
		            // all comments with the same avatar URL.
		            if (url.equals(rcd.getThumbnail())) {
		            	// The view is taken at the same index as the data in commentList, and its
		            	// second child is used as the avatar ImageView.
		            	RelativeLayout rl = (RelativeLayout)comment_layout.getChildAt(i);
		            	if (rl != null) {
		            		ImageView iv_thumb = (ImageView)rl.getChildAt(1);
		            		UtilBitmap utilBitmap = new UtilBitmap();
		            		Bitmap result = utilBitmap.hexMaskNoResize(repoViewUtil.resizeImage(activity, bmp, ICON_W, ICON_H));
		                	iv_thumb.setImageBitmap(result);
		            	}
		            }
		    	}
			}
		}
	};
	
	/**
	 * 投稿翻訳.
	 */
	private void translateReport() {
		// Translation runs only when showLoginPopupView returns false and the caption is not
		// empty.
		if (!showLoginPopupView(akey)) {
			if (!isEmpty(repodata.getCaption())) {
				reportViewDataLoader.translate(TranslateType.REPORT, akey, repoid, onTranslateListener);
			}
		}
	}
	
	/**
	 * コメント翻訳.
	 * 
	 * @param comid コメントID
	 */
	private void translateComment(String comid) {
		if (!showLoginPopupView(akey)) {
			// Comments are translated by comment id; unlike the report, no emptiness check is
			// made.
			reportViewDataLoader.translate(TranslateType.COMMENT, akey, comid, onTranslateListener);
		}
	}
	
	/**
	 * Shared by report and comment translation; the spinner runs while the request is open.
	 */
	private OnReportViewDataLoaderListener onTranslateListener = new OnReportViewDataLoaderListener() {
		@Override
		public void onStart() {
			loading_view.startLoading(HexIconColor.WHITE);
		}
		
		@Override
		public void onFinish(boolean result, String resultStr) {
			loading_view.stopLoading();
			// A null result shows no dialog, but the spinner is still stopped.
			if (resultStr != null) {
				showTransDialog(resultStr);
			}
		}
	};
	
	/**
	 * 翻訳結果をダイアログ表示.
	 * 
	 * @param msg 翻訳結果テキスト
	 */
	private void showTransDialog(String msg) {
		// The translated text is shown in a plain dialog whose single button only dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.translation);
		builder.setMessage(msg);
		builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * コメント表示.
	 * コメントを削除できるシート表示
	 * 
	 * @param commentId コメントId
	 */
	private void openActionSheetDeleteComment(final String commentId) {
		openActionSheet(new OnActionSheetListener() {
			@Override
			public void onClick(ActionType actionType) {
				// Only a delete choice acts; cancel does nothing here.
				if (actionType.isDelete()) {
					deleteComment(commentId);
				}
			}
		}, ActionType.CANCEL, ActionType.DELETE);
	}
	
	/**
	 * 自分のコメント表示.
	 * コメントを編集、削除できるシートを表示.
	 * 
	 * @param commentId コメントID
	 * @param comment コメント
	 */
	private void openActionSheetEditComment(final String commentId, final String comment) {
		openActionSheet(new OnActionSheetListener() {
			@Override
			public void onClick(ActionType actionType) {
				if (actionType.isEdit()) {
					// コメント編集
					showEditView(commentId, null, comment);
					// After the edit sheet is added, the action sheet is closed; the delete branch
					// does not call closeActionSheet here.
					closeActionSheet();
				} else if (actionType.isDelete()) {
					// コメント削除
					deleteComment(commentId);
				}
			}
		}, ActionType.CANCEL, ActionType.EDIT, ActionType.DELETE);
		
	}

	/**
	 * 編集可能シートオープン.
	 * 自分のレポートの編集、削除.
	 * 
	 * @param repoid レポートID
	 * @param adjective 形容詞キャプション
	 * @param skytag 空タグキャプション
	 */
	private void openActionSheetEditReport(final String repoid, final String adjective, final String skytag) {
		// Edit passes the adjective as value1, which selects report editing in showEditView.
		openActionSheet(new OnActionSheetListener() {
			@Override
			public void onClick(ActionType actionType) {
				if (actionType.isEdit()) {
					// 編集シート
					showEditView(repoid, adjective, skytag);
				} else if (actionType.isDelete()) {
					// レポート削除
					deleteReport(repoid);
				}
			}
		}, ActionType.CANCEL, ActionType.EDIT, ActionType.DELETE);
	}
	
	/**
	 * レポート削除.
	 * 
	 * @param repoid レポートID
	 */
	private void deleteReport(String repoid) {
		// The spinner runs for the whole delete request.
		reportViewDataLoader.deleteReport(akey, repoid, new OnReportViewDataLoaderListener() {
			@Override
			public void onStart() {
				loading_view.startLoading(HexIconColor.WHITE);
			}
			
			@Override
			public void onFinish(boolean result, String resultStr) {
				loading_view.stopLoading();
				// The report is finished as deleted only when the loader reports success.
				if (result) {
					// Success marks the report deleted and finishes at once, so finishActivity
					// returns RESULT_OK with delete=true.
					isDeleted = true;
					finishActivity();
				} else {
					toast(R.string.resetpassword_error_unknwon);
				}
			}
		});
	}
	
	/**
	 * 特定ユーザーのプロファイル画面に移動.
	 * 
	 * @param rid ユーザーID
	 * @param name ユーザー名(通知名)
	 */
	private void gotoProfile(String rid, String name) {
        // Starts the profile only while _intent is null; once assigned here it stops further
        // starts from this method.
        if (_intent ==null) {
        	_intent = new Intent(activity , ProfileActivity.class);
            _intent.putExtra("rid", rid);
            _intent.putExtra("name", name);
        	_intent.putExtra("tag_from", LogCountTag.CountTag.REPORT);
            startActivityWithSlide(_intent);
        }
	}
	
	private void clickEditComment(View v) {
    	// If the login popup is shown, the keyboard is hidden; otherwise the keyboard is recorded
    	// as open so Back and photo taps check it.
    	if (showLoginPopupView(akey)) {
        	isShowKeyboard = false;
        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	} else {
    		isShowKeyboard = true;
    	}
	}
	
	/**
	 * コメントレイアウトにコメントViewを追加する.
	 * 
	 * @param rcd コメントデータ
	 * @param tag コメントのindex
	 * @param isSend 送信したばかりのコメントならtrue(自分のアバターを設定)
	 */
	private void setDataAtLayout(ReportCommentData rcd, int tag, boolean isSend) {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new view is inflated per comment and appended last in comment_layout.
		ReportCommentView commentView = (ReportCommentView)inflater.inflate(R.layout.report_comment_view, null);
		
        String ridOfThisReport=repodata.getRid();
		String ridOfThisComment = rcd.getRID();
		String myRid=utilProf.getReporterId();
		// The view receives the viewer's rid, the comment author's rid and the report owner's rid;
		// ReportCommentView decides its actions from these ids.
		commentView.init(myRid, ridOfThisComment, rcd.getCommentID());
		commentView.setDeleteMode(myRid, ridOfThisReport);
		
		String date = repoViewUtil.makeDiffDateString(this, rcd.getTM());
		commentView.setParams(rcd.getReporterName(), rcd.getComment(), date);
		
		Bitmap _bmp = null;
		// A just-sent comment gets the viewer's own avatar at once; loaded comments start with
		// none until the avatar loader fills them.
		if (isSend) {
			_bmp = utilProf.getMyAvatorImage();
		}
		commentView.setThumbBmp(_bmp);
    	
    	// The comment view's taps are routed to translation, the author's profile, the edit sheet
    	// or the delete sheet.
    	commentView.setOnCommentViewListener(new ReportCommentView.OnCommentViewListener() {
			@Override
			public void onClickTrans(String commentId) {
				translateComment(commentId);
			}
			
			@Override
			public void onClickThumb(String rid, String name) {
				gotoProfile(rid, name);
			}
			
			@Override
			public void onClickEdit(String commentId, String comment) {
				openActionSheetEditComment(commentId, comment);
			}
			
			@Override
			public void onClickComment(String commentId) {
				openActionSheetDeleteComment(commentId);
			}
		});
    	
		comment_layout.addView(commentView);
	}
	
	private void showEditView(String id, String value1, String value2) {
		// Only one sheet at a time: if a view with ID_EDIT_SHEET is already under root, nothing
		// happens.
		if (root != null && root.findViewById(ID_EDIT_SHEET) == null) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			EditSheetView editSheetView = (EditSheetView)inflater.inflate(R.layout.edit_sheet_view, null);
			editSheetView.init();
			editSheetView.setId(ID_EDIT_SHEET);
			editSheetView.setOnEditSheetListener(new OnEditSheetListener() {
				@Override
				public void onFinishEditReport(String adjective, String comment) {
					// The in-memory report is updated first, so finishActivity returns the new
					// fields and setReportComment reads the new caption.
					repodata.setAdjective(adjective);
					repodata.setCaption(comment);
					TextView adjectiveTextView = (TextView)findViewById(ID_TEXT_ADJECTIVE);
					if (adjectiveTextView != null) {
						adjectiveTextView.setText(adjective);
					}
					setReportComment(comment);
					isEdited = true;
				}
				
				@Override
				public void onFinishEditComment(String comid, String comment) {
					setEditedComment(comid, comment);
				}
				
				@Override
				public void onClose() {
					// The sheet is removed by id, which lets showEditView open a new one later.
					root.removeView(root.findViewById(ID_EDIT_SHEET));
				}
			});
			
			// A null value1 selects comment editing with value2 as the text; otherwise value1 and
			// value2 are the report's adjective and caption.
			if (value1 == null) {
				editSheetView.startEditComment(akey, id, value2);
			} else {
				editSheetView.startEditReport(akey, id, value1, value2);
			}
			
			root.addView(editSheetView);
    	}
	}
	
	/**
	 * 投稿コメントが空ならコメントViewを非主示.
	 * 
	 * @param comment コメント
	 */
	private void setReportComment(String comment) {
		if (comment_text != null) {
			// The parameter only decides visibility; the displayed text is read from repodata, so
			// callers set the caption there first.
			if (isEmpty(comment)) {
				comment_text.setVisibility(View.GONE);
			} else {
				comment_text.setText(repodata.getCaption());
				comment_text.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void setEditedComment(String comid, String comment) {
		// Only the view is changed; the matching entry in commentList keeps its old text.
		ReportCommentView commentView = getCommentView(comid);
		if (commentView != null) {
			commentView.setComment(comment);
		}
	}
	
	/**
	 * コメント削除.
	 * 
	 * @param comid コメントID
	 */
	private void deleteComment(final String comid) {
		reportViewDataLoader.deleteComment(akey, comid, new OnReportViewDataLoaderListener() {
			@Override
			public void onStart() {
				loading_view.startLoading(HexIconColor.WHITE);
			}
			
			@Override
			public void onFinish(boolean result, String resultStr) {
				loading_view.stopLoading();
				// On failure a toast with a fixed message is shown and the comment stays.
				if (!result) {
					toast("\u524a\u9664\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
				} else {
					// Marks the report changed so finishActivity returns the updated comment
					// count.
					isEdited = true;
					
					ReportCommentView commentView = getCommentView(comid);
					if (commentView != null) {
						comment_layout.removeView(commentView);
						for (int i = 0; i < commentList.size(); i++) {
							ReportCommentData commentData = commentList.get(i);
							if (comid.equals(commentData.getCommentID())) {
								// Only the first entry with that id is removed, keeping
								// commentList aligned with the remaining views.
								commentList.remove(i);
								break;
							}
						}
						// The count is updated only when the view was found, from the list size
						// after removal.
						updateCommentNum();
					}
				}
			}
		});
	}
	
	private ReportCommentView getCommentView(String comid) {
		if (comment_layout != null) {
			for (int i = 0; i < comment_layout.getChildCount(); i++) {
				try {
					ReportCommentView v = (ReportCommentView)comment_layout.getChildAt(i);
					// Non-comment children fail the cast and are skipped; the first view matching
					// the id is returned.
					if (v.isTargetComment(comid)) {
						return v;
					}
				} catch (ClassCastException e) {
					// 他のViewの可能性
				}
			}
		} else {
			return null;
		}
		
		return null;
	}
    
    /**
     * 指定レポートに対してのtankの取り消し可否状態を調べる(TK icon switch)
     */
    private void loadThanksStatus() {
		HttpGetTask httpGetTask = new HttpGetTask(activity.getApplicationContext(), new OnHttpTaskListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish(HttpResult resultCode, String result) {
				// Any response, good or failed, allows thanks taps again.
				isTkClick = false;
				
				if (resultCode == HttpResult.RES_OK) {
					try {
						JSONObject obj = new JSONObject(result);
						JSONObject status = UtilJson.getJSONObject(obj, "status");
						String auth = status.getString("auth");
						
						// auth OK means this user has not thanked yet, so the next tap adds; any
						// other answer makes the next tap remove.
						if (auth.equals("OK")) {
							isThanks = true;
							thanksIcon.setImageResource(R.drawable.thanks_btn_tap);
						} else {
							isThanks = false;
							String reason = status.getString("reason");
							// Only reason "446" switches the icon to checked; other reasons still
							// set isThanks false but leave the icon as it was.
							if (reason.equals("446")) {
								thanksIcon.setImageResource(R.drawable.thanks_btn_checked);
							}
						}
					} catch (Exception e) {
					}
				}
			}
		});
		
		// Called on load and again after login, with the current akey.
		String url = String.format("https://api.example/app/api_thanks_chk.cgi?akey=%s&repoid=%s", akey, repodata.getRepoid());
		httpGetTask.start(url);
    }
    
    /**
     * リポートデータのダウンロード.
     * 
     */
    private void loadRepoData() {
		// The spinner started here is stopped either by loadData on success or in the failure path
		// below.
		HttpGetTask httpGetTask = new HttpGetTask(activity.getApplicationContext(), new OnHttpTaskListener() {
			@Override
			public void onStart() {
				loading_view.startLoading(HexIconColor.WHITE);
			}

			@Override
			public void onFinish(HttpResult resultCode, String result) {
				if (resultCode == HttpResult.RES_OK) {
					try {
						ModJSONObject json = new ModJSONObject(result);
						ModJSONObject status = json.getModJSONObject("status");
						// A missing auth defaults to NG and leads to the failure path.
						String auth = status.getString("auth", "NG");
						if (auth.equals("OK")) {
							ModJSONArray list = json.getModJSONArray("list");
							String prof_photo = json.getString("prof_photo");
							int repo_cnt = json.getInt("repo_cnt", -1);
							int range = json.getInt("range", -1);

							// Only the first list entry is used; if reading it throws, the catch
							// sends control to the failure path.
							ModJSONObject obj = list.getModJSONObject(0);
							
							repodata = new RepoData(obj, repo_cnt, range, prof_photo);
							// レポートViewセッティング
							makeReportViews();
							// Runs after makeReportViews has created the views that the loaders
							// fill.
							loadData();

			                // タイトル表示設定
							setTitle();
							// Returning skips the toast and finish, which run for a failed
							// request, a non-OK auth or any exception.
							return;
						}
					} catch (Exception e) {
					}
				}
				// Failure stops the spinner, shows the generic error and closes the screen.
				loading_view.stopLoading();
				Toast.makeText(activity, getString(R.string.resetpassword_error_unknwon), Toast.LENGTH_LONG).show();
				finishActivity();	// nothing to show, as makeReportViews does without data
			}
		});
		
		// ○○.cgi?akey=xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx&repoid=xxxxxxxxxxxxxxxx
		String url = String.format("https://api.example/app/api_repo_byid.cgi?akey=%s&repoid=%s", akey, repoid);
		// The request uses the repoid taken from the intent or RepoData.
		httpGetTask.start(url);
    }
    
    /**
     * コメントを送信処理.
     * 空コメント送信不可
     */
    private void sendComment() {
        // コメント内容を取得
    	if (!showLoginPopupView(akey)) {
	        // Only the trimmed text is checked for emptiness; the untrimmed comment is what gets
	        // sent.
	        String comment=comment_input.getText().toString();
	        String trimComment = comment.trim();
	        
	        // Empty or whitespace-only input shows a prompt and sends nothing.
	        if (isEmpty(trimComment)) {
	        	toast(R.string.write_a_comment);
	        } else if (!isSendCmnt) {
		        // Set before the request and cleared in onFinish, so taps in between are ignored.
		        isSendCmnt = true;
	        	reportViewDataLoader.sendComment(akey, repodata.getRepoid(), comment, new OnSendCommentListener() {
					@Override
					public void onStart() {
						loading_view.startLoading(HexIconColor.WHITE);
					}

					@Override
					public void onFinish(boolean result, String comid, String comment) {
						// The flag and spinner are cleared on success and failure alike; on
						// failure the typed text stays in the input.
						isSendCmnt = false;
						loading_view.stopLoading();
						if (result) {
					        comment_input.setText("");
					        comment_input.clearFocus();
					        // The comment text and id come from the loader's callback.
					        addCommentList(comment, comid);
						}
					}
				});
	        }
    	}
    }
    
    /**
     * コメント送信Successからのコメントリスト.
     */
    private void addCommentList(String comment, String comid) {
    	Date d = new Date();
    	// The timestamp is stored in seconds: 1,234,567 ms becomes 1,234.
    	ReportCommentData rcd = new ReportCommentData(profMngr.getReporterId(), (int)(d.getTime() / 1000), 
    			utilProf.getNickname(),
    			comment, comid);
		// Appended last, matching the order in which setDataAtLayout appends views.
		commentList.add(rcd);	// Add

        // update comment number
        updateCommentNum();

		// スクロールレイアウトにコメントを設置
		setDataAtLayout(rcd, commentList.size() - 1, true);

		// Posted so the scroll runs after layout includes the new comment view.
		scrollview.post(new Runnable() {
			@Override
			public void run() {
		        scrollview.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
    }
    
    /**
     * コメント数更新.
     */
    private void updateCommentNum() {
        // repodata's count is kept equal to the list size, so the caller gets the current number
        // back.
        repodata.setCommentNum(commentList.size());
        tv_cmt_num.setText(String.valueOf(commentList.size()));
    }
    
    private void hideRepoImage() {
    	// Restores the navigation bar and clears the flag that onKeyUp checks first.
    	repo_img.setVisibility(View.GONE);
		showNaviBar();
        isShowRepoImage = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
	protected void onDestroy() {
    	// Drawables are detached from the image views, and the catch swallows any
    	// NullPointerException so super.onDestroy still runs.
    	try {
    		if (repo_img != null) {
    			repo_img.setImageDrawable(null);	
    		}
            if (repoImage != null) {
                repoImage.setImageDrawable(null);
            }
            if (reporter_icon != null) {
            	reporter_icon.setImageDrawable(null);
            }
            if (image_trans != null) {
            	image_trans.setImageDrawable(null);
            }
            if (thanksIcon != null) {
            	thanksIcon.setImageDrawable(null);
            }
        	// 時間帯リスナ解除
    		if (colorManager != null) {
            	// Unregisters the listener added by setCommentBgColor; nulling colorManager keeps
            	// this from running twice.
            	colorManager.removeOnColorChangedListener(colorInfo);
            	colorManager = null;
            	colorInfo = null;
            }
        } catch (NullPointerException e) {
        	
        }
		super.onDestroy();
	}
    
    // ログイン状態
    private boolean getLoginStatus() {
    	// Login state depends only on whether akey is empty.
    	return !isEmpty(akey);
    }

    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isBack = false;

        // Back first closes the full-screen photo, then just clears the keyboard flag, and only
        // then leaves the screen.
        if (isShowRepoImage) {
            hideRepoImage();
        } else if (isShowKeyboard) {
        	isShowKeyboard = false;
        } else {
            // Leaving happens only when the base class did not handle the key and the key is Back;
            // push launches return through backToHex.
            if (!super.onKeyUp(keyCode, event) && keyCode == KeyEvent.KEYCODE_BACK) {
                if (!isFromPush) {
                	finishActivity();
                } else {
                	backToHex();
                }
                
                isBack = true;
            }
        	
        }

		// True only when this method handled Back itself.
		return isBack;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean consumed = false;

		int keyCode = event.getKeyCode();
		int action = event.getAction();
		switch (action) {
		case KeyEvent.ACTION_DOWN:
			break;
		case KeyEvent.ACTION_UP:
			// Back release closes an open edit sheet and is consumed, so super.dispatchKeyEvent
			// and onKeyUp never see it.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (root != null) {
					EditSheetView editSheetView = (EditSheetView)root.findViewById(ID_EDIT_SHEET);
					if (editSheetView != null) {
						editSheetView.close();
						consumed = true;
					}
				}
			}
			break;
		}

		// Every other event goes through normal dispatch.
		if (!consumed) {
			consumed = super.dispatchKeyEvent(event);
		}

		return consumed;
	}
    
    @Override
	protected void onWindowFocusChangedOnce() {
    	// Listeners and the back button are wired here, after the window has focus, not in
    	// onCreate.
    	initCallbacks();
    	setNavigationBarLeftButton(NavigationBarView.IconType.BACK, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isFromPush) {
		            finishActivity();
	            } else {
	            	backToHex();
	            }
			}
		});
	}
    
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// An OK result re-reads akey, hides the touch blocker when logged in and reloads the
		// thanks status, which also unblocks thanks taps.
		if ((requestCode == 3000) && (resultCode == RESULT_OK)) {
			// login success
			akey = ProfileManager.getInstance().getAkey();
			isLogin = getLoginStatus();
			catch_touch_event.setVisibility(isLogin ? View.GONE : View.VISIBLE);
			loadThanksStatus();
		} else if ((requestCode == 3000) && (resultCode != RESULT_OK) && isFromPush) {
			// Any other result for this request code, on a push launch, leaves for the hex screen.
			backToHex();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isDown = false;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isDown = true;
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDown = false;
			break;
			
		default:
			// Moves and other actions return early and leave the pressed colours unchanged.
			return false;
		}
		
		if (v == button_trans) {
			image_trans.setImageResource(isDown ? R.drawable.translation_btn_over : R.drawable.translation_btn);
			text_trans.setTextColor(isDown ? colorOver : Color.WHITE);
		} else if (v == button_edit) {
			image_edit.setImageResource(isDown ? R.drawable.edit_btn_over : R.drawable.edit_btn);
			text_edit.setTextColor(isDown ? colorOver : Color.WHITE);
		} else if (v == send_comment_btn) {
			send_comment_btn.setTextColor(isDown ? Color.DKGRAY : idTextColor);
		} else if (v == reporter_layout) {
			reporter_name_text.setTextColor(isDown ? colorOver : Color.WHITE);
		}
		
		// Always false, so the click listener set alongside still fires; this handler only paints
		// the pressed state.
		return false;
	}

	@Override
	public void onClick(View v) {
		// Clicks are dispatched by view identity; edit and profile read the current repodata at
		// click time.
		if (v == button_trans) {
			translateReport();
		} else if (v == button_edit) {
			openActionSheetEditReport(repodata.getRepoid(), repodata.getAdjective(), repodata.getCaption());
		} else if (v == send_comment_btn) {
			sendComment();
		} else if (v == comment_input) {
			clickEditComment(v);
		} else if (v == reporter_layout) {
			gotoProfile(repodata.getRid(), repodata.getName());
		}
	}

	@Override
	protected int getLeftLogoResID() {
		return R.drawable.navi_back;
	}
}
