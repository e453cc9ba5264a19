/*
 * Tests of the USB link: the permission round trip, detach, and the read thread that carries the
 * board's answers. answer sends the permission result to the app's package and idles, so the
 * receiver has run before the test checks.
 */
package pl.obrodex.ars.tuk_ft311_2rel_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ft311d.Ft311dBoard;

@RunWith(RobolectricTestRunner.class)
public class UsbTest extends TestSupport {

    void answer(UsbAccessory accessory, boolean granted) {
        app().sendBroadcast(new Intent("com.GPIODemo.USB_PERMISSION").setPackage(app().getPackageName())
                .putExtra(UsbManager.EXTRA_ACCESSORY, accessory)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        idle();
    }

    @Test
    public void startAsksPermissionAndOnlyAGrantOpensTheBoard() {
        UsbAccessory accessory = attachBoard(false);
        startMain();
        FT311GPIOInterface gpio = MainActivity.gpioInterface;
        assertTrue(gpio.permissionRequestPending);

        // A denial toasts, clears the pending flag and opens nothing; a fresh resumeAccessory can
        // then ask again, and a grant opens the descriptor and starts reading.
        answer(accessory, false);
        assertEquals("Deny USB Permission", ShadowToast.getTextOfLatestToast());
        assertFalse(gpio.permissionRequestPending);
        assertNull(gpio.fileDescriptor);

        gpio.resumeAccessory();
        assertTrue(gpio.permissionRequestPending);
        answer(accessory, true);
        assertEquals("Allow USB Permission", ShadowToast.getTextOfLatestToast());
        assertFalse(gpio.permissionRequestPending);
        assertNotNull(gpio.fileDescriptor);
        assertTrue(gpio.readEnabled);
    }

    @Test
    public void detachClosesTheAccessory() {
        attachBoard(true);
        startMain();
        assertNotNull(MainActivity.gpioInterface.fileDescriptor);

        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED));
        idle();
        assertNull(MainActivity.gpioInterface.fileDescriptor);
        assertFalse(MainActivity.gpioInterface.readEnabled);
    }

    @Test
    public void readThreadStoresTheBoardsAnswerWhileEnabled() throws InterruptedException {
        attachBoard(true);
        Ft311dBoard.inputs = 0x03;
        startMain();
        FT311GPIOInterface gpio = MainActivity.gpioInterface;
        // Enable is not pressed here, so the directions are set by hand: input mask 0x01 lets only
        // pin 0 of 0x03 through, giving 0x01.
        gpio.configPort((byte) 0x70, (byte) 0x01);
        assertEquals(0x01, gpio.readInputs());
        assertEquals(0x13, gpio.readBuffer[0]);
        Thread reader = null;
        // The read thread is found among the live threads by its class.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof UsbReadThread && thread.isAlive()) reader = thread;
        }
        assertNotNull(reader);

        // After close the thread ends within the second, and readInputs answers 0 since nothing is
        // open.
        gpio.closeAccessory();
        reader.join(1000);
        assertFalse(reader.isAlive());
        assertEquals(0, gpio.readInputs());
    }
}
