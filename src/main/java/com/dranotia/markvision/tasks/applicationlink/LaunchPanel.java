/*
 * Shows a Launch button that starts an external program or opens a web page for one or more
 * devices, with a command line filled in from device data. Launch settings arrive through event,
 * from the persistent data observed in initialize, and they enable the button. onLaunch scans the
 * command-line template for $(...) parameters and requests them asynchronously per device.
 * dataUpdate and dataRequestFailed store the answers in _data, fall back to a failing device's
 * connected devices, and call launchCommandLines once _outstandingCalls reaches zero.
 * buildCommandLine then substitutes the values, producing both a single string and a per-word
 * argument list used for exec.
 */
package com.dranotia.markvision.tasks.applicationlink;

import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.MVPButton;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.NullElem;
import core.ObjectStoreException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class LaunchPanel extends MVPanel implements DataListener, EventListener
{
	String _persistentData;
	/**
	 * Semicolon-separated device URIs from the "Target" entry; each token is also the prefix of
	 * the ids requested for that device.
	 */
	String _target;
	String _link;
	MVPButton _launchButton;
	String _commandLine;
	String _separator;
	boolean _url;
	boolean _quitOnMissingParam;
	String _location;
	boolean _launchSeparately;
	/**
	 * Per device URI, a map from parameter name (the requested id without the URI and its dot) to
	 * the returned Element; cleared on each launch.
	 */
	HashMap _data = new HashMap(50);
	/**
	 * Maps a target URI to the list of its connected devices' URIs, and each connected device URI
	 * to a one-element list naming its target; not cleared between launches.
	 */
	HashMap _connectedDevices = new HashMap(50);

	/**
	 * Number of requested ids still unanswered; launching waits for it to reach zero.
	 */
	int _outstandingCalls;

	/**
	 * For each failed id, finds the target URI that starts it. If that target's connected devices
	 * are already known, their parameters are requested; otherwise an empty list is registered and
	 * "<uri>.connectedDevices" is requested. Example: two failed ids for device A in one reply:
	 * the first adds A.connectedDevices, and the second finds the still-empty list and requests
	 * nothing.
	 */
	public void dataRequestFailed(GetDataException e)
	{
		Vector v = new Vector(e.getParams().size(), 1);
		Enumeration en = e.getParams().keys();
		while(en.hasMoreElements())
		{
			String key = (String)en.nextElement();
			StringTokenizer st2 = new StringTokenizer(_target, ";");
			while(st2.hasMoreElements())
			{
				String uri = st2.nextToken();
				if(key.startsWith(uri))
				{
					if(_connectedDevices.containsKey(uri))
					{
						Iterator i = ((LinkedList)_connectedDevices.get(uri)).listIterator();
						while (i.hasNext())
						{
							String newUri = (String)i.next();
							_data.put(newUri, new HashMap(10));
							getParametersForDevice(newUri, v);
						}
					}
					else
					{
						_connectedDevices.put(uri, new LinkedList());
						v.addElement(uri + ".connectedDevices");
					}
					break;
				}
			}
			// Each failed id counts as answered, whether or not it matched a target.
			_outstandingCalls--;
		}
		// New requests extend the wait; launching happens only when nothing new was requested and
		// no earlier request is pending.
		if(v.size() > 0)
		{
			_outstandingCalls += v.size();
			_conduit.getData(v, this);
		}
		else
			if(_outstandingCalls == 0)
				launchCommandLines();
	}

	/**
	 * connectedDevices answers register each device both ways and request its parameters; other
	 * ids are stored in _data under the first known URI that prefixes them.
	 */
	public void dataUpdate(Hashtable h)
	{
		Vector v = new Vector(10, 10);
		Enumeration en = h.keys();
		while(en.hasMoreElements())
		{
			String id = (String)en.nextElement();
			if(id.endsWith(".connectedDevices"))
			{
				String target = id.substring(0, id.length() - ".connectedDevices".length());
				// The list was created by dataRequestFailed before the connectedDevices request
				// was sent.
				LinkedList ll = (LinkedList)_connectedDevices.get(target);
				ElementIterator i = ((Element)h.get(id)).iterator();
				while (i.hasNext())
				{
					String uri = i.next().getChild("name").stringValue();
					ll.add(uri);
					LinkedList ll2 = new LinkedList();
					ll2.add(target);
					_connectedDevices.put(uri, ll2);
					_data.put(uri, new HashMap(10));
					getParametersForDevice(uri, v);
				}
			}
			else
			{
				Iterator i = _data.keySet().iterator();
				String uri;
				while(i.hasNext())
				{
					String j = (String)i.next();
					// Example: id "dev1.ipAddress" with key "dev1" is stored as "ipAddress".
					if(id.startsWith(j))
					{
						uri = j;
						((HashMap)_data.get(uri)).put(id.substring(uri.length() + 1), h.get(id));
						break;
					}
				}
			}
		}
		// Each returned id counts as one answered request.
		_outstandingCalls -= h.size();
		if(v.size() > 0)
		{
			_outstandingCalls += v.size();
			_conduit.getData(v, this);
		}
		else
			if(_outstandingCalls == 0)
				launchCommandLines();
	}

	/**
	 * A NullElem value shuts the panel down. The separator is read only for combined launches and
	 * the location only for program launches; the button is enabled through invokeLater so the
	 * change runs on the Swing event thread.
	 */
	public void event(String oid, String propertyName, Element value)
	{
		if(value instanceof NullElem)
		{
			shutDown();
		}
		else
		{
			_launchSeparately = value.getChild("launchSeparately").booleanValue();
			_commandLine = value.getChild("commandLine").stringValue();
			if(!_launchSeparately)
				_separator = value.getChild("separator").stringValue();
			_url = value.getChild("url").booleanValue();
			_quitOnMissingParam = value.getChild("quitOnMissingParam").booleanValue();
			if(!_url)
				_location = value.getChild("location").stringValue();
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					_launchButton.setEnabled(true);
				}

			}
);
		}
	}

	/**
	 * Reads the current settings right after registering the observer, so the button is enabled
	 * without waiting for a change; if the conduit throws, the button stays disabled.
	 */
	public void initialize()
	{
		try
		{
			_persistentData = _conduit.callRule("GetPersistentData", (new ListElem()).add("global")).stringValue();
			_conduit.addObserver(_persistentData, "MarkVision.ApplicationLinks." + _link, this);
			event(_persistentData, "MarkVision.ApplicationLinks." + _link, _conduit.callMethod(_persistentData, "getData", (new ListElem()).add("MarkVision").add("ApplicationLinks." + _link)));
		}
		catch(OutputConduitException e) { }
	}

	public void shutDown()
	{
		super.shutDown();
		try
		{
			_conduit.removeObserver(_persistentData, "MarkVision.ApplicationLinks." + _link, this, new RemoveObserverAdapter());
		}
		catch(NullPointerException e) { }
	}

	/**
	 * Disables the button until launchCommandLines resets it, and seeds _data with one empty map
	 * per target.
	 */
	protected void onLaunch()
	{
		_launchButton.setText(VisualProxy._labels.getString("Launching...") );
		_launchButton.setEnabled(false);
		_data.clear();
		Vector v = new Vector(10, 10);
		StringTokenizer st = new StringTokenizer(_target, ";");
		while(st.hasMoreTokens())
		{
			String device = st.nextToken();
			_data.put(device, new HashMap(10));
			getParametersForDevice(device, v);
		}

		if(v.size() > 0)
		{
			// Assigns rather than adds, so a count left from an earlier launch is discarded.
			_outstandingCalls = v.size();
			_conduit.getData(v, this);
		}
		else
			launchCommandLines();
	}

	/**
	 * Walks the template with "$", "(" and ")" kept as tokens. Text outside $(...) is copied;
	 * inside, the part after the first dot names a parameter whose value is taken from each URI in
	 * uris, joined by _separator. Example: template "ping $(dev.ipAddress)" with uris "a;b" gives
	 * "ping " plus a's ipAddress, the separator and b's ipAddress.
	 */
	final String buildCommandLine(String uris, boolean referToConnectedDevices, Vector args) throws Exception
	{
		String currentParam = "";
		boolean inParam = false;
		String currentToken = "";
		boolean multiple = false;
		String commandLine;
		// Seeds the argument list so append always has a last word to extend.
		args.addElement("");
		if(_url)
			commandLine = "";
		else
			commandLine = append("", args, _location + " ", "");
		for(StringTokenizer st = new StringTokenizer(_commandLine, "$()", true); st.hasMoreTokens();)
		{
			currentParam = currentToken;
			currentToken = st.nextToken();
			if(currentToken.equals("$"))
			{
				if(currentParam.equals("$"))
				{
					// Clearing the token keeps a following "$" from pairing with this one.
					currentToken = "";
					commandLine += currentToken;
				}
			}
			else
				if(currentToken.equals("("))
				{
					if(currentParam.equals("$"))
						inParam = true;
					else
						if(!currentParam.equals("("))
							commandLine = append(commandLine, args, currentToken, "");
				}
				else
					if(currentToken.equals(")"))
					{
						if(inParam)
							inParam = false;
						else
							commandLine = append(commandLine, args, currentToken, "");
					}
					else
						if(inParam)
						{
							multiple = false;
							boolean connectedDevice = false;
							String value = "";
							String uri;
							// Example: "dev.ports.*.name" gives localParam "ports.*.name"; the
							// value is looked up under "ports" (the text before the character
							// preceding "*") and unwrapped along "*.name".
							String localParam = currentToken.substring(currentToken.indexOf(".") + 1, currentToken.length());
							for(StringTokenizer st2 = new StringTokenizer(uris, ";"); st2.hasMoreTokens();)
							{
								uri = st2.nextToken();
								HashMap data;
								try
								{
									data = (HashMap)_data.get(uri);
								 	commandLine = append(commandLine, args, multiple ? _separator : "",
								 			(localParam.indexOf("*") != -1 ?
								 			unwrapData((Element)data.get(localParam.substring(0, localParam.indexOf("*") - 1)), localParam.substring(localParam.indexOf("*"))).stringValue() :
								 				((Element)data.get(localParam)).stringValue()));
								 	multiple = true;
								 }
								catch(Exception e)
								{
									// Only with referToConnectedDevices are the target's connected
									// devices tried; without _quitOnMissingParam, a value that
									// none of them has is left out.
									if(referToConnectedDevices)
									{
										connectedDevice = true;
										LinkedList ll = (LinkedList)_connectedDevices.get(uri);
										for(Iterator i = ll.listIterator(); i.hasNext();)
											try
											{
												String newUri = (String)i.next();
												data = (HashMap)_data.get(newUri);
												commandLine = append(commandLine, args, multiple ? _separator : "",
										 			(localParam.indexOf("*") != -1 ?
										 			unwrapData((Element)data.get(localParam.substring(0, localParam.indexOf("*") - 1)), localParam.substring(localParam.indexOf("*"))).stringValue() :
										 				((Element)data.get(localParam)).stringValue()));
												multiple = true;
												connectedDevice = false;
											}
											catch(Exception e2) { }
										// no connected device supplied the value either
										if(connectedDevice && _quitOnMissingParam)
										{
											// Reports which parameter could not be obtained for
											// which device, then rethrows so the launch stops.
											try
											{
												String n = (VisualProxy._labels.getString("CannotObtainXforY"));
												n = MessageFormat.format(n, new Object[]
												{
													VisualProxy._labels.getString(VisualProxy._charac.getValue(currentToken)),
													_conduit.callMethod(uri, "getName").stringValue()
												});
											
												eventOccurred(this, VisualProxy._labels.getString("ErrorLaunchingApplication")+": " + n, MVEventListener.EVENT_ERRORMESSAGE);
											
											}
											catch(MethodException me) { }
											throw e;
										}
									}
									else
										throw e;
								}
							}
						}
						else
							commandLine = append(commandLine, args, currentToken, "");
		}

		// Drops empty words left by the seed or by consecutive white space.
		args.removeAll(Collections.singleton(""));
		return commandLine;
	}

	// Appends text and a device's value to the command line and to its argument list: white space
	// in the text separates arguments, the value stays within one argument.
	private static String append(String commandLine, Vector args, String text, String value)
	{
		// Example: args [""], text "run -v " and value "a b" give ["run", "-v", "a b"].
		for(StringTokenizer st = new StringTokenizer(text, " \t\n\r\f", true); st.hasMoreTokens();)
		{
			String token = st.nextToken();
			if(" \t\n\r\f".indexOf(token) != -1)
				args.addElement("");
			else
				args.setElementAt(args.lastElement() + token, args.size() - 1);
		}
		args.setElementAt(args.lastElement() + value, args.size() - 1);
		return commandLine + text + value;
	}

	private void getParametersForDevice(String target, Vector v)
	{
		String currentParam = "";
		boolean inParam = false;
		String currentToken = "";
		String localParam;
		for(StringTokenizer st = new StringTokenizer(_commandLine, "$()", true); st.hasMoreTokens();)
		{
			currentParam = currentToken;
			currentToken = st.nextToken();
			if(currentToken.equals("$") && currentParam.equals("$"))
			{
				currentToken = "";
				continue;
			}
			if(currentToken.equals("("))
			{
				// A "(" without a preceding "$" ends parameter mode.
				inParam = currentParam.equals("$");
				continue;
			}
			if(inParam)
			{
				localParam = currentToken.substring(currentToken.indexOf(".") + 1, currentToken.length());
				if(localParam.indexOf("*") != -1)
					localParam = localParam.substring(0, localParam.indexOf("*") - 1);
				if(!v.contains(target + "." + localParam))
					v.addElement(target + "." + localParam);
				// Only the first token inside the parentheses is taken as the parameter.
				inParam = false;
			}
		}
	}

	/**
	 * Runs as a task posted to the conduit. The combined command line is built first, even for
	 * separate launches, so a missing parameter there stops the whole launch. In separate mode
	 * each target is built alone without connected-device fallback, and a target that fails is
	 * skipped.
	 */
	private void launchCommandLines()
	{
		_conduit.post(new Runnable()
		{
			public void run()
			{
				try
				{
					Vector args = new Vector();
					String commandLine = buildCommandLine(_target, true, args);
					if(_launchSeparately)
					{
						StringTokenizer st3 = new StringTokenizer(_target, ";");
						while(st3.hasMoreTokens())
						{
							String commandLine2;
							String target = st3.nextToken();
							Vector args2 = new Vector();
							try
							{
								commandLine2 = buildCommandLine(target, false, args2);
							}
							catch(Exception e2)
							{
								continue;
							}
							// Program launches pass the word list to exec, so a value containing
							// spaces stays one argument.
							if(_url)
								VisualProxy.openPage(new URL(commandLine2));
							else
								Runtime.getRuntime().exec((String[])args2.toArray(new String[args2.size()]));
						}
					}
					else
						if(_url)
							VisualProxy.openPage(new URL(commandLine));
						else
							Runtime.getRuntime().exec((String[])args.toArray(new String[args.size()]));
					_launchButton.setText(VisualProxy._labels.getString("Launch"));
					_launchButton.setEnabled(true);
				}
				catch(Exception e)
				{
					// Any failure restores the button on the Swing event thread.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							_launchButton.setText(VisualProxy._labels.getString("Launch"));
							_launchButton.setEnabled(true);
						}
					});
				}
			}

		}
);
	}

	/**
	 * Follows a dot-separated path of child names. A "*" step returns the result for the first
	 * child whose remaining path unwraps without ObjectStoreException, and throws if none does.
	 * Example: "*.name" over a list returns the "name" child of the first entry for which that
	 * lookup succeeds.
	 */
	private Element unwrapData(Element data, String path) throws ObjectStoreException
	{
		String currentToken = (new StringTokenizer(path, ".")).nextToken();
		if(currentToken.equals("*"))
		{
			for(ElementIterator elm = data.iterator(); elm.hasNext();)
			{
				try
				{
					return unwrapData(elm.next(), path.substring(currentToken.length() + 1));
				}
				catch(ObjectStoreException e) { }
			}

			throw new ObjectStoreException();
		}
		if(path.indexOf('.') != -1)
			return unwrapData(data.getChild(currentToken), path.substring(currentToken.length() + 1));
		else
			return data.getChild(currentToken);
	}

	/**
	 * Target and Link come from ht; the button stays disabled until event delivers settings.
	 */
	public LaunchPanel(OutputConduit conduit, Hashtable ht)
	{
		super(conduit, true, true);
		_target = (String)ht.get("Target");
		_link = (String)ht.get("Link");
		setLayout(new BorderLayout());
		JPanel jp = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		jp.setBackground(Color.white);
		_launchButton = new MVPButton("Launch");
		_launchButton.setEnabled(false);
		_launchButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onLaunch();
			}

		}
);
		jp.add(_launchButton);
		add(jp, BorderLayout.NORTH);
	}
}
