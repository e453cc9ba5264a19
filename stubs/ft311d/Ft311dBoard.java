/*
 * Shadows UsbManager: frames the app writes land in a file that a daemon thread, or a call to
 * outputs() or directions(), applies in order, appending an answer after each read.
 */
package ft311d;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the FT311D GPIO board, which can't be had here. It is the UsbManager shadow
 * (robolectric.properties): openAccessory hands the app a descriptor on a file that the app writes
 * its 4-byte frames into (see FT311GPIOInterface) and the board appends its answers to. The board
 * keeps the port directions, the output pins written (only those set as outputs) and the input
 * pins that a test sets, and answers each read with its input pins.
 */
@Implements(UsbManager.class)
public class Ft311dBoard extends ShadowUsbManager {

    public static volatile byte inputs;
    static byte outMask, inMask, outputs;
    static RandomAccessFile link;
    static long handled;
    static Thread board;

    @Implementation
    protected ParcelFileDescriptor openAccessory(UsbAccessory accessory) {
        try {
            File file = File.createTempFile("ft311d", ".link");
            file.deleteOnExit();
            synchronized (Ft311dBoard.class) {
                link = new RandomAccessFile(file, "rw");
                handled = 0;
                outMask = inMask = outputs = 0;
            }
            if (board == null) {
                board = new Thread(() -> {
                    while (true) {
                        step();
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                });
                board.setDaemon(true);
                board.start();
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (IOException e) {
            return null;
        }
    }

    /** The output pins, once every frame written so far is handled. */
    public static byte outputs() {
        step();
        return outputs;
    }

    /** The port directions, once every frame written so far is handled: {outMask, inMask}. */
    public static byte[] directions() {
        step();
        return new byte[]{outMask, inMask};
    }

    static synchronized void step() {
        try {
            byte[] frame = new byte[4];
            while (link != null && link.length() >= handled + 4) {
                link.seek(handled);
                link.readFully(frame);
                handled += 4;
                if (frame[0] == 0x11) {
                    outMask = frame[1];
                    inMask = frame[2];
                } else if (frame[0] == 0x12) {
                    outputs = (byte) (frame[1] & outMask);
                } else if (frame[0] == 0x13) {
                    link.seek(handled);
                    link.write(new byte[]{0x13, (byte) (inputs & inMask), 0, 0});
                    handled += 4;
                }
            }
        } catch (IOException e) {
            link = null;
        }
    }
}
