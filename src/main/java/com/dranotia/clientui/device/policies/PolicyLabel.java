package com.dranotia.clientui.device.policies;

import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.ImageLoader;

import java.awt.Dimension;
import java.awt.Graphics;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * List element that represents a policy.
 */

class PolicyLabel extends DefaultListCellRenderer {

    /* Resource bundle of core options */
    public static ConfigResource _core = ConfigResourceManager.getConfigResource("Core");

    /* Icons used to represent policy objects. */
    static Hashtable _icons = new Hashtable(5);

    /* Name of the policy */
    String _policy;

    /* Unique id for this policy */
    String _policyId;

    /* Device types the policy applies to. */
    String _type;
    
     /* Description of the policy */
    String _description;

    /* Truth value indicating whether the policy is supported. */
    boolean _capable;

    static {
        // Loads one icon for each key under "DeviceNode", stored by key so labels can find theirs
        // by type; one failed image stops the loading of any later ones.
        try {
            for (Enumeration e = _core.getKeys("DeviceNode"); e.hasMoreElements();) {
                String next = (String)e.nextElement();
                _icons.put(next, new ImageIcon(ImageLoader.getImage(_core.getValue(new StringBuffer("DeviceNode.").append(next).toString()))));
            }
        }
        catch (IOException e) {
            // A failed load leaves the table part-filled, and labels whose type has no icon are
            // drawn without one.
            System.err.println(new StringBuffer("Error loading ApplyDevicePolicies icons: ").append(e.getMessage()).toString());
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        /* strike through policies that are not supported */
        if (!isCapable()) {
            // The line runs across the preferred size at half height, so it strikes through the
            // text.
            Dimension size = getPreferredSize();
            g.drawLine(0, size.height/2, size.width, size.height/2);
        }
    }

    /* The icon is only set from the constructor. */
    public void setIcon(Icon icon) {
    }

    /**
     * Returns the policy name.
     */

    public String toString() {
        return getText();
    }

    /**
     * Returns the policy name.
     */

    public String getText() {
        return _policy;
    }

    /**
     * Returns the policy name.
     */

    public String getName() {
        return _policy;
    }

    /**
     * Returns the policy's type.
     */

    public String getType() {
        return _type;
    }

    /**
     * Returns the policy's description
     */

    public String getDescription() {
        return _description;
    }

    /**
     * Returns the unique id for the policy
     */

    public String getId() {
        return _policyId;
    }

    /**
     * Sets the unique id for the policy
     */

    public void setId(String value) {
        _policyId = value;
    }

    /**
     * Sets the policy name for the policy
     */

    public void setName(String value) {
        _policy = value;
    }

     /**
     * Returns equality information.
     */

    public boolean equals(Object other) {
        // Labels are equal when their names match; the id, type and description are not compared.
        return (other instanceof PolicyLabel) ? getName().equals(((PolicyLabel)other).getName()) : false;
    }

    /**
     * Sets the truth value that the device is capable of supporting the policy.
     */

    public void setCapable(boolean value) {
        _capable = value;
    }

    /**
     * Returns a truth value indicating whether policy is possible.
     */

    public boolean isCapable() {
        // Always returns true whatever setCapable stored, so no label is struck through or
        // disabled.
        return true;
    }

    /**
     * Returns a flag determining whether this label is selectable
     */

    public boolean isEnabled() {
        if (!isCapable()) {
            return false;
        }
        return super.isEnabled();
    }
    /**
     * Creates a label to represent a policy.
     * @param policy Name of the policy.
     * @param type Type of object to which the policy applies.
     * @param description of the policy
     * @param id of the policy
     */

    protected PolicyLabel(String policy, String type, String description, String id) {
        this(policy, type, description);
        _policyId = id;
    }

    /**
     * Constructor.
     * @param policy Name of the policy.
     * @param type Type of object to which the policy applies.
     */

    protected PolicyLabel(String policy, String type) {
        this(policy, type, new String());
    }

    /**
     * Constructor.
     * @param policy Name of the policy.
     */

    protected PolicyLabel(String policy) {
        // With no type given the type is "Unknown", and the description is empty.
        this(policy, new String("Unknown"), new String());
    }

   /**
     * Constructor
     * @param policy Name of the policy.
     * @param type Type of object to which the policy applies.
     * @param description of the policy
     */

    protected PolicyLabel(String policy, String type, String description) {
        _policy = policy;
        // The id starts out the same as the name until it is set separately.
        _policyId = policy;
        _type = type;
        _description = description;
        _capable = true;
        setText(_policy);
        // Looks up the icon by type; a type with no entry gives a null icon.
        super.setIcon((ImageIcon)_icons.get(_type));
    }
}
