/*
 * Builds and maintains the client's menu bar: a fixed MarkVision menu, a right-aligned combo box
 * listing every accessible task, and nested menus generated from the "Menu" configuration keys.
 * The constructor first turns the configuration into menu keys (_menuKeys for exact task ids,
 * _patternMenuKeys for id prefixes), then registers with the TaskEnumerator and adds every known
 * task. Task additions, updates and removals are queued onto the Swing event thread, where the
 * combo model and the menu tree change together. Each task stores its JMenuItem under "menuItem"
 * so that removal can find it, and choosing a task from a menu or the combo box goes through
 * eventOccurred.
 */
package com.dranotia.markvision;

import com.dranotia.clientui.MVEventHandler;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVEventSource;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.markvision.taskprovision.Task;
import com.dranotia.markvision.taskprovision.TaskEnumerator;
import com.dranotia.markvision.taskprovision.TaskListener;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;
import com.dranotia.util.SortedComboBoxModel;
import com.dranotia.util.SortedLinkedList;
import com.dranotia.util.SortedListModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.ComboPopup;

/** 
 *	This is the menubar for MarkVision client.
 */

class MarkVisionMenu extends JMenuBar 
    implements TaskListener, MVEventSource
{
    /**
     * Configuration read under the "Menu" prefix to build the menu layout, and under
     * "Tasks.<id>.provider" and "Tasks.<id>.position" for each task.
     */
    static ConfigResource _mv         = ConfigResourceManager.getConfigResource("MarkVision");
    /**
     * Supplies the visible strings: menu titles are looked up by configuration key name, plus
     * "Exit", "None" and "AllTasks".
     */
    static LabelResource _labels      = LabelResourceManager.getLabelResource("Label");

    /**
     * Separates the levels of a menu key, so a key with two tab-separated parts puts the item one
     * submenu deep.
     */
    static final String TASK_DELIMITER = "\t";
    /**
     * Separates a level's "section.place" position from that level's title, as in "2.1\nTools".
     */
    static final String SUBTASK_DELIMITER = "\n";

   /**
    * the maximum allowed width for a task.  any value bigger than this
    * and we will potentially truncate the task's name from the menu
    */
    static final int MAX_TASK_WIDTH = 320;

    /**
     * Only stored here; it is passed to TaskEnumerator.getInstance in the constructor.
     */
    OutputConduit  _conduit;
    TaskEnumerator _enumerator;
    /**
     * Receives every task selection raised by the menu items, the combo popup and removeTask;
     * listeners attach to it through registerForEvent.
     */
    MVEventHandler _handler = new MVEventHandler();

   /**
    * the combobox that lists all of the client tasks
    */
    JComboBox      _taskBox = new JComboBox(new SortedComboBoxModel());

   /**
    * keys off of the task's name (e.g., "MV.UtilityList), to determine 
    * where the menu item is located in the menubar
    */
    HashMap _menuKeys = new HashMap(20);

   /**
    * this is very similar to MarkVisionMenu._menuKeys - except this is for
    * tasks that use patterns in their names (e.g., VS.FMPGResourceList)
    */
    HashMap _patternMenuKeys = new HashMap(5);

   /**
    * this keeps track of tasks that get added and removed.  the key is
    * picked in MarkVisionMenu._patternMenuKeys (above), and its value
    * is a LinkedList of Tasks
    */
    HashMap _patternTasks    = new HashMap(5);


    // ==============
    // public methods
    // ==============

    public void addTask(Task task)
    {
        // Handles new and changed tasks alike, because updateTask checks the combo model to decide
        // which case applies.
        updateTask(task);
    }

    /**
     * Passes the event to the handler; the combo box is changed only if the handler reports it as
     * handled.
     */
    public boolean eventOccurred(Object src, Object key, int id)
    {
        if(_handler.eventOccurred(src,key,id))
        {
            // When the bar itself is the source (a menu item or the combo popup), the combo
            // already shows the choice or needs no change, so only outside sources move the
            // selection to the task whose id is the key.
            if(src != this)
            {
                _taskBox.setSelectedItem(_enumerator.getTask((String)key));
            }
            return true;
        }
        return false;
    }

    public void registerForEvent(int id, MVEventListener listener)
    {
        _handler.registerForEvent(id,listener);
    }

    /**
     * Inaccessible tasks are never added by updateTask, so there is nothing to remove for them.
     */
    public void removeTask(final Task task)
    {
        if(!task.isAccessible()) 
        {
            return;
        }

        // The work is queued on the event thread because the combo model and the menus are Swing
        // state.
        SwingUtilities.invokeLater( new Runnable()
                              {
                                  public void run()
                                  {
                                      // Done first, so the task's pattern group gets its "None"
                                      // placeholder back before the task leaves the combo box.
                                      removeMenuItem(task);

                                      // If the removed task is the current choice, a "HomeTask"
                                      // event is raised before the item is removed. The source
                                      // here is the Runnable, not the bar, so a handled event also
                                      // moves the combo selection to that task.
                                      if(_taskBox.getSelectedItem().equals(task))
                                      {
                                          eventOccurred(
                                              this, "HomeTask", 1);
                                      }
                                      ((SortedComboBoxModel)_taskBox.getModel()).
                                          removeItem(task);
                                  }
                              });
    }

    public void unregisterForEvent(int id, MVEventListener listener)
    {
        _handler.unregisterForEvent(id,listener);
    }

    /**
     * Accessible tasks only; the rest are ignored, and removeTask skips them in the same way.
     */
    public void updateTask(final Task task)
    {
        if(!task.isAccessible()) 
        {
            return;
        }

        SwingUtilities.invokeLater( new Runnable()
                              {
                                  public void run()
                                  {
                                      SortedListModel model = (SortedComboBoxModel)_taskBox.getModel();

                                      // An index of -1 means the model does not yet hold the task,
                                      // so it is a new task rather than an update.
                                      if(model.getIndexOf(task) == -1)
                                      {
                                          model.addItem(task);
                                          addMenuItem(task);
                                      }
                                      else
                                      {
                                          // The menu item is rebuilt instead of edited so that any
                                          // change in title, icon or position puts it back in the
                                          // right sorted place.
                                          removeMenuItem(task);
                                          addMenuItem(task);
                                          // Re-selecting the current task after marking it changed
                                          // makes the combo box show the new text and icon.
                                          if(task.equals(_taskBox.getSelectedItem()))
                                          {
                                            model.setItemChanged(task);
                                            _taskBox.setSelectedItem(task);
                                          }
                                          else
                                          {
                                            model.setItemChanged(task);
                                          }
                                      }
                                  }
                              });
    }


    // =============================
    // protected and private methods
    // =============================

    protected void addMenuItem(final Task task)
    {
        // Stays null when the task has no menu key, and then the task appears only in the combo
        // box.
        JMenuItem      menuItem    = null;
        String         menuKey     = null;
        boolean        enabled     = true;

        if(_menuKeys.containsKey(task.getId()))
        {
            menuKey = (String)_menuKeys.get(task.getId());
        }

        // If the task's provider is a ProxyTaskProvider,
        // append an ellipsis to the menu key.
        String provider = "";
        try
        {
            provider = _mv.getValue("Tasks."+task.getId()+".provider");
        }
        catch (MissingResourceException missingProvider)
        {
            // By default, provider is empty.
        }

        // Proxy-provided tasks keep their exact key and skip the pattern search, with "..." added
        // to the end of the key.
        if (provider.endsWith("ProxyTaskProvider"))
        {
            menuKey += "...";
        }
        else
        {
            // The loop stops at the first pattern that is a prefix of the id, or right away when
            // _menuKeys already gave a key.
            for(Iterator i=_patternMenuKeys.keySet().iterator(); i.hasNext() && menuKey == null;)
            {
                String pattern = (String)i.next();

                if(task.getId().startsWith(pattern))
                {
                    // Pattern keys end with the subtask delimiter, so appending the title
                    // completes the last level, e.g. "0.2\n" plus "Fonts" becomes "0.2\nFonts".
                    menuKey = ((String)_patternMenuKeys.get(pattern)) + 
                        task.getTitle();
                    LinkedList tasks = (LinkedList)_patternTasks.get(pattern);
                    // The "None" placeholder is taken out as soon as a real task joins its group,
                    // so it appears only when the group is empty.
                    if(tasks.size() == 1 && 
                       ((Task)tasks.getFirst()).getId().equals(pattern+"None"))
                    {
                        removeMenuItem((Task)tasks.getFirst());
                    }
                    tasks.add(task);
                    // Only the "None" placeholder is disabled, which keeps it visible but
                    // unclickable.
                    enabled = !task.getId().equals(pattern+"None");
                }
            }
        }

        if(menuKey != null)
        {
            // t1 walks the levels of the key; this first level names a top-level menu, and the
            // later levels are consumed by the private addMenuItem.
            StringTokenizer t1 = new StringTokenizer(menuKey,TASK_DELIMITER);
            StringTokenizer t2 = new StringTokenizer(t1.nextToken(),SUBTASK_DELIMITER);
            String         key     = t2.nextToken();
            String         title   = t2.nextToken();
            // Positions are "section.place"; for example, "3.1" gives section 3 and place 1, and
            // both are compared as integers.
            Integer        section = new Integer(key.substring(0,key.indexOf(".")));
            Integer        place   = new Integer(key.substring(key.indexOf(".")+1));
            int i;

            // Top-level menus are kept in ascending section/placement order. The last component of
            // the bar is the task pane added in the constructor, so the scan stops before it, and
            // new menus are always inserted ahead of it.
            for(i=0;i<this.getMenuCount()-1 && menuItem == null;i++)
            {
                JMenu      menu      = this.getMenu(i);
                Integer    mSection  = (Integer)menu.getClientProperty("section");
                Integer    mPlace    = (Integer)menu.getClientProperty("placement");

                // A menu with the same position and title is reused, so tasks that share a
                // top-level menu end up in one menu.
                if(mSection.equals(section) && 
                        mPlace.equals(place)    && 
                        title.equals(menu.getText()))
                {
                    menuItem = addMenuItem(menu,t1);
                }
                else if(section.intValue() < mSection.intValue() ||
                            (section.equals(mSection) &&
                             place.intValue() <= mPlace.intValue()))
                {
                    // This is the first menu that should follow the new one, so i is where a new
                    // menu goes. With menus at (0,0), (1,0) and (2,3), a new key "2.1" stops at
                    // (2,3) and is inserted at index 2.
                    break;
                }
            }
            if(menuItem == null)
            {
                // No matching menu exists, so one is created at index i and tagged with the same
                // client properties the scan compares.
                JMenu menu = new JMenu(title);

                menu.putClientProperty("section",section);
                menu.putClientProperty("placement",place);
                this.add(menu,i);
                // Needed because a menu was added to a bar that is already laid out.
                revalidate();

                menuItem = addMenuItem(menu,t1);
            }
        }

        if(menuItem != null)
        {
            // Saved on the task so that removeMenuItem can find this item later.
            task.put("menuItem",menuItem);
            menuItem.setIcon(task.getIcon());
            menuItem.setEnabled(enabled);

            // Clicking the item raises a selection event whose source is the bar and whose key is
            // the task id.
            menuItem.addActionListener( new ActionListener()
                                        {
                                            public void actionPerformed(ActionEvent e)
                                            {
                                                eventOccurred(
                                                    MarkVisionMenu.this,task.getId(),1);
                                            }
                                        });
        }
    }

    /**
     * Undoes addMenuItem: it updates the pattern bookkeeping, then removes the item and any
     * separators or submenus it leaves behind.
     */
    protected void removeMenuItem(Task task)
    {
        JMenuItem menuItem = (JMenuItem)task.get("menuItem");
        JMenu     menu = null;

        // Pattern bookkeeping applies only to tasks with no exact menu key.
        if(!_menuKeys.containsKey(task.getId()))
        {
            for(Iterator i=_patternMenuKeys.keySet().iterator(); i.hasNext();)
            {
                String pattern = (String)i.next();
                if(task.getId().startsWith(pattern))
                {
                    LinkedList tasks = (LinkedList)_patternTasks.get(pattern);
                    tasks.remove(task);
                    // When the last real task of a group leaves, a disabled "None" placeholder is
                    // added so the group's place in the menu stays visible.
                    if(!task.getId().equals(pattern+"None") && 
                       tasks.size() == 0)
                    {
                        addMenuItem(new Task(pattern+"None",_labels.getString("None"),null,true));
                    }
                }
            }
        }

        // Nothing more to do for tasks that never received a menu item.
        if(menuItem == null)
        {
            return;
        }

        // Each pass removes one component and then moves up to its parent menu, so empty submenus
        // are removed in turn.
        do
        {
            // The owning menu is taken from the item's accessible parent.
            menu = (JMenu) (menuItem.getAccessibleContext().getAccessibleParent());
            for(int i=0;i<menu.getMenuComponentCount();i++)
            {
                if(menu.getMenuComponent(i) == menuItem)
                {
                    // An item with a separator, or the menu's edge, on both sides is alone in its
                    // group. One adjacent separator is removed, the one before it if there is one,
                    // so that no two separators end up together. For example, [A, |, B, |, C]
                    // minus B becomes [A, |, C].
                    if((i == 0 || menu.getMenuComponent(i-1) instanceof JSeparator) && 
                       (i == menu.getMenuComponentCount() - 1 || 
                        menu.getMenuComponent(i+1) instanceof JSeparator))
                    {
                        if(i > 0)
                        {
                            menu.remove(i-1);
                        }
                        else if(i < menu.getMenuComponentCount() - 1)
                        {
                            menu.remove(i+1);
                        }
                    }
                    break;
                }
            }
            menu.remove(menuItem);
            menuItem = menu;
        } while(!menu.isTopLevelMenu() && menu.getMenuComponentCount() == 0);
    }

    protected void shutDown()
    {
        // Stops the enumerator from calling back this bar's task methods.
        _enumerator.removeListener(this);
    }

    /**
     * Adds the next level of the key under menu and returns the leaf item, recursing once for each
     * remaining level. Items are grouped by section with a JSeparator between groups, and within a
     * section they are sorted by place and then by title.
     */
    private JMenuItem addMenuItem(JMenu menu,StringTokenizer t1)
    {
        StringTokenizer t2     = new StringTokenizer(t1.nextToken(),SUBTASK_DELIMITER);
        String         key     = t2.nextToken();
        String         title   = t2.nextToken();
        Integer        section = new Integer(key.substring(0,key.indexOf(".")));
        Integer        place   = new Integer(key.substring(key.indexOf(".")+1));
        // prev is the section of the last item passed and next is the section of the item the new
        // one goes before; both start as the new section, so no separator is added unless a
        // different section is seen.
        Integer        prev    = section;
        Integer        next    = section;
        Component[]    comp    = menu.getMenuComponents();
        // True when a separator has been passed since the last item, meaning the new item already
        // has a separator before it.
        boolean        sep     = false;
        int            i;

        for(i = 0; i < comp.length; i++)
        {
            if(comp[i] instanceof JSeparator) 
            {
                // A separator is passed only when the new section is greater than the group before
                // it; otherwise the new item belongs at the end of the current group, in front of
                // this separator.
                if(section.intValue() > prev.intValue())
                {
                    sep = true;
                }
                else
                {
                    break;
                }
            }
            else
            {
                JMenuItem item = (JMenuItem)comp[i];
                Integer   iSection = (Integer)item.getClientProperty("section");
                Integer   iPlace   = (Integer)item.getClientProperty("placement");
                if(iSection.equals(section) &&
                   iPlace.equals(place)   &&
                   title.equals(item.getText()))
                {
                    // A match is descended into only if it is a submenu. A plain item with the
                    // same position and title fails the cast and the scan carries on.
                    try 
                    { 
                        return addMenuItem((JMenu)item,t1);
                    }
                    catch(ClassCastException e)
                    {
                        // The item wasn't of type JMenu, so keep going
                    }
                }
                else if(section.intValue() < iSection.intValue() ||
                        (section.equals(iSection)) && 
                           (place.intValue() < iPlace.intValue() ||
                            place.intValue() == iPlace.intValue() &&
                            SortedLinkedList.compare(title,item.getText(),true) < 0 ))
                {
                    next = iSection;
                    break;
                }
                prev = iSection;
                sep  = false;
            }
        }
        // Starts a new group when the item follows a lower section with no separator between them;
        // i is advanced so that the item goes after the new separator.
        if(!sep && section.intValue() > prev.intValue())
        {   
            menu.insertSeparator(i++);
        }
        // Separates the item from a higher section that follows it. The separator goes in at i,
        // and the item inserted at i then pushes it below. For example, adding section 1 to [0, 0,
        // |, 2] gives [0, 0, |, 1, |, 2].
        if(next.intValue() > section.intValue())
        {
            menu.insertSeparator(i);
        }

        // More levels remain, so this level becomes a submenu carrying the same section and
        // placement properties that later scans compare.
        if(t1.hasMoreTokens())
        {
            JMenu item = new TightMenu(this,title);
            item.putClientProperty("section",section);
            item.putClientProperty("placement",place);

            menu.insert(item, i);

            return addMenuItem(item,t1);
        }
        else
        {
            JMenuItem item = new JMenuItem(title);

            item.putClientProperty("section",section);
            item.putClientProperty("placement",place);

            menu.insert(item, i);
            return item;
        }
    }

    /**
     * Walks the configuration keys under prefix in the order getKeys returns them, and builds
     * tab-separated menu keys. Each "Separator" key starts a new section and resets the place
     * counter; "*" registers a task-id prefix for pattern tasks. Any other name is a leaf if
     * prefix.name has a value, which is then the task id; if that lookup fails, it is a submenu
     * that is read recursively.
     */
    private void getMenuKeys(String prefix,String key)
    {
        int     section  = 0;
        int     sub      = 0;

        for(Enumeration e = _mv.getKeys(prefix);e.hasMoreElements();)
        {
            String name = (String)e.nextElement();

            if(name.startsWith("Separator"))
            {
                section++;
                sub = 0;
            }
            else
            {
                if(name.equals("*"))
                {
                    // The value of the "*" entry is the task-id prefix. Its key ends after the
                    // position so that addMenuItem can append each task's title.
                    String pattern = _mv.getValue(prefix + "." + name);

                    _patternMenuKeys.put(
                        pattern,
                        key+(key.length() > 0?TASK_DELIMITER:"")+String.valueOf(section)+
                            "."+String.valueOf(sub)+SUBTASK_DELIMITER);
                }
                else
                {
                    String menuPos = "";
                    try
                    {
                        // An explicit "Tasks.<name>.position" setting replaces the counted
                        // section.place for this level.
                        String tmp = _mv.getValue("Tasks."+name+".position");
                        menuPos =  key+(key.length() > 0?TASK_DELIMITER:"")+tmp+
                            (SUBTASK_DELIMITER + _labels.getString(name));
                    }
                    catch(Exception e1)
                    {
                        menuPos = "";
                    }
                    // Falls back to the counted position. For example, the second entry after one
                    // separator gets "1.1", and under a parent key "0.0\nFile" it becomes
                    // "0.0\nFile\t1.1\n" plus the label.
                    if(menuPos == "")
                    {
                        menuPos = key+(key.length() > 0?TASK_DELIMITER:"")+
                            String.valueOf(section)+"."+String.valueOf(sub)+SUBTASK_DELIMITER +
                            _labels.getString(name);
                    }

                    try
                    {
                        _menuKeys.put(_mv.getValue(prefix + "." + name),
                                              menuPos);
                    }
                    catch(MissingResourceException mre)
                    {
                        // With no task id for this name, it becomes a submenu whose entries are
                        // read under prefix.name and use this level's key as their parent.
                        getMenuKeys(prefix + "." + name, menuPos);
                    }

                    // Every non-separator entry advances the place, whether it is a leaf or a
                    // submenu; "*" entries do not.
                    sub++;
                }
            }
        }        
    }

    /**
     * A submenu whose popup gets a preferred size computed from its items, so the popup fits its
     * entries.
     */
    static class TightMenu extends JMenu
    {
        private final MarkVisionMenu owner;

        public JPopupMenu getPopupMenu()
        {
            JPopupMenu m    = super.getPopupMenu();

            Insets    menuInsets = m.getInsets();
            m.getMargin();
            MenuElement[] me     = m.getSubElements();

            // Width needed per item: text + icon + insets + fixed padding

            int width = 0;
            int height = 0;

            // The width is the widest item's text plus its icon, both inset pairs and 34 pixels of
            // padding. The height is the sum of each item's text height plus its vertical insets.
            for(int i=0;i<me.length;i++)
            {
                if(me[i] instanceof JMenuItem)
                {
                    // Determine the size needed by this item
                    try 
                    {
                        JMenuItem mi = (JMenuItem)me[i];
                        int w = 0;
                        int h = 0;
                        Font font = mi.getFont();
                        FontMetrics met = mi.getToolkit().getFontMetrics(font);
                        // Text is measured with the item's own font, so items in different fonts
                        // are sized correctly.
                        w += (int) met.getStringBounds(mi.getText(),this.getGraphics()).getWidth();
                        h += (int) met.getStringBounds(mi.getText(),this.getGraphics()).getHeight();
                        if( mi.getIcon() != null)
                        {
                            w += mi.getIcon().getIconWidth();
                        }

                        Insets mInsets  = m.getBorder().getBorderInsets(m);
                        w += menuInsets.left + menuInsets.right + mInsets.left + mInsets.right + 34;
                        h += menuInsets.top + menuInsets.bottom + mInsets.top + mInsets.bottom;

                        width = Math.max(w,width);
                        height += h;

                    }
                    catch (java.lang.NullPointerException npexc)
                    {
                    }
                }
            }
            // The popup keeps its default size unless at least one item was measured.
            if(width > 0 && height > 0)
            {
                m.setPreferredSize(new Dimension(width,height));
            }


            return m;
        }

        public TightMenu(MarkVisionMenu owner, String title)
        {
            super(title);
            this.owner = owner;
        }
    }

    protected MarkVisionMenu(OutputConduit conduit)
    {
        this._conduit  = conduit;
        this._enumerator = TaskEnumerator.getInstance(conduit);

        // Fixed first menu, at section 0 and placement 0, so generated menus are sorted after it.
        JMenu mv = new JMenu("MarkVision");
        
        mv.putClientProperty("section",new Integer(0));
        mv.putClientProperty("placement",new Integer(0));

        JMenuItem exit = new JMenuItem(_labels.getString("Exit"));
        // Section 100 keeps Exit below the items of any lower section added to this menu, with a
        // separator before it.
        exit.putClientProperty("section",new Integer(100));
        exit.putClientProperty("placement",new Integer(0));

        exit.addActionListener( new ActionListener()
                                 {
                                     public void actionPerformed(ActionEvent e)
                                     {
                                         ((MarkVisionFrame)getTopLevelAncestor()).confirmClose();
                                     }
                                 });

        mv.add(exit);

        this.add(mv);

        // =======================================
        // add the combobox to the right hand side
        // =======================================

        _taskBox.getAccessibleContext().setAccessibleName("AllTasksList");
        // draw nice and consistent icons here

        _taskBox.setRenderer(new DefaultListCellRenderer()
                                 {

                                     public Component getListCellRendererComponent(
                                                                                   JList list,
                                                                                   Object value,
                                                                                   int index,
                                                                                   boolean isSelected,
                                              boolean cellHasFocus)
                                     {
                                         JLabel renderer = (JLabel) (super.getListCellRendererComponent (
                                             list, value, index, isSelected, cellHasFocus));

                                         if(value != null)
                                         {
                                             renderer.setIcon(((Task)value).getIcon());
                                         }
                                         return renderer;
                                     }
                                 });


        // Added before any generated menus; since generated menus are always inserted before the
        // last component, this pane stays at the right end.
        Container taskPane = new JPanel();
        taskPane.setLayout(new FlowLayout(FlowLayout.RIGHT,5,2));
        taskPane.add(new JLabel(_labels.getString("AllTasks")));
        taskPane.add(_taskBox);

        this.add(taskPane);

        ((JPopupMenu)(_taskBox.getAccessibleContext().getAccessibleChild(0))).addPopupMenuListener( new PopupMenuListener()
                                              {
                                                  Task _originalTask;

                                                  public void popupMenuCanceled(PopupMenuEvent e)
                                                  {
                                                  }

                                                  public void popupMenuWillBecomeVisible(PopupMenuEvent e)
                                                  {
                                                      _originalTask = (Task)_taskBox.getSelectedItem();
                                                  }

                                                  public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
                                                  {
                                                      Task selectedTask = (Task)_taskBox.getSelectedItem();

                                                      if(!selectedTask.equals(_originalTask))
                                                      {
                                                          eventOccurred(
                                                              MarkVisionMenu.this,selectedTask.getId(), 1);
                                                      }
                                                  }
                                              }); 

        // Keeps the combo box wide enough for its task names. The preferred width starts from the
        // current width and grows to fit each measured row, but the content width is capped at
        // MAX_TASK_WIDTH.
        _taskBox.getModel().addListDataListener( new ListDataListener()
                                           {
                                               JList           _list = ((ComboPopup)(_taskBox.getAccessibleContext().getAccessibleChild(0))).getList();
                                               ListCellRenderer _renderer = _taskBox.getRenderer();
                                               ListModel       _model = _taskBox.getModel();
                                               
                                               public void intervalAdded(ListDataEvent evt)
                                               {
                                                   Dimension dim    = _taskBox.getPreferredSize();
                                                   Insets    insets = _taskBox.getInsets();
                                                   // Treats the arrow button as square, its width equal
                                                   // to the inner height, so the content width excludes
                                                   // it.
                                                   int       inset  = dim.height - (insets.top + insets.bottom);
                                                   Component c      = null;
                                                   Dimension cDim   = null;

                                                    // subtract two insets
                                                   dim.width -= insets.left + insets.right + inset;

                                                   // Only the newly added rows are measured; rows
                                                   // already present were sized when they were added.
                                                   for(int i=evt.getIndex0();i<=evt.getIndex1();i++)
                                                   {
                                                       c = _renderer.getListCellRendererComponent(_list, _model.getElementAt(i), i, false, false);
                                                       cDim = c.getPreferredSize();
                                                       // For example, a preferred size of 200x24 with
                                                       // insets of 2 gives an inset of 20 and a content
                                                       // width of 176. A 250-pixel row raises it to 250,
                                                       // and a 400-pixel row is capped at 320, for a final
                                                       // width of 344.
                                                       dim.width = Math.min(MAX_TASK_WIDTH, (dim.width < cDim.width ? cDim.width : dim.width));
                                                   }

                                                   // add two insets
                                                   dim.width += insets.left + insets.right + inset;

                                                    _taskBox.setPreferredSize(dim);
                                               }
                                               public void intervalRemoved(ListDataEvent evt)
                                               {
                                                   // After a removal every row is measured again, the
                                                   // same as for a content change.
                                                   contentsChanged(evt);
                                               }
                                               public void contentsChanged(ListDataEvent evt)
                                               {
                                                   Dimension dim    = _taskBox.getPreferredSize();
                                                   Insets    insets = _taskBox.getInsets();
                                                   int       inset  = dim.height - (insets.top + insets.bottom);
                                                   Component c      = null;
                                                   Dimension cDim   = null;

                                                    // subtract two insets
                                                   dim.width -= insets.left + insets.right + inset;

                                                   for(int i=0;i<_model.getSize();i++)
                                                   {
                                                       c = _renderer.getListCellRendererComponent(_list, _model.getElementAt(i), i, false, false);
                                                       cDim = c.getPreferredSize();
                                                       dim.width = Math.min(MAX_TASK_WIDTH, (dim.width < cDim.width ? cDim.width : dim.width));
                                                   }

                                                   // add two insets
                                                   dim.width += insets.left + insets.right + inset;

                                                    _taskBox.setPreferredSize(dim);
                                               }
                                           });

        // Must run before any menu item is added, because addMenuItem relies on _menuKeys and
        // _patternMenuKeys.
        getMenuKeys("Menu","");

        // ===================================
        // add the 'None' task to patternTasks
        // ===================================

        for(Iterator i=_patternMenuKeys.keySet().iterator(); i.hasNext();)
        {
            String pattern = (String)i.next();
            // Each pattern's list has to exist before addMenuItem handles a pattern task, because
            // it reads the list. It starts with only the disabled "None" placeholder.
            _patternTasks.put(pattern,new LinkedList());
            addMenuItem(new Task(pattern+"None",_labels.getString("None"),null,true));
        }

         // ===============================
         // tell the TaskEnumerator we care
         // ===============================

        _enumerator.addListener(this);

        // =====================================================
        // ask the enumerator for a list of all of the tasks and
        // populate the menubar with those tasks
        // =====================================================

        for(Enumeration e = _enumerator.getTasks().elements(); e.hasMoreElements();)
        {
            // addTask queues the work on the event thread, so these items show up after the
            // constructor has returned.
            addTask((Task)e.nextElement());
        }
    }
}
