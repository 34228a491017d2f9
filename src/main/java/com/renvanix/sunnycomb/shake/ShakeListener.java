/*
 * Turns accelerometer x-axis readings into shake events for a registered OnShakeListener. Start
 * registers this object with the sensor service and Stop removes it. onSensorChanged keeps
 * prevTime, prevX and sensorCnt between events. It turns each accepted reading into a speed,
 * counts consecutive fast readings and calls onShake once the count passes thresholdShakeCount,
 * then restarts the count.
 */
package com.renvanix.sunnycomb.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class ShakeListener implements SensorEventListener {
	private SensorManager sensorMgr;
	
	/** 検知しきい値. 1000ms/sec間に一定数以上変位が起きたとき */
	private int thresholdSpeed;
	
	/** 通知を行う最低スパン */
	private long interval;
	
	/** 直前のときのチェック */
	private long prevTime;
	private float prevX;
	
	/** 連続カウント */
	private int sensorCnt;
	
	/** 連続カウント検知数 */
	private int thresholdShakeCount;
	
	/** 振りの速さ */
	public float shakeSpeed = 0;
	
	/**
	 * 振りを検知通知用interface
	 *
	 */
	public interface OnShakeListener {
		public void onShake(float speed);
	}
	private OnShakeListener onShakeListener;
	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	
	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public ShakeListener(Context context){
		// Only the sensor service is fetched here; nothing is registered until Start is called.
		sensorMgr = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		
		interval = 100L;
		thresholdSpeed = 300;		// 500とか1000とか人によって変わるかも
		thresholdShakeCount = 3;	// 3回
	}

	/**
	 * センサ検知開始
	 */
	public void Start(){
		// 加速度センサ検知開始
		List<Sensor> sensors = sensorMgr.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// Only the first accelerometer listed is registered; with none, onSensorChanged never
		// runs.
		if (sensors.size() >= 1) {
			sensorMgr.registerListener(this,
					sensors.get(0),
					SensorManager.SENSOR_DELAY_UI);
		}
	}
	
	/**
	 * センサ検知停止
	 */
	public void Stop(){
		// センサを解除
		sensorMgr.unregisterListener(this);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// 加速度センサデータ変化
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// 前回の変位時間と今の時間の差をとる
			long nowTime = System.currentTimeMillis();
			long diffTime = nowTime - prevTime;
			// Readings within 100 ms of the last accepted one are dropped without updating
			// prevTime or prevX, so the next accepted reading is compared with that older sample.
			// The first reading compares against prevTime 0 and prevX 0.
			if (diffTime > interval) {
				// Only the x axis is used. Example: x going from 1.0 to 5.0 over 120 ms gives 4.0
				// / 120 * 10000 ≈ 333, which exceeds 300.
				float x = event.values[0];
				
				// 前回の変位時からxの変位距離をとって、それがある一定以上の速さだったら
				// 実際に振られたと判定
				shakeSpeed = Math.abs(x - prevX) / diffTime * 10000;
				if (shakeSpeed > thresholdSpeed) {
					sensorCnt++;
					// Because the test is strictly greater than 3, a shake fires on the fourth
					// consecutive fast reading.
					if (sensorCnt > thresholdShakeCount) {
						// ここでイベント発行
						sensorCnt = 0;
						// Detection and count resets still happen when no listener is set; only
						// the notification is skipped.
						if (null != onShakeListener) {
							onShakeListener.onShake(shakeSpeed);
						}
					}
				} else {
					// 連続して検知した回数をリセット
					sensorCnt = 0;
				}
				
				prevTime = nowTime;
				prevX = x;
			}
		}
	}
}
