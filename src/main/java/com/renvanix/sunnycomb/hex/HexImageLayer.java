/*
 * Builds and drives a honeycomb of HexView children inside a capturable frame layout: parseImage
 * cuts a 5×5 grid of 214-pixel tiles from one source bitmap, masks each into a hex, adds a centre
 * hex plus one hex per tile at positions from HexParam, then starts a staggered ripple animation.
 * setSize must run before parseImage, since hex size and position come from the stored view size.
 * Later calls find children by hex index (0 is the centre, showing temperature and locale) to
 * update temperatures, locales, report images or animations, skipping children that are not
 * HexView. Touches go to every hex and clicks are reported through OnHexImageLayerListener; a
 * cancel flag makes a later parseImage stop animations instead of rippling.
 */
package com.renvanix.sunnycomb.hex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.renvanix.libwnianim.ModAnimListener;
import com.renvanix.libwnianim.UtilBitmap;
import com.renvanix.libwniview.layout.FrameLayoutCapture;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.ClickLimiter;
import com.renvanix.sunnycomb.common.CommonParams;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.hex.search.SearchType;
import com.renvanix.sunnycomb.loader.LocalWeatherDataLoader;
import com.renvanix.sunnycomb.loader.data.PrimaryScreenData;
import com.renvanix.sunnycomb.loader.data.RepoData;

import java.util.List;

public class HexImageLayer extends FrameLayoutCapture {

	private static final int MAIN_HEX_NUM = 12;
	private static final int TRIM_SIZE = 214;

	private LayoutInflater inflater;
	private HexAmiamiView hexLoadingView;
	private SCFontStyle fontStyle = SCFontStyle.getInstance();
	private HexParam hexParam;
	private HexRandomArray hexRandomArray;
	private int hexWidth;
	private int hexHeight;
	private int viewW = 0;
	private int viewH;
	/**
	 * Counts MOVE events in touchAction so only every other one is processed.
	 */
	private int reduction;
	/**
	 * Set on any MOVE and cleared on the following UP, when hex positions are reset.
	 */
	private boolean isMoved = false;
	private boolean isLoading = false;
	private OnHexImageLayerListener onHexImageLayerListener = null;
	private final int NODATA = CommonParams.getInstance().getNodata();
	private boolean isFahrenheit = true;
	private int NO_DATA = CommonParams.getInstance().getNodata();
	/**
	 * Last raw Celsius and Fahrenheit values passed to getAirTemp, kept so changeTempUnits can
	 * re-pick the reading in the other unit without new data.
	 */
	private int airtempC = NO_DATA;
	private int airtempF = NO_DATA;
	/**
	 * Set by the delayed task in cancelAnimation and read once by parseImage, which clears it
	 * again.
	 */
	private boolean isCancelled = false;
	/**
	 * Holds a photo given to setMyPhoto before the centre hex exists; parseImage puts it on the
	 * new centre hex.
	 */
	private Bitmap mTmpMyPhoto = null;

	public HexImageLayer(Context context) {
		super(context);
		init(context);
	}

