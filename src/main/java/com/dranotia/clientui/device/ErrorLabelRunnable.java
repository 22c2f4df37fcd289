/*
 * Replaces all content of a MultiDeviceSingleProxyPage with a single bordered white "Error" label
 * anchored at the top. checkCapabilities queues it with SwingUtilities.invokeLater when its
 * capability test fails.
 */
package com.dranotia.clientui.device;

import com.dranotia.util.MVPLabel;

import java.awt.Color;

import javax.swing.BorderFactory;

class ErrorLabelRunnable
  implements Runnable
{
  private final MultiDeviceSingleProxyPage page;

  
  public void run() {
    MVPLabel title = new MVPLabel("Error");
    title.setBackground(Color.white);
    title.setOpaque(true);
    title.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.darkGray), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
    
    this.page.removeAll();
    this.page.add(title, "North");
    this.page.revalidate();
    this.page.repaint();
  }

  
  ErrorLabelRunnable(MultiDeviceSingleProxyPage page) {
    this.page = page;
  }
}
