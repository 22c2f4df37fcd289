/*
 * Builds the schedule screen: an events table on top, a calendar, a date selection panel and a
 * panel listing one day's events, with Add, Edit and Remove buttons below. Child views are
 * requested from the conduit as visual proxies and wired together by event id: id 0 carries a date
 * or a selection, and id 1 asks for an add (from the calendar) or an edit (from the table or day
 * panel). The page keeps the last date and the ';'-separated selection it received, and these
 * drive the wizard it opens and the removal of selected schedule entries. Whether removal asks for
 * confirmation follows a per-user setting that initialize reads and observes and shutDown stops
 * observing.
 */
package com.dranotia.clientui.schedule;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVEventSource;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MVWizard;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitAdapter;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.LinkLabel;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.NumberElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class SchedulePage extends MVPanel implements EventListener
{
    /**
     * Loads both legend icons once per class; if loading fails, the error is printed and any icon
     * not yet assigned stays null.
     */
    static
    {
        {
            try
            {
                YELLOW_ICON = new ImageIcon(ImageLoader.getImage(
                        "/graphics/yellowlegend.gif"));

                WHITE_ICON = new ImageIcon(ImageLoader.getImage(
                        "/graphics/whitelegend.gif"));
            }
            catch (final IOException e)
            {
                System.err
                        .println("Error loading MarkVisionToolbar icons: "
                                + e.getMessage());
            }
        }

    }

    /**
     * Indexed from 0 for Sunday, one less than java.util.Calendar's DAY_OF_WEEK values, where
     * Sunday is 1.
     */
    static String[] DAYS_OF_WEEK =
    { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday",
            "Saturday" };

    /**
     * Indexed from 0 like Calendar.MONTH, so index 2 is March.
     */
    static String[] MONTHS_OF_YEAR =
    { "January", "February", "March", "April", "May", "June", "July", "August",
            "September", "October", "November", "December" };

    static ImageIcon YELLOW_ICON, WHITE_ICON;

    /**
     * Requested from the conduit in the constructor and cast to Swing components or event sources
     * when added, so each proxy must be both.
     */
    VisualProxy _table, _calendar, _dateSelectionPanel;
    /**
     * Holds at most one day panel, at index 0, replaced on every calendar date change; refresh
     * reads that index.
     */
    JPanel _singleDayPanel = new JPanel();

    JButton _addButton;
    JButton _editButton;
    JButton _removeButton;

    /**
     * Schedule ids of the current selection, ';'-separated when more than one; empty means nothing
     * is selected.
     */
    String _selectedEvent = "";
    /**
     * Last date sent by the calendar, in year.month.day form with the month counted from 0.
     */
    String _currentDate = "";
    /**
     * Starts true, so deletion is confirmed until the stored setting has been read.
     */
    boolean _confirmDeletion = true;

    /**
     * The base class handles the event first, and this method acts only when that returns true. Id
     * 0 stores the selection: Edit needs exactly one id, so "12" enables both buttons, "12;15"
     * enables only Remove and "" disables both. Id 1 opens the edit wizard for the stored
     * selection.
     */
    public boolean eventOccurred(final Object source, final Object data,
            final int id)
    {
        if (super.eventOccurred(source, data, id))
        {
            switch (id)
            {
            case 0:
            {
                _selectedEvent = (String) data;
                _editButton.setEnabled(_selectedEvent.length() > 0
                        && _selectedEvent.indexOf(';') == -1);
                _removeButton.setEnabled(_selectedEvent.length() > 0);
                break;
            }
            case 1:
            {
                onEdit();
                break;
            }
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    /***************************************************************************
     * Initializes the SchedulePage by adding an observer for the confirm
     * deletion static property data.
     **************************************************************************/
    public void initialize()
    {
        // If the rule call or addObserver throws, setup stops silently and confirmation stays on.
        try
        {
            // The per-user persistent data object is resolved first; the observer, the read below
            // and the removal in shutDown all address it by this key.
            _persistentData = _conduit.callRule("GetPersistentData",
                    new ListElem().add("user")).stringValue();

            _conduit.addObserver(_persistentData,
                    "MarkVision.PersonalSettings.ConfirmScheduleDeletion",
                    this);

            // query the static property data to see if confirmations are enabled
            // or disabled.
            try
            {
                // Reads the current value once and passes it through event, so the flag matches
                // the setting before any change arrives; if the read fails, the default true
                // stays.
                event(_persistentData,
                        "MarkVision.PersonalSettings.ConfirmScheduleDeletion",
                        _conduit.callMethod(
                                _persistentData,
                                "getData",
                                new ListElem()
                                        .add("MarkVision")
                                        .add("PersonalSettings.ConfirmScheduleDeletion")));
            }
            catch (final MethodException m)
            {
            }
        }
        catch (final OutputConduitException oce)
        {
        }
    }

    String _persistentData;

    /***************************************************************************
     * Invoked when the static property data for the confirm deletion property
     * changes and also invoked once when this panel initializes.
     * 
     * @param element
     *            the new data for this property.
     **************************************************************************/
    public void event(final String key, final String id, final Element element)
    {
        // The element's boolean value replaces the flag; key and id are not checked, so this
        // observer is registered only for the one setting.
        _confirmDeletion = element.booleanValue();
    }

    public void refresh()
    {
        // The day panel is read at index 0, so refresh relies on a date event having added one;
        // with an empty panel getComponent(0) throws.
        _table.refresh();
        _calendar.refresh();
        ((VisualProxy) _singleDayPanel.getComponent(0)).refresh();
    }

    public void shutDown()
    {
        // The base shutdown runs before the observer from initialize is removed.
        super.shutDown();

        try
        {
            // A NullPointerException from this call is swallowed so shutdown still completes.
            _conduit.removeObserver(_persistentData,
                    "MarkVision.PersonalSettings.ConfirmScheduleDeletion",
                    this, new RemoveObserverAdapter());
        }
        catch (final NullPointerException e)
        {
        }
    }

    protected void onAdd()
    {
        // A Date key makes launchWizard use the add title, with the date last picked on the
        // calendar.
        final HashMap wizardParams = new HashMap(1);
        wizardParams.put("Date", _currentDate);

        launchWizard(wizardParams);
    }

    protected void onEdit()
    {
        // Only an Event key is passed, so launchWizard uses the edit title; the Edit button is
        // enabled only for a single id.
        final HashMap wizardParams = new HashMap(1);
        wizardParams.put("Event", _selectedEvent);

        launchWizard(wizardParams);
    }

    protected void onRemove()
    {
        // With confirmation off the dialog is skipped by short-circuit; otherwise only a Yes
        // answer continues, and No or closing the dialog does nothing.
        if (!_confirmDeletion
                || JOptionPane.showConfirmDialog(
                        this,
                        VisualProxy._labels.getString("VerifyDelete"),
                        VisualProxy._labels
                                .getString("ConfirmScheduledEventDeletion"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
        {
            // Both buttons go off before the work is posted so the same selection is not removed
            // twice; after success they stay off until a new id 0 selection event enables them.
            _editButton.setEnabled(false);
            _removeButton.setEnabled(false);

            // The removal runs as a Runnable handed to the conduit's post, so this handler returns
            // at once; the failure path re-enables the buttons through SwingUtilities.invokeLater.
            _conduit.post(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // Each ';'-separated token is one schedule id; the full schedule list is
                        // fetched once and reused for every token.
                        final StringTokenizer eventsToRemove = new StringTokenizer(
                                _selectedEvent, ";");
                        final Element scheduledList = _conduit.callMethod(
                                "serviceManager", "ListSchedule");
                        String eventID;
                        while (eventsToRemove.hasMoreTokens())
                        {
                            eventID = eventsToRemove.nextToken();
                            Element event;
                            // Every entry is compared, not just the first match, so each entry
                            // carrying the token's id is processed.
                            for (int i = 0; i < ((ListElem) scheduledList)
                                    .getNumChildren(); i++)
                            {
                                // Entries are read as maps with scheduleId, service and parameters
                                // children.
                                event = (MapElem) scheduledList.getChild(i);

                                if (event.getChild("scheduleId").stringValue()
                                        .equals(eventID))
                                {
                                    // When EnhancedServices.<service> is "true" in any letter
                                    // case, the wizard name appends the string of the first
                                    // parameter, so service "Print" with first parameter "Color"
                                    // gives "PrintColor"; otherwise it is the service name alone.
                                    // The name serves both as a label key and in the proxy lookup
                                    // below.
                                    final String eventName = event.getChild(
                                            "service").stringValue();
                                    // find the wizard name for this event....
                                    String wizardName = "true"
                                            .equalsIgnoreCase(VisualProxy._core
                                                    .getValue("EnhancedServices."
                                                            + eventName)) ? eventName
                                            + event.getChild("parameters")
                                                    .getChild(0).stringValue()
                                            : eventName;
                                    // Progress is reported through this page's own eventOccurred
                                    // as a status message before unscheduling.
                                    eventOccurred(
                                            SchedulePage.this,
                                            VisualProxy._labels
                                                    .getString("RemovingScheduledEvent")
                                                    + ": "
                                                    + VisualProxy._labels
                                                            .getString(wizardName),
                                            MVEventListener.EVENT_STATUSMESSAGE);
                                    final MapElem schedule = (MapElem) event;

                                    try
                                    {
                                        // Unschedules by the entry's service and schedule id; a
                                        // MethodException here skips the hooks and the finished
                                        // message and reports an error message instead, then the
                                        // loop moves on to the next entries.
                                        _conduit.callMethod(
                                                "serviceManager",
                                                "UnscheduleService",
                                                new ListElem()
                                                        .add((StringElem) schedule
                                                                .getChild("service"))
                                                        .add(schedule
                                                                .getChild("scheduleId")));

                                        final Enumeration wizardNames = VisualProxy._core
                                                .getKeys("ScheduleWizard");
                                        // Every ScheduleWizard key is scanned. For each wizard
                                        // whose ".service" value equals this entry's service, the
                                        // proxy class named by ScheduleWizard.<wizardName>.proxy
                                        // is loaded, with "com.dranotia." prefixed to it.
                                        while (wizardNames.hasMoreElements())
                                        {
                                            // Keys come in the order getKeys returns them; since
                                            // the class looked up depends on wizardName, not on
                                            // the enumerated key, several matching keys repeat the
                                            // same hook call.
                                            final String wizardStartingName = VisualProxy._core
                                                    .getValue("ScheduleWizard."
                                                            + wizardNames
                                                                    .nextElement()
                                                            + ".service");
                                            if (event.getChild("service")
                                                    .stringValue()
                                                    .equals(wizardStartingName))
                                            {

                                                // getMethods lists public methods, inherited ones
                                                // included; if the class cannot be found, the
                                                // exception skips the finished message for this
                                                // entry.
                                                final Method[] onEventRemoved = Class
                                                        .forName(
                                                                "com.dranotia."
                                                                        + VisualProxy._core.getValue("ScheduleWizard."
                                                                                + wizardName
                                                                                + ".proxy"))
                                                        .getMethods();

                                                // A separate index keeps the outer entry index i
                                                // intact.
                                                for (int i2 = 0; i2 < onEventRemoved.length; i2++)
                                                {
                                                    final Method m = onEventRemoved[i2];
                                                    if (m.getName().equals(
                                                            "onEventRemoved"))
                                                    {
                                                        // Invoked with a null target, so the hook is a
                                                        // static method taking the conduit and the removed
                                                        // entry; the break calls only the first method found
                                                        // with that name.
                                                        m.invoke(null,
                                                                _conduit, event);
                                                        break;
                                                    }

                                                }

                                            }

                                        }

                                        // Sent only when unscheduling and every hook call finished
                                        // without an exception.
                                        eventOccurred(
                                                SchedulePage.this,
                                                VisualProxy._labels
                                                        .getString("FinishedRemovingScheduledEvent")
                                                        + ": "
                                                        + VisualProxy._labels
                                                                .getString(wizardName),
                                                MVEventListener.EVENT_STATUSMESSAGE);
                                    }
                                    catch (final ClassNotFoundException cnfe)
                                    {
                                    }
                                    catch (final IllegalAccessException iae)
                                    {
                                    }
                                    catch (final MethodException me)
                                    {
                                        eventOccurred(
                                                this,
                                                VisualProxy._labels
                                                        .getString("ErrorRemovingScheduledEvent")
                                                        + ": "
                                                        + VisualProxy._labels
                                                                .getString(wizardName),
                                                MVEventListener.EVENT_ERRORMESSAGE);
                                    }
                                    catch (final InvocationTargetException ite)
                                    {
                                        // A hook's own exception is printed with its class and
                                        // message plus its stack trace, the finished message is
                                        // not sent, and the loop goes on.
                                        System.err
                                                .println("Error invoking method onEventRemoved: "
                                                        + ite.getTargetException()
                                                                .getClass()
                                                                .getName()
                                                        + "-"
                                                        + ite
                                                                .getTargetException()
                                                                .getMessage());
                                        ite.getTargetException()
                                                .printStackTrace();
                                    }

                                }

                            }

                        }
                        // All views refresh once after every token is handled, including when some
                        // entries failed.
                        refresh();
                    }
                    catch (final MethodException me)
                    {
                        // Only a failed ListSchedule call, or a MethodException escaping the loop,
                        // lands here; the buttons are re-enabled on the event thread so the user
                        // can retry.
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                _editButton.setEnabled(true);
                                _removeButton.setEnabled(true);
                            }
                        });
                    }
                }
            });
        }
    }

    /***************************************************************************
     * Opens the schedule wizard, showing a wait cursor while it loads.
     **************************************************************************/
    private void launchWizard(final HashMap wizardParams)
    {
        // The page must sit inside a JFrame or JDialog; any other top-level ancestor fails the
        // cast below.
        final Component topAncestor = getTopLevelAncestor();
        // The wait cursor covers the time spent requesting the wizard proxy.
        topAncestor.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        MVWizard wizard;
        if (topAncestor instanceof JFrame)
        {
            wizard = new MVWizard((JFrame) topAncestor, _conduit,
                    _conduit.requestVisualProxy(
                            "clientui.schedule.ScheduleWizard", wizardParams));
        }
        else
        // the topAncestor is a JDialog instead...
        {
            wizard = new MVWizard((JDialog) topAncestor, _conduit,
                    _conduit.requestVisualProxy(
                            "clientui.schedule.ScheduleWizard", wizardParams));
        }

        // The Date key, set only by onAdd, picks the add title; onEdit's Event key picks the edit
        // title.
        if (wizardParams.containsKey("Date"))
        {
            wizard.setTitle(VisualProxy._labels.getString("AddScheduleWizard"));
        }
        else
        {
            wizard.setTitle(VisualProxy._labels.getString("EditScheduleWizard"));
        }

        // The page listens to wizard ids 4 through 8 plus 11 and 12, seven ids in all; its own
        // switch acts only on 0 and 1, so these reach it only through super.eventOccurred.
        for (int i = 4; i <= 8; i++)
        {
            wizard.registerForEvent(i, this);
        }
        wizard.registerForEvent(11, this);
        wizard.registerForEvent(12, this);

        // The cursor is reset before show so it is not left busy while the wizard is open.
        topAncestor.setCursor(Cursor.getDefaultCursor());
        wizard.show();

        // The table, calendar and day panel refresh only when the wizard ended with Finish.
        if (wizard.finishPressed())
        {
            refresh();
        }
    }

    public SchedulePage(final OutputConduit conduit)
    {
        // _conduit as left by the base constructor is what gets wrapped below.
        super(conduit);
        // 750 by 550 leaves room for the 700-wide table plus the page's and grid's 5-pixel
        // borders.
        setPreferredSize(new Dimension(750, 550));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Wrap the conduit used by this page and the proxies it requests
        _conduit = new OutputConduitAdapter(_conduit)
        {
        };

        // calendarPanel fills the center and the button row goes south.
        setLayout(new BorderLayout());

        // Build the table of currently scheduled jobs...
        final JPanel calendarPanel = new JPanel(new BorderLayout());

        // Then add the events table at the top and the calendar at the left.
        JPanel top = new JPanel();
        // Traced through the gridx and gridy steps below: the today link sits at column 0 row 0, a
        // strut spans row 1, the calendar takes column 0 rows 2 to 4, a 5-pixel strut fills column
        // 1, the date selection panel sits at column 2 row 3 across three columns, and the day
        // panel's scroll pane takes column 2 rows 4 and 5.
        top.setLayout(new GridBagLayout());
        top.setBackground(Color.white);
        top.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        final GridBagConstraints grid = new GridBagConstraints();
        grid.anchor = GridBagConstraints.NORTHWEST;

        // The table sends selection (0) and edit (1) events to the page, and the page's own id 0
        // events go to the table.
        _table = _conduit.requestVisualProxy("clientui.schedule.ScheduleTable");
        _table.registerForEvent(1, this);
        _table.registerForEvent(0, this);
        ((ScheduleTable) _table).setPreferredSize(new Dimension(700, 200));
        registerForEvent(0, _table);
        calendarPanel.add((JComponent) _table, BorderLayout.NORTH);

        // Now add the link to today's date above the calendar.
        grid.gridx = 0;
        grid.gridy = 0;
        grid.gridwidth = 1;
        grid.anchor = GridBagConstraints.CENTER;
        final Calendar today = Calendar.getInstance();

        // The label shows the month counted from 1, so March appears as 3, while the action below
        // sends the raw 0-based month, 2, the form _currentDate uses.
        final LinkLabel todayButton = new LinkLabel(MessageFormat.format(
                VisualProxy._labels.getString("TodayIsXXX"),
                String.valueOf(today.get(Calendar.YEAR)),
                String.valueOf(today.get(Calendar.MONTH) + 1),
                String.valueOf(today.get(Calendar.DATE))));

        todayButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                // Same id 0 call the constructor makes at its end to select today.
                _calendar.eventOccurred(SchedulePage.this, ""
                        + today.get(Calendar.YEAR) + "."
                        + today.get(Calendar.MONTH) + "."
                        + today.get(Calendar.DATE), 0);

            }

        });

        todayButton.setBackground(Color.white);

        top.add(todayButton, grid);

        grid.gridy++;
        // Spans four columns to separate the link row from everything below it.
        grid.gridwidth = 4;
        top.add(Box.createVerticalStrut(4), grid);

        _calendar = _conduit
                .requestVisualProxy("clientui.schedule.ScheduleCalendar");
        ((JPanel) _calendar).setBackground(Color.white);
        // When a date is clicked, setup the single day panel for that date.
        final MVEventListener calendarListener = new MVEventListener()
        {
            // Handles the calendar only: id 0 is a new date, id 1 asks to add an event on the
            // current date. It returns true for every id.
            public boolean eventOccurred(final Object source,
                    final Object data, final int id)
            {
                switch (id)
                {
                case 0:
                {
                    // User changed the date!
                    _currentDate = (String) data;

                    try
                    {
                        // Make sure the old panel is shut down first.
                        ((VisualProxy) _singleDayPanel.getComponent(0))
                                .shutDown();

                        // Remove the old panel
                        _singleDayPanel.removeAll();
                    }
                    catch (final ArrayIndexOutOfBoundsException aioobe)
                    {
                        // happens when the component count = zero.  This is fine.
                    }

                    // Create the new panel
                    final HashMap params = new HashMap(2);
                    // Events passes the current selection so the new day panel can show it.
                    params.put("Date", _currentDate);
                    if (_selectedEvent != null)
                    {
                        params.put("Events", _selectedEvent);
                    }

                    final MVEventSource singleDay = (MVEventSource) _conduit
                            .requestVisualProxy(
                                    "clientui.schedule.SingleDaySchedulePanel",
                                    params);
                    // The new day panel feeds selection and edit events to the page like the
                    // table, and receives the page's id 0 events.
                    singleDay.registerForEvent(0, SchedulePage.this);
                    singleDay.registerForEvent(1, SchedulePage.this);

                    registerForEvent(0, singleDay);

                    // Add the new panel
                    _singleDayPanel.add((JComponent) singleDay, BorderLayout.CENTER);
                    // The panel's child was swapped after it was shown, so layout and painting
                    // must be redone.
                    _singleDayPanel.revalidate();
                    _singleDayPanel.repaint();
                    break;
                }
                case 1:
                {
                    // Start the add wizard for the current date
                    onAdd();
                    break;
                }
                }

                return true;
            }

        };

        // Ids 0 and 1 both go to the listener above, not to the page directly.
        _calendar.registerForEvent(1, calendarListener);
        _calendar.registerForEvent(0, calendarListener);

        // Place the calendar in the left column below the today link.
        grid.weightx = 0;
        grid.weighty = 1;
        grid.gridy++;
        grid.anchor = GridBagConstraints.NORTHWEST;
        grid.gridwidth = 1;
        grid.gridheight = 3;
        grid.fill = GridBagConstraints.NONE;

        // Add it
        top.add((JComponent) _calendar, grid);

        // Add the date selection panel and a little separation between the two columns
        grid.gridx++;
        grid.gridheight = 3;
        top.add(Box.createHorizontalStrut(5), grid);

        _dateSelectionPanel = _conduit
                .requestVisualProxy("clientui.schedule.DateSelectionPanel");

        grid.gridx++;
        grid.gridy++;
        grid.gridwidth = 3;
        grid.gridheight = 1;
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.weighty = 0;
        top.add((JComponent) _dateSelectionPanel, grid);

        // The date selection panel and the calendar listen to each other's id 0 events, so a date
        // picked in either updates the other.
        _dateSelectionPanel.registerForEvent(0, _calendar);

        _calendar.registerForEvent(0, _dateSelectionPanel);

        // Then add the single day schedule panel in Center.
        _singleDayPanel.setLayout(new BorderLayout());
        _singleDayPanel.setBackground(Color.white);
        _singleDayPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));

        // The day panel scrolls inside its cell, which takes all spare width and height.
        final JScrollPane singleDayScrollPane = new JScrollPane(_singleDayPanel);
        grid.gridy++;
        grid.weighty = 1;
        grid.gridheight = 2;
        grid.weightx = 1;
        grid.fill = GridBagConstraints.BOTH;

        // Now add the single day panel in the Center/right
        top.add(singleDayScrollPane, grid);
        calendarPanel.add(top, BorderLayout.CENTER);
        add(calendarPanel, BorderLayout.CENTER);

        // Create the buttons
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        _addButton = new JButton(VisualProxy._labels.getString("Add"));
        _addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent event)
            {
                onAdd();
            }
        });
        buttonPanel.add(_addButton);

        _editButton = new JButton(VisualProxy._labels.getString("Edit"));
        // Edit and Remove start disabled until a selection event enables them.
        _editButton.setEnabled(false);
        _editButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent event)
            {
                onEdit();
            }
        });
        buttonPanel.add(_editButton);

        _removeButton = new JButton(VisualProxy._labels.getString("Remove"));
        _removeButton.setEnabled(false);
        _removeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent event)
            {
                onRemove();
            }
        });
        buttonPanel.add(_removeButton);

        add(buttonPanel, BorderLayout.SOUTH);

        final Calendar now = Calendar.getInstance();
        // Selects today during construction, with the 0-based month as the today link sends it.
        _calendar.eventOccurred(this, "" + now.get(Calendar.YEAR) + "."
                + now.get(Calendar.MONTH) + "." + now.get(Calendar.DATE),
                0);
    }
}
