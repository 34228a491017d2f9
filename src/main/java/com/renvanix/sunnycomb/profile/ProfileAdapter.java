/*
 * Feeds a list of ProfileHexLine rows that lay RepoData items out as hexagons, and keeps their
 * masked thumbnails in an LruImageCache. getView maps each row position to an index into the
 * shared RepoData list. Even rows draw one center hexagon and odd rows draw a left and right pair,
 * so every two rows use three items. delete and update edit that same list in place, and delete
 * also lowers the repo counts of the items after the removed one. The hex views call setCache and
 * getCache through OnCacheListener to store and read the resized bitmaps.
 */
package com.renvanix.sunnycomb.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renvanix.libwnianim.UtilBitmap;
import com.renvanix.libwniutil.UtilCalendar;
import com.renvanix.sunnycomb.common.LruImageCache;
import com.renvanix.sunnycomb.loader.data.RepoData;
import com.renvanix.sunnycomb.timeline.TimelineHexView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * ヘキサを縦に重複して表示させるためのアダプター
 * LruImageCacheも導入されています。
 *
 */
public class ProfileAdapter extends ArrayAdapter<RepoData> implements TimelineHexView.OnCacheListener {
	private ProfileHexLine.OnProfileClickListener listener;
	private LayoutInflater inflater;
	private LruImageCache cache = new LruImageCache();
	private UtilBitmap utilBitmap = new UtilBitmap();
	private UtilCalendar utilCalendar;
	/**
	 * Overwritten on each getView call that reaches item data; it holds whether the current item
	 * is the last one by its repo count.
	 */
	private boolean isLast = false;
	private ArrayList<RepoData> repoDataArray;
	private int resId;

	// 今ミュートか否かのフラグ
	private boolean isMute = false;

	
	/**
	 * コンストラクタ
	 * @param context:コンテキスト
	 * @param resource:レイアウト
	 * @param items:格納するデータ
	 * @param listener:クリックリスナー
	 */
	public ProfileAdapter(Context context, int resource, ArrayList<RepoData> items, ProfileHexLine.OnProfileClickListener listener) {
		super(context, resource, items);

		// The same list is given to ArrayAdapter, so delete and update below change the data that
		// getItem reads.
		repoDataArray = items;
		this.resId = resource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		this.utilCalendar = new UtilCalendar(context);
	}
	
	public boolean isMute() {
		return isMute;
	}
	
	public void setMute(boolean mute) {
		isMute = mute;
	}
	
