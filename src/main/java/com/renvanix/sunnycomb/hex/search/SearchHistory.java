/*
 * Keeps a newest-first list of search entries as a JSON array string in SharedPreferences. The
 * constructor reads the stored string once into jsonString. addHistory and removeHistory each
 * rebuild a new array from that cached string, write it back through setPrefString, and replace
 * the cache, so getHistoryJson returns the current list without reading preferences again. Entries
 * are matched by their "Key" field: adding moves a matching entry to the front, and the list is
 * capped at MAX_HISTORY. When no context is given, preferences stay null, reads come back empty
 * and writes are dropped.
 */
package com.renvanix.sunnycomb.hex.search;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvanix.libwnijson.ModJSONArray;
import com.renvanix.libwnijson.ModJSONObject;

import org.json.JSONException;

/**
 * @brief 検索履歴を管理する
 *
 */
public class SearchHistory {
    
    /**
     * The preference file name is the app package name followed by this suffix.
     */
    public static final String PREF_NAME    = "_preferences";       // 共通設定のプリファレンス名
    public static final String KEY_SEARCH_HISTORY = "key_search_history";   // Key to store list of search history
    /**
     * The cap includes the entry being added, so one new entry is kept plus at most six older
     * ones.
     */
    public static final int MAX_HISTORY = 7;                       // 検索履歴として保持できる最大のサイズ

    /**
     * Stays null when the constructor gets a null context; getPrefString and setPrefString then do
     * nothing.
     */
    private SharedPreferences pref = null; // 検索履歴のプリファレンス
    /**
     * Null when nothing is stored yet. After each successful add or remove it holds exactly what
     * was written to preferences.
     */
    private String jsonString; // プリファレンスから取得した検索履歴のJSONデータ
    
    /**
     * @brief コンストラクタ
     * 
     * @param context (IN) コンテキスト
     */
    public SearchHistory(Context context) {
        
        if (context != null) {
            // プリファレンスの取得
            pref = context.getSharedPreferences(context.getPackageName() + PREF_NAME, 0);
            
            if(pref != null) {
                // 検索履歴のJSONデータをプリファレンスから読み取る
                jsonString = getPrefString(KEY_SEARCH_HISTORY, null);  
            }
        }
    }
    
    /**
     * @brief 検索履歴のJSONデータを取得する
     * 
     * @return JSONデータ
     */
    public String getHistoryJson() {
        return jsonString;
    }
    
    /**
     * @brief プリファレンスに検索履歴を追加する
     * 
     * @param info (IN) 履歴に加えるデータ
     */
    public void addHistory(SearchListInfo info) {
        
        if(info != null) {
            try {
                
                ModJSONArray oldarr;
                // Null or "" means there is no history yet, so the rebuild starts from an empty
                // array.
                if (isEmpty(jsonString)) {
                    // 履歴が無い状態のハンドリング
                    oldarr = new ModJSONArray();
                } else {
                    // If the stored text is not a JSON array, the exception skips the save below,
                    // and both the cache and the preferences stay unchanged.
                    oldarr = new ModJSONArray(jsonString);
                }
                
                // 新しくkey/valueを記録するためのJSONArray
                ModJSONArray newarr = new ModJSONArray();
                        
                // 新しく追加された履歴は先頭に追加する
                newarr.put(info.createJsonObj());
                
                // 最大検索履歴数を超えない範囲で、既存の要素も履歴に保持する
                for(int i = 0; i < oldarr.length(); i++) {
                    // Entries with a missing or empty "Key" are dropped from the rebuilt list.
                    ModJSONObject jobj = oldarr.getModJSONObject(i);
                    String key = jobj.getString("Key", null);
                    
                    // 既存の履歴に同じキーを持つ要素が存在したら履歴に追加しない
                    if(!isEmpty(key)) {
                        // An older entry with the same key as the new one is skipped, so re-adding
                        // moves it to the front, e.g. [B, A, C] plus A gives [A, B, C].
                        if(!key.equals(info.getKey())) {
                            newarr.put(jobj);
                            
                            // 最大検索履歴数に達したらループ終了
                            if(newarr.length() == MAX_HISTORY) {
                                // Example: seven stored entries and a new key give the new entry
                                // plus the first six old ones, so the oldest is dropped.
                                break;
                            }
                        }
                    }
                    
                }
                
                // 検索履歴をJSONデータに変換して、プリファレンスに保存する
                jsonString = newarr.toString();
                // The cache is replaced whatever commit returns.
                setPrefString(KEY_SEARCH_HISTORY, jsonString, null);               
                
                return;
            } catch (JSONException e) {
            }
        }
        
    }
    
    /**
     * @brief 指定したキーの履歴を削除する
     * 
     * @param str (in) 削除対象のキー
     */
    public boolean removeHistory(String str) {
        // Becomes true once the rebuilt list has been written, whether or not commit reports
        // success.
        boolean ret = false;
        
        if(!isEmpty(str)) {
            try {
                ModJSONArray oldarr = new ModJSONArray(jsonString);
                ModJSONArray newarr = new ModJSONArray();
                
                for(int i = 0; i < oldarr.length(); i++) {
                    ModJSONObject jobj = oldarr.getModJSONObject(i);
                    // Every entry matching str is removed, and entries with an empty key are
                    // dropped as well.
                    String key = jobj.getString("Key");
                    
                    if(!isEmpty(key)) {
                        if(!str.equals(key)) {
                            // 指定したキー以外のデータは履歴として保持する
                            newarr.put(jobj);
                        }
                    }
                }
                
                // 履歴を更新する
                jsonString = newarr.toString();
                setPrefString(KEY_SEARCH_HISTORY, jsonString, null);
                ret = true;
            } catch (JSONException e) {
            }
        }
            
        
        return ret;
    }

    /**
     * @brief プリファレンスから設定された値を取得する
     * 
     * @param key (IN) 取得する設定のキー
     * @param def (IN) デフォルト値
     * @return プリファレンスから取得した値
     */
    private String getPrefString(final String key, final String def) {
        // Returns "" without preferences; otherwise the stored value, or def when the key is
        // absent.
        String ret = "";
        
        if (pref == null) {
            return ret;
        }
        
        return pref.getString(key, def);
    }
    
    /**
     * @brief プリファレンスに設定値を書き込む
     * 
     * @param key (IN) 書き込む設定の KEY
     * @param val (IN) 書き込む値
     * @param log (IN) 設定値をログ出力しつつ保存する場合指定する
     * @return true : 成功
     */
    private boolean setPrefString(final String key, final String val, final String log) {
        boolean ret = false;
        
        if (pref == null) {
            return ret;
        }
        
        SharedPreferences.Editor editor= pref.edit();
        editor.putString(key, val);
        // commit writes synchronously and returns whether the write reached storage.
        ret = editor.commit();
        return ret;
    }
    
    /**
     * @brief 指定した文字列が入力されているか否かを判定する
     * 
     * @param str (IN) 文字列
     * @return false : 文字列あり
     */
    private boolean isEmpty(String str) {
        // True for both null and "".
        boolean ret = false;
        
        if(str == null) {
            ret = true;
        } else if(str.equals("")) {
            ret = true;
        }
        
        return ret;
    }

}
