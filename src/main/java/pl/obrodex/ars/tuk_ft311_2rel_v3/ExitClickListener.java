/*
 * Closes MainActivity when the attached view is clicked, by calling finish on the stored activity.
 */
package pl.obrodex.ars.tuk_ft311_2rel_v3;

import android.view.View;

class ExitClickListener implements View.OnClickListener {
    final MainActivity context;

    ExitClickListener(MainActivity ctx) {
        context = ctx;
    }

    @Override
    public void onClick(View v) {
        context.finish();
    }
}
