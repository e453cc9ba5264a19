/*
 * Settings screen for the phone number and, for K1 and K2, an on-time of 1 to 60 seconds and an
 * enable flag. It loads these from the same "myPreferences" keys that MainActivity reads. Views
 * and loaded values go into static fields, so the save, cancel and checkbox listeners built with
 * this activity can reach them. Picker ranges are set before saved values are restored. Each
 * seconds picker is shown only while its channel's checkbox is ticked.
 */
package pl.obrodex.ars.tuk_ft311_2rel_v3;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;

public class UstawieniaActivity extends AppCompatActivity {

    public static CheckBox k1CheckBox;
    public static CheckBox k2CheckBox;

    /**
     * Set only when a saved flag exists; otherwise it keeps its value from an earlier instance,
     * which starts out false.
     */
    static boolean k1Checked;
    static boolean k2Checked;

    public static Button saveButton;
    public static Button cancelButton;

    public static EditText phoneField;
    /**
     * Assigned only when a saved value exists, so a missing key leaves the picker at its default.
     */
    static int k1Seconds, k2Seconds;
    public static NumberPicker k1Picker;
    public static NumberPicker k2Picker;
    SharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ustawienia);

        // Przypisywanie obiektow widoku do zmiennych
        phoneField = findViewById(R.id.editText_num_tel_konf);
        k1Picker = findViewById(R.id.numberPicker_k1); // Picker sekund K1
        k2Picker = findViewById(R.id.numberPicker_k2); // Picker sekund K2
        k1CheckBox = findViewById(R.id.checkBox_opcje_zal_k1_konf); // Czy K1 załączanie
        k2CheckBox = findViewById(R.id.checkBox_opcje_zal_k2_konf); // czy K2 załączanie
        saveButton = findViewById(R.id.but_powrot_konf); // Przycisk zapisu i powrót
        cancelButton = findViewById(R.id.but_powrot_bez_zap); // Przycisk anulowania

        // Przygotowanie widoku pickerów sekund
        k1Picker.setMaxValue(60);
        k1Picker.setMinValue(1);
        k1Picker.setWrapSelectorWheel(true);

        k2Picker.setMaxValue(60);
        k2Picker.setMinValue(1);
        k2Picker.setWrapSelectorWheel(true);


        // Przywrocenie ostatniego stanu przekaznikow
        prefs = getSharedPreferences("myPreferences", MODE_PRIVATE);

        // Wczytywanie zapisowych ustawien (tel, stan checkboxow, stan pickerow)
        String phone = prefs.getString("NUMER_TEL", "");
        if (!phone.equalsIgnoreCase("")) {
            phoneField.setText(phone);
        }

        // A missing key skips the restore, and a non-numeric saved value would make
        // Integer.parseInt throw.
        String strings = prefs.getString("NUMBER_PICKER_K1", "");
        if (!strings.equalsIgnoreCase("")) {
            k1Seconds = Integer.parseInt(strings);
            k1Picker.setValue(k1Seconds);
        }

        strings = prefs.getString("NUMBER_PICKER_K2", "");
        if (!strings.equalsIgnoreCase("")) {
            k2Seconds = Integer.parseInt(strings);
            k2Picker.setValue(k2Seconds);
        }


        // Follows the same rule as MainActivity: "on" in any case means enabled, and any other
        // non-empty text means disabled.
        strings = prefs.getString("ZALACZ_K1_STAN", "");
        if (!strings.equalsIgnoreCase("")) {
            if (strings.equalsIgnoreCase("on")) {
                k1Checked = true;
            } else {
                k1Checked = false;
            }
            k1CheckBox.setChecked(k1Checked);
        }

        strings = prefs.getString("ZALACZ_K2_STAN", "");
        if (!strings.equalsIgnoreCase("")) {
            if (strings.equalsIgnoreCase("on")) {
                k2Checked = true;
            } else {
                k2Checked = false;
            }
            k2CheckBox.setChecked(k2Checked);
        }


        // Ustawienia checkboxow i widocznosci pickerow sekund
        k1CheckBox.setChecked(k1Checked);
        if (k1CheckBox.isChecked()) {
            k1Picker.setVisibility(View.VISIBLE);
        } else {
            k1Picker.setVisibility(View.INVISIBLE);
        }

        k2CheckBox.setChecked(k2Checked);
        if (k2CheckBox.isChecked()) {
            k2Picker.setVisibility(View.VISIBLE);
        } else {
            k2Picker.setVisibility(View.INVISIBLE);
        }

        // Sets the text even when the loaded string is empty, so a missing number leaves the field
        // blank.
        phoneField.setText(phone);

        // Ustawienie nasluchiwaczy dla przyciskow
        saveButton.setOnClickListener(new SaveSettingsClickListener(this));
        cancelButton.setOnClickListener(new OpenMainClickListener(this));
        k1CheckBox.setOnClickListener(new Channel1ToggleListener(this));
        k2CheckBox.setOnClickListener(new Channel2ToggleListener(this));

    }

}
