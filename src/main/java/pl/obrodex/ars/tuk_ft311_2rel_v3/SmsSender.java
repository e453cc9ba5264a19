/*
 * Builds and parses a text-message protocol for a remote unit with two outputs (bits 0x10, 0x20)
 * and two inputs (bits 1, 2). Outgoing messages carry a running sequence number. onSmsReceived is
 * the entry point for received texts: OUT= reports pass through applyToggleBits, so locally
 * disabled toggles win, before portState, the LEDs and the toggles are updated. In non-zero
 * smsMode it also clicks MainActivity buttons to relay or answer. All state is shared through
 * MainActivity statics and views, so calls belong on the UI thread.
 */
package pl.obrodex.ars.tuk_ft311_2rel_v3;

import android.telephony.SmsManager;

public class SmsSender {

    private SmsManager smsManager = null;
    String lastMessage;
    /**
     * Static, so every SmsSender shares one sequence counter for the life of the process.
     */
    static int messageCount = 0;

    /**
     * Also records in pendingCode which bits were forced; e.g. 0x30 with K1 disabled and unchecked
     * and K2 enabled returns 0x20 with pendingCode 0x10.
     */
    int applyToggleBits(int msgBits) {
        // For each disabled toggle, its checked state overrides the
        // corresponding bit in msgBits (0x10 = K1, 0x20 = K2).
        // Reset pending command code
        MainActivity.pendingCode = 0;
        if (!MainActivity.k1Toggle.isEnabled()) {
            if (MainActivity.k1Toggle.isChecked()) {
                msgBits |= 0x10;
            } else {
                msgBits &= (~0x10);
            }
            MainActivity.pendingCode |= 0x10;
        }
        if (!MainActivity.k2Toggle.isEnabled()) {
            if (MainActivity.k2Toggle.isChecked()) {
                msgBits |= 0x20;
            } else {
                msgBits &= (~0x20);
            }
            MainActivity.pendingCode |= 0x20;
        }
        return msgBits;
    }

    public void sendInQuery(String destAddr) {
        // With messageCount 7 the text is "SMS=7 IN?"; the counter advances after each send.
        lastMessage = "SMS=" + Integer.toString(messageCount) + " IN?";
        messageCount++;
        smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(destAddr, null, lastMessage, null, null);
    }

    public void sendOutMessage(String destAddr, int outputs) {
        lastMessage = "SMS=" + Integer.toString(messageCount);
        // Only the low byte is sent, as two lowercase hex digits: outputs 0x130 becomes "30".
        lastMessage += " OUT=" + String.format("%02x", outputs & 0xFF);
        // A ticked confirm box gives e.g. "SMS=3 OUT=30 ACK".
        if (MainActivity.smsConfirmCheckBox.isChecked()) {
            lastMessage += " ACK";
        }
        messageCount++;
        smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(destAddr, null, lastMessage, null, null);
    }

    public void onSmsReceived(String receivedString, String destAddr) {
        int tmpInt, dStart, dStop;
        // smsPending follows whether ACK appears anywhere in the incoming text.
        if (receivedString.indexOf("ACK") >= 0) {
            MainActivity.smsPending = true;
        } else {
            MainActivity.smsPending = false;
        }
        // An OUT= report takes priority; IN= and IN? are examined only when OUT= is absent.
        if ((tmpInt = receivedString.indexOf("OUT=")) >= 0) {
            dStart = tmpInt + 4;
            dStop = dStart + 2;
            // Exactly the two hex digits after OUT= are read; "OUT=20" gives 0x20, so K1 off and
            // K2 on unless a disabled toggle overrides.
            tmpInt = Integer.parseInt(receivedString.substring(dStart, dStop), 16);
            tmpInt = applyToggleBits(tmpInt);
            // Apply outputs (output0)
            if ((tmpInt & 0x10) == 0x10) {
                MainActivity.portState |= 0x10;
                MainActivity.led4Image.setImageResource(R.drawable.led_on);
                MainActivity.k1Toggle.setChecked(true);
            } else {
                MainActivity.portState &= (~0x10);
                MainActivity.led4Image.setImageResource(R.drawable.led_off);
                MainActivity.k1Toggle.setChecked(false);
            }
            // Apply outputs (output1)
            if ((tmpInt & 0x20) == 0x20) {
                MainActivity.portState |= 0x20;
                MainActivity.led5Image.setImageResource(R.drawable.led_on);
                MainActivity.k2Toggle.setChecked(true);
            } else {
                MainActivity.portState &= (~0x20);
                MainActivity.led5Image.setImageResource(R.drawable.led_off);
                MainActivity.k2Toggle.setChecked(false);
            }
            // In non-zero smsMode the received output state is passed on by clicking
            // applyOutputsButton programmatically.
            if (MainActivity.smsMode != 0) {
                MainActivity.applyOutputsButton.performClick();
            }
        } else {
            // Input state report
            if ((tmpInt = receivedString.indexOf("IN=")) >= 0) {
                dStart = tmpInt + 3;
                // Everything after IN= is parsed as hex, so nothing may follow the digits; "IN=3"
                // shows both inputs up.
                tmpInt = Integer.parseInt(receivedString.substring(dStart), 16);
                if ((tmpInt & 1) == 1) {
                    MainActivity.in0Image.setImageResource(R.drawable.in_up);
                } else {
                    MainActivity.in0Image.setImageResource(R.drawable.in_down);
                }
                if ((tmpInt & 2) == 2) {
                    MainActivity.in1Image.setImageResource(R.drawable.in_up);
                } else {
                    MainActivity.in1Image.setImageResource(R.drawable.in_down);
                }
                // smsMode 0 only displays inputs; otherwise the state is echoed to the number in
                // phoneField when both SMS checkboxes are ticked.
                if (MainActivity.smsMode == 0) {
                    return;
                }
                if (MainActivity.smsOnCheckBox.isChecked()) {
                    if (MainActivity.smsConfirmCheckBox.isChecked()) {
                        sendInputState(MainActivity.phoneField.getText().toString(),
                                tmpInt);
                    }
                }
            }
            // Inputs state request
            if (receivedString.indexOf("IN?") >= 0) {
                // IN? is checked even after an IN= report, so one text can carry both.
                if (MainActivity.smsMode != 0) {
                    MainActivity.smsPending = true;
                    MainActivity.readInputsButton.performClick();
                }
            }
        }
    }

    /**
     * Code 0 replies "REQ=n OK"; otherwise the low byte goes out as unpadded hex, e.g. 0x1A5 gives
     * " ERR=a5" and 5 gives " ERR=5".
     */
    public void sendReply(String destAddr, int code) {
        String data;
        if (code == 0) {
            data = " OK";
        } else {
            data = " ERR=" + Integer.toHexString(code & 0xFF);
        }
        lastMessage = "REQ=" + Integer.toString(messageCount);
        lastMessage += data;
        messageCount++;
        smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(destAddr, null, lastMessage, null, null);
    }

    public void sendInputState(String destAddr, int inState) {
        lastMessage = "REQ=" + Integer.toString(messageCount);
        // inState is sent whole as unpadded hex; with messageCount 4 and state 3 the text is
        // "REQ=4 IN=3".
        lastMessage += " IN=" + Integer.toHexString(inState);
        smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(destAddr, null, lastMessage, null, null);
    }

}
