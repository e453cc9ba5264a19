package pl.obrodex.ars.tuk_ft311_2rel_v3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.widget.Toast;

/**
 * Handles the USB permission result and accessory detach for the interface held in gpio.
 */
class UsbAccessoryReceiver extends BroadcastReceiver {

    final FT311GPIOInterface gpio;

    UsbAccessoryReceiver(FT311GPIOInterface gpioInterface) {
        gpio = gpioInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        //if allow USB permission , open USB
        if ("com.GPIODemo.USB_PERMISSION".equals(action)) {
            synchronized (this) {
                // get usb accessory from intent
                UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);

                // check user if allow USB , if allow -> open ,else not open
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    Toast.makeText(gpio.context, "Allow USB Permission", Toast.LENGTH_SHORT).show();
                    gpio.openAccessory(accessory);
                } else { //if not allow
                    Toast.makeText(gpio.context, "Deny USB Permission", Toast.LENGTH_SHORT).show();
                    Log.d("LED", "permission denied for accessory " + accessory);
                }
                // Cleared on both grant and deny so that a new request can be made.
                gpio.permissionRequestPending = false;
            }
        } else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) { //if unplug the USB will call close function
            // Unplugging closes the accessory.
            gpio.closeAccessory();
        } else
            Log.d("LED", "....");
    }
}
