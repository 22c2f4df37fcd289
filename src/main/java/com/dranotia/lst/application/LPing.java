/*
 * Runs a client-side echo check over LST. main turns command-line flags into an address, a
 * password and a round count. run then opens one context through the shared LSTContextStore and
 * sends a fixed message through the LSTService singleton that many times. After each send it
 * expects the next received packet to hold the same bytes, and a null or differing reply throws
 * and ends the rounds. run turns any exception into a false result, and the context is removed
 * from the store only after all rounds have passed.
 */
package com.dranotia.lst.application;

import com.dranotia.lst.CommunicationException;
import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.LSTService;
import com.dranotia.lst.context.LSTContext;
import com.dranotia.lst.context.LSTContextStore;
import com.dranotia.lst.context.LSTParameters;

import org.apache.log4j.Logger;
import org.bouncycastle.util.encoders.Hex;

/**
 * 
 * This class is a client side application to test LST.  The client
 * sends a message to the server and checks that the reply equals
 * the message that was sent.
 * 
 */
public class LPing {

    // ------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------

    private static final Logger LOGGER = Logger.getLogger(LPing.class);

    // ------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------

    private final String _address;

    /**
     * May be null; getLSTContext then substitutes a fixed default password.
     */
    private final String _password;

    /**
     * Number of send-and-receive rounds; zero or a negative value runs no rounds, so run still
     * succeeds once the context is created and removed.
     */
    private int _count;

    // ------------------------------------------------------------
    // Contructors
    // ------------------------------------------------------------

    public LPing(String address, String password, int count) {
        // Only the address is checked; a null password is allowed and any count is accepted.
        if (address == null) {
            throw new IllegalArgumentException("Address may not be null!");
        }
        _address = address;
        _password = password;
        _count = count;
    }

    // ------------------------------------------------------------
    // Method
    // ------------------------------------------------------------

    public boolean run() {
        // Stays false unless a non-null context was created and every round plus the removal
        // finished without an exception.
        boolean result = false;
        LSTContext context = null;
        try {
            context = getLSTContext(_address, _password);
            // If createLSTContext returns null, the rounds are skipped and the result stays false
            // without any logged error.
            if (context != null) {
                transmitData(context);
                removeLstContext(context);
                result = true;
            }
        } catch (Exception e) {
            // Communication failures, a null reply and a mismatching reply all end up here; the
            // exception is logged and run returns false instead of propagating it.
            LOGGER.error("run()", e);
        }
        return result;
    }

    private void removeLstContext(LSTContext context) {
        // Deletes from the store the same context object that run created.
        LSTContextStore.getInstance().deleteLSTContext(context);
    }

