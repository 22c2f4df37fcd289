package com.dranotia.util;

import com.dranotia.clientui.VisualProxy;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JButton;

/**
 * Button that opens a tips page of the help set (/help/<file>) in the browser.
 */
public class TipsButton extends JButton
{
  public TipsButton(final String file)
  {
    super(LabelResourceManager.getLabelResource("Label").getString("Tips"));
    addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The path is absolute on the classpath. If the page is missing, a click does nothing.
        URL page = TipsButton.class.getResource("/help/" + file);

        if (page != null)
          VisualProxy.openPage(page);
      }
    });
  }
}
