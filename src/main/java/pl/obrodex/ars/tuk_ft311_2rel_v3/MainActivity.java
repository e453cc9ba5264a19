/*
 * Main screen for a USB GPIO board with two timed output channels, K1 and K2, and two inputs,
 * driven through FT311GPIOInterface. Widgets, masks and port bytes are static, so the listener,
 * timer and receiver classes read and change them directly, without a reference to this activity.
 * onCreate binds the views, creates the interface, clears the output bits, loads the saved phone
 * number, on-times and enable flags, labels the channels and attaches the listeners.
 * startTimersIfReady starts a channel's timing, and TimerRunnable later switches it off. onResume
 * reopens the accessory, and onPause closes it, stops the timer and finishes the activity.
 */
package pl.obrodex.ars.tuk_ft311_2rel_v3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

public class MainActivity extends AppCompatActivity {

    /**
     * Uses the same "myPreferences" store and keys that UstawieniaActivity reads, so values saved
     * there show up here on the next onCreate.
     */
    private SharedPreferences prefs;

    /**
     * Read by ApplyOutputsClickListener when smsMode is non-zero: pendingCode is sent as a reply,
     * then smsPending is cleared.
     */
    static boolean smsPending = false;
    static char pendingCode;
    /**
     * On-time in seconds, defaulting to 1 when no value is saved; TimerRunnable compares elapsed
     * milliseconds against k1Seconds * 1000.
     */
    int k1Seconds = 1;
    int k2Seconds = 1;
    /**
     * True from the moment startTimersIfReady starts K1 until TimerRunnable sees its time has
     * passed.
     */
    public static boolean k1Running = false;
    public static boolean k2Running = false;
    /**
     * Wall-clock start in milliseconds from System.currentTimeMillis, used as the base for the
     * elapsed time.
     */
    public long k1StartTime = 0;
    public long k2StartTime = 0;
    /**
     * Created without a Looper argument while the activity is constructed, so it runs posted tasks
     * on the main thread, where view updates are allowed.
     */
    public Handler handler = new Handler();
    /**
     * One runnable is shared by both channels, so only one chain of timer ticks exists at a time.
     */
    public Runnable timerTask = new TimerRunnable(this);


    /**
     * Not cancelable, so the dialog can only be closed with its OK button.
     */
    private void showInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Informacje");
        builder.setMessage(R.string.txt_info_menu);
        builder.setCancelable(false);

        builder.setPositiveButton("OK", new NoOpDialogListener(this));