	public HexImageLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setOnHexImageLayerListener(
			OnHexImageLayerListener onHexImageLayerListener) {
		this.onHexImageLayerListener = onHexImageLayerListener;
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		hexParam = new HexParam();
		// The random array is built for all 25 pieces and 12 main hexes and later yields each
		// hex's ripple delay order.
		hexRandomArray = new HexRandomArray(getMaxPiece(), MAIN_HEX_NUM);
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	/**
	 * Adds the loading view only once, so repeated resets reuse it, and marks the layer as
	 * loading.
	 */
	public void reset(Context context) {
		setAmiamiView(context);
		setLoading(true);
	}

	private void setAmiamiView(Context context) {
		if (hexLoadingView == null) {
			hexLoadingView = new HexAmiamiView(context);
			hexLoadingView.init(context);
			addView(hexLoadingView);
		}
	}

	public void startAmiamiAnim() {
		if (hexLoadingView != null) {
			hexLoadingView.startAmiamiAnim();
		}
	}
	
	public void setAmiamiAnimLocale(SearchType searchType, String centerLocale){
		if (hexLoadingView != null) {
			String locale = centerLocale;
			if(searchType == SearchType.AROUND_THE_WORLD){
				locale = getResources().getString(R.string.aroundtheworld);
			}
			hexLoadingView.setLocale(locale);
		}
	}

	public void stopAmiamiAnim() {
		if (hexLoadingView != null) {
			hexLoadingView.stopAmiamiAnim();
		}
	}
	
	/**
	 * Records both raw values, then picks the one for the requested unit; if that one is NO_DATA
	 * the latest reading from LocalWeatherDataLoader in that unit is used instead.
	 */
	private int getAirTemp(boolean isFahrenheit,int tempF, int tempC) {
		airtempC = tempC;
		airtempF = tempF;
		int temp;
		if (isFahrenheit) {
			temp = tempF;
		} else {
			temp = tempC;
		}
		if (temp == NO_DATA) {
			temp = LocalWeatherDataLoader.getInstance()
					.getLatestTemp(isFahrenheit);
		}
		return temp;
	}

	public void changeTempUnits(boolean isFahrenheit) {
		this.isFahrenheit = isFahrenheit;
		// The loading view is also a child; its cast fails and the catch skips it, as in the other
		// child loops below.
		for (int i = 0; i < getChildCount(); i++) {
			try {
				HexView tgt = (HexView) getChildAt(i);
				if (tgt.getHexIndex() == 0) {
					tgt.setTemp(getAirTemp(isFahrenheit,airtempF, airtempC),isFahrenheit);
					break;
				} 
			} catch (ClassCastException e) {

			}
		}
	}

	/**
	 * Maps a 1-based report order to its tile by walking the 5×5 grid in row-major order; for
	 * example order 7 stops at count 6, which is row 1, column 1. Orders below 1 or above 25 give
	 * null.
	 */
	private Bitmap trim(Bitmap bmpSrc, int order) {
		int parseCnt = 0;
		int max = getMaxPiece();
		Bitmap bmpRepo = null;
		for (int y = 0; y < max / 5; y++) {
			for (int x = 0; x < 5; x++) {
				if (parseCnt >= max) {
					break;
				}
				if (order - 1 == parseCnt) {
					bmpRepo = trimAndHexMask(bmpSrc, y, x);
					return bmpRepo;
				}
				parseCnt++;
			}
			if (parseCnt >= max) {
				break;
			}
		}
		return bmpRepo;
	}

	public void updateLocale(String locale) {
		for (int i = 0; i < getChildCount(); i++) {
			try {
				HexView tgt = (HexView) getChildAt(i);
				if(tgt != null){
					if (tgt.getHexIndex() == 0) {
						tgt.updateLocale(locale);
						return;
					}
				}
			} catch (ClassCastException e) {

			}
		}
	}

	//FIXME 更新時温度取得呼び出し
	public void updateTemp(PrimaryScreenData psData) {
		if (psData != null) {
			int airtemp = getAirTemp(isFahrenheit,psData.getAirtmp_f(), psData.getAirtmp());
			for (int i = 0; i < getChildCount(); i++) {
				try {
					HexView tgt = (HexView) getChildAt(i);
					if(tgt != null){
						if (tgt.getHexIndex() == 0) {
							tgt.updateTemp(airtemp,isFahrenheit);
							return;
						}
					}
				} catch (ClassCastException e) {

				}
			}
		}
	}

	//FIXME アップデート用のホントはここで親画像からヘックスのトリミング
	public void parseImageUpdate(Bitmap bmpSrc, List<RepoData> list) {
		// Each report is matched to the hex whose index equals its order; the centre hex 0 is
		// never replaced, and the source bitmap is not recycled here.
		if (list == null || list.size() == 0) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			RepoData updateData = list.get(i);
			if (updateData != null) {
				for (int j = 0; j < getChildCount(); j++) {
					try {
						HexView tgt = (HexView) getChildAt(j);
						if(tgt != null){
							int index = tgt.getHexIndex();
							if (index == updateData.getOrder() && index != 0) {
								Bitmap repoBmp = trim(bmpSrc,updateData.getOrder());
								tgt.updateRepo(repoBmp, updateData.getLoc(),updateData.getAdjective());
								// Only ends the search over children for this report; the outer
								// loop continues with the next report.
								break;
							}
						}
					} catch (ClassCastException e) {

					}
				}
			}
		}
	}

