package pl.obrodex.ars.tuk_ft311_2rel_v3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.widget.Toast;

/**
 * Acts only when the SMS checkbox on the main screen is ticked. It reads MainActivity's static
 * views directly, so until the main screen has been made an SMS is ignored.
 */
public class OdbiornikSMS extends BroadcastReceiver {
    public OdbiornikSMS() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsSender doWysylaniaSMS = new SmsSender();

        if (MainActivity.smsOnCheckBox != null && MainActivity.smsOnCheckBox.isChecked()) {
            StringBuilder strBuilder = new StringBuilder();
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                Object pdus[] = (Object[]) bundle.get("pdus");
                SmsMessage smsMessage;

                for (Object pdu : pdus) {
                    smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
                    String senderNum = smsMessage.getOriginatingAddress();
                    String message = smsMessage.getDisplayMessageBody();

                    // The builder collects text across PDUs, so each toast shows every accepted
                    // part so far.
                    strBuilder.append(senderNum + "-" + smsMessage.getDisplayMessageBody());

                    // filtr nadawcow
                    String allowedNum = MainActivity.phoneField.getText().toString().trim();
                    // A message from any other number, or any message while the number field is
                    // empty, ends the whole broadcast. Later PDUs are skipped too. compare lets
                    // differently formatted numbers match.
                    if (senderNum == null || allowedNum.isEmpty()
                            || !PhoneNumberUtils.compare(context, senderNum, allowedNum))
                        return;

                    // odpowiedz na sms
                    doWysylaniaSMS.onSmsReceived(message, senderNum);

                    Toast.makeText(context, strBuilder, Toast.LENGTH_LONG).show();
                }
            }


        }
    }
}
