/*
 * Keeps UstawieniaActivity's static k2Checked flag and k2Picker visibility in step with the K2
 * checkbox on every click.
 */
package pl.obrodex.ars.tuk_ft311_2rel_v3;

import android.view.View;

class Channel2ToggleListener implements View.OnClickListener {
    final UstawieniaActivity context;

    Channel2ToggleListener(UstawieniaActivity ctx) {
        context = ctx;
    }

    @Override
    public void onClick(View v) {
        if (UstawieniaActivity.k2CheckBox.isChecked()) {
            UstawieniaActivity.k2Picker.setVisibility(View.VISIBLE);
            UstawieniaActivity.k2Checked = true;
        } else {
            // INVISIBLE rather than GONE keeps the picker's space in the layout.
            UstawieniaActivity.k2Picker.setVisibility(View.INVISIBLE);
            UstawieniaActivity.k2Checked = false;
        }
    }
}
