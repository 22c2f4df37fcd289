/*
 * Shows one graded-darkness setting for one or more device targets, either as an editable combo
 * box of shaded swatches or as a read-only label, and writes changes back through the conduit. The
 * conduit constructor reads the target, parameter and device type, and builds the widget.
 * initialize() then asks "settingManager.GetSettingInfo" for the possible values and fills the
 * widget on the Swing event thread. A user selection marks the combo "Changed". synchronize() then
 * collects the change via getUpdatedSettings() and sends it with "SetSetting", turning each
 * device's ERROR or WARNING result into events.
 */
package com.dranotia.clientui.device.settings;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.SortedLinkedList;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Display graded darkness information.
 */
public class GradedDarknessPanel extends Control
{
    /**
     * Device type name: sent as "settingType" in every device-id list and used as a prefix when
     * looking up the parameter's display label.
     */
    String _deviceType;

    /**
     * Null exactly when the panel was built read-only; most methods branch on this to choose
     * between combo and label.
     */
    JComboBox _darknessCombo;

    /**
     * Opaque "variableInformation" child from GetSettingInfo, passed back unchanged as "info" for
     * single-target updates.
     */
    Element _variableInfo;

    // Store possible values.
    SortedLinkedList _possibleValues = new SortedLinkedList();

    // Whether a read-only label is shown instead of a combo box.
    boolean _readonly;

    /**
     * Tags the source component with a "Changed" client property, which synchronize() checks and
     * clears before deciding whether to send anything, then fires event code 2.
     */
    public void actionPerformed(ActionEvent e)
    {
        super.actionPerformed(e);
        ((JComponent)e.getSource()).putClientProperty("Changed", new Object());
        eventOccurred(this, new String(), 2);
    }

    /**
     * Returns the selected combo item, or null when nothing is selected; this method assumes the
     * combo exists.
     */
    public Element getCurrentValue()
    {
        return (Element) _darknessCombo.getSelectedItem();
    }

    public String getTitle()
    {
        return toString();
    }

    /**
     * Appends this panel's pending change to settingsMap under the key _target, creating the
     * ListElem on first use so several panels sharing a target add to one list. The dirty and
     * initialized flags come from Control; both must be set, and _dirty is cleared afterwards, so
     * a second call adds nothing until the next change. tableParamInfo is not read here, so
     * synchronize() passes null.
     */
    public void getUpdatedSettings(Hashtable tableParamInfo,
        HashMap settingsMap)
    {
        if (_dirty && _initialized)
        {
            ListElem settingCols;
            if (!settingsMap.containsKey(_target))
                settingsMap.put(_target, new ListElem());
            settingCols = (ListElem) settingsMap.get(_target);

            MapElem settingEntry = new MapElem();
            settingEntry.addChild("setting", new StringElem(_subParam));
            settingEntry.addChild("value", getCurrentValue());

            // only add info when it's a single target, not multiple targets
            if (_target.indexOf(";") == -1)
                settingEntry.addChild("info", _variableInfo);

            settingCols.add(settingEntry);
            _dirty = false;
        }
    }