        builder.create();
        builder.show();
    }

    /**
     * Masks with inputMask first, so a masked-out bit shows as down. With inputMask 0x0f and
     * portState 0x02, in0 shows down and in1 shows up.
     */
    public void updateInputLeds(byte portState)
    {
        byte newPortState = (byte)(inputMask & portState);

        if((newPortState & 0x01) == 0x01)
        {
            in0Image.setImageResource(R.drawable.in_up);
        }
        else
        {
            in0Image.setImageResource(R.drawable.in_down);
        }



        if((newPortState & 0x02) == 0x02)
        {
            in1Image.setImageResource(R.drawable.in_up);
        }
        else
        {
            in1Image.setImageResource(R.drawable.in_down);
        }
    }

    /**
     * Returns true if at least one channel started. A channel starts only when its toggle is
     * enabled and checked, it is enabled in settings, and it is not already running.
     */
    public boolean startTimersIfReady()
    {
        boolean anyStarted = false;
        //  sprawdzanie warunków do uruchomienia stoperow
        if (k1Toggle.isEnabled() && k1Toggle.isChecked() && k1Enabled && !k1Running) {
            k1StartTime = System.currentTimeMillis();

            // Posts only when neither channel is running yet. The running flag is set after this
            // check, so if both start in one call, K2 sees k1Running true and does not post a
            // second copy.
            if (!k1Running && !k2Running)
                handler.postDelayed(timerTask, 0);
            k1Running = true;
            // Locks the toggle while timing; TimerRunnable re-enables it when the time is up.
            k1Toggle.setEnabled(false);
            anyStarted = true;
        }

        if (k2Toggle.isEnabled() && k2Toggle.isChecked() && k2Enabled && !k2Running) {
            k2StartTime = System.currentTimeMillis();

            if (!k1Running && !k2Running)
                handler.postDelayed(timerTask, 0);
            k2Running = true;
            k2Toggle.setEnabled(false);
            anyStarted = true;
        }
        return anyStarted;
    }

    Context appContext;
    public static FT311GPIOInterface gpioInterface;

    public static Button applyOutputsButton;
    public static Button exitButton;
    public static Button readInputsButton;
    public static Button enableButton;

    public static CheckBox smsOnCheckBox;
    public static CheckBox smsConfirmCheckBox;
    public static EditText phoneField;

    public static ToggleButton k1Toggle;
    public static ToggleButton k2Toggle;
    public static ImageView led4Image;
    public static ImageView led5Image;
    public static ImageView in0Image;
    public static ImageView in1Image;
    TextView statusText;

    /**
     * Zero means ReadInputsClickListener sends an SMS query and ResetClickListener uses the
     * awaiting-confirmation label; any other value reads the board locally.
     */
    public static byte smsMode = 0;

    public static byte outputMask;
    /**
     * No onCreate step sets inputMask, so in a fresh process it is 0 and updateInputLeds shows
     * both inputs down until ResetClickListener ORs in 0x0f.
     */
    public static byte inputMask;
    /**
     * Output image of the port; Out4ClickListener and Out5ClickListener flip bits 0x10 and 0x20,
     * and TimerRunnable clears them.
     */
    public static byte portState;
    public static byte inputState;
    public static boolean k1Enabled;
    public static boolean k2Enabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Przypisywanie GUI do zmiennych
        exitButton = findViewById(R.id.but_zakoncz);
        applyOutputsButton = findViewById(R.id.but_ustaw_wy);
        readInputsButton = findViewById(R.id.but_odczyt_we);
        enableButton = findViewById(R.id.button_wlacz);
        smsOnCheckBox = findViewById(R.id.checkBox_sms_on);
        smsConfirmCheckBox = findViewById(R.id.checkBox_sms_potw);
        phoneField = findViewById(R.id.editText_numTel);
        k1Toggle = findViewById(R.id.toggleBut4);
        k2Toggle = findViewById(R.id.toggleBut5);
        led4Image = findViewById(R.id.imageView_led_out4);
        led5Image = findViewById(R.id.imageView_led_out5);
        in0Image = findViewById(R.id.imageView_led_in0);
        in1Image = findViewById(R.id.imageView_led_in1);


        prefs = getSharedPreferences("myPreferences", MODE_PRIVATE);

        gpioInterface = new FT311GPIOInterface(this);

        // wyjscia przerzutnikow wlaczone w masce, stan wyjsc wyzerowany
        outputMask |= 0x70;
        portState &= ~outputMask;


        // Wczytywanie zapisowych ustawien (tel, stan checkboxow, stan pickerow)
        String strings = prefs.getString("NUMER_TEL", "");
        if (!strings.equalsIgnoreCase("")) {
            phoneField.setText(strings);
        }

        strings = prefs.getString("NUMBER_PICKER_K1", "");
        if (!strings.equalsIgnoreCase("")) {
            k1Seconds = Integer.parseInt(strings);
        }

        strings = prefs.getString("NUMBER_PICKER_K2", "");
        if (!strings.equalsIgnoreCase("")) {
            k2Seconds = Integer.parseInt(strings);
        }

        // "on" in any letter case enables the channel, and any other non-empty value disables it;
        // a missing key leaves the static flag as it was.
        strings = prefs.getString("ZALACZ_K1_STAN", "");
        if (!strings.equalsIgnoreCase("")) {
            if (strings.equalsIgnoreCase("on")) {
                k1Enabled = true;
            } else {
                k1Enabled = false;
            }
        }

        strings = prefs.getString("ZALACZ_K2_STAN", "");
        if (!strings.equalsIgnoreCase("")) {
            if (strings.equalsIgnoreCase("on")) {
                k2Enabled = true;
            } else {
                k2Enabled = false;
            }
        }

        // dopisywanie etykiety kontynuacji
        String appendedString = getResources().getString(R.string.txtView_k1_nap);
        if (k1Enabled) appendedString += "\nzałącz " + Integer.toString(k1Seconds) + "s";

        // statusText is reused for both labels and ends up referring to the K2 label.
        statusText = findViewById(R.id.textView_k1);
        statusText.setText(appendedString);

        appendedString = getResources().getString(R.string.txtView_k2_nap);
        if (k2Enabled) appendedString += "\nzałącz " + Integer.toString(k2Seconds) + "s";
        statusText = findViewById(R.id.textView_k2);
        statusText.setText(appendedString);

        appContext = getApplicationContext();

        // Przypisywanie nasłuchiwaczy ze zmiennych
        enableButton.setOnClickListener(new ResetClickListener(this));
        smsConfirmCheckBox.setOnClickListener(new SmsCheckClickListener(this));
        k1Toggle.setOnClickListener(new Out4ClickListener(this));
        k2Toggle.setOnClickListener(new Out5ClickListener(this));
        applyOutputsButton.setOnClickListener(new ApplyOutputsClickListener(this));
        readInputsButton.setOnClickListener(new ReadInputsClickListener(this));
        exitButton.setOnClickListener(new ExitClickListener(this));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the accessory that onResume opened.
        gpioInterface.destroyAccessory();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // This local variable shadows the appContext field.
        Context appContext = getApplicationContext();

        if (id == R.id.action_settings) {
            Intent settingsIntent = new Intent(appContext, UstawieniaActivity.class);
            startActivity(settingsIntent);
        }

        if (id == R.id.lalala) {

            //  Pokaz okno Informacji
            showInfoDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the accessory and removes any pending timer tick, so TimerRunnable does not touch
        // the views after the activity is paused.
        gpioInterface.destroyAccessory();
        handler.removeCallbacks(timerTask);
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reopens the accessory each time the screen returns to the foreground, pairing with
        // destroyAccessory in onPause.
        gpioInterface.resumeAccessory();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


}
