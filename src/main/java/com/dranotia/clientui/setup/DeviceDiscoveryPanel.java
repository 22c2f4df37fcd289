/*
 * Builds and runs the device discovery step of a setup wizard: it shows one discovery profile,
 * lets the user rename and edit it, and writes it back. The constructor lays out the widgets and
 * embeds a DiscoveryTabs proxy. initialize then asks the conduit for the stored profile id and the
 * last migration, and hands the chosen profile to showProfile: the stored one, a migrated one or a
 * generated default. Name edits and proxy dirty events both lead into eventOccurred, which sets
 * _profileChanged and, once the step has been selected, reports a status. synchronize later saves
 * the profile under a unique name, stores its id in persistent preferences and announces it with a
 * custom event.
 */
package com.dranotia.clientui.setup;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.device.discovery.DiscoveryTabs;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.MVPDialog;
import com.dranotia.util.MVPLabel;

import core.Element;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Component;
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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import util.Parse;

/**
 * Acts as the document listener of its own name field and, through eventOccurred, as the receiver
 * of the proxy's dirty events, so every kind of edit ends in the EVENT_DIRTY case.
 */
public class DeviceDiscoveryPanel extends MVPanel implements ActionListener, DocumentListener
{
    /**
     * These three values pick the branch that showProfile takes; a migrated request that fails
     * drops back to the default branch.
     */
    static final int DEFAULT_PROFILE = 0;
    static final int CURRENT_PROFILE = 1;
    static final int MIGRATED_PROFILE = 2;
    /**
     * Stays null if the static loader cannot read the image, and buildPanel then leaves the icon
     * out.
     */
    static ImageIcon _icon = null;
    /**
     * Falls back to "0" when the registry key is missing, so the version comparisons in initialize
     * always get a non-null string.
     */
    static String _migratedVersion = null;
    /**
     * Four spaces put in front of each description paragraph to indent its first line.
     */
    static final String NEW_PARAGRAPH = "    ";

    MVPDialog _discoveryDialog;
    Hashtable _extraInfo;

    /**
     * Kept as declared.
     */
    int _index = -1;

    /**
     * Set by initialize only when the last migration crossed _migratedVersion; it allows the
     * migrated profile to be offered.
     */
    boolean _isFromOldVersion = false;
    boolean _migrationProfile = false;
    /**
     * True when the profile came from GenerateDefaultProfile, so synchronize sends "Add" instead
     * of "Set" and checks the name against every existing profile.
     */
    boolean _newProfile = false;

    JTextField _name = new JTextField(20);
    MVPLabel _nameLabel = new MVPLabel("Name", _name);
    /**
     * Id string of the profile being edited; synchronize replaces it with the string result of the
     * Add or Set call.
     */
    String _profile;
    /**
     * Marks that the profile must be written; synchronize does nothing while this is false.
     */
    boolean _profileChanged = false;
    Element _profileData = null;
    VisualProxy _profileProxy;
    JTextPane _profileTextPane;
    /**
     * Becomes true the first time this step is selected; until then dirty events are not forwarded
     * as status, and synchronize writes nothing.
     */
    boolean _viewed = false;


    public void actionPerformed(ActionEvent e)
    {
        // Any action counts as an edit: it is passed on as EVENT_DIRTY with an empty detail.
        eventOccurred(this, new String(""), MVEventListener.EVENT_DIRTY);
    }

    public void changedUpdate(DocumentEvent event)
    {
        // Every kind of change to the name document is handled the same way, as a dirty edit.
        actionPerformed(null);
    }

