package com.dranotia.clientui.device.download;

/** Told when the files or targets chosen in a DownloadStatusPanel change. */
public interface DownloadStatusListener
{
  /**
   * Called from eventOccurred on every selection event, once for each time the listener was added.
   */
  void valueChanged(DownloadStatusPanel source);
}
