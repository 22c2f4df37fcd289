package com.dranotia.clientui.database;

/** Told when the selection of a PrinterSelectionPanel changes. */
public interface PrinterSelectionListener
{
  /**
   * Called after the panel broadcasts a new selection. The source is the panel itself.
   */
  void valueChanged(PrinterSelectionPanel source);
}
