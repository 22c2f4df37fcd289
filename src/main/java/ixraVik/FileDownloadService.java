package ixraVik;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;

import velroVia.GenericFile;

/** Downloads generic files (described by maps, see velroVia.GenericFile) to one device. */
final class FileDownloadService {
    /**
     * A single shared instance holds no state.
     */
    private static final FileDownloadService _instance = new FileDownloadService();

    static FileDownloadService getInstance() {
        return _instance;
    }

    /** TRUE when every file was downloaded to the device, else FALSE (the rest are still tried). */
    Element fileDownloadUpdate(String deviceId, ListElem genericFiles) {
        boolean success = true;
        for (ElementIterator i = genericFiles.iterator(); i.hasNext();) {
            // The non-short-circuit &= still requests every file after a failure. Each list child
            // must be a MapElem, or the cast throws.
            success &= FlashRequestFactory.getInstance().newFlashRequest(deviceId, new GenericFile((MapElem) i.next()));
        }
        return success ? BooleanElem.TRUE : BooleanElem.FALSE;
    }

    private FileDownloadService() {}
}
