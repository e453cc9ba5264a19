package pl.obrodex.ars.tuk_ft311_2rel_v3;

import android.view.View;

/**
 * Turns both outputs off, sets the port directions and re-enables the controls.
 */
class ResetClickListener implements View.OnClickListener {
    final MainActivity activity;

    ResetClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // wylaczenie przerzutnikow w podkladce
        MainActivity.k1Toggle.setChecked(false);
        MainActivity.k2Toggle.setChecked(false);
        // wylaczenie diod w podkladce
        MainActivity.led4Image.setImageResource(R.drawable.led_off);
        MainActivity.led5Image.setImageResource(R.drawable.led_off);
        // reset obrazkow wejsc w podkladce
        MainActivity.in0Image.setImageResource(R.drawable.in_up);
        MainActivity.in1Image.setImageResource(R.drawable.in_up);

        // reset wszystkich bitow do stanu wyłączności na przerzutnikach
        MainActivity.outputMask |= 0x70;
        MainActivity.inputMask |= 0x0f;
        // The mask is widened first so the whole 0x70 range is cleared. Example: 0x3F becomes
        // 0x0F.
        MainActivity.portState &= ~MainActivity.outputMask;

        // ustawienie masek portow - output, input
        MainActivity.gpioInterface.configPort(MainActivity.outputMask, MainActivity.inputMask);

        // reset wszystkich kontrolek na formatce
        MainActivity.smsOnCheckBox.setEnabled(true);
        MainActivity.smsConfirmCheckBox.setEnabled(true);
        MainActivity.k1Toggle.setEnabled(true);
        MainActivity.k2Toggle.setEnabled(true);
        MainActivity.applyOutputsButton.setEnabled(true);

        // wlaczenie przycisku odczytu wejsc w zaleznosci od trybu SMS
        if (MainActivity.smsMode == 1) MainActivity.readInputsButton.setEnabled(true);
        else if (MainActivity.smsConfirmCheckBox.isChecked()) MainActivity.readInputsButton.setEnabled(true);

        // resety trybu przyciskow SMS
        if (MainActivity.smsMode == 0) MainActivity.smsConfirmCheckBox.setText(R.string.checkBox_sms_czek_na_pot_nap);
        else MainActivity.smsConfirmCheckBox.setText(R.string.checkBox_sms_potw_nap);
    }
}
