/*
 * Robolectric tests of the main screen: startup from saved settings, Enable configuring the board,
 * the K1 and K2 toggles, Set outputs with its countdowns, the read-inputs button, menu and exit,
 * and release of the board when the screen is left. The board is the Ft311dBoard shadow, read back
 * through outputs() and directions(), and each test starts from the statics TestSupport resets.
 */
package pl.obrodex.ars.tuk_ft311_2rel_v3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import ft311d.Ft311dBoard;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {

    @Test
    public void startShowsToolbarMenuAndSavedSettings() {
        // K1 is saved as on with 5 s and K2 as off, so only the K1 label gets the time line; the
        // toggles stay disabled until Enable is pressed.
        save("NUMER_TEL", NUMBER, "ZALACZ_K1_STAN", "on", "NUMBER_PICKER_K1", "5",
                "ZALACZ_K2_STAN", "off", "NUMBER_PICKER_K2", "7");
        MainActivity activity = startMain().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        assertTrue(toolbar.getMenu().findItem(R.id.lalala) != null);
        assertEquals(NUMBER, ((TextView) activity.findViewById(R.id.editText_numTel)).getText().toString());
        assertEquals("Przekaźnik K1\nzałącz 5s", ((TextView) activity.findViewById(R.id.textView_k1)).getText().toString());
        assertEquals("Przekaźnik K2", ((TextView) activity.findViewById(R.id.textView_k2)).getText().toString());
        assertFalse(activity.findViewById(R.id.toggleBut4).isEnabled());
    }

    @Test
    public void enableConfiguresPortAndEnablesControls() {
        attachBoard(true);
        MainActivity activity = startEnabled("5");

        // Enable sends 0x70 as the output mask and 0x0f as the input mask, which the board keeps
        // from the configuration frame.
        assertArrayEquals(new byte[]{0x70, 0x0f}, Ft311dBoard.directions());
        for (int id : new int[]{R.id.checkBox_sms_on, R.id.checkBox_sms_potw, R.id.toggleBut4,
                R.id.toggleBut5, R.id.but_ustaw_wy}) {
            assertTrue(activity.findViewById(id).isEnabled());
        }
        // The read button stays off until the confirm box is ticked, as
        // confirmBoxEnablesReadButtonWhileTicked checks.
        assertFalse(activity.findViewById(R.id.but_odczyt_we).isEnabled());
        assertEquals(R.drawable.led_off, drawable((ImageView) activity.findViewById(R.id.imageView_led_out4)));
        assertEquals(R.drawable.in_up, drawable((ImageView) activity.findViewById(R.id.imageView_led_in1)));
        assertEquals(activity.getString(R.string.checkBox_sms_czek_na_pot_nap),
                ((CheckBox) activity.findViewById(R.id.checkBox_sms_potw)).getText().toString());
    }

    @Test
    public void togglesSetAndClearTheirBits() {
        MainActivity activity = startEnabled("5");
        activity.findViewById(R.id.toggleBut4).performClick();
        // toggleBut4 owns bit 0x10 and toggleBut5 bit 0x20: the state goes 0x10, then 0x30, then
        // 0x20 after the second press of toggleBut4.
        assertEquals(0x10, MainActivity.portState);
        activity.findViewById(R.id.toggleBut5).performClick();
        assertEquals(0x30, MainActivity.portState);
        activity.findViewById(R.id.toggleBut4).performClick();
        assertEquals(0x20, MainActivity.portState);
    }

    @Test
    public void setOutputsWritesTheBoardAndStartsTheCountdown() {
        attachBoard(true);
        MainActivity activity = startEnabled("5");
        activity.findViewById(R.id.toggleBut4).performClick();
        activity.findViewById(R.id.but_ustaw_wy).performClick();

        // The board shows 0x10, so that bit passed the output mask; K1 then counts down with its
        // toggle locked, and no SMS goes out because the SMS box was not ticked.
        assertEquals(0x10, Ft311dBoard.outputs());
        assertEquals(R.drawable.led_on, drawable((ImageView) activity.findViewById(R.id.imageView_led_out4)));
        assertEquals(R.drawable.led_off, drawable((ImageView) activity.findViewById(R.id.imageView_led_out5)));
        assertTrue(MainActivity.k1Running);
        assertFalse(activity.findViewById(R.id.toggleBut4).isEnabled());
        assertNull(lastSms());
    }

    @Test
    public void countdownSwitchesTheOutputOffAfterItsSeconds() {
        attachBoard(true);
        // K1 runs 3 s here and K2 1 s, as startEnabled saves 1 for it, and both are set at once as
        // 0x30.
        MainActivity activity = startEnabled("3");
        activity.findViewById(R.id.toggleBut4).performClick();
        activity.findViewById(R.id.toggleBut5).performClick();
        activity.findViewById(R.id.but_ustaw_wy).performClick();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // At 1.5 s only K2 has expired, leaving 0x10; at 3.5 s K1 has too, giving 0.
        assertEquals(0x10, Ft311dBoard.outputs());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(0, Ft311dBoard.outputs());
        assertEquals(R.drawable.led_off, drawable((ImageView) activity.findViewById(R.id.imageView_led_out4)));
        // When the last countdown ends, its toggle is cleared and unlocked, and no timer callback
        // is left posted.
        assertFalse(MainActivity.k1Toggle.isChecked());
        assertTrue(MainActivity.k1Toggle.isEnabled());
        assertFalse(MainActivity.k1Running);
        assertFalse(activity.handler.hasCallbacks(activity.timerTask));
    }

    @Test
    public void readInputsInModeOneShowsTheBoardInputs() {
        attachBoard(true);
        // Input pin 0 high shows as in_up on in0, while in1, low, shows in_down; in mode 1 the
        // button reads the board, where mode 0 sends a query SMS instead.
        Ft311dBoard.inputs = 0x01;
        MainActivity.smsMode = 1;
        MainActivity activity = startEnabled("5");
        activity.findViewById(R.id.but_odczyt_we).performClick();

        assertEquals(R.drawable.in_up, drawable((ImageView) activity.findViewById(R.id.imageView_led_in0)));
        assertEquals(R.drawable.in_down, drawable((ImageView) activity.findViewById(R.id.imageView_led_in1)));
        assertNull(lastSms());
    }

    @Test
    public void confirmBoxEnablesReadButtonWhileTicked() {
        MainActivity activity = startEnabled("5");
        activity.findViewById(R.id.checkBox_sms_potw).performClick();
        assertTrue(activity.findViewById(R.id.but_odczyt_we).isEnabled());
        activity.findViewById(R.id.checkBox_sms_potw).performClick();
        assertFalse(activity.findViewById(R.id.but_odczyt_we).isEnabled());
    }

    @Test
    public void exitFinishes() {
        MainActivity activity = startMain().get();
        activity.findViewById(R.id.but_zakoncz).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOpensSettingsAndInfoDialog() {
        MainActivity activity = startMain().get();
        // The settings item starts UstawieniaActivity, seen as the next started intent.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(UstawieniaActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.lalala);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.txt_info_menu), shadowOf(dialog).getMessage().toString());
        // The back key leaves the info dialog open; only the positive button closes it, and idle
        // lets the dismissal run.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void leavingReleasesTheBoardAndDropsTheTimer() {
        attachBoard(true);
        ActivityController<MainActivity> controller = startMain();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.button_wlacz).performClick();
        activity.findViewById(R.id.toggleBut4).performClick();
        MainActivity.k1Enabled = true;
        activity.findViewById(R.id.but_ustaw_wy).performClick();
        assertTrue(MainActivity.gpioInterface.readEnabled);

        // Pausing alone finishes the screen, closes the accessory, stops reading and removes the
        // countdown callback.
        controller.pause();
        assertTrue(activity.isFinishing());
        assertNull(MainActivity.gpioInterface.fileDescriptor);
        assertFalse(MainActivity.gpioInterface.readEnabled);
        assertFalse(activity.handler.hasCallbacks(activity.timerTask));
        controller.stop().destroy();
    }
}
