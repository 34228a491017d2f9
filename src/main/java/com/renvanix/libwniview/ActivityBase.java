/*
 * Base activity that gives subclasses shortcuts for common view, resource, toast, posting and
 * comparison tasks, plus a Back-key hook. The resource getters catch lookup failures and return a
 * fallback (null, 0 or white). Runnables go through one Handler made when the activity object is
 * built, so they run on that thread's looper. Releasing the Back key calls the subclass's
 * finishActivity instead of the default key-up handling.
 */
package com.renvanix.libwniview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * アクティビティ基底クラス
 */
public abstract class ActivityBase extends  Activity {
    protected static final boolean SUCCESS = true;
    protected static final boolean ERROR = false;
    protected static final boolean ON = true;
    protected static final boolean OFF = false;
    protected static final boolean SHOW = true;
    protected static final boolean HIDE = false;

    protected static final int VISI = View.VISIBLE;
    protected static final int GONE = View.GONE;
    protected static final int INVI = View.INVISIBLE;

    private long start_time;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread for a launched activity.
     */
    protected Handler handler = new Handler();
    protected Intent _intent = null;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining window focus drops any intent kept in _intent, so a value stored before
        // leaving the screen does not survive the return.
        if (hasFocus) {
            _intent = null;
        }
    }

    /**
     * ソフトウェアキーボードを表示させない。
     * 起動時にソフトウェアキーボードを自動的に表示させたくない場合に利用。
     */
    protected void disableSoftKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * 引数のIDから取得したViewをGONEに設定
     * @param id
     * @return
     */
    protected View find_GONE(int id) {
        // A missing id gives null and changes nothing; otherwise the hidden view is returned so
        // the caller can keep using it.
        View v = findViewById(id);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * 引数のIDから取得したViewをINVISIBLEに設定
     * @param id
     * @return
     */
    protected View find_INVISIBLE(int id) {
        View v = findViewById(id);
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
        }
        return v;
    }

    /**
     * リソースから文字列を取得
     * @param resId
     * @return
     */
    protected String getStr(int resId) {
        String ret = null;
        try {
            // Any failure, such as Resources.NotFoundException for an unknown id, leaves ret null.
            ret = getResources().getString(resId);
        } catch (Exception e) {
            // NOP
        }
        return ret;
    }

    /**
     * リソースから寸法を取得
     * @param resId
     * @return
     */
    protected float getDimen(int resId) {
        float ret = 0f;
        try {
            // On failure the result stays 0; on success getDimension gives the value already
            // converted to pixels for the current display.
            ret = getResources().getDimension(resId);
        } catch (Exception e) {
            // NOP
        }
        return ret;
    }

    /**
     * リソースから色を取得
     * @param resId
     * @return
     */
    protected int getResourceColor(int resId) {
        // White is the fallback when the colour lookup throws.
        int ret = Color.WHITE;
        try {
            ret = getResources().getColor(resId);
        } catch (Exception e) {
            // NOP
        }
        return ret;
    }

    /**
     * 引数のViewのリスナをクリアする
     * @param button
     */
    protected void clearListener(View button) {
        // The view must be non-null; both click and touch listeners are removed.
        button.setOnClickListener(null);
        button.setOnTouchListener(null);
    }

    /**
     * UIスレッドで実行可能な{@link Runnable}を引数とし、UI スレッドのメッセージキューに順番に追加します。
     * @param task
     * @return
     */
    protected boolean post(Runnable task) {
        // Returns false when there is no handler or when Handler.post refuses the message.
        return (handler != null) ? handler.post(task) : false;
    }

    /**
     * UIスレッドで実行可能な{@link Runnable}を引数とし、UI スレッドのメッセージキューに順番に追加します。
     * ただし一連の処理は、引数のtime分の時間が経過後に行われます。
     * @param task
     * @param time
     * @return
     */
    protected boolean postDelayed(Runnable task, long time) {
        // time is a delay in milliseconds from now.
        return (handler != null) ? handler.postDelayed(task, time) : false;
    }

    /**
     * 引数のリソースID(文字列)でトースト表示
     * @param resId
     */
    protected void toast(int resId) {
        // Unlike getStr, getString throws for an unknown id rather than returning null.
        String message = getString(resId);
        toast(message);
    }

    /**
     * 引数のリソースID(文字列)でトースト表示させる位置を中心に
     * @param resId
     */
    protected void toastCenter(int resId) {
        String message = getString(resId);
        toastCenter(message);
    }

    /**
     * 引数の文字列でトースト表示
     * @param message
     */
    protected void toast(String message) {
        // A null message shows nothing.
        if (message != null) {
            Toast t = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            t.show();
        }
    }

    /**
     * 引数の文字列でトースト表示となり、位置を中心に
     * @param message
     */
    protected void toastCenter(String message) {
        if (message != null) {
            Toast t = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            // Centres the toast with zero x and y offsets.
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }
    }

    /**
     * 効果計測用
     */
    protected long startTime() {
        // Records the baseline that stopTime subtracts from the current time.
        start_time = System.currentTimeMillis();
        return start_time;
    }

    /**
     * 効果計測用
     */
    protected long stopTime() {
        // Without an earlier startTime, start_time is 0 and this returns the full epoch
        // milliseconds.
        return System.currentTimeMillis() - start_time;
    }

    protected boolean isEmpty(String text) {
        return (text == null) || (text.length() == 0);
    }

    protected String isEmpty(String text, String def) {
        // Example: isEmpty("", "x") gives "x", while isEmpty("a", "x") gives "a".
        return (text == null) || (text.length() == 0) ? def : text;
    }

    protected boolean isOK(String result) {
        // Exact, case-sensitive match, so "ok" is false; isNG follows the same rule for "NG".
        return (result != null) && (result.equals("OK"));
    }

    protected boolean isNG(String result) {
        return (result != null) && (result.equals("NG"));
    }

    protected boolean diff(String val1, String val2) {
        boolean ret;

        // Null-safe inequality: two nulls count as equal (false), exactly one null counts as
        // different (true).
        if (val1 == null) {
            ret = (val2 != null);
        } else {
            ret = !val1.equals(val2);
        }

        return ret;
    }

    protected boolean diff(boolean val1, boolean val2) {
        // XOR is true only when the two flags differ.
        return  val1 ^ val2;
    }

    /**
     * 「戻る」キー入力時の処理を
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret;

        switch (keyCode) {
            // Back calls finishActivity and returns false without calling super.onKeyUp, so the
            // default key-up handling is skipped for this key.
            case KeyEvent.KEYCODE_BACK:
                // さようなら
                finishActivity();
                ret = false;

                break;

            default:
                ret = super.onKeyUp(keyCode, event);
                break;
        }

        return ret;
    }

    /**
     * Each subclass decides how it closes when Back is released.
     */
    protected abstract void finishActivity();
}
