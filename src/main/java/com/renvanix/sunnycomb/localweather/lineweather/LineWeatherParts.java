/*
 * Builds the views and drawing objects for a line weather display laid out inside a
 * RelativeLayout: two zero-size anchor frames, max and min temperature lines with their labels, a
 * graph area with a graph image, a marker circle and stroke paints. Every vertical position is
 * derived from lwHeight, half the display height, and most are offset by lwHeight/2 - lwHeight/10,
 * the top of the graph area. Labels and the graph area find their place through RelativeLayout
 * rules on the fixed view ids, so the marks and lines those rules name must be added to the same
 * parent.
 */
package com.renvanix.sunnycomb.localweather.lineweather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.SCFontStyle;

public class LineWeatherParts {
	private Context context;
	private Resources res;
	/**
	 * Half of the display height passed to the constructor; every vertical offset below is
	 * computed from it with integer division.
	 */
	private int lwHeight = 0;
	private int dispWidth;
	
	/**
	 * Fixed view ids that the RelativeLayout rules in createMaxTemp, createMinTemp and
	 * createGraphArea refer to; they only need to be unique within one parent.
	 */
	private static final int ID_MARK1 = 1;
	private static final int ID_MARK2 = 2;
	private static final int ID_LINEMAX = 3;
	private static final int ID_LINEMIN = 4;
	private static final int WC = RelativeLayout.LayoutParams.WRAP_CONTENT;
	private static final int MP = RelativeLayout.LayoutParams.MATCH_PARENT;
	/**
	 * Side in pixels of the circle view and of the bitmap drawn by createCircle, read once from
	 * the dp20 dimension.
	 */
	private int circleSize;
	
	
	public LineWeatherParts(Context c, int dispWidth, int dispHeight){
		context = c;
		res = c.getResources();
		lwHeight = dispHeight / 2;
		this.dispWidth = dispWidth;
		circleSize = getDimen(R.dimen.dp20);
	}
	
	/**
	 * line weatherのParts作成
	 */
	public FrameLayout createMark1(){
		FrameLayout mark1 = new FrameLayout(context);
		mark1.setId(ID_MARK1);
		// Zero-size anchor whose top margin marks the top of the graph area; with dispHeight 1920,
		// lwHeight is 960 and the margin is 480 - 96 = 384.
		RelativeLayout.LayoutParams lp_mark1 = new RelativeLayout.LayoutParams(0,0);
		lp_mark1.setMargins(0, lwHeight/2 - lwHeight/10, 0, 0);
		mark1.setLayoutParams(lp_mark1);
		
		return mark1;
	}
	public FrameLayout createMark2(){
		FrameLayout mark2 = new FrameLayout(context);
		mark2.setId(ID_MARK2);
		RelativeLayout.LayoutParams lp_mark2 = new RelativeLayout.LayoutParams(0,0);
		// A left margin of dispWidth puts this zero-size anchor at the right screen edge, so
		// labels aligned right to it end there; its top is lwHeight - lwHeight/5, 768 for lwHeight
		// 960.
		lp_mark2.setMargins(dispWidth, lwHeight - lwHeight/5, 0, 0);
		mark2.setLayoutParams(lp_mark2);
		
		return mark2;
	}
	
