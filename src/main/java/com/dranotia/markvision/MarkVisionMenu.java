package com.dranotia.markvision;

import com.dranotia.clientui.MVEventHandler;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVEventSource;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.markvision.taskprovision.Task;
import com.dranotia.markvision.taskprovision.TaskEnumerator;
import com.dranotia.markvision.taskprovision.TaskListener;
import com.dranotia.util.AccessibilityHelper;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;
import com.dranotia.util.SortedLinkedList;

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
import java.util.Map;
import java.util.MissingResourceException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * This is the menu bar for the main MarkVision screen.
 */
class MarkVisionMenu extends JMenuBar
                     implements MVEventSource, TaskListener {


    /**
     * Constructor
     *
     * @param conduit the OutputConduit being used by the Task Enumerator
     */
    protected MarkVisionMenu(OutputConduit conduit) {
        _conduit = conduit;
        _enumerator = TaskEnumerator.getInstance(_conduit);
        initialize();
    }

    private void initialize() {
        // Clear out all the old menus and data structures
        removeAll();
        _menuKeys.clear();
        _patternMenuKeys.clear();
        _patternTasks.clear();

        {
            // Create and add the MarkVision menu
            JMenu mvMenu = new JMenu(_labels.getString("MarkVision"));
            mvMenu.putClientProperty("section", new Integer(0));
            mvMenu.putClientProperty("placement", new Integer(0));
            AccessibilityHelper.setAccessibleInfo("MarkVision", true, mvMenu);

            // Create and add the Exit menu item
            JMenuItem exit = new JMenuItem(_labels.getString("Exit"));
            exit.putClientProperty("section", new Integer(100));
            exit.putClientProperty("placement", new Integer(0));
            AccessibilityHelper.setAccessibleInfo("Exit", true, exit);
            exit.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    ((MarkVisionFrame)getTopLevelAncestor()).confirmClose();
                }
            });

            mvMenu.add(exit);
            add(mvMenu);
        }

        // Add the task list to the menu bar
        _allTasksList = _conduit.requestVisualProxy("markvision.MarkVisionTaskList");
        _allTasksList.registerForEvent(MVEventListener.EVENT_OPEN, this);
        // The list and the menu bar register with each other for event 1, so a choice made in
        // either is passed to the other.
        registerForEvent(MVEventListener.EVENT_OPEN, _allTasksList);
        Container holder = new JPanel();
        holder.setLayout(new FlowLayout(FlowLayout.RIGHT, 5,2));
        holder.add((Component) _allTasksList);
        add(holder);

        // Create the menu items
        getMenuKeys("Menu", "");
        Iterator i = _patternMenuKeys.keySet().iterator();
        while (i.hasNext()) {
            // Each configured pattern starts with a disabled "None" placeholder so its submenu
            // exists even before any matching task arrives; its id is the pattern followed by
            // "None".
            String pattern = (String) i.next();
            _patternTasks.put(pattern,new LinkedList());
            addMenuItem(new Task(pattern+"None", _labels.getString("None"), null, true));
        }

        // Add this object as a listener for menu changes
        _enumerator.addListener(this);

        // Add all the tasks that are currently in the pool
        Enumeration taskEnum = _enumerator.getTasks().elements();
        while (taskEnum.hasMoreElements()) {
            addTask((Task) taskEnum.nextElement());
        }
    }

    /**
     * Called when a task has been added to the pool.  The task is
     * added to the menu.
     *
     * @param task the Task that has been added to the pool
     * @see Task
     */
    public void addTask(Task task) {
        updateTask(task);
    }

    /**
     * Gets the response of an event for which this object has registered.
     * Events not handled by the registered listeners are passed on to the
     * task list.
     *
     * @param originator The object to which the event originated
     * @param data Optional data associated with the event, can depend on
     * the event type
     * @param eventId The event type
     * @return true if the event was processed successfully, false otherwise.
     */
    public boolean eventOccurred(Object originator, Object data, int eventId) {
        if (_handler.eventOccurred(originator,data,eventId)) {
            // Event 14 rebuilds the whole menu bar from the configuration. It is deferred to the
            // event thread because initialize() removes and re-adds components.
            if (eventId == 14) {
                // Re-initialize the menu
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        initialize();
                        invalidate();
                        repaint();
                    }
                });
            }
            return true;
        } else {
            // Events the handler did not take are forwarded to the task list, yet false is still
            // returned.
            _allTasksList.eventOccurred(originator,data,eventId);
            return false;
        }
    }

    /**
     * Registers a listener for a particular event type.
     *
     * @param eventId the event for which to register
     * @param listener the listener to register
     */
    public void registerForEvent(int eventId, MVEventListener listener) {
        _handler.registerForEvent(eventId, listener);
    }

    /**
     * Called when a task has been removed from the pool.  The task should be
     * removed from the menu if it is present.
     *
     * @param task the Task that has been removed from the pool
     * @see Task
     */
    public void removeTask(Task task) {
        if (task.isAccessible()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    removeMenuItem(task);
                    // When the task being removed is the one selected in the list, the display
                    // falls back to "HomeTask" so it does not stay on a task that no longer
                    // exists.
                    if (((MarkVisionTaskList)_allTasksList).getSelectedItem().equals(task))
                        eventOccurred(this, "HomeTask", MVEventListener.EVENT_OPEN);
                    _tasks.remove(task);
                }
            });
        }
    }

    /**
     * Unregisters a listener for a particular event type.
     *
     * @param eventId the event type for which to unregister
     * @param listener the listener to unregister
     */
    public void unregisterForEvent(int eventId, MVEventListener listener) {
        _handler.unregisterForEvent(eventId, listener);
    }

    /**
     * Called when a task in the pool has been changed.  The menu item
     * associated with the task should be updated.
     *
     * @param task the Task that has been updated in the pool
     * @see Task
     */
    public void updateTask(Task task) {
        if (task.isAccessible()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // A task that is already shown is removed and then added again, so that a
                    // changed title, icon or position puts it in the right place.
                    if (_tasks.indexOf(task) == -1) {
                        // Task has not been added before.  Add as a new menu item
                        addMenuItem(task);
                    } else {
                        // Task has already been added somewhere.  Update it.
                        removeMenuItem(task);
                        addMenuItem(task);
                    }
                }
            });
        }
    }

    /** Adds a menu item for a task at the position given by the configuration */
    protected void addMenuItem(Task task) {
        String menuString = null;
        JMenuItem item = null;
        boolean enabled = true;

        if (_menuKeys.containsKey(task.getId()))
            menuString = (String) _menuKeys.get(task.getId());

        String provider = "";
        try {
            provider = _mv.getValue("Tasks."+task.getId()+".provider");
        } catch (MissingResourceException e) {}

        // Tasks from a provider whose name ends in "ProxyTaskProvider" get "..." added to their
        // configured path; a task id not in _menuKeys gets no menu item.
        if (provider.endsWith("ProxyTaskProvider")) {
            if (menuString != null)
                menuString = menuString + "...";
        } else {
            // Look for a pattern that matches this task
            Iterator i = _patternMenuKeys.keySet().iterator();
            // Loop stops at the first pattern that gives a menu string. Map iteration order is
            // unspecified, so when patterns overlap, which one wins can vary.
            while (i.hasNext() && menuString == null) {
                String pattern = (String) i.next();
                if (task.getId().startsWith(pattern)) {
                    menuString = (String) _patternMenuKeys.get(pattern) + task.getTitle();
                    LinkedList list = (LinkedList) _patternTasks.get(pattern);
                    // Replace the "None" placeholder with the real task
                    if (list.size() == 1 && ((Task) list.getFirst()).getId().equals(pattern+"None"))
                        removeMenuItem((Task) list.getFirst());
                    list.add(task);
                    // Only the "None" placeholder itself is added disabled.
                    enabled = !task.getId().equals(pattern+"None");
                }
            }
        }

        if (menuString != null) {
            // A menu string is a path of TASK_DELIMITER-separated levels. Each level is
            // "section.placement", then SUBTASK_DELIMITER, then a label key; for example
            // "2.1\nTools" means section 2, placement 1, label "Tools".
            StringTokenizer tokens = new StringTokenizer(menuString, TASK_DELIMITER);
            StringTokenizer subTokens = new StringTokenizer(tokens.nextToken(), SUBTASK_DELIMITER);
            String sectionInfo = subTokens.nextToken();
            String key = subTokens.nextToken();
            String title = _labels.getString(key);
            Integer section = new Integer(sectionInfo.substring(0,sectionInfo.indexOf(".")));
            Integer placement = new Integer(sectionInfo.substring(sectionInfo.indexOf(".")+1));

            // Find the top level menu, or the index at which to create it
            int index;
            // Stops before the last component because the final slot holds the task-list panel,
            // which is not a JMenu. New menus are therefore always placed to its left.
            for (index = 0; index < getMenuCount() - 1 && item == null; index++) {
                JMenu menu = getMenu(index);
                Integer thisSection = (Integer) menu.getClientProperty("section");
                Integer thisPlacement = (Integer) menu.getClientProperty("placement");
                if (thisSection.equals(section) && thisPlacement.equals(placement)
                        && EqualsExceptForHotKey(title, menu.getText())) {
                    item = addMenuItem(menu, tokens);
                } else if (section.intValue() < thisSection.intValue() ||
                            (section.equals(thisSection) && placement.intValue() <= thisPlacement.intValue())) {
                    break;
                }
            }

            if (item == null) {
                JMenu menu = new JMenu(title);
                menu.putClientProperty("section", section);
                menu.putClientProperty("placement", placement);
                AccessibilityHelper.setAccessibleInfo(key, true, menu);
                // When the loop ends without a break, index equals getMenuCount()-1, which is just
                // before the task-list panel.
                add(menu, index);
                revalidate();
                item = addMenuItem(menu, tokens);
            }
        }

        if (item != null) {
            task.put("menuItem", item);
            item.setIcon(task.getIcon());
            item.setEnabled(enabled);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    eventOccurred(MarkVisionMenu.this, task.getId(), MVEventListener.EVENT_OPEN);
                }
            });
            // Only tasks that actually received a menu item are recorded, so updateTask will treat
            // the others as new the next time.
            _tasks.add(task);
        }
    }

    /** Stops listening to the task enumerator
    */
    protected void shutDown() {
        _enumerator.removeListener(this);
    }



    /** Adds the remaining menu path under the given menu, creating submenus as needed */
    private JMenuItem addMenuItem(JMenu menu, StringTokenizer s) {

        // Retrieve all the relevant information from the string
        StringTokenizer subTokens = new StringTokenizer(s.nextToken(),SUBTASK_DELIMITER);
        String sectionInfo = subTokens.nextToken();
        String key = subTokens.nextToken();
        String title;
        int dots;
        // A key ending in "..." is looked up without the dots, and the dots are added back onto
        // the translated label.
        if ((dots = key.indexOf("...")) != -1) {
            key = key.substring(0,dots);
            title = _labels.getString(key) + "...";
        } else if (menu.getText().equals(_labels.getString("CustomTables"))
                || menu.getText().equals(_labels.getString("CustomViews"))
                || menu.getText().equals(_labels.getString("ApplicationLinks"))) {
                // Items under these user-defined menus use the key itself as the title instead of
                // a translated label.
                title = key;
        } else {
            title = _labels.getString(key);
        }
        Integer section = new Integer(sectionInfo.substring(0,sectionInfo.indexOf(".")));
        Integer placement = new Integer(sectionInfo.substring(sectionInfo.indexOf(".")+1));

        // Find the correct index at which this string should be added
        int index;
        // inGap is true when the scan has just passed a separator that follows an earlier, lower
        // section. In that case no extra separator is needed in front of the new item.
        boolean inGap = false;
        Integer lastSection = section;
        Integer nextSection = section;
        Component[] items = menu.getMenuComponents();
        for (index=0; index<items.length; index++) {
            if (items[index] instanceof JSeparator) {
                if (section.intValue() > lastSection.intValue()) {
                      // Past the separator that ends the previous section
                    inGap = true;
                } else {
                      break;
                }
            } else {
                // Let's take a look at this menu item
                JMenuItem item = (JMenuItem) items[index];
                Integer thisSection = (Integer) item.getClientProperty("section");
                Integer thisPlacement = (Integer) item.getClientProperty("placement");
                    // If the section and placement match, try to recursively add it to the subtask menu
                if (thisSection.equals(section) && thisPlacement.equals(placement) && (EqualsExceptForHotKey(title, item.getText()))) {
                    try {
                        return addMenuItem((JMenu)item,s);
                    } catch (ClassCastException e) {
                        // Not a menu so keep searching
                    }
                } else if (section.intValue() < thisSection.intValue() ||
                            (section.equals(thisSection)  && (placement.intValue() < thisPlacement.intValue() ||
                            ((placement.intValue() == thisPlacement.intValue()) &&
                            (SortedLinkedList.compare(title,item.getText(), true) < 0 ))))) {
                    nextSection = thisSection;
                    break;
                }
                inGap = false;
                lastSection = thisSection;
            }
        }

        // Entering a higher section than the previous item needs a separator in front; index moves
        // past it so the item goes after the separator.
        if (!inGap && section.intValue() > lastSection.intValue()) {
            // This is the first item in this group.  Add a separator
            menu.insertSeparator(index);
            index++;
        }
        // A separator after the item keeps it apart from a following higher section.
        if (nextSection.intValue() > section.intValue()) {
            menu.insertSeparator(index);
        }

        JMenuItem result;
        // Remaining path levels mean this level is a submenu. The recursion always ends in a plain
        // JMenuItem, and that leaf is returned.
        if (s.hasMoreTokens()) {
            TightMenu subMenu = new TightMenu(title);
            subMenu.putClientProperty("section",section);
            subMenu.putClientProperty("placement",placement);
            AccessibilityHelper.setAccessibleInfo(key, true, subMenu);
            menu.insert(subMenu,index);
            result = addMenuItem(subMenu,s);
        } else {
            result = new JMenuItem(title);
            result.putClientProperty("section",section);
            result.putClientProperty("placement",placement);
            AccessibilityHelper.setAccessibleInfo(key, true, result);
            menu.insert(result,index);
        }
        return result;
    }

    /** Compares a label to a menu title, ignoring a hot key marker such as "(F)" in the title */
    protected boolean EqualsExceptForHotKey(String key, String title) {
        // For example, key "File" matches title "File(F)": the marker must be one uppercase letter
        // in parentheses and not at the start of the title.
        if (key.equals(title))
            return true;
        else {
            int p1 = title.indexOf('(');
            if (p1 < 1)
                return false;
            else {
                int p2 = title.indexOf(')');
                if ((p2 != -1) && (p2 == p1+2) && (Character.isUpperCase(title.charAt(p1+1))))
                    return key.equals(title.substring(0,p1));
                else
                    return false;
            }
        }
    }

    /** Removes a menu item from the menu */
    protected void removeMenuItem(Task task) {
        JMenuItem current = (JMenuItem) task.get("menuItem");
        JMenu parent;

        // Pattern tasks have no entry in _menuKeys. Removing the last real task of a pattern puts
        // the "None" placeholder back.
        if (!_menuKeys.containsKey(task.getId())) {
            // Try removing it from the pattern tasks
            Iterator i = _patternMenuKeys.keySet().iterator();
            while (i.hasNext()) {
                String pattern = (String)i.next();
                if (task.getId().startsWith(pattern)) {
                    LinkedList list = (LinkedList)_patternTasks.get(pattern);
                    list.remove(task);
                    if (!task.getId().equals(pattern+"None") && list.size() == 0)
                        addMenuItem(new Task(pattern+"None",_labels.getString("None"), null, true));
                }
            }
        }

        if (current == null)
            return;

        // We need to clean up the menu
        do {
            // The menu whose popup holds the item (its accessible parent is the popup itself).
            parent = current.getParent() instanceof JPopupMenu ? (JMenu) ((JPopupMenu) current.getParent()).getInvoker() : null;
                if (parent != null) {
                int index;
                for (index = 0; index<parent.getMenuComponentCount(); index++) {
                    Component c = parent.getMenuComponent(index);
                    if (c == current) {
                        // When the item is alone between separators or menu edges, one adjacent
                        // separator goes too, so no two separators are left side by side.
                        if (((index == 0) || (parent.getMenuComponent(index-1) instanceof JSeparator)) &&
                            ((index == parent.getMenuComponentCount() - 1) || (parent.getMenuComponent(index+1) instanceof JSeparator))) {

                                // We were the only component in this group, remove one of the separators
                            if (index > 0)
                                parent.remove(index-1);
                            else if (index < parent.getMenuComponentCount() - 1)
                                parent.remove(index+1);
                        }
                        break;
                    }
                }
                parent.remove(current);
                current = parent;
            }
        } while (parent != null && !parent.isTopLevelMenu() && parent.getMenuComponentCount() == 0);
    }

    /** Reads the menu layout from the configuration, recursing into submenus */
    private void getMenuKeys(String key, String menuString) {
        int section = 0;
        int placement = 0;
        String val;
        String menuKey;

        Enumeration i = _mv.getKeys(key);
        while (i.hasMoreElements()) {
            String menuItemKey = (String) i.nextElement();
            // Keys beginning "Separator" start a new section and reset placement, so positions are
            // numbered "section.placement" in the order the keys are listed.
            if (menuItemKey.startsWith("Separator")) {
                section++;
                placement = 0;
            } else if (menuItemKey.equals("*")) {
                // We have a pattern, so we do something different here
                val = _mv.getValue(key+"."+menuItemKey);
                // A "*" key maps a task id prefix to the path of its parent menu. The matching
                // task's title is added to that path later, in addMenuItem.
                _patternMenuKeys.put(val,menuString+(menuString.length() > 0 ? TASK_DELIMITER : "")+
                            String.valueOf(section)+"."+String.valueOf(placement)+SUBTASK_DELIMITER);
            } else {
                menuKey="";
                val="";

                try {
                  // An explicit "Tasks.<id>.position" value replaces the position that would
                  // otherwise be counted.
                  String placementKey = "Tasks."+menuItemKey+".position";
                  val = _mv.getValue(placementKey);
                  menuKey = menuString+(menuString.length() > 0 ? TASK_DELIMITER : "")+val+
                             SUBTASK_DELIMITER+menuItemKey;
                } catch (Exception e) {
                   // no position set.. menuKey will get properly set below
                }

                // Uses reference comparison; this works because menuKey keeps the "" literal
                // assigned above whenever getValue fails.
                if (menuKey == "") {
                  menuKey = menuString+(menuString.length() > 0 ? TASK_DELIMITER : "")+
                          String.valueOf(section)+"."+String.valueOf(placement)+SUBTASK_DELIMITER+
                          menuItemKey;
                }
                try {
                    // A key that has a value is a leaf mapping a task id to its path. A key
                    // without a value is treated as a submenu, and its child keys are read
                    // recursively.
                    val = _mv.getValue(key+"."+menuItemKey);
                    _menuKeys.put(val,menuKey);
                } catch (MissingResourceException e) {
                    getMenuKeys(key+"."+menuItemKey, menuKey);
                }

                placement++;
            }
        }
    }

    boolean _listeningToList = false;

    MVEventHandler _handler = new MVEventHandler();

    static ConfigResource _mv = ConfigResourceManager.getConfigResource("MarkVision");
    static LabelResource _labels = LabelResourceManager.getLabelResource("Label");

    static final String TASK_DELIMITER = "\t";
    static final String SUBTASK_DELIMITER = "\n";

    static final int MAX_TASK_WIDTH = 320;

    TaskEnumerator _enumerator;              // The task enumeration used by the menu tasks

    /** The list in the menu bar */
    VisualProxy _allTasksList;

    OutputConduit _conduit;         // The conduit used to retrieve UI proxies

    Map _menuKeys = new HashMap(20);   // Maps task IDs to their menu position strings

    Map _patternMenuKeys = new HashMap(5);
        // Maps the task ID patterns to their placement in the menu

    Map _patternTasks = new HashMap(5);
        // Maps the patterns for pattern-matched tasks to their tasks
    Vector _tasks = new Vector(20,5);
        // All the tasks that are currently activated in the menu


    /** A menu whose popup is sized to fit its items
     */
    class TightMenu extends JMenu {
        public JPopupMenu getPopupMenu() {
            JPopupMenu subMenu = super.getPopupMenu();
            Insets subInsets = subMenu.getInsets();
            MenuElement[] subElements = subMenu.getSubElements();
            int subHeight = 0;
            int subWidth = 0;

            // Width is the widest item plus insets and a fixed 34-pixel margin. Height is the sum
            // of the item heights.
            for (int i=0; i<subElements.length; i++) {
                if (subElements[i] instanceof JMenuItem) {
                    try {
                        JMenuItem subItem = (JMenuItem) subElements[i];
                        Font primaryFont = subItem.getFont();
                        FontMetrics primaryMetrics =
                                  subItem.getToolkit().getFontMetrics(primaryFont);
                        int width =
                            (int)primaryMetrics.getStringBounds(subItem.getText(), getGraphics()).getWidth();
                        int height =
                            (int)primaryMetrics.getStringBounds(subItem.getText(), getGraphics()).getHeight();
                        if (subItem.getIcon() != null)
                            width += subItem.getIcon().getIconWidth();

                        Insets itemInsets = subMenu.getBorder().getBorderInsets(subMenu);
                        width += subInsets.left + subInsets.right + itemInsets.left + itemInsets.right + 27+7;
                        height += subInsets.top + subInsets.bottom + itemInsets.top + itemInsets.bottom;
                        subWidth = Math.max(width,subWidth);
                        subHeight += height;
                    } catch (NullPointerException e) {}
                }
            }

            // The computed size is applied only when at least one item was measured; otherwise the
            // default popup sizing stays.
            if (subWidth > 0 && subHeight > 0)
                subMenu.setPreferredSize(new Dimension(subWidth,subHeight));
            return subMenu;
        }

        public TightMenu(String title) {
            super(title);
        }
    }
}
