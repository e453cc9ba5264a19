/*
 * Tests of the settings screen. It loads the saved number, channel boxes and seconds, and shows
 * each seconds picker only while its channel is ticked. Save writes the values to myPreferences
 * and opens the main screen, while cancel opens the main screen with nothing written.
 */
package pl.obrodex.ars.tuk_ft311_2rel_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UstawieniaActivityTest extends TestSupport {

    @Test
    public void opensWithSavedValuesAndChannelBoxesTogglePickers() {
        save("NUMER_TEL", NUMBER, "ZALACZ_K1_STAN", "on", "NUMBER_PICKER_K1", "12",
                "ZALACZ_K2_STAN", "off", "NUMBER_PICKER_K2", "7");
        UstawieniaActivity activity = Robolectric.setupActivity(UstawieniaActivity.class);
        NumberPicker k1Picker = activity.findViewById(R.id.numberPicker_k1);
        NumberPicker k2Picker = activity.findViewById(R.id.numberPicker_k2);

        assertEquals(NUMBER, ((EditText) activity.findViewById(R.id.editText_num_tel_konf)).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBox_opcje_zal_k1_konf)).isChecked());
        assertEquals(12, k1Picker.getValue());
        // The pickers go up to 60 s; K2, saved as off, keeps its value 7 but hides its picker.
        assertEquals(60, k1Picker.getMaxValue());
        assertEquals(View.VISIBLE, k1Picker.getVisibility());
        assertEquals(7, k2Picker.getValue());
        assertEquals(View.INVISIBLE, k2Picker.getVisibility());

        // Ticking or unticking a channel box shows or hides its picker at once.
        activity.findViewById(R.id.checkBox_opcje_zal_k2_konf).performClick();
        assertEquals(View.VISIBLE, k2Picker.getVisibility());
        activity.findViewById(R.id.checkBox_opcje_zal_k1_konf).performClick();
        assertEquals(View.INVISIBLE, k1Picker.getVisibility());
    }

    @Test
    public void saveWritesTheSettingsAndTheMainScreenShowsThem() {
        UstawieniaActivity activity = Robolectric.setupActivity(UstawieniaActivity.class);
        ((EditText) activity.findViewById(R.id.editText_num_tel_konf)).setText(NUMBER);
        activity.findViewById(R.id.checkBox_opcje_zal_k2_konf).performClick();
        ((NumberPicker) activity.findViewById(R.id.numberPicker_k2)).setValue(9);
        activity.findViewById(R.id.but_powrot_konf).performClick();

        // Values are stored as strings, so the picked 9 is read back as "9".
        assertEquals("9", app().getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
                .getString("NUMBER_PICKER_K2", ""));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The main screen is built from the very intent Save started and shows K2's 9 s; K1, left
        // unticked, shows only its name.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(NUMBER, ((EditText) main.findViewById(R.id.editText_numTel)).getText().toString());
        assertEquals("Przekaźnik K1", ((TextView) main.findViewById(R.id.textView_k1)).getText().toString());
        assertEquals("Przekaźnik K2\nzałącz 9s", ((TextView) main.findViewById(R.id.textView_k2)).getText().toString());
    }

    @Test
    public void cancelReturnsWithNothingSaved() {
        UstawieniaActivity activity = Robolectric.setupActivity(UstawieniaActivity.class);
        ((EditText) activity.findViewById(R.id.editText_num_tel_konf)).setText(NUMBER);
        activity.findViewById(R.id.but_powrot_bez_zap).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Cancel writes nothing, so not even the typed number is saved.
        assertFalse(app().getSharedPreferences("myPreferences", Context.MODE_PRIVATE).contains("NUMER_TEL"));
    }
}
