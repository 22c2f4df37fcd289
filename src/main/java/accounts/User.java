/*
 * Implements the operations of a user object in an object store: each User instance is built for
 * one command name and forwards every eval call to a nested Evaluatable that acts on the target
 * element's children "_name", "_password", "_groups", "_folders", "_privileges" and "_lastLogin".
 * Group changes can be mirrored on the named group objects through ObjectStore.callMethod, and
 * most mutating commands then call the target's "notifyObservers" with the command name and its
 * argument. Folder queries combine the user's own folders with those returned by each group's
 * "getFolders", and devices are gathered from the folder objects themselves.
 */
package accounts;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.Evaluatable;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import java.util.Calendar;
import java.util.Enumeration;

import util.Debug;

public class User
extends	OperationElem
{
	/**
	 * Chosen once in the constructor and reused for every eval; it stays null when the command
	 * name matches none of the branches.
	 */
	private Evaluatable _command;
	public User(ListElem ops) {
		// The first child of ops is the command name; the comparisons are exact and
		// case-sensitive, and names with a leading underscore select the variants used between
		// user and group objects.
		String command = ops.getChild(0).stringValue();
		if (command.equals("instantiate"))			_command = new Instantiate();
		else if (command.equals("addGroup"))		_command = new AddGroup(true);
		else if (command.equals("_addGroup"))		_command = new AddGroup(false);
		else if (command.equals("removeGroup"))		_command = new RemoveGroup(true);
		else if (command.equals("_removeGroup"))	_command = new RemoveGroup(false);
		else if (command.equals("getGroups"))		_command = new GetGroups();
		else if (command.equals("addFolder"))		_command = new AddFolder();
		else if (command.equals("removeFolder"))	_command = new RemoveFolder();
		else if (command.equals("getFolders"))		_command = new GetFolders();
		else if (command.equals("isFolderAccessible"))
													_command = new IsFolderAccessible();
		else if (command.equals("getDevices"))		_command = new GetDevices();
		else if (command.equals("addPrivilege"))	_command = new AddPrivilege();
		else if (command.equals("addPrivileges"))	_command = new AddPrivileges();
		else if (command.equals("removePrivilege"))	_command = new RemovePrivilege();
		else if (command.equals("removePrivileges"))_command = new RemovePrivileges();
		else if (command.equals("getPrivilege"))	_command = new GetPrivilege();
		else if (command.equals("getPrivileges"))	_command = new GetPrivileges();
		else if (command.equals("getName"))			_command = new GetName();
		else if (command.equals("setName"))			_command = new SetName();
		else if (command.equals("getPassword"))		_command = new GetPassword();
		else if (command.equals("setPassword"))		_command = new SetPassword();
		else if (command.equals("verifyPassword"))	_command = new VerifyPassword();
		else if (command.equals("_registerGroups"))	_command = new RegisterGroups();
		else if (command.equals("_unregisterGroups"))
													_command = new UnregisterGroups();
		else if (command.equals("getLastLogin"))	_command = new GetLastLogin();
		else if (command.equals("setLastLogin"))	_command = new SetLastLogin();
	}
	public Element eval(Element target, ListElem args)
	throws ObjectStoreException {
		// The remaining arguments of the call reach the selected command unchanged, so each
		// command reads its own positional children from args.
		return _command.eval(target, args);
	}
	private class Instantiate
	implements Evaluatable {
		public Element eval(
			Element 	target,
			ListElem	args)
		throws ObjectStoreException {
			// Only "_name" and "_password" are set here; the "_groups", "_folders", "_privileges"
			// and "_lastLogin" children read by the other commands are not created by this
			// command.
			target.setChild("_name", args.getChild(0));
			try {
				target.setChild("_password", args.getChild(1));
			}
			catch (ObjectStoreException e) {
				target.setChild("_password", new StringElem(""));
			}
			return NullElem.getInstance();
		}
	}
	// 
	//	Group management procedures:
	// 
	private class AddGroup
	implements Evaluatable {
		/**
		 * When false, only the user's own list changes, which lets a group call back through
		 * "_addGroup" without calling "_addUser" again.
		 */
		boolean _updateGroup = true;
		public AddGroup(boolean updateGroup) { _updateGroup = updateGroup; }
		public Element eval(
			Element 	target,
			ListElem	args)
		throws ObjectStoreException {
			String groupName = args.getChild(0).stringValue();
			String userName = ObjectStore.getName(target);
			// 
			// Tell the group about the new user too, unless this instance
			// was created not to (the "_addGroup" command).
			// 
			if (_updateGroup) {
				// The group is updated before the local list, so an exception from the group call
				// leaves "_groups" unchanged; the list is not checked for an existing entry, so
				// repeating the command stores the name twice.
				ObjectStore.callMethod(groupName, "_addUser",
					new ListElem().add(userName));
			}
			((ListElem)target.getChild("_groups")).add(groupName);
			// 
			// Notify user "watchdogs" that the user object has been upgraded...
			// 
			ObjectStore.callMethod(target, "notifyObservers",
				new ListElem().add("addGroup").add(groupName));
			return NullElem.getInstance();
		}
	}
	private class RemoveGroup
	implements Evaluatable {
		/**
		 * Removes only the first entry equal to groupName, counting its index alongside the
		 * iterator; the break ensures the iterator is not advanced after the list has been
		 * changed. An absent name leaves the list as it is.
		 */
		private void removeReference(Element target, String groupName) {
			ElementIterator groups =
				target.getChild("_groups").iterator();
			int i=0;	// Zero-based.
			while (groups.hasNext()) {
				String group = groups.next().stringValue();
				if (group.equals(groupName)) {
					((ListElem)target.getChild("_groups")).removeChild(i);
					break;
				}
				i++;
			}
		}
		boolean _updateGroup = true;
		public RemoveGroup(boolean updateGroup) { _updateGroup = updateGroup; }
		public Element eval(
			Element 	target,
			ListElem	args)
		throws ObjectStoreException {
			String groupName = args.getChild(0).stringValue();
			String userName = ObjectStore.getName(target);
			// 
			// Tell the group to drop the user too, unless this instance
			// was created not to (the "_removeGroup" command).
			// 
			if (_updateGroup) {
				// Observers are notified after this call even when the user's list held no entry
				// for the group.
				ObjectStore.callMethod(groupName, "_removeUser",
					new ListElem().add(userName));
			}
			this.removeReference(target, groupName);
			// 
			// Notify user "watchdogs" that the user object has been changed...
			// 
			ObjectStore.callMethod(target, "notifyObservers",
				new ListElem().add("removeGroup").add(groupName));
			return NullElem.getInstance();
		}
	}
	private class GetGroups
	implements Evaluatable {
		public Element eval(
			Element 	target,
			ListElem	args)
		throws ObjectStoreException {
			// Returns the stored list element itself rather than a copy, so changes made by the
			// caller act on the user's state.
			return target.getChild("_groups");
		}
	}
	// 
	//	Folder management procedures:
	// 
	private class AddFolder
	implements Evaluatable {
		public Element eval(
			Element 	target,
			ListElem	args)
		throws ObjectStoreException {
			((ListElem)target.getChild("_folders")).add(
				args.getChild(0).stringValue());
			// 
			// Notify user "watchdogs" that the user object has been upgraded...
			// 
			ObjectStore.callMethod(target, "notifyObservers",
				new ListElem().add("addFolder").add(args.getChild(0)));
			return NullElem.getInstance();
		}
	}
	private class RemoveFolder
	implements Evaluatable {
		public Element eval(
			Element 	target,
			ListElem	args)
		throws ObjectStoreException {
			// Compares string values and removes only the first match; observers are notified only
			// when an entry was actually removed.
			ListElem folders = ((ListElem)target.getChild("_folders"));
			boolean removed = false;
			int i=0;
			for (
				Enumeration e = folders.getChildren();
				e.hasMoreElements();
			) {
				Element folder = (Element)e.nextElement();
				if (folder.stringValue().equals(
					args.getChild(0).stringValue())) {
					folders.removeChild(i);
					removed = true;
					break;
				}
				i++;
			}
			// 
			// Notify user "watchdogs" that the user object has been upgraded...
			// 
			if (removed)
				ObjectStore.callMethod(target, "notifyObservers",
					new ListElem().add("removeFolder").add(
						args.getChild(0)));
			return NullElem.getInstance();
		}
	}
	private class GetFolders
	implements Evaluatable {
		public Element eval(
			Element 	target,
			ListElem	args)
		throws ObjectStoreException {
			// Starts from a clone so that appending group folders never alters the user's own
			// "_folders"; the result is not deduplicated, so a folder held by both the user and a
			// group appears twice.
			ListElem resultSet =
				(ListElem)((ListElem)target.getChild("_folders")).clone();
			for (
				Enumeration e = ((ListElem)target.getChild("_groups")).getChildren();
				e.hasMoreElements();
			) {
				String groupName = ((Element)e.nextElement()).stringValue();
				ListElem groupFolders = (ListElem)
					ObjectStore.callMethod(
						groupName, "getFolders", null);
				resultSet.addChildren(groupFolders);
			}
			return resultSet;
		}
	}
	private class IsFolderAccessible
	implements Evaluatable {
		public Element eval(
			Element 	target,
			ListElem	args)
		throws ObjectStoreException {
			Element minimumFolderSet =
				(ListElem)ObjectStore.callMethod(target, "getFolders", null);
			String query = args.getChild(0).stringValue();
			for (
				ElementIterator i = minimumFolderSet.iterator();
				i.hasNext();
			) {
				String s = i.next().stringValue();
				// Appending "." to both sides makes the prefix test match whole dotted components:
				// folder "a.b" grants "a.b" and "a.b.c" but not "a.bc", because "a.bc." does not
				// start with "a.b.".
				if ((query + ".").startsWith(s + "."))
					return BooleanElem.TRUE;
			}
			return BooleanElem.FALSE;
		}
	}
	private class GetDevices
	implements Evaluatable {
		// Reduces the user's folders to a set in which no folder is
		//   contained in another folder of the set.
		// 
		private MapElem minimumFolderSet(
			Element 	user)
		throws ObjectStoreException {
			// The keys of the returned map are folder names, so identical folders collapse into
			// one entry. Example: folders ["a.b", "a", "c"] give "a.b" first; "a" then removes
			// "a.b" because "a.b." starts with "a.", and "a" is added; "c" matches nothing and is
			// added, leaving {a, c}.
			Element 	folders = (ListElem)
					ObjectStore.callMethod(user, "getFolders", null);
			MapElem 	retval =  new MapElem();
			for (
				ElementIterator i = folders.iterator();
				i.hasNext();
			) {
				Element folder = i.next();
				// The first folder goes straight in because there is nothing yet to compare it
				// with.
				if (retval.getNumChildren() == 0) {
					retval.addChild(folder.stringValue(), folder);
				}
				else {
					// Figure out if this folder is already accounted for...
					// 
					boolean addIt = true;
					ElementIterator iter = retval.iterator();
					while (iter.hasNext()) {
						Element elem = iter.next();
						// Terminologically: "elem" is the thing in the map set,
						//   "folder" is the thing we're trying to add to the map
						// 
						if ((folder.stringValue() + ".").startsWith(
								elem.stringValue() + ".")) {
							addIt = false;
							break;
						}
						// 
						// If it's the other way around then remove the
						// element; the folder is added once the loop ends.
						// The iterator has to be recreated since we just
						// changed the Map set.
						// 
						if ((elem.stringValue() + ".").startsWith(
								folder.stringValue() + ".")) {
							retval.removeChild(elem.stringValue());
							// Recreating the iterator restarts the scan from the beginning, so
							// every remaining entry is compared against the folder again after the
							// removal.
							iter = retval.iterator();
						}
					}
					// addIt becomes false only when an existing entry already contains the folder;
					// the outcome of removing a contained entry is the same as adding a folder
					// that has no overlap.
					if (addIt)
						retval.addChild(folder.stringValue(), folder);
				}
			}
			return retval;
		}
		public Element eval(
			Element 	target,
			ListElem	args)
		throws ObjectStoreException {
			// Using the reduced set means a folder nested inside another one is not queried on its
			// own, since its devices are expected under the enclosing folder.
			MapElem minimumFolderSet = minimumFolderSet(target);
			MapElem	retval = new MapElem();
			for (
				ElementIterator i = minimumFolderSet.iterator();
				i.hasNext();
			) {
				String query = i.next().stringValue();
				try {
					// Each folder name is itself the name of a store object whose "getDevices"
					// returns a map; merging the maps lets one device key from a later folder
					// replace an entry with the same key.
					MapElem devices = (MapElem)ObjectStore.callMethod(
						query, "getDevices", new ListElem());
					retval.addChildren(devices);
				}
				catch (NoSuchElementException e) {
					Debug.TRACE("accounts", "* "+ObjectStore.getName(target)+" has "+
						"bogus folder reference: "+query);
				}
			}
			return retval;
		}
	}
	// 
	//	Privilege management procedures:
	// 
	private class AddPrivilege
	implements Evaluatable {
		public Element eval(
			Element 	target,
			ListElem	args)
		throws ObjectStoreException {
			// The first argument is the privilege name and the second its value, stored under that
			// name in the "_privileges" element.
			target.getChild("_privileges").addChild(
				 args.getChild(0).stringValue(),
				 args.getChild(1));
			// 
			// Notify user "watchdogs" that the user object has been upgraded...
			// 
			ObjectStore.callMethod(target, "notifyObservers",
				new ListElem().add("addPrivilege").add(args.getChild(0)));
			return NullElem.getInstance();
		}
	}
	private class AddPrivileges
	implements Evaluatable {
		public Element eval(
			Element 	target,
			ListElem	args)
		throws ObjectStoreException {
			Evaluatable addPrivilege = new AddPrivilege();
			// The first argument is a map from privilege name to value; each entry goes through
			// AddPrivilege, so observers receive one "addPrivilege" notification per entry.
			Element		privileges = args.getChild(0);
			Enumeration e = privileges.getChildNames();
			while (e.hasMoreElements()) {
				String privilege = (String)e.nextElement();
				addPrivilege.eval(target,
					new ListElem().
						add(privilege).
						add(privileges.getChild(privilege)));
			}
			return NullElem.getInstance();
		}
	}
	private class RemovePrivilege
	implements Evaluatable {
		public Element eval(
			Element 	target,
			ListElem	args)
		throws ObjectStoreException {
			target.getChild("_privileges").removeChild(
				 args.getChild(0).stringValue());
			// 
			// Notify user "watchdogs" that the user object has been upgraded...
			// 
			ObjectStore.callMethod(target, "notifyObservers",
				new ListElem().add("removePrivilege").add(args.getChild(0)));
			return NullElem.getInstance();
		}
	}
	private class RemovePrivileges
	implements Evaluatable {
		public Element eval(
			Element 	target,
			ListElem	args)
		throws ObjectStoreException {
			// Unlike AddPrivileges, every argument here is a privilege name on its own, each
			// removed and announced separately through RemovePrivilege.
			Evaluatable removePrivilege = new RemovePrivilege();
			for (
				ElementIterator e = args.iterator();
				e.hasNext();
			) {
				removePrivilege.eval(target,
					new ListElem().add(e.next()));
			}
			return NullElem.getInstance();
		}
	}
	private class GetPrivilege
	implements Evaluatable {
		public Element eval(
			Element 	target,
			ListElem	args)
		throws ObjectStoreException {
			return
				target.getChild("_privileges").getChild(
					args.getChild(0).stringValue());
		}
	}
	private class GetPrivileges
	implements Evaluatable {
		public Element eval(
			Element 	target,
			ListElem	args)
		throws ObjectStoreException {
			// The result maps each requested name to its value; a name whose lookup raises
			// ObjectStoreException is left out instead of failing the whole call.
			MapElem		result = new MapElem();
			Evaluatable getPrivilege = new GetPrivilege();
			for (
				ElementIterator e = args.iterator();
				e.hasNext();
			) {
				try {
					String name = e.next().stringValue();
					result.addChild(name,
						getPrivilege.eval(target, new ListElem().add(name)));
				}
				catch (ObjectStoreException ex) {
					// just ignore any errors...
				}
			}
			return (Element)result;
		}
	}
	// 
	// Property access procedures:
	// 
	private class GetName
	implements Evaluatable {
		public Element eval(
			Element 	target,
			ListElem	args)
		throws ObjectStoreException {
			return target.getChild("_name");
		}
	}
	private class SetName
	implements Evaluatable {
		public Element eval(
			Element 	target,
			ListElem	args)
		throws ObjectStoreException {
			target.getChild("_name");
			target.setChild("_name",
				 args.getChild(0));
			// 
			// Notify user "watchdogs" that the user object has been changed...
			// 
			ObjectStore.callMethod(target, "notifyObservers",
				new ListElem().add("setName").add(args.getChild(0)));
			return NullElem.getInstance();
		}
	}
	private class GetPassword
	implements Evaluatable {
		public Element eval(
			Element 	target,
			ListElem	args)
		throws ObjectStoreException {
			return target.getChild("_password");
		}
	}
	private class SetPassword
	implements Evaluatable {
		public Element eval(
			Element 	target,
			ListElem	args)
		throws ObjectStoreException {
			target.getChild("_password");
			target.setChild("_password",
				 args.getChild(0));
			// 
			// Notify user "watchdogs" that the user object has been changed...
			// 
			ObjectStore.callMethod(target, "notifyObservers",
				new ListElem().add("setPassword").add(args.getChild(0)));
			return NullElem.getInstance();
		}
	}
	// 
	//	Miscellaneous procedures:
	// 
	private class VerifyPassword
	implements Evaluatable {
		public Element eval(
			Element 	target,
			ListElem	args)
		throws ObjectStoreException {
			String password = target.getChild("_password").stringValue();
			// An empty stored password returns TRUE whatever the argument is; otherwise the first
			// argument must equal the stored string exactly.
			if (password.equals(""))
				return (Element)BooleanElem.TRUE;
			return (password.equals(args.getChild(0).stringValue()))
					? (Element)BooleanElem.TRUE
					: (Element)BooleanElem.FALSE;
		}
	}
	private class RegisterGroups
	implements Evaluatable {
		/**
		 * Calls "_addUser" on every group listed in "_groups" with this user's store name, without
		 * changing the user or notifying observers; an exception from one group stops the groups
		 * after it.
		 */
		public Element eval(
			Element 	target,
			ListElem	args)
		throws ObjectStoreException {
			for (
				ElementIterator i = target.getChild("_groups").iterator();
				i.hasNext();
			) {
				String group = i.next().stringValue();
				ObjectStore.callMethod(group, "_addUser",
					new ListElem().add(ObjectStore.getName(target)));
			}
			return NullElem.getInstance();
		}
	}
	private class UnregisterGroups
	implements Evaluatable {
		/**
		 * Mirrors RegisterGroups with "_removeUser", and likewise leaves the user's own "_groups"
		 * list untouched.
		 */
		public Element eval(
			Element 	target,
			ListElem	args)
		throws ObjectStoreException {
			for (
				ElementIterator i = target.getChild("_groups").iterator();
				i.hasNext();
			) {
				String group = i.next().stringValue();
				ObjectStore.callMethod(group, "_removeUser",
					new ListElem().add(ObjectStore.getName(target)));
			}
			return NullElem.getInstance();
		}
	}
	private class GetLastLogin
	implements Evaluatable {
		public Element eval(
			Element 	target,
			ListElem	args)
		throws ObjectStoreException {
			return target.getChild("_lastLogin");
		}
	}
	private class SetLastLogin
	implements Evaluatable {
		public Element eval(
			Element 	target,
			ListElem	args)
		throws ObjectStoreException {
			target.getChild("_lastLogin");
			// Arguments are ignored: the stored value is the current time, rendered as text with
			// the default locale's short date and medium time styles, so its format can differ
			// between machines.
			java.text.DateFormat formatter =
				java.text.DateFormat.getDateTimeInstance(
					java.text.DateFormat.SHORT,
					java.text.DateFormat.MEDIUM);
			StringElem newLastLogin =
				new StringElem(formatter.format(
					Calendar.getInstance().getTime()));
			target.setChild("_lastLogin", newLastLogin);
			ObjectStore.callMethod(target, "notifyObservers",
				new ListElem().add("setLastLogin").add(newLastLogin));
			return NullElem.getInstance();
		}
	}
	public static void main(String[] args) {
		// Constructs one User from a single-element command list and then waits for console input;
		// eval is never invoked here.
		System.out.println("In User() main...");
		User u = new User(new ListElem().add("AddGroup"));
		Debug.waitForInput(null);
	}
}
