package velroVia;

import core.MapElem;

import ixraVik.Resource;

import java.io.File;

import util.Parameter;

/**
 * This class is a generic flash file that can be stored on a remote
 * server for downloading to any device.
 */
public class GenericFile implements Resource {

    //----- Implements ---------------------------------------------------
    public String getFlashFileName() {
        return _file.toString();
    }

    public String getTFTPDirectory() {
        return _location;
    }

    public int getDownloadMethod() {
        int retVal = DOWNLOAD_TFTP;
        // FTP is chosen if the file asks for it or the global forceFTP parameter is exactly
        // "true"; otherwise TFTP.
        if (("FTP".equals(_method)) || ("true".equals(Parameter.get("services.fileDownload.forceFTP", "false")))) {
            retVal = DOWNLOAD_FTP;
        }
        return retVal;
    }
    /**
     * Generic files have no network header, so nothing is skipped before sending.
     */
    public int getNetworkHeaderSize() {
        _networkHeaderSize = 0;
        return _networkHeaderSize;
    }
    
    //----- end Implements -----------------------------------------------

    //----- Implementation only methods ----------------------------------
    public GenericFile(MapElem properties) {
        // name, location and method must all be present in properties; name is resolved relative
        // to the working directory.
        this._file = new File(_DEFAULT_FILE_PATH + properties.getChild("name").
                        stringValue());
        _location = properties.getChild("location").stringValue();
        _method = properties.getChild("method").stringValue();
    }

    //----- end Implementation only methods ------------------------------
    
    //----- Private members and methods ----------------------------------
    private static final String _DEFAULT_FILE_PATH = Parameter.get(
            "directories.workingDir") + File.separator;
    File _file;
    String _location;
    String _method;
    int _networkHeaderSize;
    //----- end Private members and methods ------------------------------
}
