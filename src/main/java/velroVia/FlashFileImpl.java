package velroVia;

import core.Element;
import core.StringElem;

import ixraVik.FlashFile;
import ixraVik.FlashFileException;

import java.io.File;

/**
 * This class provides most of the functionality required by the FlashFile
 * interface.
 */
public abstract class FlashFileImpl implements FlashFile {
    String _directory = "/dev/flash";
    String _extension;
    File _file;
    String _firmwareLevel = null;
    long _date = 0;
    int _networkHeaderSize;

    //----- FlashFile implementation ------------------------------------------

    public String getFlashFileName() {
        return _file.toString();
    }

    /**
     * Null means the subclass never set a level for this device type.
     */
    public String getFirmwareLevel() throws FlashFileException {
        if (_firmwareLevel == null) {
            throw new FlashFileException("Unable to get firmware level for this device type");
        }
        return _firmwareLevel;
    }

    public String getTFTPDirectory() {
        return _directory;
    }
    
    /**
     * Zero is treated as "never set", so a real timestamp of zero also throws.
     */
    public long getLastModified() {
        if (_date == 0) {
            throw new FlashFileException("Unable to get date last modified");
        }
        return _date;
    }

    public Element getSupportedFlashFileId() {
        // The id is always reported in uppercase
        return new StringElem(_extension.toUpperCase());
    }

    /**
     * 1 selects TFTP and 0 FTP in FlashRequestTcpip.downloadFlashFile.
     */
    public int getDownloadMethod() {
        // TFTP is the default
        return DOWNLOAD_TFTP;
    }

    /**
     * Always reports 384, overwriting any value computed earlier.
     */
    public int getNetworkHeaderSize() {
        // Initialize in case a subclass calls this method before calculating the size
        _networkHeaderSize = 384;

        return _networkHeaderSize;
    }
    
    //----- end FlashFile implementation --------------------------------------
    
    //----- Impl only methods -------------------------------------------------
    public FlashFileImpl(String fileName) {
        // The extension is everything after the last dot, uppercased; with no dot, lastIndexOf
        // gives -1 so the whole file name becomes the extension.
        _file = new File(fileName);
        
        // Get the extension
        _extension = fileName.substring(fileName.lastIndexOf('.') + 1).toUpperCase();
    }

}
