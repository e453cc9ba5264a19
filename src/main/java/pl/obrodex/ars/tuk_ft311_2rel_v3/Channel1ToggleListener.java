/*
 * Keeps UstawieniaActivity's static k1Checked flag and k1Picker visibility in step with the K1
 * checkbox on every click.
 */
package pl.obrodex.ars.tuk_ft311_2rel_v3;

import android.view.View;

class Channel1ToggleListener implements View.OnClickListener {
    final UstawieniaActivity context;

    Channel1ToggleListener(UstawieniaActivity ctx) {
        context = ctx;
    }

    @Override
    public void onClick(View v) {
        if (UstawieniaActivity.k1CheckBox.isChecked()) {
            UstawieniaActivity.k1Picker.setVisibility(View.VISIBLE);
            UstawieniaActivity.k1Checked = true;
        } else {
            // INVISIBLE rather than GONE keeps the picker's space in the layout.
            UstawieniaActivity.k1Picker.setVisibility(View.INVISIBLE);
            UstawieniaActivity.k1Checked = false;
        }
    }
}
