/*
 * Provides a Swing panel for editing the include and exclude address lists of a device discovery
 * profile, plus an add-quick-found option. setData fills the lists from a profile map, and getData
 * rebuilds the same map shape from the list models, so the two must agree on keys such as "IP",
 * "IPX", "include addresses" and "exclude addresses". Each list entry is a MapElem with a "type"
 * of "Ip" or "Ipx" and an address; included Ip entries also carry read and write community names.
 * getDisplayText turns an entry into one text line, and the list renderers, save and load all
 * share that layout. The exclude list is created lazily, and setEnabled recomputes every button
 * state from the typed address, the list contents and the selection.
 */
package com.dranotia.clientui.device.discovery;

import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SetDataAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ChicletHelpButton;
import com.dranotia.util.VertListPanelWrap;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Uses _conduit and eventOccurred from MVPanel to read and store settings and to report events.
 */
public class DevicesTab extends MVPanel
{
    /**
     * Monospaced so that the type column, padded by getDisplayText, lines up across rows in both
     * lists.
     */
    static Font SEARCHLIST_FONT = new Font("Monospaced", Font.PLAIN, 11);
    /**
     * Selector values passed to getDisplayText, onRemove, onRemoveAll, onSave, onLoad and load;
     * any value other than INCLUDE_LIST is treated as the exclude list.
     */
    public static final int INCLUDE_LIST = 0;
    public static final int EXCLUDE_LIST = 1;

    /**
     * Last state given to setEnabled; listeners and cell renderers reapply it, so list changes and
     * typing keep the current enabled state instead of forcing one.
     */
    boolean _bEnabled = false;

    AddressEntryPanel _addressEntryPanel;
    JButton _includeButton;
    VertListPanelWrap _includeList;
    JButton _excludeButton;
    /**
     * Holds the help chiclet and the first exclude button; createExcludeList removes it and puts a
     * new button and the exclude list in its place.
     */
    JPanel _excludePanel;
    /**
     * Stays null until createExcludeList runs, so every use outside that method checks it first.
     */
    VertListPanelWrap _excludeList = null;
    JCheckBox _addQuickFound;

