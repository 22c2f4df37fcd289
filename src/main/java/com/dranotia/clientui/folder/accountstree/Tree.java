/*
 * Shows a tree of folders fetched through an OutputConduit and reports mouse clicks on folders to
 * registered TreeListeners. initialize builds a RootNode from the string result of the
 * "GetFolders" rule once, then on the Swing event thread sets its enabled state and the stored
 * selection, inserts it under a hidden placeholder root and expands it. refresh(Object) and
 * setEnabled forward later changes to that node when it exists. The mouse handler uses
 * inCheckBoxHitRegion to choose between a findDevices call and a selectedFolders call.
 */
package com.dranotia.clientui.folder.accountstree;

import com.dranotia.clientui.MVEventHandler;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.VisualProxyListener;
import com.dranotia.clientui.folder.selectiontree.RootNode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class
Tree extends JTree implements VisualProxy
{

  //Attributes
  RootNode                  _root;
  /**
   * eventOccurred and unregisterForEvent delegate to this handler, but registerForEvent adds
   * nothing to it.
   */
  MVEventHandler            _eventHandler      = new MVEventHandler();
  /**
   * VisualProxyListeners, each told in shutDown that this proxy has shut down.
   */
  LinkedList                _listeners = new LinkedList();
  protected OutputConduit   _conduit;
  /**
   * One renderer paints every row, so the selection colours set in inCheckBoxHitRegion apply to
   * whatever row is painted next.
   */
  final FolderNodeRenderer    _renderer = new FolderNodeRenderer();
  /**
   * Selection string handed to RootNode.selectFolders, taken from the constructor and replaced by
   * refresh(Object).
   */
  protected String          _selection;
  /**
   * Name of the last folder clicked inside the hit region, read by callListener().
   */
  String                    _folderName;
  Vector                    _treeListeners = new Vector();


  public void
  addListener(VisualProxyListener listener)
  {

    _listeners.add(listener);

  }


  /**
   * No pages are reported, which matches getPageFormat and getPrintable throwing for every index.
   */
  public int
  getNumberOfPages()
  {

    return 0;

  }



      public PageFormat
  getPageFormat(int pageIndex)
      throws IndexOutOfBoundsException
  {

    throw new
      IndexOutOfBoundsException("No such page: "+pageIndex);

  }



      public Printable
  getPrintable(int pageIndex)
      throws IndexOutOfBoundsException
  {

    throw new
      IndexOutOfBoundsException("No such page: "+pageIndex);

  }


  public String
  getTitle()
  {

    return "";

  }


  public boolean
  eventOccurred(Object source, Object eventData, int viewId)
  {

    if(_eventHandler.eventOccurred(source, eventData, viewId))
      return true;

    return false;

  }


  public void
  initialize()
  {

    try
    {
      // Builds the root only once; if the rule failed, _root stays null and a later call tries
      // again.
      if(_root == null)
      {
        DefaultTreeModel model = (DefaultTreeModel)getModel();

        // The rule call runs on the calling thread; only the model changes below are deferred.
        _root =
            new RootNode(model,_conduit.callRule("GetFolders").stringValue(),
              _conduit);

        SwingUtilities.invokeLater(
            new Runnable()
            {
              public void
              run()
              {
                _root.setEnabled(isEnabled());
                _root.selectFolders(_selection);
            // Index 0 under the hidden placeholder root, so the RootNode shows as the top level of
            // the tree.
            model.insertNodeInto(_root,(DefaultMutableTreeNode)model.getRoot(),0);
                expandPath(new TreePath(_root.getPath()));
              }
            });

      }
    }
    catch(OutputConduitException oce)
    {
      // When the folder rule fails, the tree is disabled and _root stays null, so the later
      // null-guarded calls do nothing.
      SwingUtilities.invokeLater(
        new Runnable()
        {
          public void
          run()
          {
            setEnabled(false);
          }
        });

    }

  }

  public void
  print()
  {
  }

  public final int
  print(Graphics g, PageFormat pf, int pi)
    throws PrinterException
  {
    return Printable.NO_SUCH_PAGE;
  }


  public void
  refresh()
  {
    return;

  }

  public void
  refresh(Object o)
  {
    // A non-String argument throws ClassCastException here, before the selection changes.
    _selection = (String)o;

    // Before initialize has built _root, the exception is swallowed and the stored selection is
    // applied later by initialize.
    try
    {
      _root.selectFolders(_selection);
    }
    catch(NullPointerException e)
    {
    }
  }


  public void
  registerForEvent(int viewId, MVEventListener listener)
  {
    return;
  }


  public void
  removeListener(VisualProxyListener listener)
  {
    _listeners.remove(listener);
  }


  public void
  setEnabled(boolean boolB)
  {
    // super goes first so isEnabled() already holds the new state; the root update is queued on
    // the event thread.
    super.setEnabled(boolB);
    final boolean enabled = boolB;

    SwingUtilities.invokeLater(
        new Runnable()
        {
          public void
          run()
          {
            try
            {
              _root.setEnabled(enabled);
            }
            catch(NullPointerException e)
            {
            }
          }
        });
  }

  public void
  addTreeListener(TreeListener tl)
  {
    _treeListeners.addElement(tl);
  }

  public void
  removeTreeListener(TreeListener tl)
  {
    _treeListeners.removeElement(tl);
  }


  public void
  shutDown()
  {
    try
    {
      // Does nothing if initialize never built the root.
      _root.shutDown();
    }
    catch(NullPointerException e)
    {
    }

    Iterator iterator = _listeners.iterator();

    while(iterator.hasNext())
      ((VisualProxyListener)iterator.next()).visualProxyShutDown(this);
  }


  public void
  synchronize()
  {
    return;

  }

  public void
  synchronize(SynchronizationListener sl)
  {
    // Reports success at once, because there is no pending state to wait for.
    sl.synchronizationSucceeded(this);
  }


  public void
  unregisterForEvent(int viewId, MVEventListener listener)
  {
    _eventHandler.unregisterForEvent(viewId, listener);
  }

  /**
   * Returns true when the click falls inside the renderer's label rectangle, offset by the clicked
   * row's origin. As a side effect it sets the renderer's selection colours. A click off any row
   * is no hit.
   */
  public boolean
  inCheckBoxHitRegion(MouseEvent evt)
  {
     Rectangle     pathBounds;
     Rectangle     labelBounds;
     boolean       hit = false;
     int           x1,
        x2,
        y1,
        y2;
     TreePath      path = null;

     try
     {
        // A click below the last row gives a null path, and getPathBounds(null) then returns null.
        path = getPathForLocation(evt.getX(), evt.getY());
     }
     catch(NullPointerException e)
     {
     }

     //get path bounds
     pathBounds = getPathBounds(path);
     if (pathBounds == null)
       return false;

     //get text bounds
     labelBounds = _renderer.getBounds();

     // Example: row origin (20,40) and label bounds (18,0,60,16) give the hit box (38,40,60,16); a
     // click at (50,45) hits, one at (30,45) misses.
     x1 = new Double(pathBounds.getMinX()).intValue();
     y1 = new Double(pathBounds.getMinY()).intValue();
     x2 = new Double(labelBounds.getMinX()).intValue();
     y2 = new Double(labelBounds.getMinY()).intValue();

     hit = new Rectangle((x1+x2),(y1+y2),
      labelBounds.width,labelBounds.height).contains(evt.getPoint());


     // The inner class needs a final copy of the result.
     final boolean hit1 = hit;

     // highlight the selection only when the click hit the check box
     SwingUtilities.invokeLater(new Runnable()
     {
       public void run()
       {
       if(!hit1)
       {
       _renderer.setBackgroundSelectionColor(Color.white);
       _renderer.setBorderSelectionColor(Color.white);
       _renderer.setTextSelectionColor(Color.black);
       _renderer.getGraphics();
       _renderer.repaint();
       }
       else
       {
       _renderer.setBackgroundSelectionColor(Color.blue);
       _renderer.setBorderSelectionColor(Color.yellow);
       _renderer.setTextSelectionColor(Color.white);
       _renderer.repaint();
       }

       }
     });
    // Returns before the colour change runs on the event thread.
    return hit;
  }



  void
  callListener()
  {
   // Every TreeListener gets findDevices with the stored _folderName.
   Enumeration e = _treeListeners.elements();

   while(e.hasMoreElements())
   {
     TreeListener t = (TreeListener)e.nextElement();
     t.findDevices(_folderName);
   }
  }

  void
  callListener(String f)
  {
    // Every TreeListener gets selectedFolders with the name passed in.
    Enumeration e = _treeListeners.elements();

    while(e.hasMoreElements())
    {
      TreeListener t = (TreeListener)e.nextElement();
      t.selectedFolders(f);
     }
  }




  public
  Tree(OutputConduit conduit)
  {
    // The empty string becomes the initial selection.
    this(conduit, "");

  }


  public
  Tree(OutputConduit conduit, String selection)
  {
    _conduit = conduit;
    _selection = selection;

    this.getAccessibleContext().setAccessibleName("Tree");

    // The placeholder root is hidden and its children get handles; true makes the model ask nodes
    // whether they allow children.
    setModel(new DefaultTreeModel(new DefaultMutableTreeNode("Root"), true));
    setRootVisible(false);
    setShowsRootHandles(true);
    setCellRenderer(_renderer);

    addMouseListener(
    new MouseAdapter()
    {
      public void
      mouseClicked(MouseEvent evt)
      {
        // A click on a folder's name (the hit region) highlights it and tells its name
        // (findDevices); a click on its check box, or a right click, ticks or unticks it
        // (selectedFolders).
        boolean hit = inCheckBoxHitRegion(evt);
        if(hit)
        {
         try
         {
           // A null path throws here and the exception skips the listener call.
           _folderName = getPathForLocation(evt.getX(),evt.getY()).getLastPathComponent().toString();
           callListener();
         }
         catch(NullPointerException e)
         {
         }
        }

        // A right click inside the hit region fires both the findDevices call above and the
        // selectedFolders call here.
        if(!hit || SwingUtilities.isRightMouseButton(evt))
        {
          try
          {
            TreePath path = getPathForLocation(evt.getX(),evt.getY());
            String   foldername = "";
            foldername  = path.getLastPathComponent().toString();
           callListener(foldername);
          }
          catch(NullPointerException e)
          {
          }
       }

      }
    });


  }

}
