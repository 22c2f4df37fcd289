package ixraVik;

import velroVia.FlashRequestTcpip;

import java.io.IOException;

import logging.Severity;
import logging.log;

import util.Debug;

public
class
FlashRequestFactory
{
  private static FlashRequestFactory _instance = new FlashRequestFactory();

  public static FlashRequestFactory
  getInstance()
  {
    return (_instance);
  }


  /**
   * Public despite the shared getInstance instance; the instance holds no state.
   */
  public FlashRequestFactory()
  {
  }

  /**
   * Start a new Flash Update for the device specified by deviceId.  The
   * file to use is specified by Resource.
   *
   * @param    deviceId   identifies the device to update
   * @param    aResource contains all all parameters needed to identify the
   *                     file		       and directory on disk.
   * @return   true if the flash update succeeded
   */

  public boolean
  newFlashRequest(final String deviceId,
                  Resource aResource)
  {
    FlashRequest flashRequest = null;
    boolean success = false;
    try {
      log.write("ixraVik",
                Severity.INFORMATION,
                "FlashRequestFactory.newFlashRequest(" +
                aResource.getFlashFileName() + ", " +
                deviceId + ")");

      // Only the TCP/IP request type is ever created, whatever the resource's download method.
      flashRequest = new FlashRequestTcpip(aResource, deviceId);

      flashRequest.updateFlashStatus("Validating flash file", 20);
      if (!flashRequest.isValidFlashFile()) {
        flashRequest.updateFlashStatus("Flash file is invalid", 100);
        // Caught by the outer handler below, so an invalid file only logs and returns false.
        throw new FlashFileException("Invalid flash file");
      } else {
        try {
          flashRequest.updateFlashStatus("Beginning flash file download", 30);
          flashRequest.downloadFlashFile();
          flashRequest.updateFlashStatus("Flash file download complete", 60);

          // Status percentages rise 20, 30, 60, 70, then end at 100 on every outcome except
          // unexpected exceptions, which leave the last status standing.
          flashRequest.updateFlashStatus("Waiting for device to reset", 70);
          if (flashRequest.waitForReset()) {
            flashRequest.updateFlashStatus("Flash update successful", 100);
            success = true;
          } else {
            flashRequest.updateFlashStatus("Flash update failure", 100);
          }
        } catch (IOException ioe) {
          flashRequest.updateFlashStatus(
              "I/O error downloading flash file", 100);
          Debug.DUMP("log", ioe);
          log.dump("ixraVik", Severity.ERROR,
               "FlashRequestFactory.newFlashRequest() failed.", ioe);
        }
      }
    } catch (Exception e) {
      Debug.DUMP("log", e);
      log.dump("ixraVik",
               Severity.ERROR,
               "FlashRequestFactory.newFlashRequest() failed.", e);
    }
    return success;
  }

}
