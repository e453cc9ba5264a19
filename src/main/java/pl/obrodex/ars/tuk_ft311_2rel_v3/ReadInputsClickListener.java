/*
 * Handles the read-inputs button. With smsMode 0 it texts an input query to the number in the
 * phone field. Otherwise it reads the board, updates the input images and, when both SMS boxes are
 * ticked and a request is pending, replies with the two low input bits.
 */
package pl.obrodex.ars.tuk_ft311_2rel_v3;

import android.view.View;
import android.widget.EditText;

class ReadInputsClickListener implements View.OnClickListener {
    final MainActivity context;

    ReadInputsClickListener(MainActivity ctx) {
        context = ctx;
    }

    @Override
    public void onClick(View v) {
        SmsSender sender = new SmsSender();
        if (MainActivity.smsMode == 0) {
            sender.sendInQuery(((EditText) context.findViewById(R.id.editText_numTel))
                    .getText().toString());
        } else {
            MainActivity.inputState = MainActivity.gpioInterface.readInputs();
            context.updateInputLeds(MainActivity.inputState);
            if (MainActivity.smsOnCheckBox.isChecked() && MainActivity.smsConfirmCheckBox.isChecked() &&
                    MainActivity.smsPending) {
                // Only the two input bits are reported
                sender.sendInputState(((EditText) context.findViewById(R.id.editText_numTel))
                                .getText().toString(),
                        MainActivity.inputState & 3);
            }
            // Cleared even when no reply was sent, so each pending request is answered at most
            // once.
            MainActivity.smsPending = false;
        }
    }
}
