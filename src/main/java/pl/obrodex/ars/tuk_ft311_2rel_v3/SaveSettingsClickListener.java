/*
 * On click, copies the phone number, both channel flags and both picker values from
 * UstawieniaActivity's static fields into its preferences, then opens MainActivity and closes
 * itself.
 */
package pl.obrodex.ars.tuk_ft311_2rel_v3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

class SaveSettingsClickListener implements View.OnClickListener {
    final UstawieniaActivity context;

    SaveSettingsClickListener(UstawieniaActivity ctx) {
        context = ctx;
    }

    @Override
    public void onClick(View v) {
        Context cont = context.getApplicationContext();
        Intent intent = new Intent(cont, MainActivity.class);
        SharedPreferences.Editor myEditor = context.prefs.edit();
        myEditor.putString("NUMER_TEL", UstawieniaActivity.phoneField.getText().toString());
        // Flags are stored as the strings "on" and "off", not booleans, so readers must compare
        // text.
        myEditor.putString("ZALACZ_K1_STAN", UstawieniaActivity.k1Checked ? "on" : "off");
        myEditor.putString("ZALACZ_K2_STAN", UstawieniaActivity.k2Checked ? "on" : "off");
        // Picker values go back into the static k1Seconds and k2Seconds as well as into
        // preferences; a picker at 5 stores "5".
        UstawieniaActivity.k1Seconds = UstawieniaActivity.k1Picker.getValue();
        myEditor.putString("NUMBER_PICKER_K1", Integer.toString(UstawieniaActivity.k1Seconds));
        UstawieniaActivity.k2Seconds = UstawieniaActivity.k2Picker.getValue();
        myEditor.putString("NUMBER_PICKER_K2", Integer.toString(UstawieniaActivity.k2Seconds));
        // commit writes synchronously, before MainActivity is started.
        myEditor.commit();
        context.startActivity(intent);
        context.finish();
    }
}
