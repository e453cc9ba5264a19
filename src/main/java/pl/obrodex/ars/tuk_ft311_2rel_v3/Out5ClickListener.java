/*
 * Mirrors the K2 toggle into bit 0x20 of MainActivity.portState: the bit is cleared, then set
 * again if the toggle is checked; nothing is written to the port.
 */
package pl.obrodex.ars.tuk_ft311_2rel_v3;

import android.view.View;
import android.widget.ToggleButton;

class Out5ClickListener implements View.OnClickListener {
    final MainActivity activity;

    Out5ClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        MainActivity.portState &= ~0x20;
        ToggleButton pButton = (ToggleButton)v;
        if(pButton.isChecked())
        {
            MainActivity.portState |= 0x20;
        }
    }
}
