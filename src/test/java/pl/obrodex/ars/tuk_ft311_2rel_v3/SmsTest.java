/*
 * Tests of the SMS side of the main screen: messages sent by Set outputs and read inputs, and
 * texts delivered through deliverSms with OUT=, IN= and IN? commands and an optional ACK. Sent
 * texts are checked through the last message the SmsManager shadow recorded, written as number,
 * colon, text. In mode 0 a received command changes the screen without a reply; in mode 1 it also
 * reaches the board and is answered with a REQ=0 message.
 */
package pl.obrodex.ars.tuk_ft311_2rel_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ft311d.Ft311dBoard;

@RunWith(RobolectricTestRunner.class)
public class SmsTest extends TestSupport {

    MainActivity activity;

    /** Main screen enabled, SMS on and, when asked, the confirm box ticked. */
    void start(boolean confirm) {
        activity = startEnabled("5");
        activity.findViewById(R.id.checkBox_sms_on).performClick();
        if (confirm) activity.findViewById(R.id.checkBox_sms_potw).performClick();
    }

    @Test
    public void setOutputsSendsTheOutputsWithAckWhenConfirmIsTicked() {
        start(true);
        activity.findViewById(R.id.toggleBut4).performClick();
        activity.findViewById(R.id.but_ustaw_wy).performClick();
        // With the confirm box ticked the outputs message ends in ACK; OUT is the port state in
        // hex, 0x10 giving 10.
        assertEquals(NUMBER + ": SMS=0 OUT=10 ACK", lastSms());
    }

    @Test
    public void allOffIsSentWithTwoDigitsAndReadBack() {
        start(false);
        activity.findViewById(R.id.but_ustaw_wy).performClick();
        assertEquals(NUMBER + ": SMS=0 OUT=00", lastSms());

        // The all-off state is sent as two digits, 00, and received back it clears 0x30 to 0;
        // without ACK nothing becomes pending.
        MainActivity.portState = 0x30;
        deliverSms(NUMBER, "SMS=0 OUT=00");
        assertEquals(0, MainActivity.portState);
        assertFalse(MainActivity.smsPending);
        assertEquals(R.drawable.led_off, drawable(MainActivity.led5Image));
    }

    @Test
    public void readInputsInModeZeroSendsTheQuery() {
        start(true);
        activity.findViewById(R.id.but_odczyt_we).performClick();
        assertEquals(NUMBER + ": SMS=0 IN?", lastSms());
    }

    @Test
    public void onlyTheSavedNumberIsHandled() {
        MainActivity.smsOnCheckBox = null; // the main screen not made yet
        // While smsOnCheckBox is null the text is dropped without a toast.
        deliverSms(NUMBER, "SMS=0 OUT=10");
        assertNull(ShadowToast.getTextOfLatestToast());

        start(false);
        deliverSms("+48111222333", "SMS=1 OUT=10");
        assertEquals(0, MainActivity.portState);
        assertNull(ShadowToast.getTextOfLatestToast());

        deliverSms(NUMBER, "SMS=1 OUT=10");
        assertEquals(0x10, MainActivity.portState);
        assertEquals(NUMBER + "-SMS=1 OUT=10", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.editText_numTel)).setText("");
        deliverSms(NUMBER, "SMS=2 OUT=20");
        assertEquals(0x10, MainActivity.portState);
    }

    @Test
    public void outSetsOutputsLedsAndTogglesAndAckMarksPending() {
        start(false);
        // ACK marks the request as pending; in mode 0 no reply is sent, and bit 0x20 shows on K2's
        // LED and toggle.
        deliverSms(NUMBER, "SMS=1 OUT=20 ACK");
        assertEquals(0x20, MainActivity.portState);
        assertEquals(R.drawable.led_on, drawable(MainActivity.led5Image));
        assertTrue(MainActivity.k2Toggle.isChecked());
        assertFalse(MainActivity.k1Toggle.isChecked());
        assertTrue(MainActivity.smsPending);
        assertNull(lastSms());
    }

    @Test
    public void outInModeOneReachesTheBoardAndRepliesOk() {
        attachBoard(true);
        MainActivity.smsMode = 1;
        start(true);
        deliverSms(NUMBER, "SMS=1 OUT=10 ACK");
        assertEquals(0x10, Ft311dBoard.outputs());
        assertTrue(MainActivity.k1Running);
        // In mode 1 the request is written to the board, starts K1's countdown and is answered
        // with REQ=0 OK, after which nothing stays pending.
        assertEquals(NUMBER + ": REQ=0 OK", lastSms());
        assertFalse(MainActivity.smsPending);
    }

    @Test
    public void runningChannelKeepsItsStateAndIsReportedInErr() {
        attachBoard(true);
        MainActivity.smsMode = 1;
        start(true);
        activity.findViewById(R.id.toggleBut4).performClick();
        activity.findViewById(R.id.but_ustaw_wy).performClick();

        // K1 is counting down with bit 0x10 when OUT=20 asks for it off: K1 keeps its state, the
        // board gets 0x30 and ERR=10 reports K1's bit.
        deliverSms(NUMBER, "SMS=2 OUT=20 ACK");
        assertTrue(MainActivity.k1Toggle.isChecked());
        assertEquals(0x30, Ft311dBoard.outputs());
        assertEquals(NUMBER + ": REQ=0 ERR=10", lastSms());
    }

    @Test
    public void inReportSetsTheImagesAndModeOneSendsItBack() {
        start(true);
        // IN=2 sets bit 1 only, so in0 shows in_down and in1 in_up; mode 0 sends nothing back,
        // while mode 1 echoes the inputs.
        deliverSms(NUMBER, "REQ=1 IN=2");
        assertEquals(R.drawable.in_down, drawable(MainActivity.in0Image));
        assertEquals(R.drawable.in_up, drawable(MainActivity.in1Image));
        assertNull(lastSms());

        MainActivity.smsMode = 1;
        deliverSms(NUMBER, "REQ=2 IN=1");
        assertEquals(R.drawable.in_up, drawable(MainActivity.in0Image));
        assertEquals(NUMBER + ": REQ=0 IN=1", lastSms());
    }

    @Test
    public void inQueryInModeOneAnswersWithTheBoardInputs() {
        attachBoard(true);
        Ft311dBoard.inputs = 0x02;
        MainActivity.smsMode = 1;
        start(true);
        // The query is answered from the board: 0x02 passes the 0x0f input mask, so the reply is
        // IN=2.
        deliverSms(NUMBER, "SMS=5 IN?");
        assertEquals(R.drawable.in_down, drawable(MainActivity.in0Image));
        assertEquals(R.drawable.in_up, drawable((ImageView) activity.findViewById(R.id.imageView_led_in1)));
        assertEquals(NUMBER + ": REQ=0 IN=2", lastSms());
        assertFalse(MainActivity.smsPending);
    }
}
