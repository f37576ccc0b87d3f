/*
 * Detects a shake from accelerometer readings and calls a ShakeListener. Each reading is classed
 * as accelerating or not by its magnitude and fed into ShakeDetector. ShakeDetector keeps a linked
 * queue of samples from about the last half second. It reports a shake when those samples span at
 * least a quarter second and about three quarters of them are accelerating. A detected shake
 * clears the queue, and samples are reused through SamplePool instead of being allocated per
 * event. register starts the readings and unregister releases the sensor.
 */
package app.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeSensorListener implements SensorEventListener {

    private final ShakeDetector shakeDetector = new ShakeDetector();

    private ShakeListener listener;

    private Sensor sensor;

    private SensorManager sensorManager;

    public ShakeSensorListener(ShakeListener listener) {
        this.listener = listener;
    }

    /**
     * Compares the squared magnitude with 169 to avoid a square root, so a reading counts when its
     * length exceeds 13; for example (9, 9, 3) gives 81 + 81 + 9 = 171 > 169.
     */
    private boolean isShake(SensorEvent event) {
        float gx = event.values[0];
        float gy = event.values[1];
        float gz = event.values[2];
        float sum = gx*gx+gy*gy+gz*gz;
        return (sum > 169.0f);
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    /**
     * Calling again while registered does nothing and returns true; returns false if there is no
     * accelerometer, which leaves the object unregistered.
     */
    public boolean register(SensorManager sensorManager) {
        if (sensor != null) {
            return true;
        }
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            this.sensorManager = sensorManager;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
        return sensor != null;
    }

    public void unregister() {
        if (sensor == null) {
            return;
        }
        // Uses the manager saved by register; clearing both fields lets register be called again
        // later.
        sensorManager.unregisterListener(this, sensor);
        sensorManager = null;
        sensor = null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean accelerating = isShake(event);
        long timestamp = event.timestamp;
        // event.timestamp is in nanoseconds, the unit the detector's window constants use.
        shakeDetector.addSample(timestamp, accelerating);
        if (shakeDetector.isShakeDetected()) {
            // Cleared so the same samples cannot trigger again; the next shake needs a fresh run
            // of readings.
            shakeDetector.clear();
            if (listener != null) {
                listener.onShake();
            }
        }
    }

    /**
     * Free list of Sample nodes: obtain pops the head or allocates when the list is empty, and
     * recycle pushes a node back, so steady operation stops allocating.
     */
    static class SamplePool {
        private Sample head;

        Sample obtain() {
            Sample result;
            if (head == null) {
                result = new Sample();
            } else {
                result = head;
                head = result.next;
            }
            return result;
        }

        void recycle(Sample sample) {
            sample.next = head;
            head = sample;
        }
    }

    static class Sample {
        long timestamp;
        boolean value;
        Sample next;
    }

    /**
     * Queue ordered from head (oldest) to tail (newest); size and positiveCount are kept in step
     * with it by addSample, evictOldSamples and clear.
     */
    static class ShakeDetector {
        private final SamplePool pool = new SamplePool();

        private Sample head;
        private Sample tail;
        private int size;
        private int positiveCount;

        void addSample(long timestamp, boolean value) {
            // Cutoff half a second (500,000,000 ns) before this sample; older samples are dropped
            // before it is queued.
            long ts = timestamp - 500000000L;

            evictOldSamples(ts);

            Sample node = pool.obtain();
            node.timestamp = timestamp;
            node.value = value;
            // Reset because a recycled node still carries its old link.
            node.next = null;

            if (tail != null) {
                tail.next = node;
            }
            tail = node;
            if (head == null) {
                head = node;
            }
            size++;

            if (value) {
                positiveCount++;
            }
        }

        void clear() {
            Sample node;
            while ((node = head) != null) {
                head = node.next;
                pool.recycle(node);
            }
            tail = null;
            size = 0;
            positiveCount = 0;
        }

        boolean isShakeDetected() {
            // At least 250 ms must lie between the oldest and newest sample, so a brief burst of
            // readings cannot count.
            boolean shakeSpanOk = (tail != null && head != null && tail.timestamp - head.timestamp >= 250000000L);

            // Needs size/4 + size/2 accelerating samples, about three quarters: with 8 samples
            // that is 2 + 4 = 6, and with 5 it is 1 + 2 = 3.
            return shakeSpanOk && positiveCount >= size / 4 + (size >> 1);
        }

        void evictOldSamples(long ts) {
            Sample node;
            // Stops once fewer than 4 samples remain, so at least 3 are kept before the new one is
            // added, even when they are older than the cutoff.
            while (size >= 4 && (node = head) != null && (ts - node.timestamp) > 0) {
                if (node.value) {
                    positiveCount--;
                }
                size--;
                head = node.next;
                // Keeps tail consistent if the last node is removed.
                if (node.next == null) {
                    tail = null;
                }
                pool.recycle(node);
            }
        }
    }

    public interface ShakeListener {
        void onShake();
    }
}