	// FIXME 親画像からヘクステンプレート型抜き
	public int parseImage(Bitmap bmpSrc, PrimaryScreenData psData,String centerLocale, SearchType searchType ,boolean isFahrenheit) {
		// Returns the longest ripple time in milliseconds, or 0 when psData is null or the layer
		// was cancelled.
		this.isFahrenheit = isFahrenheit;
		int startedHexNum = 0;
		if (psData == null) {
			return startedHexNum;
		}
		UtilBitmap utilBitmap = new UtilBitmap();
		try {
			int parseCnt = 0;
			int max = getMaxPiece();
			// The loading and empty backgrounds are built once and copied for each surrounding hex
			// so no two hexes share a bitmap.
			Bitmap bmpLoadingHex = utilBitmap.createHexBitmap(107, getResources().getColor(R.color.hex_bg));
			Bitmap bmpEmptyHex = utilBitmap.createHexBitmap(107, getResources().getColor(R.color.hex_empty_bg));
			int airtemp = getAirTemp(isFahrenheit,psData.getAirtmp_f(), psData.getAirtmp());
			// The centre hex gets the temperature and locale but no report tile; other hexes
			// receive NODATA as temperature.
			HexView v = createHex(parseCnt, bmpLoadingHex, bmpEmptyHex, null,null, airtemp,centerLocale);
			// TOPは撮影画像をセット
			if( v != null && mTmpMyPhoto != null ){
				v.setRepoBmp(mTmpMyPhoto, false);
			}
			for (int y = 0; y < max / 5; y++) {
				for (int x = 0; x < 5; x++) {
					if (parseCnt >= max) {
						break;
					}
					Bitmap bmpHex = null;
					RepoData repoData = null;
					// A tile is cut only for pieces that have report data; later hexes get null
					// bitmap and data and keep the empty background.
					if (psData.getRepoDataSize() > parseCnt) {
						bmpHex = trimAndHexMask(bmpSrc, y, x);
						repoData = psData.getRepoData(parseCnt);
					}
					// Incremented before createHex, so tiles go to hex indexes 1 to 25 while index
					// 0 stays the centre; index 25 falls outside HexParam's table and is placed at
					// (-1000, -1000).
					parseCnt++;
					createHex(parseCnt,bmpLoadingHex.copy(Bitmap.Config.ARGB_8888, false),bmpEmptyHex.copy(Bitmap.Config.ARGB_8888, false), bmpHex, repoData,NODATA,null);
				}
				if (parseCnt >= max) {
					break;
				}
			}
		} catch (Exception e) {
			// no use
		} finally {
			// The source bitmap is always recycled, so callers must not use it after this call.
			if (bmpSrc != null) {
				bmpSrc.recycle();
			}
		}
		boolean showCenterLocale = false;
		// The centre hex takes part in the ripple differently only for an around-the-world search
		// that has a centre locale.
		if(searchType == SearchType.AROUND_THE_WORLD && centerLocale != null){
			showCenterLocale = true;
		}
		//FIXME キャンセルフラグが立っていなければアニメーション開始
		if(isCancelled){
			stopAnimations();
			setCancelled(false);
		}else{
			startedHexNum = startRipple(showCenterLocale);
		}
		return startedHexNum;
	}

