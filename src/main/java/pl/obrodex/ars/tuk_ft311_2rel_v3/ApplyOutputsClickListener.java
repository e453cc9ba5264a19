/*
 * Handles the Set outputs press: the port state, cut down to the output bits, goes to the board,
 * the K1 and K2 LEDs are redrawn from bits 0x10 and 0x20, the countdowns are started, and an SMS
 * may follow. In smsMode 0 the new port state is sent to the number in the main screen's field. In
 * any other mode only a reply to a pending SMS request is sent, with its pendingCode, and the
 * pending flag is then dropped.
 */
package pl.obrodex.ars.tuk_ft311_2rel_v3;

import android.view.View;
import android.widget.EditText;

/**
 * Writes the outputs, updates the LEDs and starts the countdowns, then sends an SMS according to
 * smsMode.
 */
class ApplyOutputsClickListener implements View.OnClickListener {
    final MainActivity activity;

    ApplyOutputsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // stworz w pamiecie obiekt klasy SMS sender
        SmsSender doWysylaniaSMS = new SmsSender();

        // zapis bitow kontrolnych (przerzutnikow) do interfejsu TUKa
        MainActivity.portState &= MainActivity.outputMask;
        MainActivity.gpioInterface.writePort(MainActivity.portState);

        // odswierzenie stanu przerzutnikow
        if((MainActivity.portState & 0x10) == 0x10) MainActivity.led4Image.setImageResource(R.drawable.led_on);
        else MainActivity.led4Image.setImageResource(R.drawable.led_off);

        if((MainActivity.portState & 0x20) == 0x20) MainActivity.led5Image.setImageResource(R.drawable.led_on);
        else MainActivity.led5Image.setImageResource(R.drawable.led_off);

        // obsluga stoperów wyłączania przerzutników
        activity.startTimersIfReady();

        // jesli tryb przyciskow w SMS to musi to zobaczyc
        if (MainActivity.smsMode != 0) {
            // jesli wlaczone wysylanie sms, wlaczony sms potwierdzony, sms przyszedl z wejscia
            if (MainActivity.smsOnCheckBox.isChecked() && MainActivity.smsConfirmCheckBox.isChecked() && MainActivity.smsPending)
                doWysylaniaSMS.sendReply((((EditText) (activity.findViewById(R.id.editText_numTel))).getText().toString()), MainActivity.pendingCode);

            // usun informacje ze SMS z odebranymi portami
            MainActivity.smsPending = false;
        }
        // jesli tryb bez potwierdzenia
        else {
            // jesli wlaczone wysylanie sms, wyslij sms ze stanem portu
            if (MainActivity.smsOnCheckBox.isChecked())
                doWysylaniaSMS.sendOutMessage((((EditText) (activity.findViewById(R.id.editText_numTel))).getText().toString()), MainActivity.portState);
        }

    }
}
