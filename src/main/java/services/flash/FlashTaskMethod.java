/*
 * Flashes one device per evaluate call with the files the flash parameters list for it, reporting
 * a state map and marking the device successful or failed.
 */
package services.flash;

import core.Element;
import core.ElementIterator;
import core.MapElem;
import core.ObjectStore;
import core.ObjectStoreException;

import ixraVik.FlashRequestFactory;
import ixraVik.Resource;

import java.io.File;

import logging.Severity;
import logging.log;

import util.ApplyMethodAdapter;
import util.Parameter;

/**
 * The per-device step of a flash task: sends each firmware file listed for the device (the flash
 * parameters map device id -> {file name, ...}, files under directories.flashfiles) to the
 * device through a flash request, by TFTP, or by FTP when services.flash.useFTP is true.
 */
public class FlashTaskMethod extends ApplyMethodAdapter
{
    private static final String LoggingId = "services.flash";

    private final Element _flashParameters;

    public Element evaluate(Element deviceId)
    {
        String device = deviceId.stringValue();
        MapElem result = new MapElem();
        try {
            // Looks the device up first, so a device the object store cannot find fails before any
            // file is sent.
            ObjectStore.getObject(device);
            boolean success = true;
            ElementIterator files = _flashParameters.getChild(device).iterator();
            // Files go in listed order, and the loop stops at the first request that returns
            // false.
            while (files.hasNext() && success)
                success = FlashRequestFactory.getInstance().newFlashRequest(device, resource(files.next().stringValue()));
            if (success)
                setSuccessful(deviceId);
            else
                setFailed(deviceId);
            result.addChild("state", success ? services.Service.RC_SUCCESS_ELEM : services.Service.RC_ERROR_ELEM);
        } catch (ObjectStoreException e) {
            // Failures raised as ObjectStoreException are not retried and are logged as warnings.
            setFailedNoRetries(deviceId);
            result.addChild("state", services.Service.RC_ERROR_ELEM);
            log.write(LoggingId, Severity.WARNING, "Flash of " + device + " not done", e);
        }
        return result;
    }

    private static Resource resource(String name)
    {
        final File file = new File(Parameter.get("directories.flashfiles", "."), name);
        return new Resource() {
            public String getTFTPDirectory() { return "/dev/flash"; }
            public String getFlashFileName() { return file.toString(); }
            // services.flash.useFTP is read on each call and must be exactly "true" for FTP; any
            // other value means TFTP.
            public int getDownloadMethod() { return "true".equals(Parameter.get("services.flash.useFTP", "false")) ? DOWNLOAD_FTP : DOWNLOAD_TFTP; }
            public int getNetworkHeaderSize() { return 0; }
        };
    }

    public FlashTaskMethod(Element flashParameters)
    {
        _flashParameters = flashParameters;
        // The retry count comes from services.flash.NumberOfRetries, 1 when unset.
        setNumberOfRetries(Parameter.get("services.flash.NumberOfRetries", 1));
    }
}
