package net.syvodor.snap.camera.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tells its listeners when the device moves: the accelerometer is listened to while any listener
 * is registered, and a listener hears of each reading that differs from the previous one by more
 * than its threshold. Without an accelerometer no move is ever told.
 */
public class SignificantMoveCatcher implements SensorEventListener {

    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private final Set<SignificantMoveListener> listeners = new CopyOnWriteArraySet<>();
    private float[] lastValues;

    public SignificantMoveCatcher(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public synchronized void registerSignificantMoveListener(SignificantMoveListener listener) {
        if (listeners.add(listener) && listeners.size() == 1 && accelerometer != null) {
            lastValues = null;
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public synchronized void unregisterSignificantMoveListener(SignificantMoveListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        final float[] values = event.values.clone();
        final float[] previous = lastValues;
        lastValues = values;
        if (previous == null) {
            return;
        }
        final float delta = Math.abs(values[0] - previous[0]) + Math.abs(values[1] - previous[1]) + Math.abs(values[2] - previous[2]);
        for (SignificantMoveListener listener : listeners) {
            if (delta > listener.getSignificantMoveThreshold()) {
                listener.onSignificantMove();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
