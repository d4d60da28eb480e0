package com.velnenor.backgrounddefocus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

/**
 * Tells the view finder when the device is too hot for the camera: the camera-heated broadcast
 * that it is registered for, and the device's thermal status while bound.
 */
public class ThermalAlertReceiver extends BroadcastReceiver {

    /**
     * Receives the thermal alerts.
     */
    public interface ThermalAlertInterface {
        /** The temperature was already critical when the status was first read. */
        void onTemperatureAlreadyHigh();

        /** The temperature has reached critical. */
        void onTemperatureReachedHigh();
    }

    private final Context mContext;
    private final ThermalAlertInterface mListener;
    private PowerManager.OnThermalStatusChangedListener mThermalStatusListener;

    public ThermalAlertReceiver(Context context, ThermalAlertInterface listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mListener.onTemperatureReachedHigh();
    }

    /**
     * Starts following the device's thermal status. A status already at critical or above reports
     * onTemperatureAlreadyHigh; one that reaches critical later reports onTemperatureReachedHigh.
     */
    public void bindThermalService() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || mThermalStatusListener != null) {
            return;
        }
        PowerManager powerManager = mContext.getSystemService(PowerManager.class);
        if (powerManager.getCurrentThermalStatus() >= PowerManager.THERMAL_STATUS_CRITICAL) {
            mListener.onTemperatureAlreadyHigh();
            return;
        }
        mThermalStatusListener = new PowerManager.OnThermalStatusChangedListener() {
            @Override
            public void onThermalStatusChanged(int status) {
                if (status >= PowerManager.THERMAL_STATUS_CRITICAL) {
                    mListener.onTemperatureReachedHigh();
                }
            }
        };
        powerManager.addThermalStatusListener(mThermalStatusListener);
    }

    /**
     * Stops following the thermal status.
     */
    public void unbindThermalService() {
        if (mThermalStatusListener != null) {
            mContext.getSystemService(PowerManager.class)
                    .removeThermalStatusListener(mThermalStatusListener);
            mThermalStatusListener = null;
        }
    }
}
