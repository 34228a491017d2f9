/*
 * Helpers with no fields of their own that turn report and skymatch data into display text and
 * adjust bitmaps. The temperature and humidity formatters share one rule: the value -999 is shown
 * as the hyphen string resource, and anything else as the number with a degree or percent sign.
 * The data-object temperature overloads only pick the Celsius or Fahrenheit field from the user's
 * unit setting and delegate to the int version. The remaining methods cover cover-and-crop
 * scaling, relative and absolute time text from epoch seconds, dp and pixel conversion, and PNG
 * encoding.
 */
package com.renvanix.sunnycomb.report;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.renvanix.libwniutil.UtilText;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.loader.data.RepoData;
import com.renvanix.sunnycomb.loader.data.SkymatchData;
import com.renvanix.sunnycomb.util.UtilProf;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.util.Date;

public class ReportViewUtil {

    public String makeTempString(Context con, RepoData repodata, UtilProf utilProf) {
        //単位がない場合はFにする
        String units = utilProf.getUnits();
        // A missing or empty unit setting falls back to Fahrenheit, and any value other than
        // exactly "C" also reads temp_f.
        if (!UtilText.isString(units)) units = "F";
        int temp;
        if (units.equals("C")) {
            temp = repodata.getTemp_c();
        } else {
            temp = repodata.getTemp_f();
        }
        return makeTempString(con, temp, units, utilProf);
    }

    public String makeTempString(Context con, SkymatchData repodata, UtilProf utilProf) {
        //単位がない場合はFにする
        String units = utilProf.getUnits();
        if (!UtilText.isString(units)) units = "F";
        int temp;
        if (units.equals("C")) {
            temp = repodata.getTemp_c();
        } else {
            temp = repodata.getTemp_f();
        }
        return makeTempString(con, temp, units, utilProf);
    }

    /**
     * The result is the number followed by a degree sign with no unit letter, so 72 becomes "72°",
     * while -999 gives the hyphen string.
     */
    public String makeTempString(Context con, int temp, String units, UtilProf utilProf) {
        String result;
        if (temp == -999) {
            result = con.getString(R.string.hyphen);
        } else {
            String tx_temp = String.valueOf(temp);
            result =tx_temp + "°";
        }
        return result;
    }

    public String makeHumString(Context con, RepoData repodata) {
        String result;
        // -999 marks an absent humidity: 65 becomes "65%", but -999 becomes the hyphen string.
        if (repodata.getRhum() == -999) {
            result = con.getString(R.string.hyphen);
        } else {
            String tx_hum = String.valueOf(repodata.getRhum());
            result = tx_hum + "%";
        }
        return result;
    }

    public String makeHumString(Context con, SkymatchData repodata) {
        String result;
        if (repodata.getRhum() == -999) {
            result = con.getString(R.string.hyphen);
        } else {
            String tx_hum = String.valueOf(repodata.getRhum());
            result = tx_hum + "%";
        }
        return result;
    }

    /**
     * Forwards to the three-argument version without using the Activity.
     */
    public Bitmap resizeImage(Activity con, Bitmap img, float targetWidth, float targetHeight) {
        return resizeImage(img, targetWidth, targetHeight);
    }

