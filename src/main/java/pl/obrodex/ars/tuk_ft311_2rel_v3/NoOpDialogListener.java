/*
 * Dialog click handler that ignores both the dialog and the pressed button index; the MainActivity
 * reference is only stored.
 */
package pl.obrodex.ars.tuk_ft311_2rel_v3;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final MainActivity context;

    NoOpDialogListener(MainActivity ctx) {
        context = ctx;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
