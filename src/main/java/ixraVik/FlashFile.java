package ixraVik;

import core.Element;

/** A firmware file to be flashed into a print server. */
public interface FlashFile extends Resource {
    /**
     * Throws FlashFileException when the file's level cannot be given.
     */
    String getFirmwareLevel() throws FlashFileException;

    long getLastModified();

    Element getSupportedFlashFileId();
}