	/**
	 * ヘキサを縦に並べる為の実装
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProfileHexLine hexLine = (ProfileHexLine)convertView;
		
		if (hexLine == null) {
		    hexLine = (ProfileHexLine)inflater.inflate(resId, null);
		    // init runs only for newly inflated rows; recycled rows keep their earlier setup and
		    // are reset by setDefaultHex.
		    hexLine.init(this);
		}
		hexLine.setDefaultHex();
		
		// Two rows cover three items: position 1 gives 1.5, truncated to index 1 (left item 1,
		// right item 2); position 2 gives 3; position 3 gives 4.5, truncated to index 4.
		int listpos = (int)((float)position / 2.0f * 3.0f);
		// 空ヘキサの対応
		if( position==0 ) {
		    hexLine.setLine(0);
		}
		else if( listpos >= repoDataArray.size() ) {
		    // -1 marks a row that lies past the end of the data.
		    hexLine.setLine(-1);
		}
		else {
		    hexLine.setLine(position);
		    
    	    if (getItem(listpos) != null) {
    	        RepoData o = getItem(listpos);
    	        
    	        if (o != null) {
    	            String date = createDate(o.getTm());
    	            // 最後のHexか調べる
    	            if (listpos == o.getRepoCnt() - 1) {
    	            	isLast = true;
    	            } else { 
    	            	isLast = false; 
    	            }
    	            // 中央Hex
        			if (position % 2 == 0) {
        				// Even rows show the single item at listpos in the center hexagon.
        				hexLine.setListener(parent, o.getRepoid(), null, isLast, listpos, listener);
        				//データをセット
        				hexLine.setCenterHexInfo(o.getAdjective(),o.getCity(), date, o.getCommentNum(),o.getTp());
        				if (o.getThumb() != null && o.getThumb().length() > 0) hexLine.setData(repoDataArray, o.getThumb(), listpos);
        			// 左Hexと右Hex
        			} else if (position % 2 == 1) {
        			    hexLine.setData(repoDataArray, o.getThumb(), listpos);
        				hexLine.setLeftHexInfo(o.getAdjective(),o.getCity(), date, o.getCommentNum(),o.getTp());
        				if( isLast ) {
        					hexLine.setListener(parent, o.getRepoid(), null, isLast, listpos, listener);
        				} else {
        					// When no item follows listpos, the listener gets only one repo id;
        					// the getItem call below then throws, the exception is swallowed, and
        					// the right hexagon keeps its default.
        					if (listpos + 1 >= repoDataArray.size()) {
        						hexLine.setListener(parent, o.getRepoid(), null, isLast, listpos, listener);
        					}
        					try {
        						int i = listpos + 1;
        						RepoData o2 = getItem(i);
        						date = createDate(o2.getTm());
        						hexLine.setListener(parent, o.getRepoid(), o2.getRepoid(), isLast, listpos, listener);
        						if (o2.getThumb() != null && o2.getThumb().length() > 0) hexLine.setData2(repoDataArray, o2.getThumb(), listpos + 1);
        						//データをセット
        						hexLine.setRightHexInfo(o2.getAdjective(),o2.getCity(), date, o2.getCommentNum(),o2.getTp());
        					}
        					catch( Exception ex ) {
        					}
        				}
        			}
        			
    	            // Muting is applied after the data is set, so it acts on the freshly filled
    	            // row.
    	            if (isMute) hexLine.setMute();
    	        }
    	    }
		}
		
        return hexLine;
	}
	
    public String createDate(String tm) {
        if (tm == null) {
            return "";
        }

        utilCalendar.setTime(tm);
        int month = utilCalendar.getMonth();
        int date = utilCalendar.getDate();

        // Month and day are joined without zero padding, e.g. 3/7.
        return String.format(Locale.getDefault(), "%d/%d", month, date);
	}
	
	public void deleteAll(){
		if(repoDataArray != null){
			for (int i = 0; i<repoDataArray.size(); i++) {
			    RepoData o = (RepoData)repoDataArray.get(i);
				repoDataArray.remove(o);
			}
			// clear leaves the list empty whatever the loop above removed.
			repoDataArray.clear();
		}
	}
	
	/**
	 * リポジトリの削除
	 * @param data
	 */
	public void delete( RepoData data ) {
    	if( data!=null ) {
    		boolean isFound = false;
	    	for (int i=0; i<repoDataArray.size(); i++) {
	    	    RepoData o = (RepoData)repoDataArray.get(i);
	    	    if( o!=null ) {
		    		if( isFound ) {
		    			// Every item after the removed one has its repo count lowered by one,
		    			// which keeps the last-item test in getView consistent.
		    			o.decrementRepoCnt();
		    		}
		    		else {
				    	String repoId = o.getRepoid();
				    	// Only the first item whose repo id matches is removed; items with a null
				    	// id never match.
				    	if( repoId!=null && repoId.equals(data.getRepoid() )) {
				    		repoDataArray.remove(i);
				    		// 削除で詰められた次の要素も処理する
				    		i--;
				    		isFound = true;
				    	}
		    		}
	    	    }
	    	}

    	}
	}
	
	/**
	 * リポジトリの更新
	 * @param data
	 */
	public void update( RepoData data ) {
    	if( data!=null ) {
	    	for (int i=0; i<repoDataArray.size(); i++) {
	    	    RepoData o = (RepoData)repoDataArray.get(i);
	    	    if( o!=null ) {
			    	String repoId = o.getRepoid();
			    	if( repoId!=null && repoId.equals(data.getRepoid() )) {
			    		o.update(data);
			    		// Stops at the first matching item, so only that one is updated.
			    		break;
			    	}
	    	    }
	    	}

    	}
	}
	
	/**
	 * ２つ目のリポジトリを取得
	 */
	public RepoData getSecondRepoData() {
	    // Returns the item at index 1, or null when the list is null or has fewer than two items.
	    return (repoDataArray==null || repoDataArray.size() < 2)? null : (RepoData)repoDataArray.get(1);
	}

	@Override
	public Bitmap setCache(String url, Bitmap bmp, int height) {
		Bitmap b = null;
		if( url!=null && bmp!=null ) {
    		int h = bmp.getHeight();
    		// The target height is capped at the source height, so the bitmap is never scaled
    		// taller than the source.
    		if( h<height )
    			height = h;

    		// Width is height × √3 / 2, e.g. a height of 200 gives a width of about 173.2.
    		float width = (float)(height * Math.sqrt(3) / 2);
			b = utilBitmap.resizeAndHexMask(bmp, width, height);
			cache.put(url, b);

			if( bmp!=null && !bmp.isRecycled() ) {
				// The source bitmap is recycled once the resized copy is cached, so callers must
				// not use bmp after setCache returns.
				bmp.recycle();
			}
		}
		
		return b;
	}

	@Override
	public Bitmap getCache(String url) {
		// Returns whatever the cache holds for url, or null when the cache is missing.
		return (cache==null)? null: cache.get(url);
	}

    /**
     * キャッシュのクリア
     */
    public void clearCache() {
        if( cache!=null ) {
            cache.clear();
        }
    }
}
