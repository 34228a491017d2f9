/*
 * Draws a horizontal line graph of a value series inside a custom View, colouring each segment by
 * a weather code and adding time labels, icons and a NOW marker beneath it. A caller hands over
 * the points, codes and label maps through init and picks the visible index window with setPos.
 * onDraw then does all the work on every redraw. It finds the padded value range, maps each point
 * to pixels, and for every segment calls code2Wx_color, which writes the current colour into
 * shared fields that the same iteration reads right afterwards. Segments up to srf_start are drawn
 * translucent as observations and later ones opaque as forecasts, with alpha ramps near the edges.
 */
package com.renvanix.sunnycomb.localweather.lineweather;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Build;
import android.view.View;

import com.renvanix.libwniutil.UtilCalendar;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.SCFontStyle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Custom View that holds no layout logic of its own; everything it shows is computed inside onDraw
 * from the data stored by init and setPos.
 */
public class LineWeatherDraw extends View{
	/**
	 * Graph points: x is a horizontal pixel position that onDraw shifts so the startPos point
	 * lands at the left edge, and y is the plotted value, where -999 marks a missing value for the
	 * range search.
	 */
	private PointF[] drawlist;
	/**
	 * Pixels per value unit, recomputed on each draw as height / (temp_max - temp_min).
	 */
	private float scale;
	/**
	 * Padded maximum and minimum of the y values; calcMaxMin writes both at the start of every
	 * draw.
	 */
	private double temp_max;
	private double temp_min;
	/**
	 * Visible index window; onDraw clamps endPos to the last index of drawlist and writes the
	 * clamped value back to this field.
	 */
	private int startPos;
	private int endPos;
	/**
	 * Half the width of the most recently drawn time label; the event icons reuse it as their
	 * horizontal offset.
	 */
	private float dx;
	/**
	 * Event markers: the key is an x position in drawlist units and the value is a drawable
	 * resource id that is decoded to a bitmap on each draw.
	 */
	private HashMap<Integer, Integer> sunHash;
	/**
	 * Time labels: the key is an x position in drawlist units and the value is a time string
	 * passed through timeFormat.
	 */
	private HashMap<Integer, String> timeHash;
	/**
	 * Plot height in pixels; values are mapped into this band, and labels and icons sit below it.
	 */
	private float height;

	private Context con;
	/**
	 * Weather codes, one per point; when no_obs is set, point i reads the code at i - 240.
	 */
	private int[] wxlist;
	/**
	 * Index of the first forecast point: segments ending after it take the forecast colours, and
	 * the NOW label is centred on its x.
	 */
	private int srf_start;
	
	/**
	 * When true, points before index 240 are skipped entirely and observation-style segments are
	 * built but never drawn.
	 */
	private boolean no_obs;
	/**
	 * When true, every segment takes the observation branch, all time labels are gray, and NOW is
	 * not drawn.
	 */
	private boolean no_srf;
	
	/**
	 * Current segment colour as a six-digit RRGGBB hex string without a leading '#'. code2Wx_color
	 * rewrites it for every segment, so the prefixes onDraw adds never pile up.
	 */
	public String color_Code;
	
	/**
	 * Decimal digit count of the current weather code, set in onDraw just before code2Wx_color
	 * reads it to pick a table; for example, code 3012 gives 4.
	 */
	public int WX_len;
	/**
	 * Separate colour components of the current code, used only by createColor for the faded
	 * segments.
	 */
	public int RGB_red,RGB_green, RGB_blue;

	/**
	 * Forces software rendering for this view on API 11 and above, where setLayerType exists; the
	 * version check keeps older devices from calling it.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LineWeatherDraw(Context context) {
		super(context);
		con = context;


		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
	}
	
	/**
	 * Stores the given arrays and maps as references for later draws; it must run before the first
	 * onDraw, which dereferences every one of them. The width argument is not stored.
	 */
	public void init(float ww, float hh, PointF[] drawlist,int[] wxlist,int srf_start,HashMap<Integer, String> timeHash,HashMap<Integer, Integer> sunHash , boolean no_obs , boolean no_srf){
		this.drawlist = drawlist;
		this.wxlist = wxlist;
		this.height = hh;
		this.srf_start = srf_start;
		this.timeHash = timeHash;
		this.sunHash = sunHash;
		this.no_obs = no_obs;
		this.no_srf = no_srf;
	}

	/**
	 * Sets the index window that onDraw renders. The loop visits startPos up to endPos - 1, and
	 * each visit draws the segment that ends at that point.
	 */
	public void setPos(int st_p,int ed_p) {
		startPos = st_p;
		endPos = ed_p;
	}


