/*
 * Base class of the Robolectric tests. Before each test it puts the app's static state, the
 * board's input pins and the SMS shadow back to a known start; after it, it closes the board link
 * so no read thread is left running. Helpers save settings to the preferences file the app reads,
 * attach the board with or without permission, start the main screen, read back drawables and sent
 * SMS, and deliver incoming texts as SMS-DELIVER PDUs.
 */
package pl.obrodex.ars.tuk_ft311_2rel_v3;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.ByteArrayOutputStream;

import ft311d.Ft311dBoard;

/**
 * What the tests share: the app's statics put back before each test and the board closed after
 * it, the board attached, saved settings, SMS in and out.
 */
abstract class TestSupport {

    static final String NUMBER = "+48600100200";

    @Before
    public void resetStatics() {
        // These fields are static, so a value left by one test would otherwise be seen by the
        // next.
        MainActivity.smsMode = 0;
        MainActivity.smsPending = false;
        MainActivity.k1Running = false;
        MainActivity.k2Running = false;
        MainActivity.k1Enabled = false;
        MainActivity.k2Enabled = false;
        UstawieniaActivity.k1Checked = false;
        UstawieniaActivity.k2Checked = false;
        SmsSender.messageCount = 0;
        Ft311dBoard.inputs = 0;
        sms().clearLastSentTextMessageParams();
    }

    /** Stops the read thread that a test left running with the board open. */
    @After
    public void closeBoard() {
        if (MainActivity.gpioInterface != null) MainActivity.gpioInterface.closeAccessory();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void save(String... keysAndValues) {
        android.content.SharedPreferences.Editor editor =
                app().getSharedPreferences("myPreferences", Context.MODE_PRIVATE).edit();
        // Arguments alternate key and value, and an odd count throws at the last key; commit
        // writes at once, so a screen started next reads the values.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        editor.commit();
    }

    static UsbAccessory attachBoard(boolean granted) {
        UsbAccessory accessory = new UsbAccessory("maker", "gpio", "board", "1.0", "", "1");
        ShadowUsbManager usb = shadowOf((UsbManager) app().getSystemService(Context.USB_SERVICE));
        usb.setAttachedUsbAccessory(accessory);
        // Without the grant, opening the screen makes the app ask for permission instead of
        // opening the board.
        if (granted) usb.grantPermission(accessory);
        return accessory;
    }

    static ActivityController<MainActivity> startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Starts the main screen with K1 enabled for the given seconds and presses Enable. */
    static MainActivity startEnabled(String k1Seconds) {
        save("NUMER_TEL", NUMBER, "ZALACZ_K1_STAN", "on", "NUMBER_PICKER_K1", k1Seconds,
                "ZALACZ_K2_STAN", "on", "NUMBER_PICKER_K2", "1");
        MainActivity activity = startMain().get();
        activity.findViewById(R.id.button_wlacz).performClick();
        return activity;
    }

    static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    static String lastSms() {
        ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
        return sent == null ? null : sent.getDestinationAddress() + ": " + sent.getText();
    }

    /** Sends SMS_RECEIVED with one GSM SMS-DELIVER PDU (7-bit text) from an international number. */
    static void deliverSms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Drops the leading plus; the 0x91 type marks the number as international.
        String digits = from.substring(1);
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        pdu.write(digits.length());
        pdu.write(0x91);
        // Digits go two per byte, low nibble first, padded with F when odd: 48600100200 gives 84
        // 06 10 00 02 F0.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        pdu.write(0x00); // PID
        pdu.write(0x00); // DCS: GSM 7-bit
        pdu.write(new byte[]{0x62, 0x21, 0x51, 0x22, 0x00, 0x00, 0x00}, 0, 7);
        // The length is counted in septets, one per character.
        pdu.write(text.length());
        int bits = 0;
        int septets = 0;
        // Each character adds 7 bits above those pending, and every full byte is written. For SMS,
        // S leaves 7 bits; M fills byte D3 with 6 bits left; the second S fills E6 with 5 left,
        // and the final flush writes 14.
        for (char c : text.toCharArray()) {
            septets |= (c & 0x7f) << bits;
            for (bits += 7; bits >= 8; bits -= 8) {
                pdu.write(septets & 0xff);
                septets >>= 8;
            }
        }
        if (bits > 0) pdu.write(septets);
        app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}));
        // Runs the main looper so the receiver has handled the text before the caller asserts.
        idle();
    }
}
