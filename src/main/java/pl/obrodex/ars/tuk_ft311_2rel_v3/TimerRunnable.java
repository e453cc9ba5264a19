/*
 * Polls both timed channels on MainActivity's handler. When a running channel's seconds have
 * passed since its start time, the runnable clears its portState bit, writes the port, turns its
 * LED image off and unchecks and re-enables its toggle. While either channel still runs, it
 * reposts itself every 500 ms.
 */
package pl.obrodex.ars.tuk_ft311_2rel_v3;

class TimerRunnable implements Runnable {
    final MainActivity activity;

    TimerRunnable(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        long elapsedTime;

        // obsluga K1
        elapsedTime = System.currentTimeMillis() - activity.k1StartTime;
        // Checks happen every 500 ms, so the switch-off is up to half a second late. With
        // k1Seconds 5, it happens on the first tick where elapsed is 5000 or more.
        if (MainActivity.k1Running && elapsedTime >= activity.k1Seconds * 1000) {
            MainActivity.k1Running = false;
            MainActivity.led4Image.setImageResource(R.drawable.led_off);
            MainActivity.portState &= ~0x10;
            // Keeps only the output bits before writing, so stray non-output bits never reach the
            // port.
            MainActivity.portState &= MainActivity.outputMask;
            MainActivity.gpioInterface.writePort(MainActivity.portState);

            MainActivity.k1Toggle.setChecked(false);
            MainActivity.k1Toggle.setEnabled(true);
        }

        // obsluga K2
        elapsedTime = System.currentTimeMillis() - activity.k2StartTime;
        if (MainActivity.k2Running && elapsedTime >= activity.k2Seconds * 1000) {
            MainActivity.k2Running = false;
            MainActivity.led5Image.setImageResource(R.drawable.led_off);
            MainActivity.portState &= ~0x20;
            MainActivity.portState &= MainActivity.outputMask;
            MainActivity.gpioInterface.writePort(MainActivity.portState);

            MainActivity.k2Toggle.setChecked(false);
            MainActivity.k2Toggle.setEnabled(true);
        }

        // jesli obslugiwane bylo cokolwiek to odpal kolejny timer
        if (MainActivity.k1Running || MainActivity.k2Running) activity.handler.postDelayed(this, 500);
        else activity.handler.removeCallbacks(activity.timerTask);

    }
}