	/**
	 * Draws everything in one pass: coloured segments first, then time labels, then event bitmaps,
	 * then the NOW label. Each Paint and Path is created per item, and nothing is cached between
	 * draws.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		float st_x = 0,st_y = 0;
		
		// The range is taken over the whole series, not just the window, so the vertical scale
		// stays fixed while the window moves.
		this.calcMaxMin(drawlist);
		// Because calcMaxMin pads by one unit on each side, the divisor is at least 2 and cannot
		// be zero, even when all values are equal.
		scale = (float) (height / (temp_max - temp_min));
		// Starting pen position: x stays 0 (the shifted startPos point) and y uses the same
		// mapping as pos_y below.
		st_y = (float) (((temp_max + temp_min)/2.0 - drawlist[startPos].y) * scale + height / 2.0);

		// 線画描画
		if (this.endPos >= drawlist.length){
			// Clamping keeps drawlist[i] in bounds for the segment loop.
			endPos = drawlist.length -1;
		}
		
		
		// Each iteration draws one segment from the previous point (st_x, st_y) to point i. The
		// first iteration starts and ends at the same point, so it draws nothing visible.
		for (int i = startPos ; i < this.endPos ; i++) {
			// 色設定
			int l = i ;
			Paint paint_srf = new Paint();
			Path path_srf = new Path();
			
			if ( this.no_obs){
				// Skipped indices do not update st_x or st_y, so the first drawn segment starts
				// from the startPos point rather than from point 239.
				if (i >= 240)l = i - 240;
				else continue;
			}
			// Integer.toString counts decimal digits, so 125 gives 3 and 5300 gives 4; a negative
			// code also counts its sign.
			WX_len = Integer.toString(this.wxlist[l]).length();
			paint_srf.setStyle(Paint.Style.STROKE);
			paint_srf.setStrokeWidth(5);
			paint_srf.setColor(con.getResources().getColor(R.color.white));

			// The colour is fixed by the code of the point the segment ends at, because
			// code2Wx_color runs before the branch below reads color_Code and the RGB fields.
			float pos_x = drawlist[i].x - drawlist[startPos].x;
			// Maps a value so the middle of the padded range lands at height / 2 and larger values
			// sit higher. For example, with range 9..21 and height 120, scale is 10 and y = 20
			// gives (15 - 20) * 10 + 60 = 10 pixels from the top.
			float pos_y = (float) (((temp_max + temp_min)/2.0 - drawlist[i].y) * scale + height / 2.0);
			
			// 観測と予測の色分け
			
			this.code2Wx_color(this.wxlist[l]);
			
			// The forecast branch applies only to segments ending strictly after srf_start; the
			// segment ending at srf_start itself is still drawn as an observation.
			if(i > srf_start && !no_srf ){
				// Fade-in over the ten points after srf_start when observations are hidden: alpha
				// is (i - srf_start) * 10 percent, so i = srf_start + 3 gives 30%.
				if (i < srf_start + 10 && this.no_obs){ 
					paint_srf.setColor(createColor((i - srf_start)*10,this.RGB_red,this.RGB_green,this.RGB_blue));
				}else if(i > drawlist.length -1 -10){
					paint_srf.setColor(createColor(100 - ((i - ( (drawlist.length -1) -10))*10),this.RGB_red,this.RGB_green,this.RGB_blue));
				}else if(i < 10 &&  srf_start == 0){
					paint_srf.setColor(createColor(i*10,this.RGB_red,this.RGB_green,this.RGB_blue ));
				}else {
					// Opaque forecast colour; parseColor gets "#RRGGBB" and so full alpha.
					this.color_Code = "#" + this.color_Code;
					paint_srf.setColor(Color.parseColor(this.color_Code));
				}
				// Each segment is its own path, so a colour change never bleeds into neighbouring
				// segments.
				path_srf.moveTo(st_x, st_y);
				path_srf.lineTo(pos_x, pos_y);
				canvas.drawPath(path_srf,paint_srf);
			}else{
				Paint paint_obs = new Paint();
				Path path_obs = new Path();
				paint_obs.setStyle(Paint.Style.STROKE);
				paint_obs.setStrokeWidth(5);
				// The 4D prefix makes an eight-digit #AARRGGBB string, so observed segments are
				// drawn at a fixed partial alpha.
				this.color_Code = "#4D" + this.color_Code;
				// Near the left edge, observations ramp in slowly: alpha is i * 3 percent, so i =
				// 9 gives 27%, which createColor turns into 68 of 255.
				if(i < 10) paint_obs.setColor(createColor((int)(i*3),this.RGB_red,this.RGB_green,this.RGB_blue));
				else paint_obs.setColor(Color.parseColor(this.color_Code));
				path_obs.moveTo(st_x, st_y);
				path_obs.lineTo(pos_x, pos_y);
				// With no_obs set, the path is built but never drawn, yet the pen position below
				// still advances.
				if(!this.no_obs) canvas.drawPath(path_obs,paint_obs);
			}

			// The end of this segment becomes the start of the next one.
			st_x = pos_x;
			st_y = pos_y;
			
		}
		
		//時刻を線グラフ下にdraw
		for(Integer key : timeHash.keySet()){
			// Chooses the reference point for the label cut-off: startPos minus the dp15 size in
			// pixels, falling back to startPos when that result is below 20 (including any
			// negative result).
			int cnt = startPos - getDimen(R.dimen.dp15);
			if(cnt < 20 )cnt = startPos;
			
			// Only labels whose x lies past the reference point are drawn; the rest are left off
			// the canvas.
			if(key > drawlist[cnt].x){
				Paint paint_srf_tm = new Paint();
				paint_srf_tm.setTextSize(getDimen(R.dimen.dp15));
				paint_srf_tm.setTypeface(SCFontStyle.getInstance().getLight());
				// Labels before the forecast start, or all labels when there is no forecast, are
				// gray; the others are white.
				if(key < drawlist[srf_start].x || no_srf) paint_srf_tm.setColor(con.getResources().getColor(R.color.linewx_obs_gray));
				else paint_srf_tm.setColor(con.getResources().getColor(R.color.white));
				paint_srf_tm.setTypeface(SCFontStyle.getInstance().getLight());
				// Half the measured width centres the text on the key's x. It is stored in the dx
				// field, so the icon loop below reuses the value from whichever label was drawn
				// last in the map's iteration order.
				dx = paint_srf_tm.measureText(timeFormat(timeHash.get(key)))/2.0f;
				// Shifted by the startPos x like the segments; the baseline sits 80 pixels below
				// the plot band.
				canvas.drawText(timeFormat(timeHash.get(key)), key - drawlist[startPos].x -dx, height + 80, paint_srf_tm);
			}
		}
		//気象イベントマーカを描画
		Iterator<Map.Entry<Integer, Integer>> ite = sunHash.entrySet().iterator();
		// Each entry pairs an x position with a drawable id; the bitmap is decoded again on every
		// draw.
		while(ite.hasNext()){
			Map.Entry sun = (Map.Entry)ite.next();
			Integer time = (Integer) sun.getKey();
			Integer pict = (Integer) sun.getValue();
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),pict);
			// The icon's top edge sits at the bottom of the plot band, offset left by the last
			// label's dx.
			canvas.drawBitmap(bitmap, time - drawlist[startPos].x -dx, height , null);
		}
		
		// NOWの文字
		if (!no_srf) {
			// The NOW label is drawn only when a forecast part exists, centred under the srf_start
			// point at the same baseline as the time labels.
			Paint paint_now = new Paint();
			paint_now.setTextSize(getDimen(R.dimen.dp15));
			paint_now.setTypeface(SCFontStyle.getInstance().getMedium());
			paint_now.setColor(Color.WHITE);
			float now_w = paint_now.measureText("NOW");
			// now_w / 2 centres the text horizontally on the srf_start x after the startPos shift.
			canvas.drawText("NOW", drawlist[srf_start].x - drawlist[startPos].x - now_w / 2, height + 80, paint_now);
		
			Paint painttest = new Paint();
			painttest.setStyle(Paint.Style.STROKE);
			painttest.setStrokeWidth(5);
			painttest.setColor(Color.BLACK);
		}
	}
	
	//以下、波形の色を決めるやつ
	private void type_Clear(){
		
		// Each type_ method writes the same colour twice, once as a hex string for parseColor and
		// once as components for createColor, and the two forms must be kept in step.
		this.color_Code = "FF9000";
		this.RGB_red = 0xFF;
		this.RGB_green = 0x90;
		this.RGB_blue = 0x00;
	}
	
	/**
	 * Mid-gray colour for the cloud group.
	 */
	private void type_Cloudy(){
		this.color_Code =  "999999";
		this.RGB_red = 0x99;
		this.RGB_green = 0x99;
		this.RGB_blue = 0x99;
		
	}
	