    public Bitmap resizeImage(Bitmap img, float targetWidth, float targetHeight) {
        //画像を生成する
        Matrix matrix = new Matrix();

        int width =img.getWidth();
        int height=img.getHeight();

        //長辺の長さの変更値を取得する
        if (width!=targetWidth||height!=targetHeight) {
            // Scales so the image covers the target box, then crops the centre. For a 200x100
            // image and a 100x100 target, the factors are 0.5 and 1.0, so scale is 1.0. Then x =
            // (200 - 100) * 0.5 = 50 and y = 0, so the 100x100 source region starts at 50,0.
            float widthFactor = targetWidth / width;
            float heightFactor = targetHeight / height;
            float scaleFactor;

            // Taking the larger factor makes both scaled sides at least as large as the target, so
            // the crop fits inside the scaled image.
            if (widthFactor > heightFactor) {
                scaleFactor = widthFactor;
            } else {
                scaleFactor = heightFactor;
            }
            // Portrait images are enlarged a further 1.1547005 times, which shrinks the source
            // crop region by the same factor.
            if (height > width) {
                //縦長の場合は、それらしく
                scaleFactor = scaleFactor * 1.1547005f;
            }
            //縮小する。
            matrix.postScale(scaleFactor, scaleFactor);

            float scaledWidth = width * scaleFactor;
            float scaledHeight = height * scaleFactor;

            // Offsets are computed in scaled pixels and divided back by scaleFactor below, because
            // createBitmap takes the source region in original pixels and applies the matrix
            // afterwards.
            int x = (int) (((float) (scaledWidth - targetWidth)) * 0.5f);
            int y = (int) (((float) (scaledHeight - targetHeight)) * 0.5f);
            int dx = 0;
            int dy = 0;

            if (x > 0) {
                dx = (int) (((float) x) / scaleFactor);
            }
            if (y > 0) {
                dy = (int) (((float) y) / scaleFactor);
            }

            int cropWidth = (int) ((float) (targetWidth) / scaleFactor);
            int cropHeight = (int) ((float) (targetHeight) / scaleFactor);
            // If createBitmap throws, for example when the region runs past the source edges, the
            // method returns null.
            try {
                Bitmap dst = Bitmap.createBitmap(img, dx, dy, cropWidth, cropHeight, matrix, true);
                img = dst;
            } catch (Exception e) {
                img = null;
            }
        }
        // An image already exactly targetWidth by targetHeight skips all scaling and comes back as
        // the same object.
        return img;

    }

    public String makeDiffDateString(Activity ref, long tm) {
        Date curDate = new Date();

        //投稿時後の時間を作る
        long sec = curDate.getTime() / 1000 - tm;
        long min  = sec / 60;
        long hour = min / 60;
        long day  = hour / 24;

        //投稿後の日時から時間を作る
        String result;
        if(sec < 60) { // 1分未満の場合は「先ほど」と表示する
            result = ref.getString(R.string.soon);

        } else if(min < 60) { // 1時間未満の場合は「XX分前」と表示する
            result = String.format("%d%s", min, ref.getString(R.string.minutesago));

        } else if(hour < 24) { // 1日未満の場合は「XX時間前」と表示する
            result = String.format("%d%s", hour, ref.getString(R.string.hourago));

        } else {  // 1日以上の場合は「XX日前」と表示する
            result = String.format("%d%s", day, ref.getString(R.string.dayago));
        }

        return result;

    }

    public String makeDateString(Context context, long tm) {

        // Converts seconds to milliseconds; tm is a long, so the product is computed as a long.
        Date date = new Date(1000*tm);
        // Both formats follow the device locale, and the time format also follows its 12 or 24
        // hour setting.
        DateFormat format = android.text.format.DateFormat.getMediumDateFormat(context);
        DateFormat tformat = android.text.format.DateFormat.getTimeFormat(context);
        return format.format(date) + " " + tformat.format(date);
    }

    public int convertPixelsToDp(float px,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline where 1 dp equals 1 px, so at 480 dpi 90 px gives 30 dp; the
        // cast truncates toward zero.
        int dp = (int)(px / (metrics.densityDpi / 160f));
        return dp;
    }

    public int convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertPixelsToDp and also truncating: 10 dp at 480 dpi gives 30 px.
        int px = (int) (dp * (metrics.densityDpi / 160f));
        return px;

    }

    /**
     * BitmapをPNGのバイト列に変換する
     */
    public static byte[] bmp2bytes(Bitmap bmp) {
        byte[] bytes;
        // A null bitmap yields null rather than an empty array.
        if(bmp == null) {
            bytes = null;

        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100,baos);
            bytes = baos.toByteArray();
        }
        return bytes;
    }

}
