package com.dranotia.clientui.folder.configure;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.WrappedFlowLayout;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.PlainDocument;

/**
 * View component for configuring the characteristics of a folder.
 * This component provides a panel that allows the user to modify the name and the population devices of a folder
 */
public class ConfigureFolder extends MVPanel implements DocumentListener, EventListener {

    /**
     * Localized titles for the folder population tab panes
     */
    static String[] TAB_TITLE = { VisualProxy._labels.getString("Filter"),
                                  VisualProxy._labels.getString("ManualSelection") };
    
    /**
     * Names of the proxies that populate the tab panes
     */
    static String[] TAB_PROXY = { "clientui.folder.configure.PopulateByFilter",
                                  "clientui.folder.configure.PopulateByManualSelection" };
    
    /**
     * Icons for the folder population tab panes
     */
    static ImageIcon[] TAB_ICON = new ImageIcon[2];

    static {
        try {
            TAB_ICON[0] = new ImageIcon(ImageLoader.getImage("/graphics/filter.gif"));
            TAB_ICON[1] = new ImageIcon(ImageLoader.getImage("/graphics/manual.gif"));
        }
        catch (IOException ioe) {
            System.err.println("Error loading filter icon: "+ioe.getMessage());
        }
    }

    /**
     * Folder name of the root folder
     */
    static String ROOT_FOLDER = "rootFolder._folders.folders:0";
    /**
     * Folder being configured
     */
    String _folder;
    
    /**
     * Name of the folder being configured
     */
    JTextField _name = new JTextField(20);
    
    /**
     * Tab pane containing the components for configuring the
     * population devices of the folder being configured
     */
    JTabbedPane _tabbedPane;
    
    /**
     * Visual proxies for modifying the population criteria of the folder
     */
    FolderPopulation[] _folderPopulation;

    /**
     * Undo button
     */
    JButton _undoButton;
    
    /**
     * Apply button
     */
    JButton _applyButton;

    /**
     * Flag indicating if initialization sequence has been performed
     */
    boolean _initialized = false;

    /**
     * Flag indicating if configuring a newly created folder
     */
    boolean _newFolder = false;
 
    /**
     * Method of the DocumentListener interface; re-evaluates the state of the panel
     *
     * @param de  The document change event
     */
    public void changedUpdate(DocumentEvent de) {
        eventOccurred(this, new String(), 2);
    }