    private void transmitData(LSTContext context) throws CommunicationException {
        // The same fixed message is sent in every round and kept for comparison with each reply.
        byte[] message = Hex.decode("00000000000000000000000000000000"); //$NON-NLS-1$
        LOGGER.debug("transmitData() - LPing - check message length: " + message.length); //$NON-NLS-1$
        String s = ""; //$NON-NLS-1$
        // Rounds run strictly one after another: a round's reply must arrive and match before the
        // next send. With a count of 3, a mismatch in the second round (i = 1) stops the loop
        // before the third round is sent.
        for (int i = 0; i < _count; i++) {

            if (LSTConstant.APPLICATION_LOGGING) {
                LOGGER.debug("transmitData() - -----------------------------------------------"); //$NON-NLS-1$
                LOGGER.debug("transmitData() - LPing:t" + s + "Start sending message"); //$NON-NLS-1$ //$NON-NLS-2$
                LOGGER.debug("transmitData() - ------------------------------------------------"); //$NON-NLS-1$
            }
            // Each round sends first and then receives. The reply is taken from the service, with
            // no context passed to receive(), waited for as long as the peer may resend it.
            LSTService.getInstance().send(message, context);
            if (LSTConstant.APPLICATION_LOGGING) {
                LOGGER.debug("transmitData() - -----------------------------------------------"); //$NON-NLS-1$
                LOGGER.debug("transmitData() - LPing:t" + s + "Done sending message"); //$NON-NLS-1$ //$NON-NLS-2$
                LOGGER.debug("transmitData() - ------------------------------------------------"); //$NON-NLS-1$
                LOGGER.debug("transmitData()"); //$NON-NLS-1$
            }
            if (LSTConstant.APPLICATION_LOGGING) {
                LOGGER.debug("transmitData() - -----------------------------------------------"); //$NON-NLS-1$
                LOGGER.debug("transmitData() - LPing:t" + s + "Start receiving message"); //$NON-NLS-1$ //$NON-NLS-2$
                LOGGER.debug("transmitData() - -----------------------------------------------"); //$NON-NLS-1$
            }
            // The wait is LST_TIMEOUT times 1000 times one more than LST_MAXIMUM_RETRY; with a
            // timeout of 2 and 3 retries it is 2 * 1000 * 4 = 8000.
            byte[] message2 = LSTService.getInstance().receive(LSTConstant.LST_TIMEOUT * 1000 * (LSTConstant.LST_MAXIMUM_RETRY + 1)).getData();
            // A packet without data counts as a failure: the thrown RuntimeException leaves
            // transmitData and is caught in run.
            if (message2 == null) {
                String err = "LPing:\t" + s + "message2 is null"; //$NON-NLS-1$ //$NON-NLS-2$
                LOGGER.debug("transmitData() - " + err); //$NON-NLS-1$
                throw new RuntimeException(err);
            } else {
                if (LSTConstant.APPLICATION_LOGGING) {
                    LOGGER.debug("transmitData() - LPing:t" + s + "message2.length: " + message2.length); //$NON-NLS-1$ //$NON-NLS-2$
                }
                // The match and mismatch banners are logged whether or not APPLICATION_LOGGING is
                // set.
                if (isEqualByteArray(message, message2)) {
                    LOGGER.debug("transmitData() - ***********************************************"); //$NON-NLS-1$
                    LOGGER.debug("transmitData() - *          [" + i + "]" + s + ":   message == message2" + s); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    LOGGER.debug("transmitData() - ***********************************************"); //$NON-NLS-1$
                } else {
                    LOGGER.debug("transmitData() - ***********************************************"); //$NON-NLS-1$
                    LOGGER.debug("transmitData() - *          [" + i + "]" + s + ":   message != message2" + s + "         *"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                    LOGGER.debug("transmitData() - ***********************************************"); //$NON-NLS-1$
                    // Throwing stops the remaining rounds; run logs the exception and reports
                    // false.
                    throw new RuntimeException("LPing: Messages not equal"); //$NON-NLS-1$
                }
                LOGGER.debug("transmitData()"); //$NON-NLS-1$
            }
            if (LSTConstant.APPLICATION_LOGGING) {
                LOGGER.debug("transmitData() - -----------------------------------------------"); //$NON-NLS-1$
                LOGGER.debug("transmitData() - LPing:t" + s + "Done receiving message."); //$NON-NLS-1$ //$NON-NLS-2$
                LOGGER.debug("transmitData() - -----------------------------------------------"); //$NON-NLS-1$
            }
        }
    }

    /**
     * The numeric LSTParameters arguments are the same for every ping context, so only the address
     * changes between runs; the user name always comes from LSTConstant.ADMIN_NAME.
     */
    private LSTContext getLSTContext(String address, String password) throws Exception {
        LSTContext context = null;
        LSTParameters parms = new LSTParameters(1, 2, 2, address);
        String un = LSTConstant.ADMIN_NAME;
        String pw = ""; //$NON-NLS-1$
        // A null password falls back to a fixed default; any non-null value is used as given.
        if (password == null) {
            pw = "DEFAULT_PASSWORD_PLACEHOLDER"; //$NON-NLS-1$
        } else {
            pw = password;
        }
        LOGGER.debug("getLSTContext() - user name:   " + un); //$NON-NLS-1$
        // The password itself is not written to the log, only a fixed mask.
        LOGGER.debug("getLSTContext() - password:    ********"); //$NON-NLS-1$
        parms.setAccessControlParameters(un, pw);
        // Any exception from the store propagates to run, which then reports false.
        context = LSTContextStore.getInstance().createLSTContext(parms);
        LOGGER.debug("getLSTContext() - Created LSTContext successfully."); //$NON-NLS-1$
        return context;
    }

    /**
     * Returns true only when both arrays are non-null, equally long and equal at every index; two
     * null arrays also give false. For example, {1, 2} against {1, 3} sets result back to false at
     * index 1 and stops there.
     */
    private boolean isEqualByteArray(byte[] message, byte[] message2) {
        boolean result = false;
        if (message != null && message2 != null) {
            if (message.length != message2.length) {
                LOGGER.debug("isEqualByteArray() - Messages are not of the same length"); //$NON-NLS-1$
            } else {
                result = true;
                for (int i = 0; i < message.length; i++) {
                    if (message[i] != message2[i]) {
                        result = false;
                        LOGGER.debug("isEqualByteArray() - Messages are not of the same data"); //$NON-NLS-1$
                        break;
                    }
                }
            }
        } else {
            LOGGER.debug("isEqualByteArray() - One message is null"); //$NON-NLS-1$
        }
        return result;
    }

    /**
     * Flags carry their value in the same argument with no space, as in -a<address>, -p<password>
     * or -c<count>, so -c5 gives a count of 5. A later repeat of a flag overwrites the earlier
     * one.
     */
    public static void main(String[] args) throws Exception {
        LPing ping = null;
        String address = null;
        String password = null;
        int count = 1;
        try {
            for (int i = 0; i < args.length; i++) {
                if (args[i].startsWith("-a")) { //$NON-NLS-1$
                    address = args[i].substring(2);
                } else if (args[i].startsWith("-p")) { //$NON-NLS-1$
                    password = args[i].substring(2);
                } else if (args[i].startsWith("-c")) { //$NON-NLS-1$
                    // A count that is not an integer, such as -cx or a bare -c, throws
                    // NumberFormatException and lands in the catch that prints the usage.
                    count = (new Integer(args[i].substring(2))).intValue();
                } else {
                    // Any argument not starting with -a, -p or -c aborts parsing and shows the
                    // usage text.
                    throw new Exception();
                }
            }
            // The address is the only required flag; without it the usage is shown and no
            // connection is attempted.
            if (address == null) {
                LOGGER.debug("main() - You have not specified ip address"); //$NON-NLS-1$
                throw new Exception();
            } else {
                ping = new LPing(address, password, count);
                // The outcome is only logged at debug level; run catches its own exceptions, so
                // main ends normally whether or not the ping worked.
                boolean result = ping.run();
                LOGGER.debug("main() - " + (result ? "worked" : "didn't work")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        } catch (Exception e) {
            // Any exception thrown while parsing or building LPing is replaced here by the usage
            // text, and the exception itself is not logged.
            printHelp();
        }
    }

    /**
     * The usage goes to the logger at debug level, not to standard output, so it appears only when
     * debug logging is enabled for this class.
     */
    private static void printHelp() {
        LOGGER.debug("printHelp() - -----------------------------"); //$NON-NLS-1$
        LOGGER.debug("printHelp() - LPing usage:"); //$NON-NLS-1$
        LOGGER.debug("printHelp()"); //$NON-NLS-1$
        LOGGER.debug("printHelp() - -a     ip address"); //$NON-NLS-1$
        LOGGER.debug("printHelp() - -p     password"); //$NON-NLS-1$
        LOGGER.debug("printHelp() - -c     number of queries with each context [default: 1]"); //$NON-NLS-1$
        LOGGER.debug("printHelp() - -----------------------------"); //$NON-NLS-1$
    }
}
