/*
 * Leaves UstawieniaActivity for MainActivity without saving anything, starting MainActivity by
 * explicit intent and then finishing itself.
 */
package pl.obrodex.ars.tuk_ft311_2rel_v3;

import android.content.Context;
import android.content.Intent;
import android.view.View;

class OpenMainClickListener implements View.OnClickListener {
    final UstawieniaActivity context;

    OpenMainClickListener(UstawieniaActivity ctx) {
        context = ctx;
    }

    @Override
    public void onClick(View v) {
        Context cont = context.getApplicationContext();
        Intent intent = new Intent(cont, MainActivity.class);
        context.startActivity(intent);
        // Finishing removes UstawieniaActivity from the back stack, so Back does not return here.
        context.finish();
    }
}
