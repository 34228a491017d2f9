/*
 * Displays one notification row. The row looks up its child views and sets its fonts in init, and
 * then the adapter binds a comment, a relative time, a read-state color and a hexagon-masked
 * thumbnail. A thumbnail comes from ImageCache when it is there; otherwise an ImageGetTask
 * downloads it, masks it to the thumbnail's height and caches the unmasked bitmap. Because rows
 * are recycled, each thumbnail setter cancels the row's pending task first, so a slow download for
 * an earlier item cannot replace the current picture.
 */
package com.renvanix.sunnycomb.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvanix.libwnianim.UtilBitmap;
import com.renvanix.libwnihttp.HttpListener;
import com.renvanix.libwnihttp.ImageGetTask;
import com.renvanix.libwniutil.UtilText;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.ImageCache;
import com.renvanix.sunnycomb.common.SCFontStyle;

/**
 * 通知一覧 ListLine
 *
 */
public class NotificationListLine extends LinearLayout {

	private FrameLayout notification_navibar_space;
	private TextView notification_comment;
	private ImageView notification_thumb;
	private TextView notification_tm;

	private SCFontStyle fontStyle = SCFontStyle.getInstance();
	/**
	 * The pending thumbnail download for this row, or null.
	 */
	private ImageGetTask imageGetTask = null;

	public NotificationListLine( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}


	/**
	 * init NotificationListLineの初期化
	 */
	public void init() {
		// Must run once before any setter, because the setters use the views found here.
		find();
		setFont();
	}


	/**
	 * find NotificationListLineの構成要素を findViewById
	 */
	private void find() {
		notification_comment = (TextView) findViewById( R.id.notification_comment );
		notification_thumb = (ImageView) findViewById( R.id.notification_thumb );
		notification_tm = (TextView) findViewById( R.id.notification_tm );
		notification_navibar_space = (FrameLayout) findViewById( R.id.notification_navibar_space );
	}


	/**
	 * setFont
	 *
	 */
	private void setFont() {
		notification_comment.setTypeface( fontStyle.getLight() );
		notification_tm.setTypeface( fontStyle.getLight() );
	}


	/**
	 * setNavibarSpace 0番目の通知一覧アイテムまでの空間 ナビゲーションバーがかぶらない対策
	 *
	 * @param position
	 */
	public void setNavibarSpace( int position ) {
		// Only the first row shows the spacer, which keeps that row clear of the overlaid
		// navigation bar.
		if( position == 0 ){
			notification_navibar_space.setVisibility( LinearLayout.VISIBLE );
		} else {
			notification_navibar_space.setVisibility( LinearLayout.GONE );
		}
	}


	/**
	 * setComment アイテムのcommentをセット
	 *
	 * @param cmt
	 */
	public void setComment( String cmt ) {
		notification_comment.setText( cmt );
	}


	/**
	 * setTextColor 未読状態かどうか 色を未読既読にあわせて変える
	 *
	 * @param isUnread
	 * @param isWni
	 *            契約者
	 */
	public void setTextColor( boolean isUnread, boolean isWni ) {
		int color;
		// Two flags choose among four colors: wni rows and other rows each have a read color and
		// an unread color, and the choice is applied to both the comment and the time.
		if( isWni && isUnread ){
			color = R.color.notification_wni_unread;
		} else if( isWni && !isUnread ){
			color = R.color.notification_wni_read;
		} else if( !isWni && isUnread ){
			color = R.color.notification_unread;
		} else {
			color = R.color.notification_read;
		}
		notification_comment.setTextColor( getResources().getColor( color ) );
		notification_tm.setTextColor( getResources().getColor( color ) );
	}


	/**
	 * setTime アイテムの時間をセット
	 *
	 * @param nTime
	 */
	public void setTime( long nTime ) {
		// nTime is in seconds, like nowTime, and the largest whole unit wins: 90000 s ago shows 1
		// day, 7200 s shows 2 hours, 300 s shows 5 minutes, and anything under 60 s, or a time in
		// the future, shows soon.
		int nowTime = (int) (System.currentTimeMillis() / 1000);
		int dd = ((int) (nowTime - nTime)) / 86400;
		int hh = ((int) (nowTime - nTime)) / 3600;
		int mm = ((int) (nowTime - nTime)) / 60;

		if( dd > 0 ){
			notification_tm.setText( String.format( "%d%s", dd, getResources().getString( R.string.dayago ) ) );
		} else if( hh > 0 ){
			notification_tm.setText( String.format( "%d%s", hh, getResources().getString( R.string.hourago ) ) );
		} else if( mm > 0 ){
			notification_tm.setText( String.format( "%d%s", mm, getResources().getString( R.string.minutesago ) ) );
		} else {
			notification_tm.setText( R.string.soon );
		}
	}