	/**
	 * Strong blue colour for the heavy-rain group.
	 */
	private void type_HeavyRain(){
		this.color_Code = "3A92FD";
		this.RGB_red = 0x3A;
		this.RGB_green = 0x92;
		this.RGB_blue = 0xFD;
	}

	/**
	 * Pale blue colour for the light-rain group.
	 */
	private void type_LightRain(){
		this.color_Code = "9DCAFF";
		this.RGB_red = 0x9D;
		this.RGB_green = 0xCA;
		this.RGB_blue = 0xFF;
	}
	
	/**
	 * The hex string is white but the components match the light-rain blue, so opaque and
	 * 4D-translucent snow segments are white while faded ones are pale blue.
	 */
	private void type_Snow(){
		this.color_Code = "FFFFFF";
		this.RGB_red = 0x9D;
		this.RGB_green = 0xCA;
		this.RGB_blue = 0xFF;
	}
	
	/**
	 * Yellow colour for the thunder group.
	 */
	private void type_Thunder(){
		this.color_Code = "FFFA00";
		this.RGB_red = 0xFF;
		this.RGB_green = 0xFA;
		this.RGB_blue = 0x00;
	}
	   
    /**
     * White fallback, used for unknown codes and for codes whose digit count is neither 3 nor 4.
     */
    private void default_color(){
        this.color_Code = "FFFFFF";
        this.RGB_red = 0xFF;
        this.RGB_green = 0xFF;
        this.RGB_blue = 0xFF;
    }
    
                                                                            
    /**
     * Maps a decimal weather code to one colour group by setting color_Code and the RGB fields. It
     * depends on WX_len having been set for the same code beforehand, because the digit count
     * picks the table. For example, 306 with WX_len 3 gives heavy rain, and 3020 with WX_len 4
     * gives heavy rain too.
     */
    private void code2Wx_color(int code) {
        // Three-digit codes; any value without a case falls to the default branch and gives white.
        if (this.WX_len == 3){
             switch (code) {  //16進数じゃないので注意
             case 100:  type_Clear(); break;
             case 101:  type_Clear(); break; 
             case 102: type_LightRain(); break;
             case 103: type_LightRain(); break;
             case 104: type_Snow();break;
             case 105: type_Snow();break;
             case 106: type_LightRain(); break;
             case 107: type_LightRain(); break;
             case 108: type_LightRain(); break;
             case 110: type_Clear(); break;
             case 111: type_Clear(); break;  
             case 112: type_LightRain(); break;
             case 113 : type_LightRain(); break;
             case 114 : type_LightRain(); break;
             case 115 : type_Snow(); break;
             case 116 : type_Snow(); break;
             case 117 : type_Snow(); break;
             case 118 : type_LightRain(); break;
             case 119 : type_LightRain(); break;
             case 120 : type_LightRain(); break;
             case 121 : type_LightRain(); break;
             case 122 : type_LightRain(); break;
             case 123 : type_Clear(); break;
             case 124 : type_Clear(); break;
             case 125 : type_Thunder(); break;
             case 126 : type_LightRain(); break;
             case 127 : type_LightRain(); break;
             case 128 : type_LightRain(); break;
             case 129 : type_LightRain(); break;
             case 130 : type_Clear(); break;
             case 131 : type_Clear(); break;
             case 132 : type_Clear(); break;
             case 140 : type_LightRain(); break;
             case 160 : type_Snow(); break;
             case 170 : type_Snow(); break;
             case 181 : type_Snow(); break;
             case 200 : type_Cloudy(); break;
             
             
             case 201: type_Cloudy(); break;
             case 202 : type_LightRain(); break;
             case 203 : type_LightRain(); break;
             case 204 : type_Snow(); break;
             case 205 : type_Snow(); break;
             case 206 : type_LightRain(); break ;
             case 207  : type_LightRain(); break;
             case 208 : type_LightRain(); break;
             case 209 : type_Cloudy(); break;
             case 210 : type_Cloudy(); break;
             case 211 : type_Cloudy(); break;
             case 212: type_LightRain(); break;
             case 213  : type_LightRain(); break;
             case 214  : type_LightRain(); break;
             case 215 : type_Snow(); break;
             case 216 : type_Snow(); break;
             case 217 : type_Snow(); break;
             case 218 : type_LightRain(); break;
             case 219 : type_LightRain(); break;
             case 220 : type_LightRain(); break;
             case 221 : type_LightRain(); break;
             case 222 : type_LightRain(); break;
             case 223 : type_Cloudy(); break;
             case 224  : type_LightRain(); break;
             case 225  : type_LightRain(); break;
             case 226  : type_LightRain(); break;
             case 227 : type_LightRain(); break;
             case 228 : type_Snow(); break;
             case 229 : type_Snow(); break;
             case 230 : type_Snow(); break;
             case 231 : type_Cloudy(); break;
             case 240 : type_LightRain(); break;
             case 250: type_Snow(); break;
             case 260: type_Snow(); break;
             case 270: type_Snow(); break;
             case 281 : type_Snow(); break;
             case 300 : type_LightRain(); break;
             case 301 : type_LightRain(); break ;
             case 302 : type_LightRain(); break;
             case 303 : type_LightRain(); break;
             case 304 : type_LightRain(); break;
             case 306 : type_HeavyRain(); break;
             case 308 : type_HeavyRain(); break;
             case 309 : type_LightRain(); break;
             case 311 : type_LightRain(); break;
             case 313  : type_LightRain(); break;
             case 314: type_Snow(); break;
             case 315 : type_Snow(); break;
             case 316 : type_LightRain(); break;
             case 317  : type_LightRain(); break;
             case 320  : type_LightRain(); break;
             case 321  : type_LightRain(); break;
             case 322 : type_LightRain(); break;
             case 323 : type_LightRain(); break;
             case 324 : type_LightRain(); break;
             case 325  : type_LightRain(); break;
             case 326: type_Snow(); break;
             case 327: type_Snow(); break;
             case 328 : type_LightRain(); break;
             case 329  : type_LightRain(); break;
             case 340  : type_Snow(); break;
             case 350  : type_Thunder(); break;
             case 361  : type_Snow(); break;
             case 371  : type_Snow(); break;
             case 380  : type_LightRain(); break;
             case 400  : type_Snow(); break;
             case 401 : type_Snow(); break;
             case 402 : type_Snow(); break;
             case 403 : type_Snow(); break;
             case 405 : type_Snow(); break;
             case 406 : type_Snow(); break ;
             case 407 : type_Snow(); break;
             case 409 : type_Snow(); break;
             case 411 : type_Snow(); break;
             case 413  : type_Snow(); break;
             case 414: type_Snow(); break;
             case 420 : type_Snow(); break;
             case 421 : type_Snow(); break;
             case 422 : type_Snow(); break;
             case 423 : type_Snow(); break;
             case 424  : type_Snow(); break;
             case 425  : type_Snow(); break ;
             case 426  : type_Snow(); break;
             case 427  : type_Snow(); break;
             case 430  : type_Snow(); break;
             case 450: type_Snow(); break;
             case 480: type_Snow(); break;
             case 500 : type_Clear(); break;
             case 550  : type_Clear(); break ;
             case 552 : type_Clear(); break;
             case 553 : type_LightRain(); break;
             case 558 : type_HeavyRain(); break;
             case 562  : type_Clear(); break;
             case 563  : type_LightRain(); break;
             case 568 : type_HeavyRain(); break;
             case 572 : type_Cloudy(); break;
             case 573 : type_LightRain(); break;
             case 582  : type_Cloudy(); break;
             case 583  : type_LightRain(); break;
             case 600 : type_Clear(); break;
             case 610 : type_Clear(); break; 
             case 620  :  type_Clear(); break;   
             case 630: type_Clear(); break;
             case 640  :  type_Clear(); break; 
             case 700: type_Cloudy(); break; 
             case 710: type_Clear(); break;
             case 800 : type_Thunder(); break;
             case 850 : type_HeavyRain(); break;
             case 851 : type_HeavyRain(); break ;
             case 852  :  type_HeavyRain(); break;
             case 853  :  type_HeavyRain(); break;
             case 854  :  type_HeavyRain(); break;
             case 855  :  type_HeavyRain(); break;
             case 861 : type_HeavyRain(); break;
             case 862 : type_HeavyRain(); break;
             case 863 : type_HeavyRain(); break;
             case 864: type_Snow(); break;
             case 865: type_HeavyRain(); break;
             case 871  :  type_HeavyRain(); break;
             case 872  :  type_HeavyRain(); break;
             case 873  :  type_HeavyRain(); break;
             case 874  :  type_Snow(); break;
             case 881 : type_HeavyRain(); break;
             case 882 : type_HeavyRain(); break;
             case 883 : type_HeavyRain(); break;
             case 884: type_Snow(); break;
             case 900 : type_Thunder(); break;
             case 910 : type_HeavyRain(); break;
             case 920 : type_LightRain(); break;
             case 930 : type_Snow(); break;
             
             case 5000 : type_Thunder(); break;
             case 5001 : type_Thunder(); break;
             case 5005 : type_Thunder(); break;
             case 5006 : type_Thunder(); break;
             case 5010 : type_Thunder(); break;
             case 5011 : type_Thunder(); break;
             case 5015 : type_Thunder(); break;
             case 5016 : type_Thunder(); break;
             case 5020 : type_Thunder(); break;
             case 5021 : type_Thunder(); break;
             case 5025 : type_Thunder(); break;
             case 5026 : type_Thunder(); break;
             case 5050 : type_Thunder(); break;
             case 5051 : type_Thunder(); break;
             case 5056 : type_Thunder(); break;
             case 5060 : type_Thunder(); break;
             case 5061 : type_Thunder(); break;
             case 5066 : type_Thunder(); break;
             case 5070 : type_Thunder(); break;
             case 5071 : type_Thunder(); break;
             case 5075 : type_Thunder(); break;
             case 5076 : type_Thunder(); break;
             case 5100 : type_Thunder(); break;
             case 5110 : type_Thunder(); break;
             case 5120 : type_Thunder(); break;
             case 5150 : type_Thunder(); break;
             case 5160 : type_Thunder(); break;
             case 5170 : type_Thunder(); break;
             case 5200 : type_Thunder(); break;
             case 5210 : type_Thunder(); break;
             case 5220 : type_Thunder(); break;
             case 5250 : type_Thunder(); break;
             case 5260 : type_Thunder(); break;
             case 5270 : type_Thunder(); break;
             case 5300 : type_Thunder(); break;
             case 5301 : type_Thunder(); break;
             case 5302 : type_Thunder(); break;
             case 5303 : type_Thunder(); break;
             case 5304 : type_Thunder(); break;
             case 5305 : type_Thunder(); break;
             case 5306 : type_Thunder(); break;
             case 5307 : type_Thunder(); break;
             case 5308 : type_Thunder(); break;
             case 5309 : type_Thunder(); break;
             case 5310 : type_Thunder(); break;
             case 5311 : type_Thunder(); break;
             case 5312 : type_Thunder(); break;
             case 5313 : type_Thunder(); break;
             case 5314 : type_Thunder(); break;
             case 5315 : type_Thunder(); break;
             case 5316 : type_Thunder(); break;
             case 5317 : type_Thunder(); break;
             case 5318 : type_Thunder(); break;
             case 5319 : type_Thunder(); break;
             case 5320 : type_Thunder(); break;
             case 5321  : type_Thunder(); break;
             case 5322  : type_Thunder(); break;
             case 5323  : type_Thunder(); break;
             case 5324  : type_Thunder(); break;
             case 5325  : type_Thunder(); break;
             case 5326  : type_Thunder(); break;
             case 5327  : type_Thunder(); break;
             case 5328  : type_Thunder(); break;
             case 5329  : type_Thunder(); break;
             case 5350  : type_Thunder(); break;
             case 5351  : type_Thunder(); break;
             case 5352  : type_Thunder(); break;
             case 5353  : type_Thunder(); break;
             case 5354  : type_Thunder(); break;
             case 5355  : type_Thunder(); break;
             case 5356  : type_Thunder(); break;
             case 5357  : type_Thunder(); break;
             case 5358  : type_Thunder(); break;
             case 5359  : type_Thunder(); break;
             case 5360  : type_Thunder(); break;
             case 5361 : type_Thunder(); break;
             case 5362 : type_Thunder(); break;
             case 5363 : type_Thunder(); break;
             case 5364 : type_Thunder(); break;
             case 5365 : type_Thunder(); break;
             case 5366 : type_Thunder(); break;
             case 5367 : type_Thunder(); break;
             case 5368 : type_Thunder(); break;
             case 5369 : type_Thunder(); break;
             case 5370 : type_Thunder(); break;
             case 5371  : type_Thunder(); break;
             case 5372  : type_Thunder(); break;
             case 5373  : type_Thunder(); break;
             case 5374  : type_Thunder(); break;
             case 5375  : type_Thunder(); break;
             case 5376  : type_Thunder(); break;
             case 5377  : type_Thunder(); break;
             case 5378  : type_Thunder(); break;
             case 5379  : type_Thunder(); break;
             default: default_color(); break;   
        } 
        }else if(this.WX_len == 4){
             // Four-digit codes; any value without a case falls to the default branch and gives
             // white.
             switch (code) {  //16進数じゃないよ
             case 1000 : type_Clear(); break;
             case 1500  : type_Clear(); break;
             case 2000 : type_Cloudy(); break;
             case 2100 : type_Clear(); break;
             case 2200 : type_Clear(); break;
             case 2300: type_Cloudy(); break;
             case 3000 : type_LightRain(); break ;
             case 3001 : type_LightRain(); break;
             case 3002 : type_LightRain(); break;
			case 3010  : type_LightRain(); break;
             case 3011  : type_LightRain(); break;
             case 3012 : type_LightRain(); break;
             
             case 3020 : type_HeavyRain(); break;
             case 3021 : type_LightRain(); break;
             case 3022  : type_LightRain(); break;
             
             case 3050  : type_LightRain(); break; 
             case 3051  : type_LightRain(); break ;
             case 3052  : type_LightRain(); break ;
             
             case 3060 : type_LightRain(); break;
             case 3061 : type_LightRain(); break;
             case 3062 : type_LightRain(); break;
             
             case 3070  : type_HeavyRain(); break;
             case 3071  : type_LightRain(); break;
             case 3072 : type_LightRain(); break;
             
             
             case 3100 : type_LightRain(); break;
             case 3101 : type_HeavyRain(); break;
             case 3102 : type_LightRain(); break;
             case 3110  : type_LightRain(); break;
             case 3111  : type_HeavyRain(); break;
             case 3112 : type_LightRain(); break;
             case 3120 : type_HeavyRain(); break;
             case 3121 : type_HeavyRain(); break;
             case 3122 : type_LightRain(); break;
             case 3150 : type_LightRain(); break;
             case 3151 : type_HeavyRain(); break;
             case 3152 : type_LightRain(); break;
             
             case 3160 : type_LightRain(); break;
             case 3161 : type_HeavyRain(); break;
             case 3162 : type_LightRain(); break;
             
             case 3170 : type_HeavyRain(); break; 
             case 3171  : type_HeavyRain(); break;
             case 3172 : type_LightRain(); break;  
             case 3900: type_Snow(); break;
             case 3910: type_Snow(); break;
             case 3920  : type_Snow(); break;
             case 3950 : type_Snow(); break;
             case 3960 : type_Snow(); break;
             case 3970 : type_Snow(); break;
             case 4000  : type_Snow(); break ;
             case 4001  : type_Snow(); break ;
             case 4002  : type_Snow(); break ;
             case 4010  : type_Snow(); break ;
             case 4011  : type_Snow(); break ;
             case 4012  : type_Snow(); break ;
             
             case 4020 : type_Snow(); break ;
             case 4021 : type_Snow(); break ;
             case 4022 : type_Snow(); break ;
             case 4050: type_Snow(); break ;
             case 4051: type_Snow(); break ;
             case 4052  : type_Snow(); break ;
             case 4060: type_Snow(); break ;
             case 4061 : type_Snow(); break ;
             case 4062  : type_Snow(); break ;
             case 4070: type_Snow(); break ;
             case 4071: type_Snow(); break ;
             case 4072: type_Snow(); break ;
             case 4100  : type_Snow(); break ;
             case 4110  : type_Snow(); break ;
             case 4120 : type_Snow(); break ;
             case 4150  : type_Snow(); break ;
             case 4160  : type_Snow(); break ;
             case 4170  : type_Snow(); break ;
             case 4200  : type_Snow(); break ;
             case 4210  : type_Snow(); break ;
             case 4220  : type_Snow(); break ;
             case 4250  : type_Snow(); break ;
             case 4260  : type_Snow(); break ;
             case 4270  : type_Snow(); break ;
             case 4500  : type_HeavyRain(); break ;
             case 4501  : type_LightRain(); break ;
             case 4502  : type_LightRain(); break ;
             
             case 4510  : type_HeavyRain(); break ;
             case 4511  : type_LightRain(); break ;
             case 4512  : type_LightRain(); break ;
             
             case 4520 : type_HeavyRain(); break ;
             case 4521 : type_LightRain(); break ;
             case 4522  : type_LightRain(); break ;
             
             case 4550: type_HeavyRain(); break ;
             case 4551: type_LightRain(); break ;
             case 4552  : type_LightRain(); break ;
             
             case 4560: type_HeavyRain(); break ;
             case 4561 : type_LightRain(); break ;
             case 4562  : type_LightRain(); break ;
             
             case 4570  : type_HeavyRain(); break ;
             case 4571  : type_LightRain(); break ;
             case 4572  : type_LightRain(); break ;
             
             case 4700 : type_Snow(); break ;
             case 4710 : type_Snow(); break ;
             case 4720 : type_Snow(); break ;
             
             case 4750: type_Snow(); break ;
             case 4760  : type_Snow(); break ;
             case 4770  : type_Snow(); break ;
             
             case 4900: type_Snow(); break ;
             case 4910 : type_Snow(); break ;
             case 4920  : type_Snow(); break ;
             case 4950  : type_Snow(); break ;
             case 4960 : type_Snow(); break ;
             case 4970  : type_Snow(); break ;
             case 4980: type_LightRain(); break ;
             case 5002  : type_Snow(); break ;
             case 5003  : type_Snow(); break ;
             case 5004 : type_HeavyRain(); break ;
             case 5012 : type_Snow(); break ;
             case 5013 : type_Snow(); break ;
             case 5014 : type_HeavyRain(); break ;
             case 5022 : type_Snow(); break ;
             case 5023 : type_Snow(); break ;
             case 5024 : type_HeavyRain(); break ;
             case 5030 : type_LightRain(); break ;
             case 5052 : type_Snow(); break ;
             case 5053  : type_Snow(); break ;
             case 5054 : type_HeavyRain(); break ;
             case 5055 : type_LightRain(); break ;
             case 5062 : type_Snow(); break ;
             case 5063: type_Snow(); break ;
             case 5064: type_HeavyRain(); break ;
             case 5065  : type_LightRain(); break ;
             case 5072: type_Snow(); break ;
             case 5073 : type_Snow(); break ;
             case 5074 : type_HeavyRain(); break ;
             case 5900 : type_LightRain(); break ;
             case 5910 : type_LightRain(); break ;
             case 5920 : type_LightRain(); break ;
             case 5950 : type_LightRain(); break ;
             case 5960: type_LightRain(); break ;
             case 5970 : type_LightRain(); break ;
             case 6000  : type_Cloudy(); break ;
             case 6010  : type_Cloudy(); break ;
             case 6020  : type_Cloudy(); break ;
             case 6050 : type_Cloudy(); break ;
             case 6060 : type_Cloudy(); break ;
             case 6070  : type_Cloudy(); break ;
             case 6100: type_Cloudy(); break ;
             case 6110: type_Clear(); break ;
             case 6120  : type_Clear(); break ;
             case 6150  : type_Clear(); break ;
             case 6160  : type_Clear(); break ;
             case 6170 : type_Clear(); break ;
             case 6200 : type_Clear(); break ;
             case 6210 : type_Clear(); break ;
             case 6220  : type_Clear(); break ;
             case 6250 : type_Clear(); break ;
             case 6260 : type_Clear(); break ;
             case 6270 : type_Clear(); break ;
             case 6300  : type_Clear(); break ;
             case 6301 : type_Clear(); break ;
             case 6302 : type_Clear(); break ;
             case 6303 : type_Clear(); break ;
             case 6304 : type_Clear(); break ;
             case 6305  : type_Clear(); break ;
             case 6310 : type_Clear(); break ;
             case  6311  : type_Clear(); break ;
             case 6312: type_Clear(); break ;
             case  6313   : type_Clear(); break ;
             case  6314  : type_Clear(); break ;
             case  6315 : type_Clear(); break ;
             case 6320: type_Clear(); break ;
             case  6321 : type_Clear(); break ;
             case  6322    : type_Clear(); break ;
             case 6323  : type_Clear(); break ;
             case  6324   : type_Clear(); break ;
             case 6325: type_Clear(); break ;
             case 6341: type_Clear(); break ;
             case  6342 : type_Clear(); break ;
             case 6343 : type_Clear(); break ;
             case  6344 : type_Clear(); break ;
             case 6345: type_Clear(); break ;
             case 6350: type_Clear(); break ;
             case 6351  : type_Clear(); break ;
             case 6352 : type_Clear(); break ;
             case 6353 : type_Clear(); break ;
             case  6354  : type_Clear(); break ;
             case  6355   : type_Clear(); break ;
             case 6360: type_Clear(); break ;
             case 6370: type_Clear(); break ;
             case  6371  : type_Clear(); break ;
             case  6372 : type_Clear(); break ;
             case  6373  : type_Clear(); break ;
             case  6374 : type_Clear(); break ;
             case  6375   : type_Clear(); break ;
             case 6500: type_Clear(); break ;
             case 6510 : type_Clear(); break ;
             case 6520: type_Clear(); break ;
             case 6540 : type_Clear(); break ;
             case 6550: type_Clear(); break ;
             case 6570: type_Clear(); break ;
             case 6900: type_Cloudy(); break ;
             case 6910: type_Cloudy(); break ;
             case 6920 : type_Cloudy(); break ;
             case 6950 : type_Cloudy(); break ;
             case 6960: type_Cloudy(); break ;
             case 6970: type_Cloudy(); break ;
             case 7000  : type_Clear(); break ;
             case 7001  : type_Clear(); break ;
             case 7002: type_Clear(); break ;
             case 7003: type_Clear(); break ;
             case 7010: type_Clear(); break ;
             case 7011: type_Clear(); break ;
             case 7012: type_Clear(); break ;
             case 7013: type_Clear(); break ;
             case 7020 : type_Clear(); break ;
             case 7021 : type_Clear(); break ;
             case 7022 : type_Clear(); break ;
             case 7023 : type_Clear(); break ;
             case 7050  : type_Clear(); break ;
             case 7051 : type_Clear(); break ;
             case 7052 : type_Clear(); break ;
             case 7053 : type_Clear(); break ;
             case 7060 : type_Clear(); break ;
             case 7061 : type_Clear(); break ;
             case 7062  : type_Clear(); break ;
             case 7063 : type_Clear(); break ;
             case 7070  : type_Clear(); break ;
             case  7071  : type_Clear(); break ;
             case  7072 : type_Clear(); break ;
             case 7073  : type_Clear(); break ;
             case  7101 : type_Clear(); break ;
             case  7102 : type_Clear(); break ;
             case  7103 : type_Clear(); break ;
             case  7111  : type_Clear(); break ;
             case  7112   : type_Clear(); break ;
             case  7113  : type_Clear(); break ;
             case  7121  : type_Clear(); break ;
             case  7122 : type_Clear(); break ;
             case  7123 : type_Clear(); break ;
             case 7151  : type_Clear(); break ;
             case  7152 : type_Clear(); break ;
             case  7153   : type_Clear(); break ;
             case  7161   : type_Clear(); break ;
             case 7162  : type_Clear(); break ;
             case 7163: type_Clear(); break ;
             case 7171: type_Clear(); break ;
             case 7172 : type_Clear(); break ;
             case 7173  : type_Clear(); break ;
			 default: default_color();break;
            }  
      }else{
    	  // Any other digit count, for example a one-digit code or a five-digit code, also gives
    	  // white.
    	  default_color();
      }

  }