    public boolean eventOccurred(Object source, Object detail, int id)
    {
        switch (id)
        {
        case MVEventListener.EVENT_SELECTION:
            // _extraInfo.get("Step") holds this panel's own step identifier; selections of other
            // steps fall through to the superclass unchanged.
            if (detail instanceof String &&
                detail.equals((String) _extraInfo.get("Step")))
            {
                // Only the first selection sends EVENT_COMPLETE. Later selections of the same step
                // break out and are passed on as ordinary selections.
                if (!_viewed)
                {
                    _viewed = true;

                    return super.eventOccurred(this, new String("DiscoveryProfileChanged"), MVEventListener.EVENT_COMPLETE);
                }
            }

            break;

        case MVEventListener.EVENT_DIRTY:
            _profileChanged = true;

            // The forwarded event id is 10 when the trimmed name has text and 9 when it is blank
            // or only spaces. It is sent as the id, not as the detail.
            int status = (_name.getText().trim().length() > 0) ? 10 : 9;

            // Before the step has been viewed, the dirty event goes to the superclass with its
            // original id, and only _profileChanged records it.
            if (_viewed)
            {
                return super.eventOccurred(source, new String("DiscoveryProfileChanged"), status);
            }
            break;
        }

        return super.eventOccurred(source, detail, id);
    }

