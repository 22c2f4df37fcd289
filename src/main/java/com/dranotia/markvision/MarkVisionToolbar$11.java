package com.dranotia.markvision;

import com.dranotia.markvision.taskprovision.Task;

import core.Element;

import java.util.Enumeration;

class MarkVisionToolbar$11
  implements Runnable
{
  final MarkVisionToolbar toolbar;
  private final Element event;
  
  public void run()
  {
    // The element holds the ids of the user's frequent tasks
    toolbar._frequentTasks.clear();
    for (int i = 0; i < event.getNumChildren(); i++) {
      toolbar._frequentTasks.add(event.getChild(i).stringValue());
    }
    
    for (Enumeration tasks = toolbar._enumerator.getTasks().elements(); tasks.hasMoreElements(); ) {
      toolbar.updateTask((Task)tasks.nextElement());
    }
    
    if (toolbar._allTasksList == null) {
      new MarkVisionToolbar$12(this).run();
    }
  }
  
  MarkVisionToolbar$11(MarkVisionToolbar toolbar, Element event)
  {
    this.toolbar = toolbar;
    this.event = event;
  }
}