	/**
	 * Finds the largest and smallest y while ignoring -999 entries, then widens the range by one
	 * unit on each side. The list must hold at least one point, because list[0] is read without a
	 * check.
	 */
	private void calcMaxMin (PointF[] list) {
		// 最大値最小値の計算（-999 は欠測値として扱う）
		temp_max = list[0].y;
		temp_min = list[0].y;
		// If the first value was missing, the first valid value replaces both bounds. For example,
		// y values -999, 12, 8 give 12 and 8 before padding, then 13 and 7. If every value is
		// missing, the bounds end as -998 and -1000.
		for (int i = 1; i < list.length; i ++) {
			if ((temp_max== -999) && (list[i].y != -999)) {
				temp_max = list[i].y;
			}
			if ((temp_min== -999) && (list[i].y != -999)) {
				temp_min = list[i].y;
			}
			if(list[i].y != -999) {
				if (list[i].y > temp_max) {
					temp_max = list[i].y;
				} else if (list[i].y < temp_min) {
					temp_min = list[i].y;
				}
			}
		}
		// The padding keeps the extreme points off the top and bottom edges and makes the range at
		// least 2.
		temp_max +=1.0;
		temp_min -=1.0;
	}

	/**
	 * Builds a colour from an alpha percentage: the value is clamped to 0..100 and scaled to
	 * 0..255, with the fraction truncated, so 50 gives 127 and 100 gives 255.
	 */
	private int createColor(int alpha,int r,int g,int b) {
		if (alpha > 100) {
			alpha = 100;
		}
		alpha = alpha < 0 ? 0 : alpha;
		alpha = (int)(alpha * 2.55f);
		return Color.argb(alpha, r, g, b);
	}
	
	/**
	 * Turns a stored time string into the hour text with AM/PM from UtilCalendar; a new calendar
	 * object is made for every call.
	 */
	private String timeFormat(String time){
		UtilCalendar uc = new UtilCalendar(con);
		uc.setTime(time);
		return uc.getHourStringAMPM();
	}
	
	/**
	 * Converts a dimension resource to whole pixels for the current screen density.
	 */
	private int getDimen(int resId) {
		return getResources().getDimensionPixelSize(resId);
	}
}