    public void initialize()
    {
        // Keeps the user from editing while the conduit calls run. On success the panel is enabled
        // again at the end; if an OutputConduitException occurs it stays disabled.
        setEnabled(false);

        IntegerElem deviceDiscoveryProfile = null;

        try
        {

            MapElem lastMigration = (MapElem)_conduit.callRule("GetLastMigration");

            // The migration check applies only when the result has exactly two children, which are
            // expected to be migratedFrom and migratedTo.
            if (lastMigration.getNumChildren() == 2)
            {
                // flag a migration from a version older than the migrated version
                // to the migrated version or a newer one

                // try to get the migrated from value
                try
                {
                    String oldVerString = ((Element)lastMigration).getChild("migratedFrom").stringValue();
                    String newVerString = ((Element)lastMigration).getChild("migratedTo").stringValue();
                    System.out.println("oldVersion: " + oldVerString);
                    System.out.println("newVersion: " + newVerString);

                    // The flag is set only when comparing the old version with _migratedVersion
                    // gives -1 and comparing the new version gives 0 or 1, that is, when the
                    // migration crossed the migrated version.
                    if ( Parse.compareJavaVersionStrings( oldVerString, _migratedVersion ) == -1 )
                    {
                        int rc = Parse.compareJavaVersionStrings( newVerString, _migratedVersion );
                        if ( rc== 0 || rc == 1 )
                        {
                            _isFromOldVersion = true;
                        }
                    }
                }
                catch(NoSuchElementException nse)
                {
                    System.out.println("GetLastMigration() returns an element w/ no children.");
                }
            }

            String preferencesKey = null;

            ListElem args = new ListElem().add("global");

            // The "global" persistent data key names the preferences store that holds the saved
            // profile id, read here and written by synchronize.
            preferencesKey = _conduit.callRule("GetPersistentData", args).stringValue();

            try
            {
                // A MethodException, for example when no id has been saved yet, leaves
                // deviceDiscoveryProfile null, and the code goes on to choose a new profile.
                deviceDiscoveryProfile = (IntegerElem)_conduit.callMethod(preferencesKey, "getData", new ListElem().add("MarkVision").add("SetupDiscoveryProfileId"));
            }
            catch (MethodException me)
            {
            }

            if (deviceDiscoveryProfile != null)
            {
                try
                {
                    ListElem discover = new ListElem().add("Get").add(deviceDiscoveryProfile);
                    // A RuleException leaves _profileData null. A saved id whose profile no longer
                    // exists is then treated like having no saved profile.
                    _profileData = _conduit.callRule("CallService", new ListElem().add("Discovery").add("Configure").add(discover));
                }
                catch (RuleException re)
                {
                    System.out.println("No profile with given SetupDiscoveryProfildIndex is available.");
                }
            }

            if (_profileData == null)
            {
                if (_isFromOldVersion)
                {
                    // Stays false if the preference cannot be read, so the migrated profile is
                    // offered.
                    boolean profileViewed = false;
                    try
                    {
                        profileViewed = _conduit.callMethod(
                                preferencesKey,
                                "getData",
                                new ListElem().add("MarkVision").add("MigratedProfileViewed")
                            ).booleanValue();
                    }
                    catch (OutputConduitException ce)
                    {
                        // if OutputConduitException caught, then profileViewed
                        // should remain false
                    }

                    // Once the migrated profile has been viewed it is no longer offered, and a
                    // fresh default profile is generated instead.
                    if (profileViewed)
                    {
                        showProfile(DEFAULT_PROFILE, "CreateNewProfile");
                        // A generated or migrated profile has not been stored as the chosen
                        // profile yet, so it is marked changed to make synchronize write it.
                        _profileChanged = true;
                    }
                    else
                    {
                        showProfile(MIGRATED_PROFILE, "ViewMigratedProfile");
                        _profileChanged = true;
                    }
                }
                else
                {
                    showProfile(DEFAULT_PROFILE, "CreateNewProfile");
                    _profileChanged = true;
                }
            }
            else
            {
                showProfile(CURRENT_PROFILE, "ViewCurrentProfile");
                _newProfile = false;
                // The loaded profile is edited in place. synchronize will send "Set" with this id
                // and will leave it out of the name-clash check.
                _profile = _profileData.getChild("id").stringValue();
            }

            if (_profileChanged)
            {
                // Sends the initial dirty event so the wizard gets a status for the pre-filled
                // profile. Until the step is viewed this only sets _profileChanged again.
                eventOccurred(this, new String(""), MVEventListener.EVENT_DIRTY);
            }

            setEnabled(true);
        }
        catch (OutputConduitException ce)
        {
            ce.printStackTrace();

            // The panel contents are swapped for an error label on the event dispatch thread,
            // because this handler may run on another thread.
            SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                        removeAll();
                        setLayout(new BorderLayout());
                        add(new JLabel(VisualProxy._labels.getString("Error")), BorderLayout.NORTH);
                        revalidate();
                        repaint();
                    }
                }
                );
        }
    }

    public void insertUpdate(DocumentEvent event)
    {
        changedUpdate(event);
    }

    public void removeUpdate(DocumentEvent event)
    {
        changedUpdate(event);
    }

    public void setEnabled(boolean enabled)
    {
        // Acts only when the state really changes, then applies it to the name field and the
        // embedded proxy as well. _profileProxy is set by buildPanel in the constructor, so it
        // exists before any call.
        if (isEnabled() != enabled)
        {
            super.setEnabled(enabled);
            _name.setEnabled(enabled);
            ((DiscoveryTabs)_profileProxy).setEnabled(enabled);
        }
    }

    public void shutDown()
    {
        super.shutDown();
        // Removes the listeners that showProfile registered, so a closed panel stops receiving
        // edits.
        _name.getDocument().removeDocumentListener(this);
        _profileProxy.unregisterForEvent(MVEventListener.EVENT_DIRTY, this);
        setEnabled(false);
    }

    public void synchronize(SynchronizationListener listener)
    {
        // Disabling is queued on the event dispatch thread, while the conduit calls below run on
        // the calling thread.
        SwingUtilities.invokeLater(
            new Runnable()
            {
                public void run()
                {
                    setEnabled(false);
                }
            }
            );

        try
        {
            // Nothing is written unless the step was shown and something changed; an untouched or
            // unseen profile is left as it is.
            if (_viewed)
            {
                if (_profileChanged)
                {
                    // determine unique profile name
                    String name = _name.getText().trim();

                    ListElem id = new ListElem().add("List");
                    Element discoveryConfig = _conduit.callRule("CallService", new ListElem().add("Discovery").add("Configure").add(id));

                    String baseName = _name.getText().trim();
                    int append = 2;
                    // Searches for a free name. Example: with base "Office" and existing profiles
                    // "Office" and "Office (2)", pass one clashes and picks "Office (2)", pass two
                    // clashes and picks "Office (3)", and pass three finds no clash. Suffixes
                    // start at 2.
                    for (boolean done = false; done == false; append++)
                    {
                        done = true;
                        // The inner loop stops at the first clash, because the loop condition also
                        // tests done.
                        for (Enumeration profiles = discoveryConfig.getChildNames();
                             profiles.hasMoreElements() && done;
                             )
                        {
                            String profileIndex = (String)profiles.nextElement();
                            Element profile = discoveryConfig.getChild(profileIndex);
                            String profileId = profile.getChild("id").stringValue();

                            // When an existing profile is edited, its own stored record is
                            // skipped, so keeping its current name does not count as a clash.
                            if (!_newProfile && profileId.equals(_profile))
                            {
                                // skip this profile
                            }
                            else
                            {
                                // The comparison is exact and case-sensitive against the trimmed
                                // name.
                                done = !name.equals(discoveryConfig.getChild(profileIndex).getChild("name").stringValue());
                            }
                        }

                        if (done == false)
                        {
                            name = baseName + " (" + append + ")";
                        }
                    }

                    // build individual profile information
                    MapElem profile = ((DiscoveryTabs)_profileProxy).getData();
                    // The name and comment are added directly to the map returned by the proxy, so
                    // the map sent to the service carries them.
                    MapElem addMap = profile;

                    addMap.addChild("name", new StringElem(name));

                    String description = "";

                    addMap.addChild("comment", new StringElem(description));
                    String operation;
                    if (_newProfile)
                    {
                        operation = "Add";
                    }
                    else
                    {
                        operation = "Set";
                        // Set needs the id of the stored profile; Add lets the service assign one.
                        addMap.addChild("id", new StringElem(_profile));
                    }
                    try
                    {
                        //
                        // send UI notification that we are doing profile changes
                        //
                        eventOccurred(
                            this,
                            VisualProxy._labels.getString("DiscoveryProfileChangesApplying") + ": " + name,
                            MVEventListener.EVENT_STATUSMESSAGE);

                        // Add or set the profile
                        ListElem discover = new ListElem().add(operation).add(profile);

                        // The string result of the Add or Set call becomes the new _profile id,
                        // which is persisted below.
                        _profile = _conduit.callRule("CallService", new ListElem().add("Discovery").add("Configure").add(discover)).stringValue();

                        //
                        // send UI notification that we are done with profile changes
                        //
                        eventOccurred(
                            this,
                            VisualProxy._labels.getString("DiscoveryProfilesChangesFinished") + ": " + name,
                            MVEventListener.EVENT_STATUSMESSAGE);
                    }
                    catch (RuleException re)
                    {
                        //
                        // send UI notification that the profile changes failed
                        //
                        eventOccurred(
                            this,
                            VisualProxy._labels.getString("DiscoveryProfileChangesError") + ": " + name,
                            MVEventListener.EVENT_ERRORMESSAGE);
                    }

                    // remember discovery profile id
                    String preferencesKey = null;

                    ListElem args = new ListElem().add("global");

                    preferencesKey = _conduit.callRule("GetPersistentData", args).stringValue();

                    // get the discovery profile id
                    int discoveryProfileIndex = 0;

                    // Uses the id returned by the service. If _profile is still null, for example
                    // when a new profile's Add failed, it falls back to an "id" child in the
                    // profile map. Either way the text must parse as a decimal integer.
                    discoveryProfileIndex = Integer.valueOf(_profile == null ? ((Element)profile).getChild("id").stringValue() : _profile).intValue();

                    // Stores the id under MarkVision/SetupDiscoveryProfileId, which is the key
                    // initialize reads to reload this profile next time.
                    _conduit.callMethod(preferencesKey, "putData", new ListElem().add("MarkVision").add("SetupDiscoveryProfileId").add(discoveryProfileIndex));

                    // All done
                    eventOccurred(this, profile, MVEventListener.EVENT_CUSTOM);
                }
            }
        }
        catch (OutputConduitException ce)
        {
            // Any conduit failure in the steps above ends here with a generic error message; the
            // earlier steps are not undone.
            System.err.println("FoldersPanel.java: error during synchronization: " + ce);
            eventOccurred(
                this,
                VisualProxy._labels.getString("DeviceDiscoveryProfiles") + ": " + VisualProxy._labels.getString("ChangesFailed"),
                MVEventListener.EVENT_ERRORMESSAGE);
        }
    }

    protected boolean olderVersion(String oldVerStr, String newVerStr)
    {
        // Returns true only when the comparison of the arguments, in the given order, yields 1;
        // results of 0 or -1 give false.
        if (Parse.compareJavaVersionStrings(oldVerStr, newVerStr) == 1)
        {
            return true;
        }

        return false;
    }

    private void buildPanel()
    {
        // The grid holds five stacked rows: heading, description with icon, profile text, name
        // plus discovery tabs, and task hint. The one GridBagConstraints object is reused, so each
        // row resets what it changes.
        setLayout(new GridBagLayout());

        setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

        // Setup constraints
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        // Get all the font info
        Font bigFont = (Font)_extraInfo.get("bigFont");
        // _extraInfo must hold Fonts under "bigFont" and "font" and a "stepText" string;
        // regularFont is used for its size and family right away.
        Font regularFont = (Font)_extraInfo.get("font");

        // Retrieve all the text components
        String step = (String)_extraInfo.get("stepText");
        String section = VisualProxy._labels.getString("Setup.DeviceDiscovery");
        JLabel sectionLabel = new JLabel(step + section);

        sectionLabel.setFont(bigFont);
        constraints.weightx = 1.0d;
        constraints.weighty = 0.0d;
        constraints.gridx = 0;
        constraints.gridy = 0;
        add(sectionLabel, constraints);

        JPanel descriptionPanel = new JPanel(new BorderLayout());
        String sectionDescription =
            NEW_PARAGRAPH + VisualProxy._labels.getString("SetupDescr.DeviceDiscovery");

        // graphic component
        JTextPane descriptionTextPane = new JTextPane();
        descriptionTextPane.setBackground(descriptionPanel.getBackground());
        descriptionTextPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        descriptionTextPane.setEditable(false);

        // regular style
        String regularStyle = "regular";
        Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
        // The style is named "regular" so the text can be inserted with a matching lookup below.
        Style master = descriptionTextPane.addStyle(regularStyle, def);

        StyleConstants.setFontSize(master, regularFont.getSize());
        StyleConstants.setFontFamily(master, regularFont.getFamily());
        StyleConstants.setBackground(master, descriptionPanel.getBackground());

        //
        // Insert intial paragraph
        //
        Document doc = descriptionTextPane.getDocument();
        try
        {
            doc.insertString(doc.getLength(), sectionDescription, descriptionTextPane.getStyle(regularStyle));
        }
        catch (BadLocationException ble)
        {
            System.err.println("Couldn't insert initial text.");
        }

        descriptionPanel.add(descriptionTextPane, BorderLayout.CENTER);

        JPanel iconPanel = new JPanel();
        iconPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        if (_icon != null)
        {
            iconPanel.add(new JLabel(_icon, SwingConstants.LEFT));
            // The icon sits to the left of the description only when the static loader produced
            // one.
            descriptionPanel.add(iconPanel, BorderLayout.WEST);
        }

        constraints.insets = new Insets(10, 20, 0, 15);
        constraints.gridy++;

        add(descriptionPanel, constraints);

        // Left empty here; showProfile appends the paragraph that explains which profile is shown.
        _profileTextPane = new JTextPane();
        _profileTextPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        _profileTextPane.setBackground(descriptionPanel.getBackground());
        _profileTextPane.setEditable(false);

        // Registering "regular" on this pane is needed because showProfile looks up the style by
        // that name on _profileTextPane.
        Style migratedStyle = _profileTextPane.addStyle(regularStyle, def);

        StyleConstants.setFontSize(migratedStyle, regularFont.getSize());
        StyleConstants.setFontFamily(migratedStyle, regularFont.getFamily());
        StyleConstants.setBackground(migratedStyle, descriptionPanel.getBackground());

        constraints.gridy++;
        constraints.insets = new Insets(0, 60, 0, 15);
        add(_profileTextPane, constraints);

        // Build content panel
        final Container devicesPanel = new JPanel(new BorderLayout());

        Container namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        _name.setFont(regularFont);
        _nameLabel.setFont(regularFont);
        namePanel.add(_nameLabel);
        namePanel.add(_name);

        devicesPanel.add(namePanel, BorderLayout.NORTH);

        // Build discovery panel
        _profileProxy = _conduit.requestVisualProxy("clientui.device.discovery.DiscoveryTabs");
        JScrollPane sp = new JScrollPane((Component)_profileProxy);
        devicesPanel.add(sp, BorderLayout.CENTER);

        // Add the devicesPanel now that it's complete
        constraints.gridy++;
        // Only this row gets vertical weight and BOTH fill, so extra height goes to the discovery
        // tabs; the next row sets both back.
        constraints.weighty = 1.0d;
        constraints.insets = new Insets(5, 80, 0, 40);
        constraints.fill = GridBagConstraints.BOTH;
        add(devicesPanel, constraints);

        // Add purpose of this task
        String discoveryProfilesTitle = VisualProxy._labels.getString("DiscoveryProfiles");
        String discoveryProfilesTaskName =
            VisualProxy._labels.getString("Discovery") +
            " - " +
            VisualProxy._labels.getString("ManageDiscoveryProfiles");
        // Fills the Setup.UseTaskLater pattern with the profiles title as argument 0 and the task
        // path as argument 1, indented by three spaces.
        String discoveryProfilesMessage =
            "   " +
            MessageFormat.format(
                VisualProxy._labels.getString("Setup.UseTaskLater"),
                new Object[] {
                    discoveryProfilesTitle, discoveryProfilesTaskName}) ;

        JPanel taskPanel = new JPanel(new BorderLayout());
        taskPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 3, 0));

        JTextPane taskTextPane = new JTextPane();
        taskTextPane.setBorder(BorderFactory.createEmptyBorder());
        taskTextPane.setBackground(descriptionPanel.getBackground());
        taskTextPane.setEditable(false);

        Style taskStyle = taskTextPane.addStyle(regularStyle, def);

        StyleConstants.setFontSize(taskStyle, regularFont.getSize());
        StyleConstants.setFontFamily(taskStyle, regularFont.getFamily());
        StyleConstants.setBackground(taskStyle, descriptionPanel.getBackground());

        Document taskDoc = taskTextPane.getDocument();

        try
        {
            taskDoc.insertString(taskDoc.getLength(), discoveryProfilesMessage, descriptionTextPane.getStyle(regularStyle));
        }
        catch (BadLocationException ble)
        {
            System.err.println("Couldn't insert initial text.");
        }

        taskPanel.add(taskTextPane, BorderLayout.CENTER);

        constraints.gridy++;
        constraints.weighty = 0.0d;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(5, 65, 0, 20);

        add(taskPanel, constraints);

    }

    private void showProfile(int profileType, String descrKey)
        throws OutputConduitException
    {
        // Holds the id returned by GetMigratedProfileIndex; used only in the migrated branch.
        IntegerElem wasOnId = null;

        if (profileType == MIGRATED_PROFILE)
        {
            try
            {
                // query for the migrated profile index and get the profile data
                ListElem command = new ListElem().add("GetMigratedProfileIndex");
                // Both rule calls must succeed. If either throws a RuleException, the code falls
                // back to a default profile and uses the ViewCurrentProfile description text.
                wasOnId = (IntegerElem)_conduit.callRule("CallService", new ListElem().add("Discovery").add("Configure").add(command));

                ListElem detail = new ListElem().add("Get").add(wasOnId);

                _profileData = _conduit.callRule("CallService", new ListElem().add("Discovery").add("Configure").add(detail));
                _newProfile = false;
                _profile = _profileData.getChild("id").stringValue();
            }
            catch (RuleException re)
            {
                profileType = DEFAULT_PROFILE;
                descrKey = "ViewCurrentProfile";
            }

        }

        if (profileType == DEFAULT_PROFILE)
        {
            ListElem command = new ListElem().add("GenerateDefaultProfile").add(new StringElem(VisualProxy._labels.getString("DefaultProfile")));
            ListElem cmd = new ListElem().add("Discovery").add("Configure").add(command);
            _profileData = _conduit.callRule("CallService", cmd);
            // A generated profile is not stored yet, so synchronize must Add it.
            _newProfile = true;

            // put default IP unicast protocol settings into profile
            MapElem protocolValues = new MapElem();
            String regKey = "SetupWizard.Panels.DeviceDiscovery.defaultProfileSettings.";
            String retrKey = "retries";
            String timeoutKey = "timeout";

            // Default retries and timeout come from the registry as strings and must be decimal
            // integers, since new Integer parses them.
            String retries = VisualProxy._core.getValue(regKey+retrKey);
            String timeout = VisualProxy._core.getValue(regKey+timeoutKey);
            IntegerElem retryElem = new IntegerElem(new Integer(retries));
            IntegerElem timeoutElem = new IntegerElem(new Integer(timeout));

            protocolValues.add(retrKey, retryElem);
            protocolValues.add(timeoutKey, timeoutElem);

            ((MapElem)_profileData.getChild("protocolSettings")).add(
                new String("IP_UNICAST"), protocolValues);

            // put an empty device type into the first include address
            try
            {
                ((MapElem)(((ListElem)_profileData.getChild(
                        "includeAddresses")).getChild("0"))).add(
                        new String("type"), new StringElem(""));
            }
            catch(Exception e)
            {

                e.printStackTrace();
            }
        }

        // insert description paragraph (either for new or migrated profile)
        Document doc = _profileTextPane.getDocument();
        String text = NEW_PARAGRAPH + VisualProxy._labels.getString("SetupDescr." + descrKey);
        try
        {
            // Inserts at the end of the document, so each call adds another paragraph; initialize
            // calls this once per panel.
            doc.insertString(doc.getLength(), text, _profileTextPane.getStyle("regular"));
        }
        catch (BadLocationException ble)
        {
            System.err.println("Couldn't insert initial text.");
        }

        // update profile name and view
        _name.setText(_profileData.getChild("name").stringValue());
        _name.getDocument().addDocumentListener(this);
        ((DiscoveryTabs)_profileProxy).setData((MapElem)_profileData);
        // Proxy edits reach eventOccurred as EVENT_DIRTY, the same way as name edits.
        _profileProxy.registerForEvent(MVEventListener.EVENT_DIRTY, this);
        // Selecting the whole name lets the user replace it by typing.
        _name.selectAll();
        _name.requestFocus();
    }

    public DeviceDiscoveryPanel(OutputConduit conduit, Hashtable extraInfo)
    {
        super(conduit);

        // buildPanel reads fonts and texts from _extraInfo, so the field must be assigned before
        // it runs. Loading profile data is left to initialize.
        _extraInfo = extraInfo;
        buildPanel();
    }

    static
    {
        // get the migrated version string
        try
        {
            // Class-wide values are loaded once, when the class is initialized, and shared by
            // every instance.
            _migratedVersion =
                VisualProxy._core.getValue("SetupWizard.Panels.DeviceDiscovery.migratedVersion");
        }
        catch (MissingResourceException mre)
        {
            System.out.println("Getting migrated version exception in DeviceDiscoveryPanel:");
            System.err.println(mre);
            _migratedVersion = "0";
        }

        // Load icon
        try
        {
        // On an IOException _icon stays null and the panel is built without it.
        _icon = new ImageIcon(ImageLoader.getImage("/graphics/tasks/DPS.gif"));
        }
        catch (IOException ioe)
        {
            System.err.println("Error loading DeviceDiscoveryPanel icon: " + ioe.getMessage());
        }
    }
}
