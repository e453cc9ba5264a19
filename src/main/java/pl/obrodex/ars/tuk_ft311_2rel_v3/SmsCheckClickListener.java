/*
 * Enables the read-inputs button exactly when the SMS confirm box is ticked, checking the box's
 * state on each click instead of tracking it.
 */
package pl.obrodex.ars.tuk_ft311_2rel_v3;

import android.view.View;

class SmsCheckClickListener implements View.OnClickListener {
    final MainActivity activity;

    SmsCheckClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // jesli wlaczony potwierdzony sms to odblokuj przycisk odczytu wejsc
        if (MainActivity.smsConfirmCheckBox.isChecked()) MainActivity.readInputsButton.setEnabled(true);
        else MainActivity.readInputsButton.setEnabled(false);
    }
}