	private HexView createHex(int hexIndex, Bitmap bmpLoadingHex,Bitmap bmpEmptyHex, Bitmap bmpRepo, RepoData repoData,int airtemp,String centerLocale) {
		HexView view = null;
		try {
			// The inflated view's position comes from the stored view size, so setSize must have
			// been called first.
			view = (HexView) inflater.inflate(R.layout.hex_view, null);
			Point centerPos = hexParam.getHexCenter(hexIndex, viewW, viewH);
			view.init(hexIndex, hexWidth, hexHeight, centerPos);
			if (hexIndex == 0) {
				view.setCenterHexInfo(airtemp,isFahrenheit,centerLocale);
			} 
			view.setBmp(bmpLoadingHex,bmpEmptyHex);
			if (hexIndex != 0) {
				view.setRepoBmp(bmpRepo,false);
			}
			if (repoData != null) {
				Typeface typeface = fontStyle.getRegular();
				view.setTextLocale(repoData.getLoc(), typeface);
				view.setTextAdjective(repoData.getAdjective(), typeface);
			}
			addView(view);
		} catch (Exception e) {
			view = null;
		}
		// Null when inflation or setup failed; in that case the view is usually not added.
		return view;
	}

	// x は行、y は列
	private Bitmap trimAndHexMask(Bitmap bmpSrc, int x, int y) {
		Bitmap bmpTrim = null;
		// Tiles are fixed 214-pixel squares, so row 2, column 3 starts at left 642, top 428; the
		// full 5×5 grid needs a source of at least 1070 by 1070 pixels, and a tile outside the
		// source makes createBitmap throw and gives null.
		int left = y * TRIM_SIZE;
		int top = x * TRIM_SIZE;
		try {
			bmpTrim = Bitmap.createBitmap(bmpSrc, left, top, TRIM_SIZE, TRIM_SIZE);
			UtilBitmap utilBitmap = new UtilBitmap();
			return utilBitmap.resizeAndHexMask(
					bmpTrim, hexWidth, hexHeight);
		} catch (Exception e) {
			return null;
		} finally {
			// The square crop is only an intermediate; it is recycled once the masked copy is
			// made.
			if (bmpTrim != null) {
				bmpTrim.recycle();
			}
		}
	}

	/**
	 * Each hex waits a delay picked from its index, and the longest animation time is returned so
	 * the caller knows when the whole ripple is done.
	 */
	private int startRipple(boolean showCenterLocale) {
		int animTimeMax = 0;
		for (int i = 0; i < getChildCount(); i++) {
			try {
				HexView tgt = (HexView) getChildAt(i);
				int delayOrder = hexRandomArray.getDelayOrder(tgt.getHexIndex(),showCenterLocale);
				int animTime = tgt.rippleEffect(delayOrder);
				if (animTimeMax < animTime) {
					animTimeMax = animTime;
				}
			} catch (ClassCastException e) {

			}
		}
		return animTimeMax;
	}

	public int fadeOut() {
		int animTimeMax = 0;
		for (int i = 0; i < getChildCount(); i++) {
			try {
				HexView tgt = (HexView) getChildAt(i);
				int animTime = tgt.fadeOut();
				if (animTimeMax < animTime) {
					animTimeMax = animTime;
				}
			} catch (ClassCastException e) {

			}
		}
		return animTimeMax;
	}

	private void resetPosition() {
		for (int i = 0; i < getChildCount(); i++) {
			try {
				HexView tgt = (HexView) getChildAt(i);
				if(tgt != null){
					tgt.resetPosition();
				}
			} catch (ClassCastException e) {

			}
		}
	}

