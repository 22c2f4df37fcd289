package util;

import java.io.InputStream;

import logging.Severity;
import logging.log;

/**
 * Reads and logs a process output stream (stdout or stderr),
 * otherwise the process could block.
 */
class ReadThread extends Thread {

    private InputStream in;

    /** Reads out the data. */
    public void run() {

        try {

            String txt = "";
            int i = -1;

            // Reads one byte at a time and maps each byte to a char. The output is logged once, at
            // end of stream.
            while ( (i = in.read()) != -1) {

                txt = txt + ( (char) i);
            }

            log.write("util", Severity.INFORMATION, "\nOutput: " + txt);

        } catch (Exception e) {

            e.printStackTrace( (System.err));
        }
    }

    /** Constructor */
    ReadThread(InputStream is) {

        this.in = is;
    }
}
