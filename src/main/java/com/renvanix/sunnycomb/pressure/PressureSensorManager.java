/*
 * Wraps the platform SensorManager so that barometric pressure readings reach a single callback.
 * Call init first: it fetches the SensorManager that hasPressureSensor, start and stop all use.
 * start then registers this object for the first pressure sensor, and onSensorChanged passes the
 * first value of each pressure event to the registered OnPressureSensorListener. The isRunning
 * flag is set by a successful start and cleared by stop, so stop unregisters only after start has
 * worked.
 */
package com.renvanix.sunnycomb.pressure;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/**
 * センサーリスナーを制御する
 *
 */
public class PressureSensorManager implements SensorEventListener {
    private SensorManager mSensorManager;

    public interface OnPressureSensorListener {
        void onSensorChanged(float pressure);
    }
    /**
     * Null until setOnPressureSensorListener is called; events that arrive while it is null are
     * dropped.
     */
    private OnPressureSensorListener onPressureSensorListener = null;

    private boolean isRunning = false;

    /**
     * センサーを初期化
     *
     * @param context
     * @return true：センサーが使用可能／false：センサーが使用不可
     */
    public boolean init(Context context) {
        if(context == null) {
            return false;
        }

        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // Also returns false when the device lists no pressure sensor, so init's result tells
        // whether start can succeed.
        return hasPressureSensor();
    }

    /**
     * 気圧センサーを持ち合わせているか
     *
     * @return
     */
    public boolean hasPressureSensor() {
        if( mSensorManager != null ) {
            List<Sensor> sensorList = mSensorManager.getSensorList(Sensor.TYPE_PRESSURE);
            if (sensorList != null && !sensorList.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public void setOnPressureSensorListener(OnPressureSensorListener onPressureSensorListener) {
        this.onPressureSensorListener = onPressureSensorListener;
    }

    /**
     * リスナーをセットして動作開始
     *
     * @see SensorManager#registerListener(SensorEventListener, Sensor, int)
     */
    public boolean start() {
        boolean ret = false;

        // Any exception is swallowed and makes start return false, including the
        // NullPointerException thrown when init was not called first.
        try {
            List<Sensor> sensorList = mSensorManager.getSensorList(Sensor.TYPE_PRESSURE);

            if (!sensorList.isEmpty()) {
                // Only the first sensor in the list is used.
                mSensorManager.registerListener(this, sensorList.get(0), SensorManager.SENSOR_DELAY_NORMAL);
                ret = true;
            }
        }
        catch( Exception ex ) {
        }

        isRunning = ret;
        return isRunning;
    }

    /**
     * 気圧センサーの動作を停止
     *
     * @return
     */
    public boolean stop() {

        boolean result = false;

        if( isRunning ) {
            try {
                mSensorManager.unregisterListener(this);
                isRunning = false;
                result = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (isPressureSensor(event) && onPressureSensorListener != null) {
            // For TYPE_PRESSURE events, values[0] holds the atmospheric pressure in hPa.
            onPressureSensorListener.onSensorChanged(event.values[0]);
        }
    }

    private boolean isPressureSensor(SensorEvent event) {
        return event.sensor.getType() == Sensor.TYPE_PRESSURE;
    }

}