	public void touchAction(MotionEvent event) {
		if (isActionMoved(event)) {
			isMoved = true;
			// Even counts let the event through and odd counts drop it, halving MOVE handling;
			// after passing 100 the counter restarts at 0.
			if (reduction++ % 2 == 0) {
				;
			} else {
				if (reduction > 100) {
					reduction = 0;
				}
				return;
			}
		}

		HexView tgt = null;
		int tgtIndex = -1;
		Bitmap thumb = null;
		// Every hex sees the event; if more than one reports a tap, the last child in order wins.
		for (int i = 0; i < getChildCount(); i++) {
			HexView hexView = getHexViewAt(i);
			if (hexView != null) {
				int tapIndex = hexView.tapAction(event);
				if (tapIndex != -1) {
					tgt = hexView;
					tgtIndex = tapIndex;
					thumb = hexView.getThumbBmp();
				}
			}
		}
		if (tgtIndex != -1) {
			notifyHexClick(tgtIndex, thumb);
			// The tapped hex is drawn above its neighbours.
			bringChildToFront(tgt);
		}
		if (isMoved && isActionUp(event)) {
			resetPosition();
			isMoved = false;
		}
	}

	private boolean isActionMoved(MotionEvent evt) {
		return (evt.getAction() == MotionEvent.ACTION_MOVE);
	}

	private boolean isActionUp(MotionEvent evt) {
		return (evt.getAction() == MotionEvent.ACTION_UP);
	}

	private void notifyHexClick(int hexIndex, Bitmap thumbBmp) {
		// The centre hex always reports clicks; other hexes only when ClickLimiter allows one.
		if (hexIndex == 0 || ClickLimiter.isClickable()) {
			if (onHexImageLayerListener != null) {
				onHexImageLayerListener.onClick(hexIndex, thumbBmp);
			}
		}
	}

	public interface OnHexImageLayerListener {
		public void onClick(int clickIndex, Bitmap thumbBmp);
	}

