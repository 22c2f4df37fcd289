/*
 * Keeps one CursorManager per conduit name, created on the first request. Each manager holds a
 * list of components that are registered and unregistered under that manager's own lock.
 */
package com.dranotia.clientui.messages;

import java.awt.Component;
import java.awt.Cursor;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The task windows open on one conduit (by conduit name); ARROWHOURGLASS_CURSOR is the busy cursor.
 */
public class CursorManager
{
  public static final Cursor ARROWHOURGLASS_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

  /**
   * Shared by all conduits and read only through the synchronized getter, so two callers asking
   * for a new name get the same manager.
   */
  static Hashtable _managers = new Hashtable(2);

  Vector _components = new Vector(5, 5);

  public static synchronized CursorManager getCursorManager(String conduitName)
  {
    CursorManager manager = (CursorManager)_managers.get(conduitName);

    if (manager == null)
    {
      manager = new CursorManager();
      _managers.put(conduitName, manager);
    }
    return manager;
  }

  public synchronized void addComponent(Component component)
  {
    _components.addElement(component);
  }

  public synchronized void removeComponent(Component component)
  {
    // Removes one occurrence, so a component added twice stays listed once.
    _components.removeElement(component);
  }
}