    /**
     * Builds a device-id list from the target string, fetches the setting's info with one remote
     * call, and queues all widget changes onto the Swing event thread. The remote call can
     * therefore run on whatever thread calls initialize(). _initialized is set even if the fetch
     * fails.
     */
    public void initialize()
    {
        try
        {
            final MapElem deviceIdList = new MapElem();
            final ListElem deviceIdListValues = new ListElem();
            // Splits the ';'-separated target, so "a;b" yields the two ids "a" and "b"; an empty
            // target yields an empty list.
            for (StringTokenizer st = new StringTokenizer(_target, ";"); st.
                hasMoreTokens();)
            {
                deviceIdListValues.add(st.nextToken());
            }

            deviceIdList.addChild("typeData", deviceIdListValues);
            deviceIdList.addChild("settingType", new StringElem(_deviceType));
            deviceIdList.addChild("typeName", new StringElem("deviceIdList"));

            ListElem callArgs = new ListElem();
            callArgs.add(deviceIdList);
            callArgs.add(new ListElem().add(_subParam));
            Element values = _conduit.callMethod("settingManager", "GetSettingInfo", callArgs).
                getChild(_subParam);

            _variableInfo = values.getChild("variableInformation");

            int i = 0;
            // Possible values are stored under consecutive keys "0.value", "1.value", and so on;
            // the loop stops at the first missing index, so a gap drops all later values.
            while (values.hasChild(Integer.toString(i) + ".value"))
            {
                _possibleValues.add(values.getChild(Integer.toString(i) +
                    ".value"));
                i++;
            }

            if (_target.indexOf(";") == -1) // just a single target
            {
                // The "current" child holds the key prefix of the active value: if it is "2", the
                // value is read from "2.value" and the text from "2.text".
                final Element currentValue =
                    values.getChild(values.getChild("current").
                    stringValue() + ".value");
                final Element currentText =
                    values.getChild(values.getChild("current").
                    stringValue() + ".text");

                SwingUtilities.invokeLater(new Runnable() {

                    public void run()
                    {
                        if (_darknessCombo != null)
                        {
                            add(_darknessCombo, BorderLayout.CENTER);
                            // The listener is removed while items are added, because adding to an
                            // empty combo selects the first item and fires an action event;
                            // otherwise loading would mark the setting as changed.
                            _darknessCombo.removeActionListener(GradedDarknessPanel.
                                this);
                            Iterator it = _possibleValues.iterator();
                            while (it.hasNext())
                                _darknessCombo.addItem(it.next());
                            _darknessCombo.setSelectedItem(currentValue);
                            _darknessCombo.setEnabled(true);
                            _darknessCombo.addActionListener(GradedDarknessPanel.
                                    this);
                            _darknessCombo.revalidate();
                            _darknessCombo.repaint();
                        }
                        else
                        {
                            // show only the first word of the current text
                            String text = currentText.stringValue();
                            // Keeps only the first word, so "3 Medium" is shown as "3"; text
                            // without a space is used whole.
                            if (text.indexOf(' ') != -1)
                                text = text.substring(0, text.indexOf(' '));
                            text = text.trim();
                            ((JLabel) getComponent(0)).setText(text);
                            revalidate();
                            repaint();
                        }
                        // Clearing "Discardable" after loading, in contrast to the true set in the
                        // constructor, lets listeners tell a loaded panel from one still waiting.
                        putClientProperty("Discardable", null);
                        eventOccurred(GradedDarknessPanel.this,
                            new String(),
                            MVEventListener.EVENT_COMPLETE);
                    }
                });
            }
            else
            {
                // multiple targets
                SwingUtilities.invokeLater(new Runnable() {

                    public void run()
                    {
                        if (_darknessCombo != null)
                        {
                            add(_darknessCombo, BorderLayout.CENTER);
                            _darknessCombo.removeActionListener(GradedDarknessPanel.
                                this);
                            Iterator it = _possibleValues.iterator();
                            while (it.hasNext())
                                _darknessCombo.addItem(it.next());
                            // With several targets there is no single current value, so nothing is
                            // selected and the closed combo shows a white swatch.
                            _darknessCombo.setSelectedIndex(-1);
                            _darknessCombo.setEnabled(true);
                            _darknessCombo.addActionListener(GradedDarknessPanel.
                                    this);
                            _darknessCombo.revalidate();
                            _darknessCombo.repaint();
                        }
                        putClientProperty("Discardable", null);
                        eventOccurred(GradedDarknessPanel.this,
                                      new String(),
                                      MVEventListener.EVENT_COMPLETE);
                    }
                });
            }
        }
        catch (Exception e)
        {
            // On any failure the panel collapses to zero minimum size but still reports
            // EVENT_COMPLETE, so completion is signalled on every path.
            SwingUtilities.invokeLater(new Runnable() {

                public void run()
                {
                    setMinimumSize(new Dimension(0, 0));
                    eventOccurred(GradedDarknessPanel.this,
                                  new String(),
                                  MVEventListener.EVENT_COMPLETE);
                }
            });
        }
        _initialized = true;
    }

    public void setBackground(Color c)
    {
        super.setBackground(c);
        for (int i = 0; i < getComponentCount(); i++)
        {
            getComponent(i).setBackground(c);
        }
    }

    /**
     * Selects value without firing actionPerformed, so a programmatic update neither marks the
     * combo changed nor sets the dirty state.
     */
    public void setCurrentValue(Element value)
    {
        if (_darknessCombo != null)
        {
            _darknessCombo.removeActionListener(this);
            _darknessCombo.setSelectedItem(value);
            _darknessCombo.addActionListener(this);
        }
        else
        {
            // displayed values are one-based
            String text = "--";
            if (value != null)
            {
                // The read-only label shows the value plus one: a value of "0" is shown as "1". A
                // value whose string is not an integer makes parseInt throw NumberFormatException.
                int v = Integer.parseInt(value.stringValue());
                text = Integer.toString(v + 1);
            }
            ((JLabel) getComponent(0)).setText(text);
        }
    }

