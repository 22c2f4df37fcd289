package com.dranotia.markvision;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JPanel;

class MarkVisionToolbar$12
  implements Runnable
{
  private final MarkVisionToolbar toolbar;
  
  public void run()
  {
    toolbar._allTasksList = toolbar._conduit.requestVisualProxy("markvision.MarkVisionTaskList");
    toolbar._allTasksList.registerForEvent(1, toolbar);
    toolbar.registerForEvent(1, toolbar._allTasksList);
    
    toolbar._allTasksPanel = new JPanel();
    toolbar._allTasksPanel.setLayout(new FlowLayout(2, 5, 2));
    toolbar._allTasksPanel.add((Component)toolbar._allTasksList);
    
    toolbar.add(toolbar._allTasksPanel);
    
    toolbar.revalidate();
    toolbar.repaint();
  }
  
  MarkVisionToolbar$12(MarkVisionToolbar$11 frequentTasksUpdate)
  {
    this.toolbar = frequentTasksUpdate.toolbar;
  }
}
