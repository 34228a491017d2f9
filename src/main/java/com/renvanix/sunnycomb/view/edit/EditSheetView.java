/*
 * Popup sheet that edits either a report (two text fields) or a comment (one field) and posts the
 * change to the server. init must run once the child widgets exist, because it looks them up and
 * wires the click, touch and font settings. startEditReport or startEditComment then stores the
 * original values and fades the sheet in. Save compares the fields with those originals and posts
 * only when something changed. The shared HTTP listener shows a loading backdrop, then either
 * toasts a failure or reports the edited text to OnEditSheetListener and fades the sheet out.
 */
package com.renvanix.sunnycomb.view.edit;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvanix.libwnianim.ModAlphaAnim;
import com.renvanix.libwnianim.ModAnimListener;
import com.renvanix.libwnihttp.HttpListener;
import com.renvanix.libwnihttp.HttpPostTask;
import com.renvanix.libwniview.layout.ModRelativeLayout;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.view.HexLoadingView;

/**
 * 
 * レポート、コメント編集ポップアップView
 */
public class EditSheetView extends ModRelativeLayout implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Chooses which request the save button sends and which listener callback fires after a
	 * successful response.
	 */
	public static enum EditMode {
		REPORT, COMMENT
	}

	private final static String BASE_URL_EDIT_REPORT = "https://api.example/app/api_repo_edit.cgi";
	private final static String BASE_URL_EDIT_COMMENT = "https://api.example/app/api_comment_edit.cgi";

	/**
	 * Used as the start delay of the open fade in openAnim, so the sheet appears only after this
	 * wait.
	 */
	private final static int ANIM_OFFSET_OPEN = 300; // アニメーション開始待ち
	private final static int ANIM_DURATION_OPEN = 300;

	/**
	 * Text color of a button at rest and after release; COLOR_ID_ON is applied only while a finger
	 * is down (see onTouch).
	 */
	private final static int COLOR_ID_OFF = R.color.sunnycomb_blue;
	private final static int COLOR_ID_ON = R.color.sunnycomb_lightgray;

	private Context context = null;
	private EditText edittext1 = null;
	private EditText edittext2 = null;
	private TextView button_cancel = null;
	private TextView button_save = null;
	private HexLoadingView loading_view = null;
	private View zabuton = null;

	private EditMode editMode = null;
	private Typeface tf = null;

	/**
	 * Only one task is kept here; each save cancels the previous task before it may create a new
	 * one.
	 */
	private HttpPostTask httpPostTask = null;
	
	private String akey = null;
	private String comid = null; // コメントID
	private String repoid = null; // レポートID
	/**
	 * Originals as passed to the start methods; save compares the edited text with them through
	 * diff to decide whether anything needs sending.
	 */
	private String value1 = null; // repo: adjective, comment: なし
	private String value2 = null; // repo: skytag, comment: コメント

	private OnEditSheetListener onEditSheetListener = null;

	/**
	 * レポート、コメント編集用リスナのインターフェース
	 */
	public interface OnEditSheetListener {
		/**
		 * weather and note are the edited report field contents, read after the server has
		 * answered successfully.
		 */
		void onFinishEditReport(String weather, String note);

		void onFinishEditComment(String comid, String note);

		void onClose();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public EditSheetView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param attrs
	 */
	public EditSheetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * リスナを設定する
	 * 
	 * @param listener
	 */
	public void setOnEditSheetListener(OnEditSheetListener listener) {
		onEditSheetListener = listener;
	}

	/**
	 * 初期化
	 */
	public void init() {
		// クリックイベントを取得して無効にする
		setOnClickListener(this);

		// フルスクリーン
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// フォントを設定
		tf = SCFontStyle.getInstance().getMedium();

		// ウィジェットを初期化
		initWidgets();

		// リスナを設定
		setListener();

		// パラメータを設定
		setParams();

		// 非表示にする
		setVisibility(View.INVISIBLE);
	}

	/**
	 * コメントの編集モードを設定
	 */
	private void setEditCommentMode() {
		// 天気のタイトルを非表示にする
		TextView title1 = (TextView) findViewById(R.id.title1);
		// Comment mode shows only the second field and its title; the first field and its title
		// are removed from layout with GONE.
		title1.setVisibility(View.GONE);

		// コメントモードに変更
		TextView title2 = (TextView) findViewById(R.id.title2);
		title2.setText("Your Comment");

		edittext1.setVisibility(View.GONE);
	}

	/**
	 * ウィジェットを初期化します
	 */
	private void initWidgets() {
		// These IDs must exist among the children before init runs, since the other methods use
		// these fields without null checks.
		edittext1 = (EditText) findViewById(R.id.edittext1);
		edittext2 = (EditText) findViewById(R.id.edittext2);
		button_cancel = (TextView) findViewById(R.id.button_cancel);
		button_save = (TextView) findViewById(R.id.button_save);
		zabuton = (View) findViewById(R.id.zabuton);
		loading_view = (HexLoadingView) findViewById(R.id.loading_view);

		// 座布団背景を非表示にする
		zabuton.setVisibility(View.GONE);
	}

	/**
	 * 読み込みを開始します
	 */
	private void startLoadingProgress() {
		loading_view.startLoading(HexLoadingView.HexIconColor.WHITE);

		// 座布団背景を表示する
		zabuton.setVisibility(View.VISIBLE);
		// The backdrop is also a click target (see setListener), so taps during a request land on
		// it and onClick ignores them.
		zabuton.startAnimation(new ModAlphaAnim(0, 1, 0, 300));
	}

	/**
	 * 読み込みを終了します
	 */
	private void stopLoadingProgress() {
		// The indicator is stopped and the backdrop removed only when the fade-out ends, so both
		// stay on screen for the whole fade.
		zabuton.startAnimation(new ModAlphaAnim(1, 0, 0, 300, new ModAnimListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				loading_view.stopLoadingWithoutAnim();

				// 座布団背景を非表示にする
				zabuton.setVisibility(View.GONE);
			}
		}));
	}

	/**
	 * リスナを設定
	 */
	private void setListener() {
		// Both buttons get a touch listener for the pressed color and a click listener for the
		// action; onTouch returns false, so the click still fires.
		button_cancel.setOnClickListener(this);
		button_save.setOnClickListener(this);
		button_cancel.setOnTouchListener(this);
		button_save.setOnTouchListener(this);
		zabuton.setOnClickListener(this);
	}

	/**
	 * パラメータをセットする
	 */
	private void setParams() {
		((TextView) findViewById(R.id.title1)).setTypeface(tf);
		((TextView) findViewById(R.id.title2)).setTypeface(tf);
		edittext1.setTypeface(tf);
		edittext2.setTypeface(tf);
		button_cancel.setTypeface(tf);
		button_save.setTypeface(tf);
	}

	/**
	 * コメント編集完了時、イベントをリスナに送信する
	 */
	private void notifyFinishEditComment() {
		if (onEditSheetListener != null) {
			// The comment is read from the field at notification time, that is, after the
			// successful response.
			String comment = getText(edittext2);
			onEditSheetListener.onFinishEditComment(comid, comment);
		}
	}

	/**
	 * レポート編集完了時、イベントをリスナに送信する
	 * 
	 * @param weather
	 * @param note
	 */
	private void notifyFinishEditReport(String weather, String note) {
		if (onEditSheetListener != null) {
			onEditSheetListener.onFinishEditReport(weather, note);
		}
	}

	/**
	 * 閉じた事をリスナに通知する
	 */
	private void notifyClose() {
		if (onEditSheetListener != null) {
			onEditSheetListener.onClose();
		}
	}

	/**
	 * キーボードを閉じる
	 */
	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	/**
	 * 編集用Viewを閉じる
	 */
	public void close() {
		// キーボードを畳む
		closeKeyboard();

		// Fades out over ANIM_DURATION_OPEN with no delay; the view is set GONE and onClose is
		// sent only after the fade ends, so the listener hears of the close once the sheet is off
		// screen.
		startAnimation(new ModAlphaAnim(1, 0, 0, ANIM_DURATION_OPEN, new ModAnimListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.GONE);
				notifyClose();
			}
		}));
	}

	/**
	 * レポート編集を開始する
	 * 
	 * @param akey
	 * @param repoid
	 * @param value1
	 * @param value2
	 */
	public void startEditReport(String akey, String repoid, String value1, String value2) {
		// When isEmpty holds for the key or the report ID, the call returns before any state
		// changes and the sheet is not opened.
		if (isEmpty(akey) || isEmpty(repoid)) {
			return;
		}

		this.akey = akey;
		this.repoid = repoid;
		editMode = EditMode.REPORT;
		this.value1 = value1;
		this.value2 = value2;
		edittext1.setText(value1);
		edittext2.setText(value2);
		// Puts the cursor at the end of the first field's text.
		edittext1.setSelection(edittext1.getText().length());

		openAnim();
	}

	/**
	 * コメント編集を開始する
	 * 
	 * @param akey
	 * @param comid
	 * @param comment
	 */
	public void startEditComment(String akey, String comid, String comment) {
		if (isEmpty(akey) || isEmpty(comid)) {
			return;
		}

		this.akey = akey;
		this.comid = comid;
		editMode = EditMode.COMMENT;
		// value1 is left as it was; only the second field is compared when a comment is saved.
		this.value2 = comment;
		edittext2.setText(value2);
		edittext2.setSelection(edittext2.getText().length());

		setEditCommentMode();
		openAnim();
	}

	/**
	 * 編集用Viewを開くアニメーションを実行する
	 */
	private void openAnim() {
		// Visibility is switched on in onAnimationStart, after the ANIM_OFFSET_OPEN delay, so the
		// sheet stays invisible (as init left it) until the fade actually begins.
		startAnimation(new ModAlphaAnim(0, 1, ANIM_OFFSET_OPEN, ANIM_DURATION_OPEN, new ModAnimListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				setVisibility(View.VISIBLE);
			}
		}));
	}

	@Override
	public void onClick(View v) {
		// Clicks on the sheet itself and on the loading backdrop match neither button and are
		// ignored, which keeps them from reaching views below.
		if (v == button_cancel) {
			close();

		} else if (v == button_save) {
			if (editMode == EditMode.REPORT) {
				sendEditedReport();

			} else if (editMode == EditMode.COMMENT) {
				sendEditedComment();
			}
		}
	}

	/**
	 * EditTextからテキストを取得する
	 * 
	 * @param editText
	 * @return
	 */
	private String getText(EditText editText) {
		// Returns null only for a null field; an empty field yields an empty string.
		return (editText == null ? null : editText.getText().toString());
	}

	/**
	 * 編集済みのコメントを送信する
	 */
	private void sendEditedComment() {
		// The previous task is cancelled even when no new request follows, e.g. a second tap with
		// unchanged text.
		if (httpPostTask != null) {
			httpPostTask.cancel(true);
		}

		String editValue2 = getText(edittext2);
		// Unchanged text sends nothing and the sheet stays open.
		if (diff(value2, editValue2)) {
			httpPostTask = new HttpPostTask(context, onHttpTaskListener);
			httpPostTask.setPostValue("akey", akey);
			httpPostTask.setPostValue("comid", comid);
			httpPostTask.setPostValue("comment", editValue2);
			httpPostTask.start(BASE_URL_EDIT_COMMENT);
		}
	}

	/**
	 * 編集済みのレポート情報を送信する
	 */
	private void sendEditedReport() {
		if (httpPostTask != null) {
			httpPostTask.cancel(true);
		}

		String editValue1 = getText(edittext1);
		String editValue2 = getText(edittext2);
		// A change in either field is enough, and both current values are then sent together.
		if (diff(value1, editValue1) || diff(value2, editValue2)) {
			httpPostTask = new HttpPostTask(context, onHttpTaskListener);
			httpPostTask.setPostValue("akey", akey);
			httpPostTask.setPostValue("repoid", repoid);
			httpPostTask.setPostValue("adjective", editValue1); // 天気
			httpPostTask.setPostValue("skytag", editValue2); // 一言
			httpPostTask.start(BASE_URL_EDIT_REPORT);
		}
	}

	/**
	 * メッセージを表示
	 * 
	 * @param id
	 */
	private void toast(int id) {
		Toast.makeText(context, getString(id), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 2つのStringが異なっているかを判断する
	 * 
	 * @param val1
	 * @param val2
	 * @return
	 */
	private boolean diff(String val1, String val2) {
		// Null-aware inequality: diff(null, null) is false, diff(null, "") is true, diff("a",
		// null) is true, diff("a", "a") is false.
		boolean result = false;
		if (val1 == null) {
			result = (val2 != null);
		} else {
			result = (!val1.equals(val2));
		}
		return result;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only TextViews react; both buttons registered in setListener are TextViews.
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 押下
				tv.setTextColor(getColor(COLOR_ID_ON));
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 押し上げまたはタッチキャンセル
				tv.setTextColor(getColor(COLOR_ID_OFF));
				break;

			default:
				break;
			}
		}

		// touchイベントはonClickListenerにも渡す
		return false;
	}

	/**
	 * Shared by both request kinds; the branch after a success follows editMode as it is when the
	 * response arrives.
	 */
	private HttpListener.OnHttpTaskListener onHttpTaskListener = new HttpListener.OnHttpTaskListener() {
		@Override
		public void onStart() {
			startLoadingProgress();
		}

		@Override
		public void onFinish(HttpListener.HttpResult resultCode, String result) {
			stopLoadingProgress();

			// A non-OK code, a null body or an empty body counts as failure; the sheet then stays
			// open with the user's text.
			if (resultCode != HttpListener.HttpResult.RES_OK || result == null || result.length() == 0) {
				toast(R.string.failed_to_send_data);
				return;
			}

			// データを取得
			if (editMode == EditMode.REPORT) {
				// Reports the field contents, not the server response body.
				notifyFinishEditReport(getText(edittext1), getText(edittext2));
			} else {
				notifyFinishEditComment();
			}

			// 編集用Viewを閉じる
			close();
		}
	};
}