	public TextView createLwText(){
		TextView lw_text = new TextView(context);
		lw_text.setTypeface(SCFontStyle.getInstance().getRegular());
		lw_text.setText(R.string.your_weather_will_be_like);
		lw_text.setGravity(Gravity.CENTER);
		lw_text.setTextColor(Color.WHITE);
		lw_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.dp20));
		RelativeLayout.LayoutParams lp_lwtext = new RelativeLayout.LayoutParams(MP, WC);
		lw_text.setLayoutParams(lp_lwtext);
		
		return lw_text;
	}
	
	public FrameLayout createMaxLine(int maxHeight){
		FrameLayout maxLine = new FrameLayout(context);
		maxLine.setId(ID_LINEMAX);
		maxLine.setBackgroundColor(getColor(R.color.linewx_maxtemp));
		// A 2 px tall, full-width strip; maxHeight is added to the graph-area top offset, so it is
		// measured downward from the top of the graph area.
		RelativeLayout.LayoutParams lp_maxLine = new RelativeLayout.LayoutParams(dispWidth, 2);
		lp_maxLine.setMargins(0, lwHeight/2 - lwHeight/10 + maxHeight, 0, 0);
		maxLine.setLayoutParams(lp_maxLine);
		
		return maxLine;
	}
	
	public FrameLayout createMinLine(int minHeight){
		FrameLayout minLine = new FrameLayout(context);
		minLine.setId(ID_LINEMIN);
		minLine.setBackgroundColor(getColor(R.color.linewx_mintemp));
		RelativeLayout.LayoutParams lp_minLine = new RelativeLayout.LayoutParams(dispWidth, 2);
		lp_minLine.setMargins(0, lwHeight/2 - lwHeight/10 + minHeight, 0, 0);
		minLine.setLayoutParams(lp_minLine);
		
		return minLine;
	}
	
	public TextView createMaxTemp(int tempMax_disp){
		TextView maxTemp = createTextViewTemp(tempMax_disp, R.color.linewx_maxtemp);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(WC, WC);
		// Aligning the bottom to the max line puts the label just above that line, while
		// createMinTemp aligns its label's top to the min line so it sits below.
		layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, ID_LINEMAX);
		layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_MARK2);
		maxTemp.setLayoutParams(layoutParams);
		
		return maxTemp;
	}
	
	public TextView createMinTemp(int tempMin_disp){
		TextView minTemp = createTextViewTemp(tempMin_disp, R.color.linewx_mintemp);
		RelativeLayout.LayoutParams lp_mintemp = new RelativeLayout.LayoutParams(WC, WC);
		// The rules added after this call still change the same params object that the view now
		// holds.
		minTemp.setLayoutParams(lp_mintemp);
		lp_mintemp.addRule(RelativeLayout.ALIGN_TOP, ID_LINEMIN);
		lp_mintemp.addRule(RelativeLayout.ALIGN_RIGHT, ID_MARK2);
		
		return minTemp;
	}
	
	private TextView createTextViewTemp(int temp, int colorResId){
		TextView textViewTemp = new TextView(context);
		// Shows the integer followed by a degree sign, so 23 becomes 23°.
		textViewTemp.setText(String.format("%d" + "\u00B0", temp));
		textViewTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.dp25));
		textViewTemp.setTypeface(SCFontStyle.getInstance().getRegular());
		textViewTemp.setTextColor(getColor(colorResId));
		return textViewTemp;
	}
	
	public ImageView createCircleView(int center_y, boolean no_srf){
		ImageView circleView = new ImageView(context);
		RelativeLayout.LayoutParams lp_circle = new RelativeLayout.LayoutParams(circleSize, circleSize); //20dp
		// With no_srf the circle's left edge sits at three quarters of the width; otherwise the
		// circle is centred horizontally.
		if(no_srf) {
			lp_circle.setMargins(dispWidth*3/4, 0, 0, 0);
			// center_y is in graph-area coordinates: subtracting half the circle centres it on
			// that y, and adding the graph-area top offset converts it to the parent's
			// coordinates.
			lp_circle.topMargin = (center_y - circleSize/2) + lwHeight/2 - lwHeight/10;
		}
		else {
			lp_circle.setMargins((dispWidth/2) - (circleSize/2), 0, 0, 0);
			lp_circle.topMargin = (center_y - circleSize/2) + lwHeight/2 - lwHeight/10;
		}
		circleView.setLayoutParams(lp_circle);
		
		return circleView;
	}
	
	public ImageView createGraphView(int graph_width, int leftMargin){
		  ImageView graphView = new ImageView(context);
		  // These are FrameLayout params, so the view belongs inside a FrameLayout such as the one
		  // from createGraphArea; leftMargin shifts it right from the left edge.
		  FrameLayout.LayoutParams lp_graphView = new FrameLayout.LayoutParams(graph_width, WC);
		  lp_graphView.setMargins(leftMargin, 0, 0, 0);
		  lp_graphView.gravity = Gravity.LEFT;
		  graphView.setLayoutParams(lp_graphView);
		  
		  return graphView;
	}
	
	public int getGraphAreaHeight(){
		// The height left below the mark1 offset; for lwHeight 960 it is 960 - 384 = 576.
		return lwHeight - (lwHeight/2 - lwHeight/10);
	}
	
	public FrameLayout createGraphArea(){
		FrameLayout graphArea = new FrameLayout(context);
		RelativeLayout.LayoutParams lp_graphArea = new RelativeLayout.LayoutParams(MP, getGraphAreaHeight());
		// Placing the area below the zero-height mark1 starts it at the same offset that the lines
		// and the circle add to their own y values.
		lp_graphArea.addRule(RelativeLayout.BELOW, ID_MARK1);
		graphArea.setLayoutParams(lp_graphArea);
		
		return graphArea;
	}
	
	public Bitmap createCircle(){
        float w  = circleSize;
        float h = circleSize;
        float w2  = getDimen(R.dimen.dp15);
        float h2 = getDimen(R.dimen.dp15);
        
        // Draws a green disc that fills the bitmap, then a white disc of dp15 diameter on the same
        // centre, leaving a green ring on a transparent background.
        Bitmap trimBitmap = Bitmap.createBitmap((int)w, (int)h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(trimBitmap);
        
        canvas.drawARGB(0, 0, 0, 0);
        
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(getColor(R.color.linewx_circle_green));
        
        Paint paint2 = new Paint();
        paint2.setStyle(Paint.Style.FILL);
        paint2.setColor(Color.WHITE);
        paint2.setAntiAlias(true);
        
        canvas.drawCircle(w/2, h/2, w/2 , paint);
        canvas.drawCircle(w/2, h/2, w2/2, paint2);
		
		return trimBitmap;
	}
	
	public Paint createPaintObs(){
		Paint paint_obs = new Paint();
		paint_obs.setStyle(Paint.Style.STROKE);
		// The stroke width is 5 raw pixels, not a dimension resource, so it does not scale with
		// screen density; createPaintSrf differs only in its white colour.
		final float strokeWidth = 5;
		paint_obs.setStrokeWidth(strokeWidth);
		paint_obs.setColor(getColor(R.color.linewx_obs_gray));
		paint_obs.setAntiAlias(true); //アンチエイリアスを有効にする（線をきれいにするやつ）
		return paint_obs;
	}
	
	public Paint createPaintSrf(){
		Paint paint_srf = new Paint();
		paint_srf.setStyle(Paint.Style.STROKE);
		final float strokeWidth = 5;
		paint_srf.setStrokeWidth(strokeWidth);
		paint_srf.setColor(getColor(R.color.white));
		paint_srf.setAntiAlias(true); //アンチエイリアスを有効にする（線をきれいにするやつ）
		return paint_srf;
	}
	
	public int getIdMark1(){
		return ID_MARK1;
	}
	
	private int getColor(int id) {
		// Falls back to white when res is null; the constructor sets res from the context.
		return res == null ? Color.WHITE : res.getColor(id);
	}
	
	private int getDimen(int id) {
		// Returns the dimension converted to whole pixels for the display density; unlike
		// getColor, it does not check res for null.
		return res.getDimensionPixelSize(id);
	}
}
