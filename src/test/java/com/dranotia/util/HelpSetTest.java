package com.dranotia.util;

import static org.junit.Assert.*;

import java.net.URL;

import javax.swing.JLabel;

import org.junit.Test;

/**
 * A help button's map id leads to its page of the help set (help/mvi_helpset.hs).
 */
public class HelpSetTest
{
  @Test
  public void helpButtonPage() throws Exception
  {
    // Resolves the map id through the help set, then reads the text of the page it points to.
    URL page = new ChicletHelpButton(new JLabel(), "Help.AccountName")._mapId.getURL();
    assertTrue(new String(page.openStream().readAllBytes()).contains("Account name"));
    // For this button type, only the resolving of its id is checked.
    assertNotNull(new MVPHelpButton(new JLabel(), "ChangeOldPassword")._mapId.getURL());
  }
}
