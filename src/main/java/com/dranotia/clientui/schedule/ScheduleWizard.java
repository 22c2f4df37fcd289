/*
 * Builds a step-by-step scheduling wizard. A column of toggle buttons on the left picks which step
 * panel fills the right side, and each step panel is a VisualProxy. The first two steps, event and
 * time, are always present. The steps after them are read from the "ScheduleWizard.<service>"
 * configuration keys for whichever service the event panel selects. Proxies report progress
 * through registered event types: 9 and 10 mark a step incomplete or complete, and broadcastEvent
 * turns the steps' "Complete" flags into Back/Next availability. synchronize sends the collected
 * time, event and service data to serviceManager as a schedule, a reschedule or an
 * unschedule-then-schedule.
 */
package com.dranotia.clientui.schedule;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.NumberElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class ScheduleWizard extends MVPanel {

    /**
     * Same face and size as the look-and-feel label font, only bold; used for the title above the
     * current step panel.
     */
    static final Font BOLD_FONT =
        new Font(UIManager.getFont("Label.font").getName(),
                 Font.BOLD,
                 UIManager.getFont("Label.font").getSize());

    String _eventId;
    /**
     * Row from the ListSchedule result for the event being edited; while it is null, service
     * proxies are created without initial parameters.
     */
    Element _eventData = null;
    JPanel _controlPanel = new JPanel();
    JPanel _stepPanel = new JPanel();
    JLabel _stepTitleLabel;
    StepButton _eventButton;
    StepButton _timeButton;
    VisualProxy _eventSelectionPanel;
    VisualProxy _timeSelectionPanel;
    /**
     * Configuration key of the chosen service, possibly with a parameter suffix; null means only
     * the event step is shown.
     */
    String _currentService;
    /**
     * Backend service name of the schedule being edited, set only in initialize; synchronize
     * compares it with the configured service to decide between rescheduling and moving the
     * schedule.
     */
    String _previousService;
    /**
     * Cache of service proxies keyed by _currentService, so switching back to a service reuses its
     * proxy and any data entered in it.
     */
    HashMap _scheduledServices = new HashMap(5);
    /**
     * Index in _controlPanel of the selected step button; itemStateChanged sets it and
     * eventOccurred moves it by one for Back/Next.
     */
    int _step = 0;
    String _date;

    /**
     * Expects the "Event" param to hold a schedule id when editing; a "Date" param seeds the time
     * panel. Both may be absent.
     */
    public ScheduleWizard(OutputConduit conduit, HashMap params) {

        super(conduit);
        _eventId = (String) params.get("Event");
        _date = (String) params.get("Date");

        setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        setLayout(new BorderLayout());

        // Build control panel
        JPanel temp = new JPanel(new BorderLayout());
        temp.setBorder(BorderFactory.createLineBorder(Color.lightGray));
        temp.setBackground(Color.white);
        JLabel label =
            new JLabel(VisualProxy._labels.getString("WizardSteps"),
                       SwingConstants.LEFT);
        label.setBackground(new Color(147, 186, 223));
        label.setOpaque(true);
        label.setBorder(BorderFactory.createLineBorder(Color.white));
        temp.add(label, BorderLayout.NORTH);
        _controlPanel.setLayout(new GridBagLayout());
        _controlPanel.setBackground(Color.white);
        temp.add(_controlPanel, BorderLayout.CENTER);
        add(temp, BorderLayout.WEST);

        // Build step panel, will be populated when steps are selected
        JPanel temp2 = new JPanel(new BorderLayout());
        _stepPanel.setLayout(new BorderLayout());
        _stepTitleLabel = new JLabel("", SwingConstants.LEFT);
        _stepTitleLabel.setFont(BOLD_FONT);
        // Reserves 3 px above the title and draws a black rule along its bottom row, restoring the
        // graphics colour afterwards.
        _stepTitleLabel.setBorder(new Border() {
            public Insets getBorderInsets(Component c) {
                return new Insets(3, 0, 0, 0);
            }
            public boolean isBorderOpaque() {
                return true;
            }
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                Color color = g.getColor();
                g.setColor(Color.black);
                g.drawLine((x + 1), (height - 1), (width - 1), (height - 1));
                g.setColor(color);
            }
        });
        temp2.add(_stepTitleLabel, BorderLayout.NORTH);
        temp2.add(_stepPanel, BorderLayout.CENTER);
        add(temp2, BorderLayout.CENTER);

        // Build step proxies
        _eventSelectionPanel = _conduit.requestVisualProxy("clientui.schedule.EventSelectionPanel");
        ((JComponent) _eventSelectionPanel).setEnabled(false);

        // Routes event types 4 to 8, 11 and 12 from the step proxy to this wizard's eventOccurred,
        // which hands them to MVPanel first.
        for (int i = 4; i <= 8; i++) {
            _eventSelectionPanel.registerForEvent(i, this);
        }
        _eventSelectionPanel.registerForEvent(11, this);
        _eventSelectionPanel.registerForEvent(12, this);

        // Type 0 from the event panel carries a service key; it rebuilds the step list for that
        // service.
        _eventSelectionPanel.registerForEvent(0, new MVEventListener(){
            public boolean eventOccurred(Object eventSource, Object eventData,
                                         int type) {
                onServiceSelection((String) eventData);
                return true;
            }
        });

        // A "Date" key with a null value still takes this branch and passes null to the proxy
        // request.
        if (params.containsKey("Date")) {
            _timeSelectionPanel = _conduit.requestVisualProxy("clientui.schedule.TimeSelectionPanel", (String) params.get("Date"));
        } else {
            _timeSelectionPanel = _conduit.requestVisualProxy("clientui.schedule.TimeSelectionPanel");
        }
        ((JComponent) _timeSelectionPanel).setEnabled(false);

        for (int i = 4; i <= 8; i++) {
            _timeSelectionPanel.registerForEvent(i, this);
        }
        _timeSelectionPanel.registerForEvent(11, this);
        _timeSelectionPanel.registerForEvent(12, this);

        // Build control panel step buttons and proxies
        _eventButton = new StepButton(0,
                                      VisualProxy._labels.getString("Event"),
                                      _eventSelectionPanel);
        // Step buttons stay disabled until initialize enables the whole wizard.
        _eventButton.setEnabled(false);

        _timeButton = new StepButton(1,
                                     VisualProxy._labels.getString("Time"),
                                     _timeSelectionPanel);
        _timeButton.setEnabled(false);

        // Pregenerate largest possible steps
        Dimension largestSize = new Dimension();

        // First loop through available services so we can generate
        // the largest possible size of control panel
        for (Enumeration e = VisualProxy._core.getKeys("ScheduleWizard");
               e.hasMoreElements(); ) {

            // Each call rebuilds the button column for this service, and the largest preferred
            // size across services is then pinned, so the column does not jump when the service
            // changes.
            String service = (String) e.nextElement();
            onServiceSelection(service);

            Dimension tempsize = _controlPanel.getPreferredSize();
            largestSize.width = largestSize.width < tempsize.width ?
                                tempsize.width : largestSize.width;
            largestSize.height = largestSize.height < tempsize.height ?
                                 tempsize.height : largestSize.height;
        }
        // Both minimum and preferred size are set so GridBag and BorderLayout keep the reserved
        // width even for services with fewer steps.
        _controlPanel.setMinimumSize(largestSize);
        _controlPanel.setPreferredSize(largestSize);

        // Resize scheduleWizard for services and their steps
        largestSize = new Dimension();

        for (Enumeration e = VisualProxy._core.getKeys("ScheduleWizard");
               e.hasMoreElements(); ) {

            String service = (String) e.nextElement();
            onServiceSelection(service);

            // Selecting a button swaps its proxy into _stepPanel through itemStateChanged, so
            // getPreferredSize here measures the wizard with that step showing.
            _eventButton.setSelected(true);
            Dimension tempsize = getPreferredSize();
            largestSize.width = largestSize.width < tempsize.width ?
                                tempsize.width : largestSize.width;
            largestSize.height = largestSize.height < tempsize.height ?
                                 tempsize.height : largestSize.height;

            _timeButton.setSelected(true);
            tempsize = getPreferredSize();
            largestSize.width = largestSize.width < tempsize.width ?
                                tempsize.width : largestSize.width;
            largestSize.height = largestSize.height < tempsize.height ?
                                 tempsize.height : largestSize.height;

            // Only the first service-specific step, at index 2, is measured; any later steps are
            // not shown during sizing.
            if (_controlPanel.getComponentCount() > 2) {

                ((StepButton) _controlPanel.getComponent(2)).setSelected(true);
                tempsize = getPreferredSize();
                largestSize.width = largestSize.width < tempsize.width ?
                                    tempsize.width : largestSize.width;
                largestSize.height = largestSize.height < tempsize.height ?
                                     tempsize.height : largestSize.height;
            }
        }
        // For example, if the time step needs 420x300 and a service step needs 380x340, the wizard
        // is pinned at 420x340.
        setPreferredSize(largestSize);
        setMinimumSize(largestSize);

        // Resets to the event step only, since the sizing loops left the last service selected;
        // the event step is selected in the last group first, else the time step stays selected
        // and never shows.
        _eventButton.setSelected(true);
        onServiceSelection(null);
    }

    /**
     * Loads the edited schedule from serviceManager, or seeds the time panel with the date, then
     * enables the wizard. Swing changes are queued with invokeLater, so this is meant to run off
     * the event thread.
     */
    public void initialize() {

        try {
            // _eventId is compared against each row's scheduleId string, and the loop stops at the
            // first match.
            if (_eventId != null) {

                // Search known list of schedules for specified event
                for (ElementIterator i = _conduit.callMethod("serviceManager",
                                                             "ListSchedule").iterator();
                       i.hasNext(); ) {

                    // Load event data from schedule list
                    _eventData = i.next();

                    if (_eventData.getChild("scheduleId").stringValue().equals(_eventId)) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // Switch to appropriate service panel
                                String temp = _eventData.getChild("service").stringValue();
                                // Kept before any suffix is added, so it holds the backend service
                                // name as stored in the schedule.
                                _previousService = temp;

                                // For services flagged "true" under EnhancedServices, the wizard
                                // key is the service name followed by the first parameter's string
                                // value.
                                if ("true".equalsIgnoreCase(VisualProxy._core.getValue("EnhancedServices." + temp))) {
                                    temp = temp + _eventData.getChild("parameters").getChild(0).stringValue();
                                }

                                // Refresh step proxies
                                _eventSelectionPanel.refresh(_eventData);
                                _timeSelectionPanel.refresh(_eventData.getChild("schedule"));

                                // Select new event type
                                _scheduledServices.remove(temp);
                                // Removing the cached proxy first is needed because the
                                // constructor's sizing pass created proxies with no event data.
                                // Without the removal, the edited schedule's parameters would
                                // never reach the service proxy.
                                onServiceSelection(temp);

                            }
                        });
                        break;
                    }
                }

            } else {

                // A new schedule with no Date param refreshes the time panel with null.
                _timeSelectionPanel.refresh(_date);
            }

            // Queued after the edit-loading runnable, so the wizard is enabled only after the
            // event thread has switched to the edited service.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setEnabled(true);
                }
            });

        } catch (MethodException e) {
            // The message is copied into a final local so the queued dialog can show it on the
            // event thread.
            final String message = e.getMessage();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JOptionPane.showMessageDialog(ScheduleWizard.this, message);
                }
            });
        }
    }

    /**
     * Besides the panel itself, propagates to the two fixed step buttons, their proxies, every
     * service step button from index 2 up, and every cached service proxy, including those of
     * services not currently shown.
     */
    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);

        _eventButton.setEnabled(enabled);
        _timeButton.setEnabled(enabled);
        ((JComponent) _eventSelectionPanel).setEnabled(enabled);
        ((JComponent) _timeSelectionPanel).setEnabled(enabled);

        // Starting at 2 leaves out the event and time buttons, which were handled above.
        for (int i = 2; i < _controlPanel.getComponentCount(); i++) {
            _controlPanel.getComponent(i).setEnabled(enabled);
        }

        for (Iterator i = _scheduledServices.values().iterator(); i.hasNext(); ) {
            ((JComponent) i.next()).setEnabled(enabled);
        }
    }

    /**
     * Only when MVPanel accepts the event, a type 0 event is treated as navigation: "Next"
     * advances _step by one and anything else steps back. Selecting the new button then shows its
     * panel. For example, with _step at 1, "Next" selects the button at index 2.
     */
    public boolean eventOccurred(Object eventSource, Object eventData,
                                 int type) {

        if (super.eventOccurred(eventSource, eventData, type)) {

            // Handle step navigation
            if (type == 0) {

                if (eventData.equals("Next")) {

                    _step++;

                } else {

                    _step--;
                }

                ((StepButton) _controlPanel.getComponent(_step)).setSelected(true);
            }

            return true;

        } else {

            return false;
        }
    }

    /**
     * Recomputes navigation after any step changes and reports it through eventOccurred. The data
     * is "Back", "Next", both concatenated or empty. The type is EVENT_COMPLETE only when every
     * step button carries a "Complete" property.
     */
    protected void broadcastEvent() {

        boolean complete = true;

        // Should we indicate that this step has valid data before allowing
        // the user to move forward?
        for (int i = 0;
               i < _controlPanel.getComponentCount() && complete; i++) {
            // The loop condition stops at the first step without the property, since complete can
            // no longer become true.
            complete &= (((StepButton) _controlPanel.getComponent(i)).getClientProperty("Complete") == null ?
                              false :
                              true);
        }


        // When the last step is enabled, Next is offered up to the last step. For example, with 4
        // buttons and _step 2, the data is "BackNext".
        if (_controlPanel.getComponentCount() > 0 &&
            _controlPanel.getComponent(_controlPanel.getComponentCount() - 1).isEnabled()) {

            eventOccurred(this,
                          new String((_step > 0 ? "Back" : "") +
                                     (_step < _controlPanel.getComponentCount() - 1 ?
                                      "Next" :
                                      "")),
                          (complete ? MVEventListener.EVENT_COMPLETE : MVEventListener.EVENT_INCOMPLETE));

        } else {

            // With the last step disabled, Next stops one step before it. For example, with 4
            // buttons and _step 2, the data is only "Back".
            eventOccurred(this,
                          new String((_step > 0 ? "Back" : "") +
                                     (_step < _controlPanel.getComponentCount() - 2 ? "Next" : "")),
                          (complete ? MVEventListener.EVENT_COMPLETE : MVEventListener.EVENT_INCOMPLETE));
        }
    }

    /**
     * Rebuilds the button column for a service key. The event button is always present; the time
     * button and the configured service steps are added only for a non-null key. _step is then
     * reset to 0 and the event step is selected.
     */
    protected void onServiceSelection(String type) {

        // Build and reset step panel
        _currentService = type;

        // Shut down all steps but the event and time steps, then clear them all
        for (int i = 2; i < _controlPanel.getComponentCount(); i++) {

            ((StepButton) _controlPanel.getComponent(i)).shutDown();
        }
        // The event and time buttons are reused after removeAll and keep their proxy
        // registrations; only the service buttons above were detached.
        _controlPanel.removeAll();

        // Build new steps
        LinkedList steps = new LinkedList();
        // A fresh group each time keeps exactly one step selected among the buttons of the new
        // column.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(_eventButton);
        steps.add(_eventButton);

        // A null key, as at the end of the constructor, leaves a column with just the event step.
        if (_currentService != null) {

            buttonGroup.add(_timeButton);
            steps.add(_timeButton);

            // where the service wizard resides
            try {

                // The proxy class is named by "ScheduleWizard.<service>.proxy"; if that key is
                // missing, the outer catch skips all service steps but keeps the time step.
                if (!_scheduledServices.containsKey(_currentService)) {

                    VisualProxy proxy = null;

                    if (_eventData == null) {

                        proxy =
                            _conduit.requestVisualProxy(VisualProxy._core.getValue("ScheduleWizard." +
                                    _currentService +
                                    ".proxy"));

                    } else {

                        // When editing, the proxy is created with the schedule's "parameters"
                        // child so it can show the stored values.
                        proxy =
                            _conduit.requestVisualProxy(VisualProxy._core.getValue("ScheduleWizard." +
                                                        _currentService +
                                                        ".proxy"),
                                                        _eventData.getChild("parameters"));
                    }

                    for (int i = 4; i <= 8; i++) {
                        proxy.registerForEvent(i, this);
                    }
                    proxy.registerForEvent(11, this);
                    proxy.registerForEvent(12, this);
                    // Cached only after its event registrations, so a cached proxy always routes
                    // types 4 to 8, 11 and 12 to the wizard.
                    _scheduledServices.put(_currentService, proxy);
                }
                VisualProxy serviceProxy = (VisualProxy) _scheduledServices.get(_currentService);

                // Service steps are numbered after event (0) and time (1), which also makes their
                // labels read "Step 3" and onward.
                int count = 2;

                // Add remaining service steps after time selection
                for (Enumeration e =
                       VisualProxy._core.getKeys("ScheduleWizard." +
                                                 _currentService +
                                                 ".steps");
                       e.hasMoreElements(); ) {

                    String param = (String) e.nextElement();

                    StepButton button = null;
                    // The label key comes from "<step>.name" when present, otherwise from the step
                    // key's own value; either key then goes through the label bundle.
                    try {
                        button =
                                new StepButton(count,
                                               VisualProxy._labels.getString(VisualProxy._core.getValue("ScheduleWizard." +
                                       _currentService +
                                       ".steps." +
                                       param +
                                       ".name")),
                                               serviceProxy,
                                               param);
                    } catch (MissingResourceException exe) {
                        // If this lookup also fails, the exception leaves the loop through the
                        // outer catch, dropping this step and all later ones.
                        button =
                                new StepButton(count,
                                               VisualProxy._labels.getString(VisualProxy._core.getValue("ScheduleWizard." +
                                       _currentService +
                                       ".steps." +
                                       param)),
                                               serviceProxy,
                                               param);
                    }
                    // A step with a "dependentStep" entry stores that prefix as "Dependent". It
                    // starts enabled only when editing, and a matching completion event enables it
                    // later. Steps without the entry skip both lines.
                    try {
                        button.putClientProperty("Dependent",
                                                 VisualProxy._core.getValue("ScheduleWizard." +
                                _currentService +
                                ".steps." +
                                param +
                                ".dependentStep"));
                        button.setEnabled(_eventId != null);
                    } catch (MissingResourceException e1) {
                    }
                    buttonGroup.add(button);
                    steps.add(button);
                    count++;
                }

                // Refreshes the service proxy once for the whole rebuilt column, including cached
                // proxies reused from an earlier selection.
                serviceProxy.refresh();

            } catch (MissingResourceException e) {
            }
        }

        // Add new steps to composite
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.gridx = 0;
        constraints.weightx = 1;

        for (Iterator i = steps.iterator(); i.hasNext(); ) {

            StepButton button = (StepButton) i.next();

            constraints.gridy = steps.indexOf(button);
            // Only the last button gets vertical weight, so the extra height collects under it and
            // the steps stay packed at the top.
            constraints.weighty = i.hasNext() ? 0 : 1;
            _controlPanel.add(button, constraints);
        }

        // Make sure changes are displayed
        _controlPanel.revalidate();
        _controlPanel.repaint();

        // Selecting index 0 shows the event panel and triggers broadcastEvent through
        // itemStateChanged.
        _step = 0;
        ((StepButton) _controlPanel.getComponent(_step)).setSelected(true);
    }

    /**
     * Applies the wizard on the conduit's posted task. The time panel's run data becomes the
     * schedule element with the event panel's run data under "description". The current service
     * proxy is synchronized first, and the schedule is sent to serviceManager only after it
     * succeeds.
     */
    public void synchronize(SynchronizationListener listener) {

        final String extTitle =
            new StringBuffer(": ").append(VisualProxy._labels.getString(_currentService)).toString();

        _conduit.post(new Runnable() {
            public void run() {

                // Both fixed panels must implement ScheduledService, or these casts throw
                // ClassCastException.
                Element runData =
                    ((ScheduledService) _timeSelectionPanel).getRunData();
                runData.addChild("description",
                                 ((ScheduledService) _eventSelectionPanel).getRunData());
                final Element schedElem = runData;

                ((VisualProxy) _scheduledServices.get(_currentService)).synchronize(new SynchronizationMonitor(ScheduleWizard.this,
                                                                                    listener,
                                                                                    new StringBuffer(VisualProxy._labels.getString("ApplyingScheduleChanges")).append(extTitle).toString(),
                                                                                    new StringBuffer(VisualProxy._labels.getString("FinishedApplyingScheduleChanges")).append(extTitle).toString(),
                                                                                    new StringBuffer(VisualProxy._labels.getString("ErrorApplyingScheduleChanges")).append(extTitle).toString()) {

                    public void synchronizationFailed(VisualProxy proxy) {
                        super.synchronizationFailed(proxy);
                    }

                    // Three paths: a new schedule is scheduled, an edited one with an unchanged
                    // backend service is rescheduled by id, and an edited one whose backend
                    // service changed is unscheduled under the old name and scheduled under the
                    // new one.
                    public void synchronizationSucceeded(VisualProxy proxy) {

                        incrementCalls();
                        if (_eventId !=  null) {

                            // The backend name is read from "ScheduleWizard.<service>.service",
                            // which can differ from the wizard key when a parameter suffix was
                            // added.
                            if (!_previousService.equals(VisualProxy._core.getValue("ScheduleWizard." +
                                                        _currentService + 
                                                        ".service"))) {

                                try {

                                    // _eventId must parse as a decimal integer, otherwise the
                                    // Integer constructor throws NumberFormatException.
                                    _conduit.callMethod("serviceManager",
                                                        "UnscheduleService",
                                                        new ListElem().add(_previousService).add((Element) new NumberElem(new Integer(_eventId))));
                                    _conduit.callMethod("serviceManager",
                                                        "ScheduleService",
                                                        new ListElem().add(VisualProxy._core.getValue("ScheduleWizard." +
                                             _currentService +
                                             ".service")).add(schedElem).add(((ScheduledService) _scheduledServices.get(_currentService)).getRunData()),
                                                        this);

                                } catch (MethodException e) {

                                    synchronizationFailed(proxy);
                                }

                            } else {

                                // The argument list is backend service, schedule id, schedule
                                // element, then the service proxy's run data; the monitor itself
                                // is passed as the last argument.
                                _conduit.callMethod("serviceManager",
                                                    "RescheduleService",
                                                    new ListElem().add(VisualProxy._core.getValue("ScheduleWizard." +
                                             _currentService +
                                             ".service")).add((Element) new NumberElem(new Integer(_eventId))).add(schedElem).add(((ScheduledService) _scheduledServices.get(_currentService)).getRunData()),
                                                    this);
                            }

                        } else {

                            // New schedules omit the id: backend service, schedule element, then
                            // the service proxy's run data.
                            _conduit.callMethod("serviceManager",
                                                "ScheduleService",
                                                new ListElem().add(VisualProxy._core.getValue("ScheduleWizard." +
                                         _currentService +
                                         ".service")).add(schedElem).add(((ScheduledService) _scheduledServices.get(_currentService)).getRunData()),
                                                this);
                        }
                        finalCall();
                    }
                });
            }
        });
    }

    /**
     * One entry in the step column. It shows "Step N: name" plus two status lines, listens to its
     * proxy's completion events, and on selection puts its proxy into the step panel.
     */
    class StepButton
        extends JToggleButton
        implements ItemListener, MVEventListener {

        int _index;
        VisualProxy _proxy;
        String _param;
        JLabel _name;
        JLabel _description1;
        JLabel _description2;

        /**
         * Keeps every step button at least 200 px wide, so short labels do not narrow the column.
         */
        public Dimension getMinimumSize() {

            Dimension temp = super.getMinimumSize();

            temp.width = temp.width < 200 ? 200 : temp.width;

            return temp;
        }

        /**
         * Also greys out the three labels, which do not follow their parent's enabled state on
         * their own.
         */
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);

            for (int i = 0; i < getComponentCount(); i++) {
                getComponent(i).setEnabled(enabled);
            }
        }

        /**
         * Undoes the two registrations made in the constructor, so a button dropped by
         * onServiceSelection no longer reacts to its proxy.
         */
        protected void shutDown() {
            _proxy.unregisterForEvent(10, this);
            _proxy.unregisterForEvent(9, this);
        }

        protected StepButton(int index, String name, VisualProxy proxy) {
            this(index, name, proxy, null);
        }

        protected StepButton(int index, String name, VisualProxy proxy, String param) {

            _description1 =
                    new JLabel("(" + VisualProxy._labels.getString("NotCompleted") + ")");
            _description2 = new JLabel("");
            _index = index;
            _proxy = proxy;
            _param = param;

            // Four rows give the name and two description lines, plus an empty fourth row.
            setLayout(new GridLayout(4, 1));
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            setBackground(Color.white);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            setFocusPainted(false);

            // The number is index plus one, so the button at index 2 reads "Step 3: " followed by
            // its name.
            _name =
                    new JLabel(MessageFormat.format(VisualProxy._labels.getString("StepX"),
                                                    new Object[] {String.valueOf(_index + 1)}) +
                               ": " +
                               name);
            _name.setForeground(Color.blue);
            // Underlines the name in its own colour, only as wide as its preferred text width,
            // using a 1 px bottom inset.
            _name.setBorder(new Border() {
                public Insets getBorderInsets(Component c) {
                    return new Insets(0, 0, 1, 0);
                }
                public boolean isBorderOpaque() {
                    return false;
                }
                public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                    Color color = g.getColor();
                    g.setColor(c.getForeground());
                    g.drawLine(x, (height - 1), c.getPreferredSize().width, (height - 1));
                    g.setColor(color);
                }
            });

            add(_name);
            add(_description1);
            add(_description2);
            addItemListener(this);
            // Type 10 marks the step complete and type 9 incomplete, as handled in eventOccurred.
            _proxy.registerForEvent(10, this);
            _proxy.registerForEvent(9, this);
        }

        /**
         * Updates the status lines and the "Complete" flag from a proxy message. A button with a
         * param only accepts text that starts with that param. A button without one accepts events
         * from any other source. Always returns true.
         */
        public boolean eventOccurred(Object source, Object data, int type) {

            // data must be a String; any other type throws ClassCastException here.
            String text = (String) data;

            // If a param was specified, this button only responds to event data
            // starting with it, otherwise it handles events from other sources
            if ((source != this && _param == null) || text.startsWith(_param)) {

                // Enable all wizard steps that are dependent on this one
                for (int i = 0; i < _controlPanel.getComponentCount(); i++) {

                    // Any step whose "Dependent" prefix begins the message text is enabled. Steps
                    // without that property make startsWith throw NullPointerException, which the
                    // catch turns into a skip.
                    try {

                        if (data != null &&
                            text.startsWith(((String) ((StepButton) _controlPanel.getComponent(i)).getClientProperty("Dependent")))) {

                            ((StepButton) _controlPanel.getComponent(i)).setEnabled(true);
                        }

                    } catch (NullPointerException npe) {
                    }
                }

                // Drops the param and one separator character. For example, with param "dest" and
                // text "dest:file\nsize", the result is "file\nsize".
                text = _param == null ? text : text.substring(_param.length() + 1);

                StringTokenizer tokenizer = new StringTokenizer(text, "\n");
                // Type 10 shows the first two lines of the text; any other type restores
                // "(NotCompleted)" and clears the second line. Type 10 needs at least one
                // non-empty line, or nextToken throws NoSuchElementException.
                _description1.setText(type == 10 ?
                                      tokenizer.nextToken() : new StringBuffer("(").append(VisualProxy._labels.getString("NotCompleted")).append(")").toString());

                if (tokenizer.hasMoreTokens()) {
                    _description2.setText(type == 10 ?
                                          tokenizer.nextToken() : "");
                } else {
                    _description2.setText("");
                }

                // A non-null value is what broadcastEvent counts as complete; null clears it.
                putClientProperty("Complete", type == 10 ?
                                            (new Boolean(true)) : null);

                broadcastEvent();

            } else {

                return true;
            }

            return true;
        }

        /**
         * Fires for both selection and deselection when the ButtonGroup moves the selection.
         */
        public void itemStateChanged(ItemEvent e) {

            switch (e.getStateChange()) {
            case ItemEvent.SELECTED:
                setBackground(new Color(224, 224, 224));

                // Display appropriate step panel
                _step = _index;
                // The panel title repeats the button's "Step N: name" text.
                _stepTitleLabel.setText(_name.getText());
                _stepPanel.removeAll();

                // Service steps share one proxy, so the param tells it which part to show; the
                // event and time steps refresh without one.
                if (_param != null) {
                    // Refresh step proxy
                    _proxy.refresh(_param);
                } else {
                    _proxy.refresh();
                }
                _stepPanel.add((JComponent) _proxy);
                ((JComponent) _proxy).requestDefaultFocus();
                _stepPanel.revalidate();
                _stepPanel.repaint();
                // The navigation is recomputed because the selected index, and with it Back/Next,
                // has changed.
                broadcastEvent();
                break;

            case ItemEvent.DESELECTED:
                setBackground(Color.white);
            }
        }
    }
}