	private int getMaxPiece() {
		// Twelve main hexes doubled plus the centre gives 25 pieces, matching the 5×5 tile grid.
		return MAIN_HEX_NUM * 2 + 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_CANCEL:
			touchAction(event);
			break;
		}
		// Always consumes the event so later MOVE and UP events of the gesture keep arriving here.
		return true;
	}

	/**
	 * Viewのサイズを保持し、ヘックスのサイズを算出する
	 */
	public void setSize(int w, int h) {
		// Only the first call with a nonzero width takes effect. Hex width is a third of the view
		// and height is width × 2/√3 plus 1; for width 1080 that is 360 and (int)(415.69) + 1 =
		// 416.
		if (viewW == 0) {
			viewW = w;
			viewH = h;
			hexWidth = (int) (viewW / 3);
			hexHeight = (int) (hexWidth / Math.sqrt(3) * 2) + 1;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public Bitmap captureAndBlur() {
		Bitmap bmp = null;
		Bitmap ret = null;
		try {
			bmp = capture();
			float desirableWidth = 700;
			// Uses the smaller of the two ratios so the result fits inside 700 by 700 with its
			// aspect kept; 1080 by 1920 gives d ≈ 0.3646 and 393 by 700.
			float dx = desirableWidth / bmp.getWidth();
			float dy = desirableWidth / bmp.getHeight();
			float d;
			if (dy > dx) {
				d = dx;
			} else {
				d = dy;
			}
			int w = (int) (bmp.getWidth() * d);
			int h = (int) (bmp.getHeight() * d);
			ret = Bitmap.createScaledBitmap(bmp, w, h, false);
		} catch (Exception e) {

		} finally {
			if (bmp != null) {
				bmp.recycle();
				bmp = null;
			}
		}
		// Null if capture or scaling failed; the full-size capture is recycled either way.
		return ret;
	}

	public void moveTempView(ModAnimListener listener) {
		for (int i = 0; i < getChildCount(); i++) {
			try {
				HexView tgt = (HexView) getChildAt(i);
				// Stops at the first hex that reports it handled the move.
				if (tgt.moveTempView(listener)) {
					return;
				}
			} catch (ClassCastException e) {

			}
		}
	}

	public void showLabelLocale(boolean isShow) {
		for (int i = 0; i < getChildCount(); i++) {
			try {
				HexView tgt = (HexView) getChildAt(i);
				tgt.showLabelLocale(isShow);
			} catch (ClassCastException e) {

			}
		}
	}

	public void cleanUp() {
		for (int i = 0; i < getChildCount(); i++) {
			try {
				HexView tgt = (HexView) getChildAt(i);
				tgt.cleanUp();
			} catch (ClassCastException e) {

			}
		}
		if (hexLoadingView != null) {
			hexLoadingView.cleanUp();
			hexLoadingView = null;
		}
		removeAllViews();
		// Removes every child, including the loading view, after letting each release its
		// resources, then asks the VM to collect garbage.
		System.gc();
	}

	public void zoomReport(int index, boolean zoom, ModAnimListener listener) {
		for (int i = 0; i < getChildCount(); i++) {
			try {
				HexView tgt = (HexView) getChildAt(i);
				if (tgt.getHexIndex() == index) {
					tgt.zoom(zoom, listener);
				}
			} catch (ClassCastException e) {

			}
		}
	}

	public void setCenterThumb(Bitmap bmp,boolean isTmp) {
		for (int i = 0; i < getChildCount(); i++) {
			try {
				HexView tgt = (HexView) getChildAt(i);
				if (tgt.getHexIndex() == 0) {
					UtilBitmap ub = new UtilBitmap();
					Bitmap resized = ub.resizeAndHexMask(bmp, hexWidth, hexHeight);
					tgt.setRepoBmp(resized,isTmp);
					break;
				}
			} catch (ClassCastException e) {
			}
		}
		// The passed bitmap is recycled even when no centre hex exists, so callers must not use it
		// afterwards.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
			bmp = null;
		}
	}

	public void setMyPhoto(Bitmap bmp) {
		boolean noMatch = true;
		for (int i = 0; i < getChildCount(); i++) {
			try {
				HexView tgt = (HexView) getChildAt(i);
				if (tgt.getHexIndex() == 0) {
					// 自作画像なので、第2引数はfalse
					tgt.setRepoBmp(bmp, false);
					tgt.landingMyPhoto();
					return;
				}
			} catch (ClassCastException e) {
			}
		}
		// With no centre hex yet the photo is kept and applied later by parseImage.
		if (noMatch) {
			mTmpMyPhoto = bmp;
		}
	}

	public void resetForce(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			try {
				HexView tgt = (HexView) getChildAt(i);
				// Every hex is reset; only the one whose index matches is told it is the target.
				tgt.resetForce(index == tgt.getHexIndex());
			} catch (ClassCastException e) {

			}
		}
	}

	public void cancelAnimation() {
		// The Handler is bound to the calling thread's looper, so this must be called on a thread
		// with a looper; after one second it sets the cancel flag and stops all animations.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	setCancelled(true);
		    	stopAnimations();
		    }
		}, 1000);
	}

	/** Hides the loading view and cancels every hex's animation at once. */
	private void stopAnimations() {
		if(hexLoadingView != null){
			hexLoadingView.setVisibility(View.GONE);
		}
		for (int i = 0; i < getChildCount(); i++) {
			try {
				HexView tgt = (HexView) getChildAt(i);
				tgt.cancelAnimation();
			} catch (ClassCastException e) {

			}
		}
	}

	public boolean isNeutral(){
		for (int i = 0; i < getChildCount(); i++) {
			try {
				HexView tgt = (HexView) getChildAt(i);
		    	if(!tgt.isNeutral()){
		    		return false;
		    	}
			} catch (ClassCastException e) {

			}
		}
		// Also true when the layer has no hexes.
		return true;
	}
	
	/**
	 * Returns null for an out-of-range index or a child that is not a HexView.
	 */
	private HexView getHexViewAt(int index) {
		View view = null;
		if (getChildCount() > index) {
			view = getChildAt(index);
			if(view != null){
				HexView hexView = null;
				if(view instanceof HexView){
					hexView = (HexView) view;
				}
				return hexView;
			}
		}
		return null;
	}
	
	public void setCancelled(boolean isCancelled){
		this.isCancelled = isCancelled;
	}
}
