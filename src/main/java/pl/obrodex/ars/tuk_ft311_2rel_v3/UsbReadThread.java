package pl.obrodex.ars.tuk_ft311_2rel_v3;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads while gpio.readEnabled is true. Each read stores up to 4 bytes in gpio.readBuffer and its
 * count in readCount (-1 at end of stream). Clearing the flag stops the loop after the current
 * read returns; a failed read stops it too.
 */
class UsbReadThread extends Thread {

    final FT311GPIOInterface gpio;
    FileInputStream input;

    UsbReadThread(FT311GPIOInterface gpioInterface, FileInputStream stream) {
        gpio = gpioInterface;
        this.input = stream;
    }

    @Override
    public void run()
    {
        while (gpio.readEnabled)
        {

            try {
                if(input!=null)
                    gpio.readCount=input.read(gpio.readBuffer,0,4);
            } catch (IOException e) {
                break;
            }

        }

    }
}
