/*
 * Carries one request for BlockingImageLoader. The URL and listener are fixed at construction,
 * while the result code and Bitmap begin as null and are filled in through their setters. Whoever
 * reads getResult or getBitmap gets null until the matching setter has run, so the reading side
 * depends on that order of calls.
 */
package com.renvanix.sunnycomb.loader.data;

import android.graphics.Bitmap;

import com.renvanix.sunnycomb.loader.BlockingImageLoader;

public class BlockingImageLoaderData {
    private final String url;
    private final BlockingImageLoader.BlockingImageLoaderListener l;
    /**
     * Stays null until setResultCode is called; the constructor does not set it.
     */
    private BlockingImageLoader.ResultCode resultCode;
    /**
     * Stays null until setBitmap is called.
     */
    private Bitmap bitmap;

    /**
     * コンストラクタ
     * 
     * @param url
     * @param l
     */
    public BlockingImageLoaderData(String url, BlockingImageLoader.BlockingImageLoaderListener l) {
        this.url = url;
        this.l = l;
    }

    /**
     * URLの取得
     * 
     * @return 取得URL
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * リスナの取得
     * 
     * @return リスナ
     */
    public BlockingImageLoader.BlockingImageLoaderListener getBlockingImageLoaderListener() {
        return this.l;
    }

    /**
     * 結果コード
     * 
     * @return 結果コード
     */
    public BlockingImageLoader.ResultCode getResult() {
        return this.resultCode;
    }
    
    /**
     * 結果コードのセット
     * 
     * @param resultCode 結果コード
     */
    public void setResultCode(BlockingImageLoader.ResultCode resultCode) {
    	this.resultCode = resultCode;
    }
    
    /**
     * 取得したBitmapの取得
     * 
     * @return Bitmap
     */
    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Bitmapのセット
     * 
     * @param bitmap ビットマップ
     */
    public void setBitmap(Bitmap bitmap) {
    	this.bitmap = bitmap;
    }
}
