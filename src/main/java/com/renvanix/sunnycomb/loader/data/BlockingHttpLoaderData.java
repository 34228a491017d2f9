/*
 * Carries one request for BlockingHttpLoader. The URL and listener are fixed at construction,
 * while the result code and JSON string begin as null and are filled in through their setters.
 * Whoever reads getResult or getJsonString gets null until the matching setter has run, so the
 * reading side depends on that order of calls.
 */
package com.renvanix.sunnycomb.loader.data;

import com.renvanix.sunnycomb.loader.BlockingHttpLoader;

public class BlockingHttpLoaderData {
    private final String url;
    private final BlockingHttpLoader.BlockingHttpLoaderListener l;
    /**
     * Stays null until setResultCode is called; the constructor does not set it.
     */
    private BlockingHttpLoader.ResultCode resultCode;
    /**
     * Stays null until setJsonString is called.
     */
    private String jsonString;

    /**
     * コンストラクタ
     * 
     * @param url
     * @param l
     */
    public BlockingHttpLoaderData(String url, BlockingHttpLoader.BlockingHttpLoaderListener l) {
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
    public BlockingHttpLoader.BlockingHttpLoaderListener getBlockingHttpLoaderListener() {
        return this.l;
    }

    /**
     * 結果コード
     * 
     * @return 結果コード
     */
    public BlockingHttpLoader.ResultCode getResult() {
        return this.resultCode;
    }
    
    /**
     * 結果コードのセット
     * 
     * @param resultCode 結果コード
     */
    public void setResultCode(BlockingHttpLoader.ResultCode resultCode) {
    	this.resultCode = resultCode;
    }
    
    /**
     * 取得したJSONの取得
     * 
     * @return JSON文字列
     */
    public String getJsonString() {
        return this.jsonString;
    }

    /**
     * JSON文字列のセット
     * 
     * @param jsonString JSON文字列
     */
    public void setJsonString(String jsonString) {
    	this.jsonString = jsonString;
    }
}
