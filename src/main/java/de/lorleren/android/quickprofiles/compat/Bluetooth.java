/*
 * Wraps the platform Bluetooth adapter through reflection. The constructor looks up the adapter
 * class, its default adapter and the enable, disable and isEnabled methods once. Each public
 * method then calls the cached method on the cached adapter, prints and swallows any exception,
 * and reports failure through its return value instead of throwing.
 */
package de.lorleren.android.quickprofiles.compat;

import java.lang.reflect.Method;

public class Bluetooth {

    private Object mInstance;
    private Method enable;
    private Method disable;
    private Method isEnabled;

    public Bluetooth() {
        try {
            Class<?> adapterClass = Class.forName("android.bluetooth.BluetoothAdapter");
            // getDefaultAdapter is static, so the receiver is null; a null adapter leaves
            // mInstance null, and every method then returns false or null without invoking
            // anything.
            mInstance = adapterClass.getMethod("getDefaultAdapter").invoke(null);
            enable = adapterClass.getMethod("enable");
            disable = adapterClass.getMethod("disable");
            isEnabled = adapterClass.getMethod("isEnabled");
        } catch (Exception e) {
            // Invalid Bluetooth Adapter
            e.printStackTrace();
        }
    }

    public boolean enable() {
        boolean result = false;
        try {
            if(mInstance != null){
                enable.invoke(mInstance);
                // Becomes true once invoke returns without throwing; the value the adapter returns
                // is not read.
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean disable() {
        boolean result = false;
        try {
            if(mInstance != null){
                disable.invoke(mInstance);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public Boolean isEnabled() {
        // There are three outcomes: null when there is no adapter, the call throws, or the result
        // is not a Boolean.
        Boolean result = null;
        try {
            if(mInstance != null){
                Object ret = isEnabled.invoke(mInstance);
                if(ret instanceof Boolean) {
                    result = (Boolean) ret;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