    public void setForeground(Color color)
    {
        super.setForeground(color);
        for (int i = 0; i < getComponentCount(); i++)
        {
            getComponent(i).setForeground(color);
        }
    }

    /**
     * Sends the pending change only when the combo carries the "Changed" mark, posting the work
     * through the conduit. The SynchronizationMonitor gets one counted call, a success or failure
     * report, and finalCall(). finalCall() also runs directly when there is nothing to send. Event
     * code 3 is fired on the calling thread before the posted work may have run.
     */
    public void synchronize(final SynchronizationListener listener)
    {
        final SynchronizationMonitor monitor = new SynchronizationMonitor(this,
            listener,
            false);
        if ((_darknessCombo != null) &&
            (_darknessCombo.getClientProperty("Changed") != null))
        {
            // The mark is cleared before posting, so a second synchronize() before the first
            // finishes does not send the same change twice.
            _darknessCombo.putClientProperty("Changed", null);
            _conduit.post(new Runnable() {

                public void run()
                {
                    HashMap updates = new HashMap(20);
                    // Reuses getUpdatedSettings() to build the setting list. When the dirty state
                    // is already clear, updates stays empty and updates.get(_target) gives null to
                    // SetSetting.
                    getUpdatedSettings(null, updates);

                    final String fmtStr =
                        VisualProxy._labels.getString("XCouldNotBeAppliedToYZ");
                    String parameterName =
                        VisualProxy._labels.getString(VisualProxy._charac.getValue(_deviceType + "." + _subParam));

                    MapElem deviceIdList = new MapElem();
                    deviceIdList.addChild("settingType",
                        new StringElem(_deviceType));
                    deviceIdList.addChild("typeName",
                        new StringElem("deviceIdList"));
                    ListElem deviceIdListValues = new ListElem();
                    for (StringTokenizer st =
                        new StringTokenizer(_target,
                        ";"); st.hasMoreTokens();)
                    {
                        deviceIdListValues.add(st.nextToken());
                    }
                    deviceIdList.addChild("typeData", deviceIdListValues);

                    try
                    {
                        monitor.incrementCalls();
                        // Arguments are a fresh unique id from GetUniqueId, the device-id list,
                        // this target's setting list and a trailing null element. The result has
                        // one child per device, each with a "state" string.
                        Element resultSet =
                            _conduit.callMethod("settingManager",
                            "SetSetting",
                                                new ListElem().add(_conduit.callMethod("settingManager",
                            "GetUniqueId")).add(deviceIdList).add((ListElem) updates.get(
                            _target)).add(NullElem.getInstance()));
                        Enumeration printers = resultSet.getChildNames();
                        while (printers.hasMoreElements())
                        {
                            String printer = (String) printers.nextElement();
                            String statusString =
                                resultSet.getChild(printer).
                                getChild("state").stringValue();
                            // ERROR gives one error event naming the device via its getName call;
                            // WARNING gives one warning per entry under "results". States other
                            // than these two are ignored.
                            if (statusString.equals("ERROR"))
                                eventOccurred(GradedDarknessPanel.this,
                                    new StringBuffer().
                                    append(VisualProxy._labels.getString("ErrorApplyingSettingsChanges")).
                                    append(" - ").
                                    append(_conduit.callMethod(printer, "getName").
                                    stringValue()).
                                    toString(),
                                    MVEventListener.EVENT_ERRORMESSAGE);
                            else if (statusString.equals("WARNING"))
                            {
                                Element resultSetErrorCodes =
                                    resultSet.getChild(printer).
                                    getChild("results");
                                String name =
                                    _conduit.callMethod(printer,
                                    "getName").
                                    stringValue();
                                Enumeration enum2 =
                                    resultSetErrorCodes.getChildNames();
                                while (enum2.hasMoreElements())
                                {
                                    // Each warning fills the "XCouldNotBeAppliedToYZ" pattern with
                                    // the parameter label, device name and the localized text of
                                    // that result code.
                                    String parameterInfoMessage =
                                        MessageFormat.format(fmtStr,
                                        parameterName,
                                        name,
                                        VisualProxy._labels.getString(resultSetErrorCodes.getChild(
                                        (String) enum2.
                                        nextElement()).
                                        stringValue()));
                                    eventOccurred(GradedDarknessPanel.this,
                                        parameterInfoMessage,
                                        MVEventListener.EVENT_WARNINGMESSAGE);
                                }
                            }
                        }
                        monitor.methodSucceeded(null,
                            null,
                            null,
                            null);
                    }
                    catch (MethodException me)
                    {
                        // Only MethodException is caught here; finalCall() still runs afterwards,
                        // so the monitor is closed on both paths.
                        monitor.methodFailed(me);
                    }
                    monitor.finalCall();
                }
            });
        }
        else
        {
            monitor.finalCall();
        }
        eventOccurred(this,
            new String(),
            3);
    }

