package ixraVik;

import java.io.IOException;

/** One firmware download to one device. */
public interface FlashRequest {
    boolean isValidFlashFile();

    /**
     * Throws IOException when the download does not complete.
     */
    void downloadFlashFile() throws IOException;

    void updateFlashStatus(String flashStatusString, int percentComplete);

    boolean waitForReset();
}
