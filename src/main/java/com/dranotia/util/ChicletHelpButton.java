package com.dranotia.util;

import javax.swing.JComponent;

/**
 * The help button of a labelled field: the help set page of the map id, shown in a pop-up (the
 * accessible MVPHelpButton under the name the older panels use).
 */
public class ChicletHelpButton extends MVPHelpButton
{
  public ChicletHelpButton(JComponent component, String mapId)
  {
    // All behaviour comes from the superclass; this only passes the component and map id through.
    super(component, mapId);
  }
}
