package com.dranotia.clientui;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Panel holding a parent proxy and the child proxy made for the parent's selection or for an
 * EVENT_OPEN target. The child is requested by name with the child parameters plus "Target" (the selection); message and busy
 * events of the children, and the parent's messages, are passed on to this container's listeners.
 */
public abstract class MVContainer extends MVPanel
{
  /**
   * Children are shut down before the parent.
   */
  protected VisualProxy _parent;
  protected Vector _children = new Vector(1, 1);
  protected Object _param;
  protected String _childProxyName;
  protected Hashtable _childParams;

  /**
   * EVENT_OPEN with a target opens the child for it (subclasses shut down the previous child
   * first); every event is then passed to this container's listeners.
   */
  public boolean eventOccurred(Object src, Object param, int eventID)
  {
    // An empty string or a non-String param opens nothing but is still passed on to the listeners
    // below.
    if (eventID == MVEventListener.EVENT_OPEN && param instanceof String && !((String)param).equals("") && !alreadyHandled(param, eventID))
    {
      _param = param;
      createChild((String)param);
    }
    return super.eventOccurred(src, param, eventID);
  }

  public void refresh(Object params)
  {
    // params must be a Hashtable. The child settings stored here only take effect for the next
    // child created, not for the current one.
    Hashtable h = (Hashtable)params;

    if (h.containsKey("ParentParams"))
      _parent.refresh(h.get("ParentParams"));

    if (h.containsKey("Child"))
    {
      _childProxyName = (String)h.get("Child");
      // ChildParams may be missing, which leaves null here; createChild then starts from an empty
      // table.
      _childParams = (Hashtable)h.get("ChildParams");
    }
  }

  public void shutDown()
  {
    for (int i = 0; i < _children.size(); i++)
      ((VisualProxy)_children.elementAt(i)).shutDown();
    _children.removeAllElements();
    _parent.shutDown();
    super.shutDown();
  }

  /**
   * The previous child has been shut down by the caller (the selection handling) already.
   */
  protected void createChild(String param)
  {
    _children.removeAllElements();

    // Cloned so the per-target "Target" entry never lands in the shared _childParams; the clone is
    // shallow.
    Hashtable params = _childParams == null ? new Hashtable(1) : (Hashtable)_childParams.clone();
    params.put("Target", param);

    VisualProxy child = _conduit.requestVisualProxy(_childProxyName, params);

    for (int i = MVEventListener.FIRST_MESSAGE; i < MVEventListener.NUMBER_EVENTS; i++)
      child.registerForEvent(i, this);
    // a child's EVENT_OPEN (its folder committed, or "" when a new one is cancelled) goes to the parent
    child.registerForEvent(MVEventListener.EVENT_OPEN, _parent);
    _children.addElement(child);
    onChildCreated(child);
  }

  protected void onChildCreated(VisualProxy child)
  {
  }

  protected void onChildRemoved(VisualProxy child)
  {
  }

  protected MVContainer(OutputConduit conduit, String parentName, Object parentParams, String childName, Hashtable childParams)
  {
    super(conduit);

    _parent = parentParams == null ? conduit.requestVisualProxy(parentName) : conduit.requestVisualProxy(parentName, parentParams);
    // Only the message range up to and including LAST_MESSAGE is taken from the parent; the child
    // loop instead runs up to NUMBER_EVENTS.
    for (int i = MVEventListener.FIRST_MESSAGE; i <= MVEventListener.LAST_MESSAGE; i++)
      _parent.registerForEvent(i, this);
    _childProxyName = childName;
    _childParams = childParams;
  }
}
