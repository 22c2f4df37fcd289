package com.dranotia.util;

/** Told by a SequencePane when its buttons change: whether they are enabled and which step is shown. */
public interface SequencePaneListener
{
  /**
   * SequencePane calls this before setButtonIndex, and only ever with true.
   */
  void setButtonState(boolean enabled);
  /**
   * Receives the selected step's Index value, which counts from zero.
   */
  void setButtonIndex(int index);
}
