package kr.co.dravibex.sensor;

public interface SensorCallback {
    /**
     * type: the sensor type the tracker was made for ("ORIENTATION", "ROTATION_VECTOR"); value: its values joined by ",".
     */
    void onSensorValue(String type, String value);
}