    /**
     * Reads the three required options on the calling thread, then defers all widget changes to
     * the event thread. If ipxSupport, addQuickFound or profile.data cannot be found, the
     * NoSuchElementException skips the whole update, though _bEnabled has already been set to
     * true.
     */
    public void setData(MapElem options) {
        _bEnabled = true;

        try{
	    if(options.getChild("ipxSupport").booleanValue())
	        _addressEntryPanel.enableIpx();
	    final boolean f_addToQuickFound=options.getChild("addQuickFound").booleanValue();
	    // The cast assumes profile.data is a MapElem with optional IP and IPX sections, the same
	    // shape getData builds.
	    final MapElem f_profile=(MapElem) (options.getChild("profile").getChild("data"));
	    SwingUtilities.invokeLater(new Runnable()
	    { public void run()
	      {
		_addQuickFound.setSelected(f_addToQuickFound);
		_addQuickFound.setEnabled(true);
		// Registered inside the deferred update; each toggle reports event code 2 so listeners
		// learn the data changed.
		_addQuickFound.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent ae) {
		    eventOccurred(DevicesTab.this,new String(),2);
	          }
		});
		_addressEntryPanel.setEnabled(true);
		_addressEntryPanel.takeFocus();

	        try{
		  MapElem profile=f_profile;
		  try{
		    // Each missing section or list below is skipped through its own catch, so a profile
		    // holding only IPX includes still loads.
		    MapElem ip=(MapElem)(profile.getChild("IP"));
			 try{
			    ListElem il=(ListElem)(ip.getChild("include addresses"));
			    DefaultListModel ilm=(DefaultListModel)_includeList.getModel();
			    ElementIterator ia=il.iterator();
			    while(ia.hasNext()) {
			        MapElem entry=(MapElem)(ia.next());
				// Stored entries carry no type, so it is added here; getDisplayText,
				// isDuplicateAddress and getData all read it.
				entry.add("type","Ip");
				ilm.addElement(entry);
			    }
			    setEnabled(true);
			 }catch(core.NoSuchElementException e){}

			 try{
			    ListElem il=(ListElem)(ip.getChild("exclude addresses"));
			    // Exclude addresses in the profile create the exclude list at once, replacing the
			    // placeholder button panel.
			    if(_excludeList == null)
			        createExcludeList();
			    DefaultListModel ilm=(DefaultListModel)_excludeList.getModel();
			    ElementIterator ia=il.iterator();
			    while(ia.hasNext()) {
			        MapElem entry=(MapElem)(ia.next());
				entry.add("type","Ip");
				ilm.addElement(entry);
			    }
			    setEnabled(true);
			 }catch(core.NoSuchElementException e){}
		  }catch(core.NoSuchElementException e){}
		  try{
		    MapElem ipx = (MapElem)(profile.getChild("IPX"));
			 try{
			    ListElem il=(ListElem)(ipx.getChild("include addresses"));
			    DefaultListModel ilm=(DefaultListModel)_includeList.getModel();
			    ElementIterator ia=il.iterator();
			    while(ia.hasNext()) {
			        MapElem entry=(MapElem)(ia.next());
				entry.add("type","Ipx");
				ilm.addElement(entry);
			    }
			    setEnabled(true);
			 }catch(core.NoSuchElementException e){}

			 try{
			    ListElem il=(ListElem)(ipx.getChild("exclude addresses"));
			    if(_excludeList == null)
			        createExcludeList();
			    DefaultListModel ilm=(DefaultListModel)_excludeList.getModel();
			    ElementIterator ia=il.iterator();
			    while(ia.hasNext()) {
			        MapElem entry=(MapElem)(ia.next());
				entry.add("type","Ipx");
				ilm.addElement(entry);
			    }
			    setEnabled(true);
			 }catch(core.NoSuchElementException e){}
		  }catch(core.NoSuchElementException e){}
		}catch(core.NoSuchElementException e){}

		/* listen for list changes */
		_includeList.getList().getModel().addListDataListener(new ListDataListener()
		{ public void contentsChanged(ListDataEvent e) {
		    // Any later add, remove or change re-runs setEnabled later on the event thread, so the
		    // button states follow the new size, and reports event code 2.
		    SwingUtilities.invokeLater(new Runnable()
		    { public void run()  { setEnabled(_bEnabled); } });
			eventOccurred(DevicesTab.this,new String(),2);
		    }
		  public void intervalAdded(ListDataEvent e)  { contentsChanged(e); }
		  public void intervalRemoved(ListDataEvent e){ contentsChanged(e); }
		  });
		// Only an exclude list that exists now gets a listener here; one created later by
		// onExclude gets its own. Both listeners are added after the profile entries, so loading
		// itself fires no change events.
		if(_excludeList != null)
	        _excludeList.getList().getModel().addListDataListener(new ListDataListener()
		    { public void contentsChanged(ListDataEvent e) {
			    SwingUtilities.invokeLater(new Runnable()
			    { public void run()  { setEnabled(_bEnabled); } });
				eventOccurred(DevicesTab.this,new String(),2);
		    }
		  public void intervalAdded(ListDataEvent e)  { contentsChanged(e); }
		  public void intervalRemoved(ListDataEvent e){ contentsChanged(e); }
		  });

		setEnabled(true);
		revalidate();
		repaint();

		// Event code 13 with this text marks the end of the deferred load.
		eventOccurred(this,new String("DevicesTab:setDataComplete"),13);
	      }
	    });
        } catch(core.NoSuchElementException e) {
	}
    }

    /**
     * Rebuilds the map from the list models as {addQuickFound, profile: {data: {IP, IPX}}}. A
     * section appears only when it has at least one entry, and inside it each list key appears
     * only when that list is non-empty, so two empty lists give an empty data map. The "type" and
     * any "mask" child are not copied.
     */
    public MapElem getData() {
        MapElem meDiscovery=new MapElem();
	MapElem meProfile=new MapElem();

	meDiscovery.addChild("addQuickFound",new BooleanElem(_addQuickFound.isSelected()));

        MapElem meData=new MapElem();

	ListElem includeIP=null, excludeIP=null;
	ListElem includeIPX=null, excludeIPX=null;
	Enumeration e;

	// Any type other than "Ip" goes to the IPX lists. Included Ip entries copy the address and
	// both community names; if one is missing, the exception is printed and the entry is left out,
	// because the throw comes before the add.
	e=((DefaultListModel)(_includeList.getModel())).elements();
	while(e.hasMoreElements())
	    try{
        	MapElem me=(MapElem)(e.nextElement());
		if(me.getChild("type").stringValue().equals("Ip")) {
		    MapElem entry=new MapElem();
		    entry.addChild("address",me.getChild("address"));
		    entry.addChild("readCommunityName",me.getChild("readCommunityName"));
		    entry.addChild("writeCommunityName",me.getChild("writeCommunityName"));
		    if(includeIP==null) includeIP=new ListElem();
		    includeIP.add(entry);
		} else {
		    MapElem entry=new MapElem();
		    entry.addChild("address",me.getChild("address"));
		    if(includeIPX==null) includeIPX=new ListElem();
		    includeIPX.add(entry);
		}
	    } catch(NoSuchElementException e2) { e2.printStackTrace(); }

	// Exclude entries keep only their address, for both types.
	if(_excludeList!=null) {
	    e=((DefaultListModel)(_excludeList.getModel())).elements();
	    while(e.hasMoreElements())
		try{
		    MapElem me=(MapElem)(e.nextElement());
		    if(me.getChild("type").stringValue().equals("Ip")) {
			MapElem entry=new MapElem();
			entry.addChild("address",me.getChild("address"));
			if(excludeIP==null) excludeIP=new ListElem();
			excludeIP.add(entry);
		    } else {
			MapElem entry=new MapElem();
			entry.addChild("address",me.getChild("address"));
			if(excludeIPX==null) excludeIPX=new ListElem();
			excludeIPX.add(entry);
		    }
		} catch(NoSuchElementException e2) { e2.printStackTrace(); }
	}

	if((includeIP!=null)||(excludeIP!=null)) {
	    MapElem meIP = new MapElem();
	    if(includeIP!=null) meIP.addChild("include addresses",includeIP);
	    if(excludeIP!=null) meIP.addChild("exclude addresses",excludeIP);
	    meData.addChild("IP",meIP);
	}

	if((includeIPX!=null)||(excludeIPX!=null)) {
	    MapElem meIPX = new MapElem();
	    if(includeIPX!=null) meIPX.addChild("include addresses",includeIPX);
	    if(excludeIPX!=null) meIPX.addChild("exclude addresses",excludeIPX);
	    meData.addChild("IPX",meIPX);
	}

	meProfile.addChild("data",meData);
	meDiscovery.addChild("profile",meProfile);
        return meDiscovery;
    }

    /**
     * Include and Exclude need an address that is valid for their list and is in neither list, as
     * judged by isDuplicateAddress. Any NullPointerException ends the update silently and leaves
     * the later controls as they were.
     */
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        _bEnabled = b;
        try{
            _addressEntryPanel.setEnabled(b);

	    MapElem newAddress=_addressEntryPanel.getAddressInfo();
	    int i;
	    DefaultListModel ilm,elm;
	    boolean bDup=false,bDupInEx=false;
	    ilm=(DefaultListModel)_includeList.getModel();
	    bDup=isDuplicateAddress(ilm,newAddress);
            if(_excludeList != null) {
	        elm=(DefaultListModel)_excludeList.getModel();
		bDupInEx=isDuplicateAddress(elm,newAddress);
	    }

	    boolean bEmpty=ilm.getSize()==0;
	    _includeButton.setEnabled(b
                                    && _addressEntryPanel.isAddressValidInclude()
		            && (bDup==false)
		            && (bDupInEx==false)
                                   );
	    boolean bActivated=false;
	    if(bEmpty==false)
		bActivated=_includeList.getList().getSelectedValues().length!=0;
	    _includeList.setEnabled(b);
	    _includeList.enableButton(0,b&&(bEmpty==false)&&bActivated);
	    _includeList.enableButton(1,b&&(bEmpty==false));
	    _includeList.enableButton(2,b);
	    _includeList.enableButton(3,b&&(bEmpty==false));

            // Before the exclude list exists, _excludeButton is the button that creates it, so it
            // follows b alone.
            if(_excludeList != null) {
                _excludeButton.setEnabled(b
                                    && _addressEntryPanel.isAddressValidExclude()
		            && (bDup==false)
		            && (bDupInEx==false)
                                         );
		boolean bEmptyEx=((DefaultListModel)_excludeList.getModel()).getSize()==0;
	        bActivated=false;
	        if(bEmptyEx==false)
		    bActivated=_excludeList.getList().getSelectedValues().length!=0;
                _excludeList.setEnabled(b);
                _excludeList.enableButton(0,b&&(bEmptyEx==false)&&bActivated);
                _excludeList.enableButton(1,b&&(bEmptyEx==false));
                _excludeList.enableButton(2,b);
                _excludeList.enableButton(3,b&&(bEmptyEx==false));
	    } else
                _excludeButton.setEnabled(b);
	    _addQuickFound.setEnabled(b);
	} catch(NullPointerException e3) {}
    }

    /**
     * True once the include list holds any entry, whether it came from the profile, from typing or
     * from a file.
     */
    public boolean hasIncludes() {
        return ((DefaultListModel)_includeList.getModel()).getSize() > 0;
    }

    /**
     * Builds one line: the upper-cased type padded to five characters, then the address, then, for
     * Ip entries on the include list, the read and write community names, each after one space.
     * For example, an Ip entry with address A and names r and w shows as "IP   A r w", and an Ipx
     * entry shows as "IPX  A". Missing community names are left out, an unknown type shows the
     * Error label, and load parses this same layout.
     */
    protected String getDisplayText(MapElem me,int nList) {
	String sBuf, sAddr=((Element)me).getChild("type").stringValue();
	String type=sAddr.toUpperCase() + String.copyValueOf(new char[]{' ',' ',' ',' ',' '},0,5-sAddr.length());
	if(sAddr.equals("Ipx"))
	    sBuf = type + ((Element)me).getChild("address").stringValue();
	else if(sAddr.equals("Ip")) {
	    sBuf = type + ((Element)me).getChild("address").stringValue();
	    if(nList == INCLUDE_LIST) {
		try{ sBuf+=" "+((Element)me).getChild("readCommunityName").stringValue(); } catch(NoSuchElementException e) {}
		try{ sBuf+=" "+((Element)me).getChild("writeCommunityName").stringValue(); } catch(NoSuchElementException e) {}
	    }
	} else
	    sBuf=VisualProxy._labels.getString("Error");
        return sBuf;
    }

    /**
     * Replaces the placeholder panel with a new Exclude button in column 1 and the exclude list in
     * column 2 of row 2. The list is set up like the include list, but with the
     * Help.DiscoverExclude key and an exclude-mode renderer. No ListDataListener is added here;
     * callers attach one afterwards.
     */
    protected void createExcludeList() {
        remove(_excludePanel);
        GridBagConstraints gbc;
        gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridy  = 2;
        gbc.gridx  = 1;
        gbc.fill   = gbc.NONE;
        _excludeButton=new JButton(VisualProxy._labels.getString("Exclude")+"  >  ");
        _excludeButton.addActionListener(new ActionListener()
                        { public void actionPerformed(ActionEvent ae)
                            { onExclude(); } });
        add(_excludeButton,gbc);
        // On a first creation _excludeList is still null here, so setEnabled enables the new
        // button through its else branch.
        setEnabled(true);

        gbc.anchor=gbc.SOUTHEAST;
        gbc.gridx=2;
        String title=VisualProxy._labels.getString("DevicesToExclude");
        String[] sLabels=new String[]{
             VisualProxy._labels.getString("Remove"),
             VisualProxy._labels.getString("RemoveAll"),
             VisualProxy._labels.getString("Load"),
             VisualProxy._labels.getString("Save"),
        };
        ActionListener[] aActionListeners=new ActionListener[]{
            new ActionListener()
                { public void actionPerformed(ActionEvent ae)
                    { onRemove(EXCLUDE_LIST); } },
            new ActionListener()
                { public void actionPerformed(ActionEvent ae)
                    { onRemoveAll(EXCLUDE_LIST); } },
            new ActionListener()
                { public void actionPerformed(ActionEvent ae)
                    { onLoad(EXCLUDE_LIST); } },
            new ActionListener()
                { public void actionPerformed(ActionEvent ae)
                    { onSave(EXCLUDE_LIST); } },
        };
        _excludeList = new VertListPanelWrap(
        title,
        sLabels,
        aActionListeners,
        new int[]{0},
        -1,
        -1,
        0,
        "Help.DiscoverExclude"
        );
	_excludeList.getList().getAccessibleContext().setAccessibleName("ExcludeList");
	_excludeList.getButton(0).getAccessibleContext().setAccessibleName("Exclude-Remove");
	_excludeList.getButton(1).getAccessibleContext().setAccessibleName("Exclude-RemoveAll");
	_excludeList.getButton(2).getAccessibleContext().setAccessibleName("Exclude-Load");
	_excludeList.getButton(3).getAccessibleContext().setAccessibleName("Exclude-Save");

        _excludeList.setPreferredSize(new Dimension(380,186));
        _excludeList.setMinimumSize(new Dimension(380,88));
        // A fresh DefaultListModel, which the casts elsewhere in the class rely on.
        _excludeList.setModel(new DefaultListModel());
        _excludeList.setSelectionModel(new DefaultListSelectionModel());
	_excludeList.setBackground(Color.white);
        // Runs again now that the list and its model exist, so the four list buttons get their
        // states.
        setEnabled(true);

        JList list=_excludeList.getList();
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        list.setCellRenderer(new DefaultListCellRenderer() {
            public java.awt.Component getListCellRendererComponent(JList list,
                                                                           Object value,
                                                                           int index,
                                                                           boolean isSelected,
                                                                           boolean cellHasFocus) {
                // Shows the entry's display text rather than the MapElem itself, without community
                // names because this is the exclude list.
                java.awt.Component comp=super.getListCellRendererComponent(list,
                                                                          (value==null)?null:getDisplayText((MapElem)value,EXCLUDE_LIST),
                                                                          index,
                                                                          isSelected,
                                                                          cellHasFocus);
                comp.setFont(SEARCHLIST_FONT);
                comp.setEnabled(_bEnabled);
                return comp;
            }
        });

        gbc.weighty=1.0;
        gbc.fill=gbc.VERTICAL;
        add(_excludeList,gbc);
    }

    /**
     * Adds the typed address only if it is valid for including and not already in either list, so
     * an address in the exclude list cannot also be included. Focus returns to the entry panel
     * afterwards either way.
     */
    protected void onInclude() {
	if(_addressEntryPanel.isAddressValidInclude()) {
	    MapElem newAddress=_addressEntryPanel.getAddressInfo();
	    int i;
	    DefaultListModel ilm,elm;
	    boolean bDup=false,bDupInEx=false;
	    ilm=(DefaultListModel)_includeList.getModel();
	    bDup=isDuplicateAddress(ilm,newAddress);
            if(_excludeList != null) {
	        elm=(DefaultListModel)_excludeList.getModel();
		bDupInEx=isDuplicateAddress(elm,newAddress);
	    }
	    if((bDup==false)&&(bDupInEx==false))
		ilm.addElement(newAddress);
	}
	SwingUtilities.invokeLater(new Runnable()
	{ public void run() { _addressEntryPanel.takeFocus(); }});
    }

    /**
     * The first click only builds the exclude list and hooks its change listener; it adds no
     * address. Later clicks, on the button createExcludeList made, add the typed address when it
     * is valid for excluding and in neither list.
     */
    protected void onExclude() {
        if(_excludeList == null) {
            createExcludeList();
            _excludeList.getList().getModel().addListDataListener(new ListDataListener()
            { public void contentsChanged(ListDataEvent e) {
                SwingUtilities.invokeLater(new Runnable()
                { public void run()  { setEnabled(_bEnabled); } });
                    eventOccurred(DevicesTab.this,new String(),2);
                }
              public void intervalAdded(ListDataEvent e)  { contentsChanged(e); }
              public void intervalRemoved(ListDataEvent e){ contentsChanged(e); }
            });
	    revalidate();repaint();
        } else {
	    if(_addressEntryPanel.isAddressValidExclude()) {
		MapElem newAddress=_addressEntryPanel.getAddressInfo();
		DefaultListModel ilm,elm;
		boolean bDup=false,bDupInEx=false;
		ilm=(DefaultListModel)_includeList.getModel();
		elm=(DefaultListModel)_excludeList.getModel();
		bDup=isDuplicateAddress(ilm,newAddress);
		bDupInEx=isDuplicateAddress(elm,newAddress);
		if((bDup==false)&&(bDupInEx==false))
		    elm.addElement(newAddress);
	    }
	    SwingUtilities.invokeLater(new Runnable()
	    { public void run() { _addressEntryPanel.takeFocus(); }});
	}
    }

    /**
     * Scans the model for an entry of the same type, compared exactly, and the same address,
     * compared ignoring case. When the new entry is Ip with a read community name, a match must
     * also have equal read and write names, so A with r,w and a listed A with r,x are not
     * duplicates. Without names on the new entry, type and address alone decide. A listed entry
     * that lacks a name still counts as a duplicate.
     */
    protected boolean isDuplicateAddress(DefaultListModel dlmList,MapElem newAddress) {
	Element ds = ((Element)newAddress).getChild("type");
	String sType = ds.stringValue();
	ds = ((Element)newAddress).getChild("address");
	String sAddr = ds.stringValue();
	String sReadCommunityName=null,sWriteCommunityName=null;
	if(sType.equals("Ip")) {
	    try { ds = (((Element)newAddress).getChild("readCommunityName"));
		sReadCommunityName = ds.stringValue();
		ds = (((Element)newAddress).getChild("writeCommunityName"));
		sWriteCommunityName = ds.stringValue();
	    } catch(NoSuchElementException e) {}
	}
        Enumeration e=dlmList.elements();
	while(e.hasMoreElements()) {
	    Element me=(MapElem)(e.nextElement());
	    String addr;
	    Element o;
	    String type;
	    o = me.getChild("type");
	    type = o.stringValue();
	    boolean bDuplicate = true;
	    if(type.equals(sType)) {
		o = me.getChild("address");
		addr = o.stringValue();
		if(addr.equalsIgnoreCase(sAddr)) {
		    if(type.equals("Ip")&&(sReadCommunityName != null)) {
            		try{ o = me.getChild("readCommunityName");
			    addr = o.stringValue();
			    if(addr.equals(sReadCommunityName)) {
		    		try{ o = me.getChild("writeCommunityName");
				    addr = o.stringValue();
				    if(addr.equals(sWriteCommunityName))
				        bDuplicate = true;
				    else
					bDuplicate = false;
				} catch(NoSuchElementException e2) {}
			    } else
					bDuplicate = false;
                        } catch(NoSuchElementException e3) {}
		    }
		} else
		    bDuplicate = false;
	    } else
		bDuplicate = false;

	    if(bDuplicate)
	        return true;
        }
	return false;
    }

    /**
     * Removes each selected value with removeElement, which drops the first equal element. Once a
     * ListDataListener is attached, that listener re-runs setEnabled and reports the change.
     */
    protected void onRemove(int nList) {
	JList slist;
        if(nList == INCLUDE_LIST)
	    slist=_includeList.getList();
	else
	    slist=_excludeList.getList();
        DefaultListModel model=(DefaultListModel)slist.getModel();
        Object[] select=slist.getSelectedValues();
        for(int ii=0;ii<select.length;++ii)
            model.removeElement(select[ii]);
        slist.revalidate();
        slist.repaint();
    }

    /**
     * Empties the chosen list in one call, which fires at most one removal event to its listener.
     */
    protected void onRemoveAll(int nList) {
	JList list;
        if(nList == INCLUDE_LIST)
	    list=_includeList.getList();
	else
	    list=_excludeList.getList();
        DefaultListModel model;
	model=(DefaultListModel)(list.getModel());
        model.removeAllElements();
        list.revalidate();list.repaint();
    }

    /**
     * Writes each entry of the chosen list as one getDisplayText line, so exclude files carry no
     * community names and include Ip lines carry both. The chooser opens in the directory stored
     * under LocalSettings.DiscoveryDirectory when that can be read. The chosen directory is stored
     * back before the file is written, and a write failure shows the ErrorWritingFile dialog.
     */
    protected void onSave(int nWhichList) {
	JList list;
	if(nWhichList == INCLUDE_LIST)
	    list=_includeList.getList();
	else
	    list=_excludeList.getList();
        JFileChooser fc = new JFileChooser();
        try{
            File cwd=new File(_conduit.getData("LocalSettings.DiscoveryDirectory").stringValue());
            fc.setCurrentDirectory(cwd);
        } catch(GetDataException e1) {}

        fc.setDialogTitle(VisualProxy._labels.getString("Save"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(false);
	if(nWhichList == INCLUDE_LIST)
	    fc.setSelectedFile(new File(VisualProxy._labels.getString("DefaultDiscoveryIncludeFilename")));
	else
	    fc.setSelectedFile(new File(VisualProxy._labels.getString("DefaultDiscoveryExcludeFilename")));

        // Event 11 and the wait cursor are set here, and they are reset after the overwrite
        // branch, whether or not the overwrite is accepted.
        if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
             eventOccurred(this,new String(),MVEventListener.EVENT_BUSY);
        
             setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
             Hashtable newprefs=new Hashtable(1);
             newprefs.put("LocalSettings.DiscoveryDirectory",new core.StringElem(fc.getCurrentDirectory().getPath()));
             _conduit.setData(newprefs,new SetDataAdapter());
        
             File file = fc.getSelectedFile();
             boolean bOverwrite = true;
             if (file.exists()) {
                int nr = JOptionPane.showOptionDialog(
                  this,
                  MessageFormat.format(VisualProxy._labels.getString("FileExists"),
                                       new Object[]{file.getName()}),
                  VisualProxy._labels.getString("Error"),
                  JOptionPane.YES_NO_OPTION,
                  JOptionPane.ERROR_MESSAGE,
                  null,null,null
                );
                // Choosing No or closing the dialog leaves the existing file untouched.
                bOverwrite = (nr == JOptionPane.YES_OPTION);
             }
	     if (bOverwrite) {
                PrintWriter pw;
                try {
                    pw = new PrintWriter(new BufferedWriter(new FileWriter(file.getCanonicalPath())));
                    java.util.Enumeration e;
                    for(e = ((DefaultListModel)(list.getModel())).elements();e.hasMoreElements();) {
                        pw.println(getDisplayText((MapElem)(e.nextElement()),nWhichList));
                    }
                    pw.close();
                }catch(IOException ioe) {
                    JOptionPane.showMessageDialog(this,
                              VisualProxy._labels.getString("ErrorWritingFile"),
                              VisualProxy._labels.getString("DiskError"),
                              JOptionPane.ERROR_MESSAGE);
                }
            }
            setCursor(Cursor.getDefaultCursor());
            eventOccurred(this,new String(),MVEventListener.EVENT_NOTBUSY);
        }
        repaint();
    }

    /**
     * Lets the user pick one file, then posts the reading to the conduit as a Runnable. That
     * Runnable raises the busy state, stores the chosen directory, and gives load both list models
     * so duplicates are checked against both lists. The target list is resolved inside the
     * Runnable, at the time the work runs.
     */
    protected void onLoad(int nWhichList) {
        JFileChooser fc = new JFileChooser();
        try{
            File cwd=new File(_conduit.getData("LocalSettings.DiscoveryDirectory").stringValue());
            fc.setCurrentDirectory(cwd);
        } catch(GetDataException e2) {}
        fc.setDialogTitle(VisualProxy._labels.getString("Load"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(false);

        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
	     final File file = fc.getSelectedFile();
             Hashtable newprefs=new Hashtable(1);
             newprefs.put("LocalSettings.DiscoveryDirectory",new core.StringElem(fc.getCurrentDirectory().getPath()));
	     _conduit.post(new Runnable()
	     { public void run()
	       { eventOccurred(DevicesTab.this,new String(),MVEventListener.EVENT_BUSY);
                 setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                 _conduit.setData(newprefs,new SetDataAdapter());
		 JList list;
		 if(nWhichList == INCLUDE_LIST)
		     list=_includeList.getList();
		 else
		     list=_excludeList.getList();
                 DefaultListModel includelist=(DefaultListModel)(_includeList.getModel());
                 DefaultListModel excludelist=null;
		 // The exclude model stays null until the exclude list exists; load then checks duplicates
		 // against the include list only.
		 if(_excludeList != null)
		     excludelist=(DefaultListModel)(_excludeList.getModel());
		 load(file,nWhichList,list,includelist,excludelist);
                 setCursor(Cursor.getDefaultCursor());
                 eventOccurred(DevicesTab.this,new String(),MVEventListener.EVENT_NOTBUSY);
	       }});
        }
        repaint();
    }

    /**
     * Parses lines in the layout getDisplayText writes: a type token and an address; Ip lines may
     * add a mask in parentheses and, for the include list, read and write community names. Each
     * entry is added only if it is in neither list and passes the IP or IPX panel check for the
     * target list. An open or read failure shows the ErrorReadingFile dialog.
     */
    private void load(File file,int nWhichList,JList list,DefaultListModel ilm,DefaultListModel elm)
    { BufferedReader br;
      try{
        br = new BufferedReader(new FileReader(file.getCanonicalPath()));
	boolean bDup=false;
	/* reading ends when readLine returns null and the tokenizer throws */
	try{ for(;;) try
	 { String sBuf = br.readLine();
	   StringTokenizer st = new StringTokenizer(sBuf);
	   if(!st.hasMoreTokens())
	     continue;
	   String sType = st.nextToken().trim();
	   // Tokens shorter than two characters or starting with # mark comment or junk lines, which
	   // are skipped.
	   if((sType.length() < 2)||sType.startsWith("#"))
	     continue;
	   // Normalizes case so that "IP", "ip" and "Ip" all become "Ip" and "IPX" becomes "Ipx",
	   // matching the types the rest of the class compares.
	   sType = sType.substring(0,1).toUpperCase() + sType.substring(1).toLowerCase();
	   MapElem me=new MapElem();
	   // A line with a type but no address makes nextToken throw java.util.NoSuchElementException;
	   // the outer handler catches it, so reading stops at that line instead of skipping it.
	   me.addChild("address",new core.StringElem(st.nextToken().trim()));
	   me.add("type",sType);

	   // Ipx lines use only the address and ignore extra tokens; lines of any type other than Ipx
	   // or Ip are dropped.
	   if(sType.equals("Ipx")) {
	     if(!(isDuplicateAddress(ilm,me)
		 || ((elm!=null)&&isDuplicateAddress(elm,me))
	     )) {
	       if(nWhichList == INCLUDE_LIST) {
	         if(IPXAddressPanel.isAddressValidInclude(me))
		   ((DefaultListModel)(list.getModel())).addElement(me);
	       } else if(IPXAddressPanel.isAddressValidExclude(me))
		  ((DefaultListModel)(list.getModel())).addElement(me);
	     }
	   } else if(sType.equals("Ip")) {
	     if(st.hasMoreTokens()) {
		 String sTmp=st.nextToken().trim();
		 // A token such as "(M)" is a mask, and the text up to the first closing parenthesis
		 // becomes the mask child. On the include list, "ip A (M) r w" gives address A, mask M and
		 // names r and w, and "ip A r w" gives the same without a mask. Exclude lines ignore extra
		 // tokens.
		 if(sTmp.startsWith("(")) {
		   sTmp = sTmp.substring(1,sTmp.indexOf(")"));
	           me.addChild("mask",new core.StringElem(sTmp));
		   if(st.hasMoreTokens()&&(nWhichList == INCLUDE_LIST)) {
	             me.addChild("readCommunityName",new core.StringElem(st.nextToken().trim()));
	             me.addChild("writeCommunityName",new core.StringElem(st.nextToken().trim()));
		   }
		 } else if(nWhichList == INCLUDE_LIST) {
	           me.addChild("readCommunityName",new core.StringElem(sTmp));
	           me.addChild("writeCommunityName",new core.StringElem(st.nextToken().trim()));
		 }
	     }

	     boolean bSkip=false;
	     // Include Ip entries need both community names. A line without them reports
	     // CommunityNamesRequiredX, with the raw line, as an error event and is skipped, while
	     // reading goes on.
	     if((nWhichList == INCLUDE_LIST)&&((me.hasChild("readCommunityName")==false)||(me.hasChild("writeCommunityName")==false))) {
		 eventOccurred(DevicesTab.this,MessageFormat.format(VisualProxy._labels.getString("CommunityNamesRequiredX"),new Object[]{sBuf}),MVEventListener.EVENT_ERRORMESSAGE);
		 bSkip=true;
	     }

	     if(bSkip==false) try{
		// Checked against both lists, so a line already present in either list, or repeated
		// earlier in the same file, is not added again.
		bDup=isDuplicateAddress(ilm,me);
		if((elm!=null&&isDuplicateAddress(elm,me)))
		    bDup=true;
		if((bDup==false)) {
	           if(nWhichList == INCLUDE_LIST) {
	             if(IPAddressPanel.isAddressValidInclude(me))
		       ((DefaultListModel)(list.getModel())).addElement(me);
      	           } else if(IPAddressPanel.isAddressValidExclude(me))
		      ((DefaultListModel)(list.getModel())).addElement(me);
		}
	     } catch(Exception e) { e.printStackTrace(); }
           }
	 } catch(NoSuchElementException nse) {}
	} catch(NullPointerException npe) { br.close(); }
        catch(java.util.NoSuchElementException nsee) { br.close(); }
      } catch(IOException ioe) {
	JOptionPane.showMessageDialog(this,
	  VisualProxy._labels.getString("ErrorReadingFile"),
	  VisualProxy._labels.getString("DiskError"),
	  JOptionPane.ERROR_MESSAGE);
       }
     }
    /**
     * Lays out a grid: the bold blurb across row 0, and the address entry panel in column 0 over
     * rows 1 and 2. The Include button and include list sit in row 1, the exclude placeholder in
     * row 2, and the quick-found checkbox across row 3. The Include button, the include list and
     * the checkbox start disabled until setData enables them.
     */
    public DevicesTab(OutputConduit conduit) {
        super(conduit);
        GridBagConstraints gbc;
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);

	setBackground(Color.white);

        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(5,5,5,5);
        gbc.gridx = 0; gbc.gridy = 0;
	JLabel label;
	Font f;
	label = new JLabel(VisualProxy._labels.getString("DeviceDiscoveryBlurb"));
	f=label.getFont();
	label.setFont(new Font(f.getName(),Font.BOLD,f.getSize()));
	gbc.gridwidth = 3;
        add(label,gbc);
        gbc.anchor=gbc.WEST;
	gbc.gridwidth = 1;
        gbc.gridy++;
        gbc.gridx = 0;
	gbc.gridheight = 2;
        _addressEntryPanel = new AddressEntryPanel();
        // Every edit of the address text re-runs setEnabled with the current state, so Include and
        // Exclude follow whether the typed address is valid and new.
        _addressEntryPanel.setDocumentListener(new DocumentListener()
                {
                    public void changedUpdate(DocumentEvent e)
                        { setEnabled(_bEnabled); }
                    public void insertUpdate(DocumentEvent e)
                        { changedUpdate(e); }
                    public void removeUpdate(DocumentEvent e)
                        { changedUpdate(e); }
                });
        add(_addressEntryPanel,gbc);

	gbc.gridx = 1; gbc.gridy = 1;
	gbc.gridheight = 1;
	gbc.anchor = GridBagConstraints.EAST;
        _includeButton = new JButton(VisualProxy._labels.getString("Include")+"  >  ");
        _includeButton.setEnabled(false);
        _includeButton.addActionListener(new ActionListener()
                        { public void actionPerformed(ActionEvent ae)
                            { onInclude(); } });
        add(_includeButton,gbc);
        // Enter, on key release, anywhere inside the tab acts as Include, but only while the
        // Include button is enabled, so invalid or duplicate addresses are ignored.
        this.registerKeyboardAction(new ActionListener()
	             { public void actionPerformed(ActionEvent ae) {
			 if(_includeButton.isEnabled())
                             onInclude();
		     }},
		KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,true),
		JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
	);
	gbc.anchor = GridBagConstraints.NORTHEAST;
	gbc.gridx = 2;
	gbc.weightx = 1.0;

        String title=VisualProxy._labels.getString("DevicesToInclude");
        String[] sLabels=new String[]{
             VisualProxy._labels.getString("Remove"),
             VisualProxy._labels.getString("RemoveAll"),
             VisualProxy._labels.getString("Load"),
             VisualProxy._labels.getString("Save"),
        };
	ActionListener[] aActionListeners=new ActionListener[]{
            new ActionListener()
                { public void actionPerformed(ActionEvent ae)
                    { onRemove(INCLUDE_LIST); } },
            new ActionListener()
                { public void actionPerformed(ActionEvent ae)
                    { onRemoveAll(INCLUDE_LIST); } },
            new ActionListener()
                { public void actionPerformed(ActionEvent ae)
                    { onLoad(INCLUDE_LIST); } },
            new ActionListener()
                { public void actionPerformed(ActionEvent ae)
                    { onSave(INCLUDE_LIST); } },
        };
        _includeList = new VertListPanelWrap(
	    title,
	    sLabels,
	    aActionListeners,
	    new int[]{0},
	    -1,-1,
	    0,
	    "Help.DiscoverInclude"
	);
	_includeList.getList().getAccessibleContext().setAccessibleName("IncludeList");
	_includeList.getButton(0).getAccessibleContext().setAccessibleName("Include-Remove");
	_includeList.getButton(1).getAccessibleContext().setAccessibleName("Include-RemoveAll");
	_includeList.getButton(2).getAccessibleContext().setAccessibleName("Include-Load");
	_includeList.getButton(3).getAccessibleContext().setAccessibleName("Include-Save");

        _includeList.setPreferredSize(new Dimension(380,186));
        _includeList.setMinimumSize(new Dimension(380,88));
        // A DefaultListModel, which every cast in the class relies on.
        _includeList.setModel(new DefaultListModel());
        _includeList.setSelectionModel(new DefaultListSelectionModel());
	_includeList.setEnabled(false); // event listeners handle enabling/disabling
	_includeList.setBackground(Color.white);

	JList list=_includeList.getList();
	list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	list.setCellRenderer(new DefaultListCellRenderer() {
	    public java.awt.Component getListCellRendererComponent(JList list,
									   Object value,
	 								   int index,
	 								   boolean isSelected,
	 								   boolean cellHasFocus) {
		// Renders the include-mode display text, so Ip rows show their community names; the
		// monospaced font keeps the padded type column aligned.
		java.awt.Component comp=super.getListCellRendererComponent(list,
		                                                          (value==null)?null:getDisplayText((MapElem)value,INCLUDE_LIST),
									                              index,
									                              isSelected,
									                              cellHasFocus);
		comp.setFont(SEARCHLIST_FONT);
		comp.setEnabled(_bEnabled);
		return comp;
	    }
	});

	gbc.fill = GridBagConstraints.VERTICAL;
	gbc.weighty = 1.0;
        add(_includeList,gbc);

	gbc.gridy++;
	gbc.anchor=gbc.EAST;
	gbc.gridx=1;
	gbc.fill=gbc.NONE;
	gbc.gridwidth=2;

        String sButtonText=VisualProxy._labels.getString("ExcludeDevices");

        // This first exclude button only reveals the exclude list, which onExclude builds on the
        // first click.
        _excludeButton = new JButton(sButtonText);
        _excludeButton.addActionListener(new ActionListener()
                        { public void actionPerformed(ActionEvent ae)
                            { onExclude(); } });
	JComponent help=new ChicletHelpButton(_excludeButton,"Help.DiscoverExclude");
	help.setBackground(Color.white);
	_excludePanel=new JPanel(new FlowLayout(FlowLayout.LEFT,5,0));
	_excludePanel.setBackground(Color.white);
	_excludePanel.add(help);
	_excludePanel.add(_excludeButton);
        add(_excludePanel,gbc);

	JPanel quickAdd=new JPanel();
	quickAdd.setLayout(new FlowLayout(FlowLayout.LEFT));
	quickAdd.setBackground(Color.white);
	// Draws a black line at y 1 across the panel width to separate the checkbox row from the
	// lists; the insets reserve one pixel at the bottom.
	quickAdd.setBorder(new Border()
	     {
		public void paintBorder(Component c,Graphics g,int x,int y,int nWidth,int nHeight) {
		    Color col=g.getColor();
		    g.setColor(Color.black);
		    g.drawLine(x,1,nWidth-1,1);
		    g.setColor(col);
		}
		public Insets getBorderInsets(Component c) {
		    return new Insets(0,0,1,0);
		}
		public boolean isBorderOpaque() { return true; }
	     } );
	// Starts checked but disabled; setData sets its real value and enables it.
	_addQuickFound = new JCheckBox(VisualProxy._labels.getString("AddQuickFound"),true);
	_addQuickFound.setBackground(Color.white);
	_addQuickFound.setEnabled(false); /* wait for setData */
	quickAdd.add(_addQuickFound);
	gbc.gridy++;
	gbc.gridx=0;
	gbc.anchor=gbc.SOUTHWEST;
	gbc.fill=gbc.HORIZONTAL;
	gbc.gridwidth=3;
	add(quickAdd,gbc);
    }
}
