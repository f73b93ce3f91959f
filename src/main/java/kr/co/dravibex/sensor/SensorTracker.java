package kr.co.dravibex.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports one sensor's values to a SensorCallback. The owner registers it with sensorManager for sensor;
 * sensor is null when the device has no such sensor or the type is unknown.
 */
public class SensorTracker implements SensorEventListener {

    public SensorManager sensorManager;
    public Sensor sensor;

    private String sensorType;
    private SensorCallback callback;

    public SensorTracker(Context context, String sensorType, SensorCallback callback) {
        this.sensorType = sensorType;
        this.callback = callback;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager != null) {
            if (sensorType.equals("ROTATION_VECTOR")) sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            else if (sensorType.equals("ORIENTATION")) sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (callback == null || event.values == null) return;

        StringBuilder value = new StringBuilder();
        for (int i = 0; i < event.values.length; i++) {
            if (i > 0) value.append(",");
            value.append(event.values[i]);
        }
        callback.onSensorValue(sensorType, value.toString());
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