    /**
     * Returns the selected element's text, or the label's text when read-only; with an editable
     * combo and no selection this throws NullPointerException.
     */
    public String toString()
    {
        if (_darknessCombo != null)
        {
            return ((Element) _darknessCombo.getSelectedItem()).toString();
        }
        else
        {
            return ((JLabel) getComponent(0)).getText();
        }
    }

    /**
     * Maps a value index to a grey level from 225 (lightest) down to 30. With four values, idx 0
     * gives 225, 1 gives 160 (225 − 195/3), 2 gives 95 and 3 gives 30. Integer division rounds
     * each step down.
     */
    protected Color getBackgroundColor(int idx)
    {
        int color =
            225 - (idx * 195) / (_possibleValues.size() - 1);
        return new Color(color, color, color);
    }

    /**
     * A new panel to display the table setting.
     * 
     * @param tableParamInfo  a hashtable with parameter name and 
     * corresponding values.
     * @param values The element to be displayed.
     */
    public GradedDarknessPanel(Hashtable tableParamInfo, MapElem values)
    {
        // Builds a conduit-less panel from values already in hand and fills it on the calling
        // thread. It therefore relies on tableParamInfo holding ReadOnly false so the combo
        // exists.
        this(null, tableParamInfo);
        values.getChild("variableInformation");
        int i = 0;
        _possibleValues = new SortedLinkedList();
        while (values.hasChild(Integer.toString(i) + ".value")) {
          _possibleValues.add(values.getChild(Integer.toString(i) + ".value"));
          i++;
        }
        // As in initialize(), the listener is detached while items are added so the automatic
        // first selection does not count as a user change.
        _darknessCombo.removeActionListener(GradedDarknessPanel.this);
        Iterator it = _possibleValues.iterator();
        while (it.hasNext())
            _darknessCombo.addItem(it.next());
        _darknessCombo.setEnabled(true);
        _darknessCombo.addActionListener(GradedDarknessPanel.this);
        _darknessCombo.revalidate();
        _darknessCombo.repaint();
        add(_darknessCombo, BorderLayout.CENTER);

        putClientProperty("Discardable", null);
        // Marks the panel initialized and complete at once, since no remote fetch is needed.
        _initialized = true;
        eventOccurred(this,
            new String(),
            MVEventListener.EVENT_COMPLETE);
    }

