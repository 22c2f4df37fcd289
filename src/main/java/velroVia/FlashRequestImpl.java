package velroVia;

import core.ListElem;
import core.MapElem;
import core.NumberElem;
import core.StringElem;
import core.Task;

import ixraVik.FlashRequest;
import ixraVik.Resource;

import java.io.IOException;

import logging.Severity;
import logging.log;

/**
 * This implementation of FlashRequest provides functionality that is common 
 * to all device types.
 */
public abstract class FlashRequestImpl implements FlashRequest {

    //----- FlashRequest implements --------------------------------------
    public boolean waitForReset() {
        // Blocks until the task finishes; a null or non-boolean result surfaces as an exception
        // here.
        Task task = new Task("WaitForAdapterReset", 
                new ListElem().add(_deviceID));
        task.start();
        return task.getResult().booleanValue();
    }

    public void updateFlashStatus(String flashStatusString, 
            int percentComplete) {
        // Status updates are best effort: any failure is logged and swallowed so the flash
        // operation keeps going.
        try {
            MapElem args = new MapElem();
            args.addChild("flashStatusString", 
                    new StringElem(flashStatusString));
            args.addChild("percentComplete", 
                    new NumberElem(new Integer(percentComplete)));
            // The task receives the device id followed by the status map, in that order.
            new Task("UpdateFlashStatus", new ListElem().add(_deviceID)
                    .add(args)).start();
        } catch (Exception e) {
            log.dump("ixraVik", Severity.ERROR, 
                    "Exception in updateFlashStatus:", e);
        }
    }
    
    //----- end FlashRequest implements ----------------------------------

    //----- Implementation only methods ----------------------------------
    public FlashRequestImpl(Resource flashFile, String deviceID) {
        // Both fields are set before subclass constructors run, so those constructors can use
        // them.
        _flashFile = flashFile;
        _deviceID = deviceID;
    }

    // isValidFlashFile returns true if the flash file 
    // is valid, otherwise false
    public abstract boolean isValidFlashFile();
    
    // downloadFlashFile transfers the flash file 
    // to the selected device
    public abstract void downloadFlashFile() throws IOException;
    
    // Used in subclasses to perform the download and logging.
    Resource _flashFile;
    String _deviceID;
}