	/**
	 * makeHexBitmap 画像をヘックスイメージにして返す通信終了後にも呼ばれるので別メソッドで
	 *
	 * @param bitmap
	 * @return ヘキサゴンBitmap
	 */
	private Bitmap makeHexBitmap( Bitmap bitmap ) {
		// 読み込んだビットマップをハニカムイメージに
		UtilBitmap utilBitmap = new UtilBitmap();
		float h = notification_thumb.getHeight();
		// Width of a pointy-topped regular hexagon of height h, which is h times the square root
		// of 3 over 2; for example, h 100 gives about 86.6.
		float w = (h / 2.0f / 2.0f * (float) Math.sqrt( 3.0f )) * 2.0f;
		return utilBitmap.resizeAndHexMask( bitmap, w, h );
	}


	/**
	 * LoadProfImg 画像の獲得をサーバーから
	 *
	 * @param url
	 */
	private void LoadProfImg( final String url ) {
		// Only one download runs per row, so an earlier one is cancelled.
		if( imageGetTask != null ){
			imageGetTask.cancel( true );
		}

		// 画像獲得スレッド
		imageGetTask = new ImageGetTask( url, null, new HttpListener.OnImageGetTaskListener() {

			@Override
			public void onStart() {
			}


			@Override
			public void onFinish( HttpListener.HttpResult httpResult, Bitmap bitmap ) {
				// The original bitmap is cached, not the hex one, so a later cache hit is masked
				// again at the row's current size. A cancelled load belongs to an item this row no
				// longer shows.
				if( httpResult == HttpListener.HttpResult.RES_CANCEL ){
					return;
				}
				// On success, the masked image is shown and the raw bitmap is cached; any other
				// result shows the blue default, unlike the gray default used by setResource.
				if( httpResult == HttpListener.HttpResult.RES_OK ){
					// 読み込めたらヘックス画像にして配置
					notification_thumb.setImageBitmap( makeHexBitmap( bitmap ) );
					// メモリに保存
					ImageCache.setImage( url, bitmap );
				} else {
					// 読み込めない場合のデフォルト表示
					notification_thumb.setImageResource( R.drawable.avator_blue_s );
				}
			}
		} );
		imageGetTask.start();
	}


	/**
	 * setThumb アイテムのサムネイル設定 Urlから画像を読み込む
	 *
	 * @param url
	 * @param isWni
	 *            契約者
	 */
	public void setThumb( String url, boolean isWni ) {
		// Cancels first so that a download started for the item this recycled row showed before
		// cannot finish over the current one.
		cancelThumbLoad();
		final Bitmap bitmap = ImageCache.getImage( url );
		if( bitmap != null ){
			final Bitmap hexbmp = makeHexBitmap( bitmap );
			// If masking returns null, the code falls through and downloads the image again.
			if( hexbmp != null ){
				notification_thumb.setImageBitmap( hexbmp );
				return;
			}
		}

		// URLが無ければデフォルト画像、あればサーバーから読み込んでサムネイルを配置
		if( UtilText.isEmpty( url ) ){
			setResource();
		} else {
			LoadProfImg( url );
		}
	}


	/**
	 * Cancels a thumbnail load still running for an item this row showed before.
	 */
	private void cancelThumbLoad() {
		if( imageGetTask != null ){
			imageGetTask.cancel( true );
			// Set to null so that LoadProfImg does not cancel the same task a second time.
			imageGetTask = null;
		}
	}


	/**
	 * setResource リソースから画像を設定
	 */
	public void setResource() {
		// Cancels first so that a pending download cannot replace the default image.
		cancelThumbLoad();
		notification_thumb.setImageResource( R.drawable.avator_gray_s );
	}

}