    /**
     * Handles events received for the folder being configured
     *
     * @param deviceSerialNumber The folder ID
     * @param event The name of the event
     * @param eventData Data associated with the event
     */
    public void event(final String deviceSerialNumber, final String event, final Element eventData) {
    
        if (event.equals("folderNameChanged")) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    String displayName = eventData.stringValue();
                    if (displayName.length() == 0) {
                        displayName = VisualProxy._labels.getString("AllDevices");
                    }
                    // The listener is detached while the text is set programmatically, so the
                    // change is not reported as a user edit and does not enable the Undo and Apply
                    // buttons.
                    _name.getDocument().removeDocumentListener(ConfigureFolder.this);
                    _name.setText(displayName);
                    // The shown name is stored as the client property "OriginalName"; an empty
                    // folder name is shown and stored as the localized "AllDevices" label.
                    _name.putClientProperty("OriginalName", displayName);
                    _name.getDocument().addDocumentListener(ConfigureFolder.this);
                }
            });
        }

        else if (event.equals("filterChanged")) {
            // Revise the population criteria
            for (int i = 0, j = 0; i < _folderPopulation.length; i++) {
                // Each panel reads its part of the filter, starting at the index returned by the previous one
                j = _folderPopulation[i].setFilter((ListElem)eventData, j);
                // The index returned by the first panel is used as is; after every later panel it
                // is advanced by one before being passed on. For two panels where the first
                // returns 3, the second starts reading at 3.
                if (i > 0) {
                    j++;
                }
            }
        }

        else if (event.equals("newFolder")) {
            // Terminate the temporary observation when the folder is committed to persistence
            if (_newFolder) {
                
                // Remove the temporary observation of the parent folder
                _conduit.removeObserver(deviceSerialNumber, "newFolder", this, new RemoveObserverAdapter());
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // The committed folder's id is sent with event type 1 on the Swing thread.
                        eventOccurred(ConfigureFolder.this, eventData.stringValue(), 1);
                    }
                });
                
            }
                
        }

        else {
            // Any other observed event, such as "folderBeingRemoved", ends this panel.
            shutDown();
            
        }
    }

    /**
     * This method processes the event received from various components of this panel and delegates the task of notifying the
     * event observers to the superclass. The method also enables/disables the buttons (apply and undo) based on the event.
     *
     * @param component Identifies the visual component that originated the event
     * @param eventData Information related to the event
     * @param eventType The categorization of the event
     *
     * @return The result of notifying the superclass
     */
    public boolean eventOccurred(Object component, Object eventData, int eventType) {
        
        // Only event type 2 (a change that may affect completeness) is re-evaluated here; any
        // other type, or one already handled, is passed straight to the superclass.
        if ((eventType != 2) || alreadyHandled(eventData, eventType)) {
            return super.eventOccurred(component, eventData, eventType);
        }
        
        // Allow the apply button to be enabled only if the name text field is not empty & the other panels are complete
        boolean enableApply = true;
        // The root folder has no population panels, so for it only the name decides whether Apply
        // can be enabled.
        if (!_folder.equals(ROOT_FOLDER)) {
            // Verify that the other panels are complete also
            int panel = 0;
            // The loop stops at the first incomplete panel, so later panels are not asked once
            // Apply is already ruled out.
            while ((panel < _folderPopulation.length) && enableApply) {
                enableApply &= _folderPopulation[panel++].isComplete();
            }
        }
        enableApply &= (_name.getText().trim().length() > 0);
        
        // Both buttons exist only when the panel was built with the apply flag set, so testing one
        // of them covers both.
        if (_applyButton != null) {
            // Enable buttons
            _undoButton.setEnabled(true);
            _applyButton.setEnabled(enableApply);
        }

        // Notify the superclass
        return super.eventOccurred(component, eventData, (enableApply ? 2 : 3));
        
    }

    /**
     * Overrides the superclass method to provide a localized title for this panel
     *
     * @return The title of the panel
     */
    public String getTitle() {

        return VisualProxy._labels.getString("FolderConfiguration");

    }

    /**
     * Synchronize this visual component with the state of the associated output component
     *
     */
    public void initialize() {
        try {
            // Observers are registered only on the first call; later calls from refresh only
            // re-read the folder settings.
            if (!_initialized) {
                // Begin listening for events related to the folder being configured
                if (!_folder.startsWith("NewFolder")) {
                    _conduit.addObserver(_folder, "folderNameChanged", this);
                }
                
                if (!_folder.equals(ROOT_FOLDER)) {
                    if (!_folder.startsWith("NewFolder")) {
                        _conduit.addObserver(_folder, "filterChanged", this);
                        _conduit.addObserver(_folder, "folderBeingRemoved", this);
                    }
                    else {
                        // Listen for the creation of the new folder
                        String parentID = _folder.substring("NewFolder".length());
                        _conduit.addObserver(parentID, "newFolder", this);
                    }
                }
            }
            
            // Get information about the folder
            if (_folder.startsWith("NewFolder")) {
                // Define information about the new folder
                event(_folder, "folderNameChanged", new StringElem(getUniqueName()));
                // A new folder starts with a filter whose first entry is false.
                event(_folder, "filterChanged", new ListElem().add(false));
            }
            else {
                // Query the current settings on the folder
                event(_folder, "folderNameChanged", _conduit.callMethod(_folder, "getName"));
                if (!_folder.equals(ROOT_FOLDER)) {
                    event(_folder, "filterChanged", _conduit.callMethod(_folder, "getFilter"));
                    // The tab matching the folder's current population type is chosen only once,
                    // so a refresh does not move the user's tab selection.
                    if (!_initialized) {
                        // Identify the originally selected tab
                        int folderPopulation = 0;
                        for(int i = 0; i < _folderPopulation.length; i++) {
                            String populationType = _folderPopulation[i].getFilter().getChild(0).stringValue();
                            // The first panel whose filter does not start with "false" is taken as
                            // the active population type; if every panel reads "false", the first
                            // tab stays selected.
                            if(!populationType.equals("false")) {
                                folderPopulation = i;
                                break;
                            }
                        }
                        
                        final int finalIndex = folderPopulation;
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                _tabbedPane.setSelectedIndex(finalIndex);
                            }
                        });
                    }
                }
            }
            
            // Set before the deferred runnable runs, so a second call will not register the
            // observers again.
            _initialized = true;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setEnabled(true);
                    
                    if (_folder.startsWith("NewFolder")) {
                        // Ensure that the initial state accurately reflects the fields of the new folder
                        changedUpdate(null);
                        // For a new folder, changedUpdate evaluates the initial name and panels as
                        // if edited, so Apply can be enabled at once; event type 10 is then sent
                        // to observers.
                        eventOccurred(ConfigureFolder.this, new String(), MVEventListener.EVENT_COMPLETE);
                    }
                    
                    // Select the contents of the name text field & assign the keyboard focus to it
                    _name.selectAll();
                    _name.requestFocus();
                    
                }
            });
        
        }
        catch (OutputConduitException oce) {
            // Unable to query the folder
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Remove all the components of the folder configuration panel
                    removeAll();
                    
                    // Add an error label to this panel
                    add(new JLabel(VisualProxy._labels.getString("Error")), BorderLayout.NORTH);
                    revalidate();
                    repaint();
                }
            });
        
        }
    }

    /**
     * Method of the DocumentListener interface; re-evaluates the state of the panel
     *
     * @param de  The document change event
     */
    public void insertUpdate(DocumentEvent de) {
        changedUpdate(de);
    }

    /**
     * Reinitialize this panel
     *
     */
    public void refresh() {
        // Since we are discarding/forgetting any pending/uncommitted changes, fake an apply event to disable the Apply and
        // Undo buttons and to disable this panel
        eventOccurred(this, new String(), 3);
        // Disabling after the fake type 3 event also forces the Undo and Apply buttons off.
        setEnabled(false);
        
        // An unsaved new folder has nothing to restore, so Undo (labelled Cancel) sends event type
        // 1 to observers instead of re-reading the folder.
        if (_folder.startsWith("NewFolder")) {
            // Cancel the configuration of the new folder
            eventOccurred(this, new String(), 1);
        }
        else {
            // Initialize the panel with the current configuration values of the folder being configured
            _conduit.post(new Runnable() {
                public void run() {
                    initialize();
                }
            });
        }
    }

    /**
     * Method of the DocumentListener interface; re-evaluates the state of the panel
     *
     * @param de  The document change event
     */
    public void removeUpdate(DocumentEvent de) {
        changedUpdate(de);
    }

    /**
     * Overrides the superclass method to enable/disable the components of the folder configuration panel
     *
     * @param enabled Flag indicating whether to enable or disable the components of this panel
     */
    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);
        
        // Enable/disable all the sub-components
        _name.setEnabled(enabled);
        if (!_folder.equals(ROOT_FOLDER)) {
            _tabbedPane.setEnabled(enabled);
            for (int i = 0; i < _folderPopulation.length; i++) {
                _folderPopulation[i].setEnabled(enabled);
            }
        }
        
        // The buttons are left disabled by any enable or disable; only a later change event
        // re-enables them.
        if (_applyButton != null) {
            // The undo/apply buttons do not follow the usual rules of enabling: they are always disabled here
            _undoButton.setEnabled(false);
            _applyButton.setEnabled(false);
        }
    
    }

    /**
     * Stops listening for events related to the folder being configured
     */
    public void shutDown() {
    
        super.shutDown();
    
        // Stop listening for events    
        RemoveObserverAdapter cleanup = new RemoveObserverAdapter();
        // Observers are removed to match what initialize registered: name, filter and removal
        // events for a persisted folder, or the parent's "newFolder" event for a new one.
        if (!_folder.startsWith("NewFolder")) {
            _conduit.removeObserver(_folder, "folderNameChanged", this, cleanup);
            if (!_folder.equals(ROOT_FOLDER)) {
                _conduit.removeObserver(_folder, "filterChanged", this, cleanup);
                _conduit.removeObserver(_folder, "folderBeingRemoved", this, cleanup);
                for (int i = 0; i < _folderPopulation.length; i++) {
                    _folderPopulation[i].shutDown();
                }
            }
        }
        else {
            String parentID = _folder.substring("NewFolder".length());
            _conduit.removeObserver(parentID, "newFolder", this, cleanup);
        }
        
    }

    /**
     * Applies the changes made on this panel to the monitored device
     *
     * @param synchronizer Momentarily handles control of this panel
     */
    public void synchronize(SynchronizationListener synchronizer) {
        
        // Initialize a synchronization monitor to provide progress feedback for the activation of this configuration
        final String displayName = _name.getText().trim();
        final SynchronizationMonitor monitor = new SynchronizationMonitor(this, synchronizer,
                                                                          VisualProxy._labels.getString("ApplyingFolderChanges")+
                                                                          ": "+displayName,
                                                                          VisualProxy._labels.getString("FinishedApplyingFolderChanges")+
                                                                          ": "+displayName,
                                                                          VisualProxy._labels.getString("ErrorApplyingFolderChanges")+
                                                                          ": "+displayName);
        
        // Apply the changes via the output conduit thread
        _conduit.post(new Runnable() {
            public void run() {
                // The folder's filter: each panel's part, every later part joined to the ones before by OR
                ListElem filter = new ListElem();
                for (int i = 0; _folderPopulation != null && i < _folderPopulation.length; i++) {
                    for (ElementIterator ei = _folderPopulation[i].getFilter().iterator(); ei.hasNext(); filter.add(ei.next()));
                    if (i > 0) {
                        filter.add("OR");
                    }
                }
                if (_folder.startsWith("NewFolder")) {
                    // The committed folder is reported through the parent's "newFolder" event
                    _newFolder = true;
                    monitor.incrementCalls();
                    _conduit.callMethod(_folder.substring("NewFolder".length()), "addFolder", new ListElem().add(displayName).add(filter), monitor);
                }
                else {
                    if (!displayName.equals(_name.getClientProperty("OriginalName"))) {
                        monitor.incrementCalls();
                        _conduit.callMethod(_folder, "setName", new ListElem().add(displayName), monitor);
                    }
                    if (_folderPopulation != null && !_folder.equals(ROOT_FOLDER)) {
                        monitor.incrementCalls();
                        _conduit.callMethod(_folder, "setFilter", new ListElem().add(filter), monitor);
                    }
                }
                monitor.finalCall();

                // Show the applied name on the Swing event thread
                SwingUtilities.invokeLater(new FolderNameUpdate(displayName));
            }
        });

        // Reflect that there are no uncommitted changes
        eventOccurred(this, new String(), 3);
    
    }

    /**
     * Creates and initializes this view component for a placeholder folder
     *
     * @param outputConduit The associated output conduit
     */
    public ConfigureFolder(OutputConduit outputConduit) {
        // The placeholder folder id "Dummy" shows the buttons and population tabs but does not
        // start with "NewFolder".
        this(outputConduit, "Dummy", true);
        
    }

    /**
     * Creates and initializes this view component for configuring the folder named by the "Target" entry
     *
     * @param outputConduit The associated output conduit
     * @param configuration The "Target" folder and the optional "Apply" flag
     */
    public ConfigureFolder(OutputConduit outputConduit, Hashtable configuration) {
        this(outputConduit, (String)configuration.get("Target"),
             (configuration.containsKey("Apply") ? ((Boolean)configuration.get("Apply")).booleanValue() : true));

    }

    /**
     * Private utility constructor
     *
     * @param conduit The associated output conduit
     * @param folder The folder to configure
     * @param apply Flag indicating whether to show the undo/apply buttons
     */
    private ConfigureFolder(OutputConduit conduit, String folder, boolean apply) {

        super(conduit);

        // Identify the object being monitored
        _folder = folder;
        
        // Define the layout of the entire panel
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        // Add the components related to the name
        Container namePanel = new JPanel();
        namePanel.setLayout(new WrappedFlowLayout(FlowLayout.LEFT)); 
        namePanel.add(new JLabel(VisualProxy._labels.getString("Name")));
        _name.setDocument(new PlainDocument());
        _name.setEnabled(false);
        _name.getDocument().addDocumentListener(this);
        _name.getAccessibleContext().setAccessibleName("NameTextField");
        namePanel.add(_name);
        add(namePanel, BorderLayout.NORTH);
        
        Container buttonPanel = new JPanel();
        if (apply) {
            // Add buttons for applying the changes to the device
            buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
            // For a new folder this button discards the folder, so it is labelled Cancel until the
            // folder is applied.
            _undoButton = new JButton(VisualProxy._labels.getString(_folder.startsWith("NewFolder") ? "Cancel" : "Undo"));
            _undoButton.setEnabled(false);
            _undoButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    refresh();
                }
            });
            buttonPanel.add(_undoButton);
        
            _applyButton = new JButton(VisualProxy._labels.getString("Apply"));
            _applyButton.setEnabled(false);
            _applyButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    synchronize();
                }
            });
            buttonPanel.add(_applyButton);
        }
        
        if (!_folder.equals(ROOT_FOLDER)) {
            // Add components for identifying the population devices for the folder
            TitledBorder tabsBorder = new TitledBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0),
                                                       VisualProxy._labels.getString("Devices"));
            Font fontTitle = tabsBorder.getTitleFont();
            tabsBorder.setTitleFont(new Font(fontTitle.getName(), Font.BOLD, fontTitle.getSize()));
            _tabbedPane = new JTabbedPane(JTabbedPane.TOP);
            _tabbedPane.setBorder(tabsBorder);
            _tabbedPane.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent se) {
                    // Switching tabs activates the panel for the newly selected population type.
                    _folderPopulation[_tabbedPane.getSelectedIndex()].activate();
                }
            });
            _tabbedPane.getAccessibleContext().setAccessibleName("FolderPopulationTabbedPane");
            _folderPopulation = new FolderPopulation[TAB_PROXY.length];
            for (int i = 0; i < TAB_PROXY.length; i++) {
                _folderPopulation[i] = (FolderPopulation)_conduit.requestVisualProxy(TAB_PROXY[i], _folder);
                // Type 2 events from the population panels make this panel re-check whether Apply
                // may be enabled.
                _folderPopulation[i].registerForEvent(2, this);
                _tabbedPane.addTab(TAB_TITLE[i], TAB_ICON[i], _folderPopulation[i]);
            }
            add(_tabbedPane, BorderLayout.CENTER);
            add(buttonPanel, BorderLayout.SOUTH);
            
        } else {
            // Special configuration container for the root folder
            // Simply provide an informative message with no ability to enter any data
            JPanel rootConfigPanel = new JPanel();
            TitledBorder rootConfigBorder = new TitledBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0),
                                                             VisualProxy._labels.getString("Devices"));
            Font fontRoot = rootConfigBorder.getTitleFont();
            rootConfigBorder.setTitleFont(new Font(fontRoot.getName(), Font.BOLD, fontRoot.getSize()));
            rootConfigPanel.setBorder(rootConfigBorder);
            rootConfigPanel.setLayout(new GridBagLayout());
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.anchor = GridBagConstraints.NORTH;
            JComponent descriptionOfRoot = new JLabel(VisualProxy._labels.getString("ConfigureRootFolder"));
            descriptionOfRoot.setOpaque(true);
            descriptionOfRoot.setBackground(Color.white);
            descriptionOfRoot.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            gridBagConstraints.gridx = 0;
            gridBagConstraints.weightx = 1;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weighty = 0;
            gridBagConstraints.insets = new Insets(0, 0, 0, 5);
            rootConfigPanel.add(descriptionOfRoot, gridBagConstraints);
            gridBagConstraints.gridy++;
            gridBagConstraints.weighty = 1;
            gridBagConstraints.insets = new Insets(5, 0, 0, 0);
            rootConfigPanel.add(buttonPanel, gridBagConstraints);
            add(rootConfigPanel, BorderLayout.CENTER);

        }
                
    }
   
    /**
     * Shows the applied folder name; to be run on the Swing event thread.
     */
    private final class FolderNameUpdate implements Runnable {
        private final String displayName;

        public void run() {

            if (_undoButton != null) {
                // Once applied, the folder exists, so the Cancel button now undoes changes.
                _undoButton.setText(VisualProxy._labels.getString("Undo"));
            }
            
            // The listener is detached while the applied name is written back, so the write-back
            // is not reported as a user edit that would re-enable the Undo and Apply buttons.
            _name.getDocument().removeDocumentListener(ConfigureFolder.this);
            _name.setText(displayName);
            _name.putClientProperty("OriginalName", displayName);
            _name.getDocument().addDocumentListener(ConfigureFolder.this);
        }

        /**
         * Constructor
         *
         * @param displayName The name to show
         */
        FolderNameUpdate(final String displayName) {
            this.displayName = displayName;
        }
    }


    /**
     * Builds a default name that no sibling under the parent already uses, trying 1, 2, 3 and so
     * on in the localized "FolderX" pattern; if "Folder 1" and "Folder 2" exist, attempt 3 is
     * returned.
     */
    private String getUniqueName() throws MethodException {
        Vector nameList = new Vector(10, 10);
        ElementIterator ei = _conduit.callMethod(_folder.substring("NewFolder".length()),
                                                 "getFolders").iterator();
        while (ei.hasNext()) {
            nameList.addElement(_conduit.callMethod(ei.next().stringValue(), "getName").stringValue());
        }

        String folderBase = VisualProxy._labels.getString("FolderX");
        int attempt = 1;
        String currAttempt = null;
        do {
            // The number is formatted as a string so MessageFormat adds no locale grouping to it.
            currAttempt = MessageFormat.format(folderBase, String.valueOf(attempt));
            attempt++;
        } while (nameList.contains(currAttempt));

        return currAttempt;
    }
}