    public GradedDarknessPanel(OutputConduit conduit, Hashtable parameterInfo)
    {
        super(conduit);
        // Target, Parameter and DeviceType are read from the hashtable as Strings; a missing key
        // leaves the field null.
        _target = (String) parameterInfo.get("Target");
        _subParam = (String) parameterInfo.get("Parameter");
        _deviceType = (String) parameterInfo.get("DeviceType");
        setLayout(new BorderLayout());

        // ReadOnly must be present as a Boolean; unboxing a missing entry throws
        // NullPointerException.
        _readonly = ((Boolean) parameterInfo.get("ReadOnly")).booleanValue();
        if (_readonly)
        {
            // Label that shows the darkness icon matching its text.
            JLabel label = new JLabel("--")
            {

                String _text = "--";

                DarknessIcon _icon = new DarknessIcon();

                // Empty overrides keep the label's own colours when the panel's setBackground or
                // setForeground pushes colours to its children.
                public void setBackground(Color c)
                {
                }

                public void setForeground(Color c)
                {
                }

                // Shows a swatch whose shade matches the position of the first possible value
                // whose string equals the new text. When no value matches, the icon is left as it
                // was. Any NullPointerException during the lookup is swallowed, leaving only the
                // text changed.
                public void setText(String text)
                {
                    super.setText(text);
                    Color color = Color.white;
                    try
                    {
                        String selected = text;
                        Iterator it = _possibleValues.iterator();
                        for (int i = 0; it.hasNext(); i++)
                        {
                            Element element = (Element) it.next();
                            String displayValue = element.stringValue();
                            if (displayValue.equals(selected))
                            {
                                color = getBackgroundColor(i);
                                _icon.setColor(color);
                                setIcon(_icon);
                                return;
                            }
                        }
                    }
                    catch (NullPointerException e)
                    {
                    }
                }
            };
            label.setOpaque(true);
            label.setBorder(BorderFactory.createLineBorder(Color.white, 2));
            label.setPreferredSize(new Dimension(90, 15));
            label.setMinimumSize(new Dimension(90, 15));
            add(label);
        }
        else
        {
            _darknessCombo = new JComboBox();
            _darknessCombo.setSelectedIndex(-1);
            // The combo starts empty with no selection; items arrive from initialize() or the
            // values constructor.
            _darknessCombo.addActionListener(this);
            _darknessCombo.setRenderer(new DarknessRenderer());
            // With a target set, the combo stays disabled until initialize() has loaded its values
            // and enables it.
            _darknessCombo.setEnabled(_target == null);
        }
        // "Editable" records whether the user can change this control; "Discardable" stays true
        // until loading finishes.
        putClientProperty("Editable",
            new Boolean(!_readonly));
        putClientProperty("Discardable",
            new Boolean(true));
    }

    /**
     * Draws each combo entry as a grey swatch with the value shown one-based in brackets, so value
     * "0" appears as "(1)".
     */
    class DarknessRenderer extends DefaultListCellRenderer
    {
        
        private final DarknessIcon _icon = new DarknessIcon();
        
        private Border _whiteBorder = BorderFactory.
            createLineBorder(Color.white, 2);
        
        private Border _blueBorder = 
            BorderFactory.createLineBorder(Color.blue, 2);
        
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus)
        {
            // Size and background are reset on every call, because this one renderer component is
            // reused for each cell.
            setPreferredSize(new Dimension(90, 15));
            setMinimumSize(new Dimension(90, 15));
            setBackground(Color.white);
            // Index -1 is the closed combo's display area, so its colour comes from the list's
            // selected index rather than from the value.
            if (index == -1)
            {
                setBorder(_whiteBorder);
                // several targets start with no common value: the box stays white
                _icon.setColor(list.getSelectedIndex() == -1 ? Color.white
                    : getBackgroundColor(list.getSelectedIndex()));
            }
            else
            {
                // List entries must have integer strings, which are used directly as the shade
                // index; a blue border marks the highlighted entry.
                int idx = Integer.parseInt(((Element) value).stringValue());
                setBorder(isSelected ? _blueBorder : _whiteBorder);
                _icon.setColor(getBackgroundColor(idx));
            }
            setIcon(_icon);
            // displayed values are one-based
            String text = "--";
            if (value != null)
            {
                int v = Integer.parseInt(((Element) value).stringValue());
                text = Integer.toString(v + 1);
                text = "(" + text + ")";
                setText(text);
            }
            else
                setText("");
            return this;
        }        
    }

    /**
     * Flat swatch icon of fixed size whose colour callers change before each paint.
     */
    class DarknessIcon implements Icon
    {

        private Color color;

        private int w, h;

        /**
         * Draws a one-pixel black outline and fills the inside with the current colour; at the
         * default 60×15 the outline spans 60×15 pixels and the fill 58×13.
         */
        public void paintIcon(Component comp,
            Graphics g,
            int x,
            int y)
        {
            g.setColor(Color.black);
            g.drawRect(x, y, w - 1, h - 1);
            g.setColor(color);
            g.fillRect(x + 1, y + 1, w - 2, h - 2);
        }

        public Color getColor()
        {
            return color;
        }

        public void setColor(Color color)
        {
            this.color = color;
        }

        public int getIconWidth()
        {
            return w;
        }

        public int getIconHeight()
        {
            return h;
        }

        /**
         * Defaults to a grey 60×15 swatch.
         */
        public DarknessIcon()
        {
            this(Color.gray, 60, 15);
        }

        public DarknessIcon(Color color,
            int w,
            int h)
        {
            this.color = color;
            this.w = w;
            this.h = h;
        }
    }
}
