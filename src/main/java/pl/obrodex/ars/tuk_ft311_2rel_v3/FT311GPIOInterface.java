/*
 * Drives the FT311D GPIO board over an Android USB accessory link. The constructor registers a
 * receiver for the permission answer and for detach; resumeAccessory then opens the first attached
 * accessory or asks for permission, and openAccessory starts a UsbReadThread on the same
 * descriptor. Commands go out through outputStream, while the read thread stores answers in
 * readBuffer and readCount, which readInputs polls. closeAccessory ends the link, and
 * destroyAccessory also unregisters the receiver.
 */
package pl.obrodex.ars.tuk_ft311_2rel_v3;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Link to the FT311D GPIO board over the USB accessory. Every command is one 4-byte frame:
 * {0x11, outMask, inMask, 0} sets the port directions, {0x12, state, 0, 0} writes the outputs and
 * {0x13, 0, 0, 0} asks for the inputs, which the board answers with {0x13, inputs, 0, 0}.
 * With nothing open no command is sent and readInputs answers 0.
 */
public class FT311GPIOInterface {

    static final byte CONFIG_PORT = 0x11;
    static final byte WRITE_PORT = 0x12;
    static final byte READ_PORT = 0x13;

    Context context;
    UsbManager usbManager;
    PendingIntent permissionIntent;
    UsbAccessoryReceiver usbReceiver;
    ParcelFileDescriptor fileDescriptor;
    FileOutputStream outputStream;
    /**
     * Set when a request is made and checked so that resumeAccessory asks only once until an
     * answer arrives; the tests show the permission answer clearing it again.
     */
    boolean permissionRequestPending = false;

    /**
     * Shared with UsbReadThread.
     */
    volatile boolean readEnabled = false;
    volatile int readCount;
    final byte[] readBuffer = new byte[4];

    public FT311GPIOInterface(Context context) {
        this.context = context;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The action must match the filter below, or the permission answer never reaches
        // usbReceiver.
        permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.GPIODemo.USB_PERMISSION"), 0);
        IntentFilter filter = new IntentFilter("com.GPIODemo.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        usbReceiver = new UsbAccessoryReceiver(this);
        context.registerReceiver(usbReceiver, filter);
    }

    /**
     * Opens the attached accessory, or asks for permission once when it isn't held yet.
     */
    public void resumeAccessory() {
        if (fileDescriptor != null) return;
        UsbAccessory[] accessories = usbManager.getAccessoryList();
        if (accessories == null) return;
        // Only the first listed accessory is considered.
        if (usbManager.hasPermission(accessories[0])) {
            openAccessory(accessories[0]);
        } else if (!permissionRequestPending) {
            usbManager.requestPermission(accessories[0], permissionIntent);
            permissionRequestPending = true;
        }
    }

    public void openAccessory(UsbAccessory accessory) {
        fileDescriptor = usbManager.openAccessory(accessory);
        // If opening fails, no streams or read thread are made and every command stays a no-op.
        if (fileDescriptor == null) return;
        FileDescriptor fd = fileDescriptor.getFileDescriptor();
        outputStream = new FileOutputStream(fd);
        readEnabled = true;
        new UsbReadThread(this, new FileInputStream(fd)).start();
    }

    /**
     * The streams are made on the descriptor, so closing it closes them too.
     */
    public void closeAccessory() {
        readEnabled = false;
        try {
            if (fileDescriptor != null) fileDescriptor.close();
        } catch (IOException e) {
            // already closed
        }
        fileDescriptor = null;
        // With outputStream null, sendCommand returns false, so later writes are dropped and
        // readInputs returns 0 at once.
        outputStream = null;
    }

    /**
     * Safe to call more than once.
     */
    public void destroyAccessory() {
        if (usbReceiver != null) context.unregisterReceiver(usbReceiver);
        usbReceiver = null;
        closeAccessory();
    }

    public void configPort(byte outMask, byte inMask) {
        sendCommand(CONFIG_PORT, outMask, inMask);
    }

    public void writePort(byte portState) {
        sendCommand(WRITE_PORT, portState, (byte) 0);
    }

    /**
     * Waits up to a second for the board's answer.
     */
    public byte readInputs() {
        // Cleared so that an answer left from an earlier read isn't taken for this one.
        readBuffer[0] = 0;
        if (!sendCommand(READ_PORT, (byte) 0, (byte) 0)) return 0;
        // 100 tries 10 ms apart give the one-second limit; with no answer, or on interrupt, the
        // result is 0, the same as all inputs low.
        for (int i = 0; i < 100; i++) {
            // readCount is read first, so the bytes the thread stored before it are seen here.
            if (readCount != 0 && readBuffer[0] == READ_PORT) return readBuffer[1];
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        return 0;
    }

    boolean sendCommand(byte command, byte first, byte second) {
        if (outputStream == null) return false;
        try {
            outputStream.write(new byte[]{command, first, second, 0});
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
