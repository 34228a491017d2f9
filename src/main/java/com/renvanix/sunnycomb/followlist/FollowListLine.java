/*
 * A follow-list row with a hex-masked profile thumbnail, a name, and a check mark that shows only
 * for the "soratomo" category. init() must run after inflation so that find() can locate the child
 * views; until then the setters that test for null views do nothing. Each row owns one
 * image-loader listener. Its onStart shows a faded placeholder, and its onFinish swaps in the
 * downloaded bitmap only when the URL still matches thumbUrl, which the adapter updates on every
 * bind, so a recycled row does not keep a picture meant for another user.
 */
package com.renvanix.sunnycomb.followlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvanix.libwnianim.UtilBitmap;
import com.renvanix.libwniview.view.ModTextViewForListView;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.loader.BlockingImageLoader;

public class FollowListLine extends FrameLayout {
	private Context con;
	private ImageView followlist_check;
	private ImageView followlist_thumb;
	private ModTextViewForListView followlist_name;
	private String thumbUrl;
	private BlockingImageLoader.BlockingImageLoaderListener blockingImageLoaderListener = new BlockingImageLoader.BlockingImageLoaderListener() {
		@Override
		public void onStart(String url) {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			// The placeholder is the launcher icon in the same hex shape and size as the final
			// thumbnail, drawn half transparent until the load finishes.
			followlist_thumb.setImageBitmap(new UtilBitmap().resizeAndHexMask(
					bmp, 35.0f, 40.0f));
			// ImageView.setAlpha(float) is only available from API level 11, which is why the call
			// is guarded.
			if (Build.VERSION.SDK_INT >= 11) {
				followlist_thumb.setAlpha(0.5F);
			}
		}

		@Override
		public void onFinish(BlockingImageLoader.ResultCode resultCode, String url, Bitmap bmp) {
			// Both a failed load and a bitmap for a URL the row no longer shows fall back to the
			// default avatar, and the alpha returns to full in every case.
			if (bmp == null) {
				followlist_thumb.setImageResource(R.drawable.avator_blue_s);
			} else {
				if (thumbUrl != null && thumbUrl.equals(url)) {
					followlist_thumb.setImageBitmap(new UtilBitmap()
							.resizeAndHexMask(bmp, 35.0f, 40.0f));
				} else {
					followlist_thumb.setImageResource(R.drawable.avator_blue_s);
				}
			}
			if (Build.VERSION.SDK_INT >= 11) {
				followlist_thumb.setAlpha(1.0F);
			}
		}
	};

	public FollowListLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.con = context;
	}

	public void init() {
		find();
	}

	private void find() {
		followlist_check = (ImageView) findViewById(R.id.followlist_check);
		followlist_thumb = (ImageView) findViewById(R.id.followlist_thumb);
		followlist_name = new ModTextViewForListView(this.con);

		followlist_name = (ModTextViewForListView) findViewById(R.id.followlist_name);
		followlist_name.setTypeface(SCFontStyle.getInstance().getLight());
	}

	public void setName(String name) {
		if (followlist_name != null) {
			followlist_name.setText(name);
		}
	}

	public void setProfImg(Bitmap bm) {
		if (followlist_thumb != null) {
			followlist_thumb.setImageBitmap(bm);
		}
	}

	public void setProfImg() {
		if (followlist_thumb != null) {
			followlist_thumb.setImageResource(R.drawable.avator_blue_s);
		}
	}

	/**
	 * Only an exact "soratomo" shows the check; any other value hides it with GONE, so it takes no
	 * layout space.
	 */
	public void setSoratomoCheck(String soratomo){
		if(followlist_check != null){
			if(soratomo.equals("soratomo")){
				followlist_check.setVisibility(View.VISIBLE);
			}else{
				followlist_check.setVisibility(View.GONE);
			}
		}
	}

	public BlockingImageLoader.BlockingImageLoaderListener getBlockingImageLoaderListener() {
		return blockingImageLoaderListener;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

}
