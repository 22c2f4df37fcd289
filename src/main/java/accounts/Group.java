/*
 * Implements the operations of a group object in the same way: the constructor picks one inner
 * command by name, and eval forwards to it. A group keeps a _name, a _users list of user object
 * names, a _folders list and a _privileges map from privilege name to mode, all as children of the
 * target element. Membership is kept on both sides. addUser and removeUser also call _addGroup or
 * _removeGroup on the user object, while the underscore-prefixed variants change only the group.
 * _registerUsers and _unregisterUsers push the whole user list out to the users. Most changes end
 * with a notifyObservers call on the target.
 */
package accounts;

import core.Element;
import core.ElementIterator;
import core.Evaluatable;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;

import java.util.Enumeration;

import util.Debug;

public class Group extends OperationElem {

	/**
	 * Set once by the constructor, so one Group instance always runs the same operation.
	 */
	private Evaluatable _command;
	
	public Element eval(Element target, ListElem args) 
	throws ObjectStoreException {
		return _command.eval(target, args);
	}
	
	/**
	 * Debug entry point: it builds an addUser operation and waits on Debug.waitForInput without
	 * ever evaluating the command.
	 */
	public static void main(String args[]) {
		System.out.println("In Group() main...");
		new Group(new ListElem().add("addUser"));
		Debug.waitForInput(null);
	}

	/**
	 * The names "_addUser" and "_removeUser" build the same commands as "addUser" and "removeUser"
	 * but with the call on the user object turned off.
	 */
	public Group(ListElem args) {
		String operation = args.getChild(0).stringValue();
		
		if (operation.equals("instantiate"))
			_command = new Instantiate();
		
		else if (operation.equals("addUser"))
			_command = new AddUser(true);
		
		else if (operation.equals("_addUser"))
			_command = new AddUser(false);
		
		else if (operation.equals("removeUser"))
			_command = new RemoveUser(true);
		
		else if (operation.equals("_removeUser"))
			_command = new RemoveUser(false);
		
		else if (operation.equals("getUsers"))
			_command = new GetUsers();
		
		else if (operation.equals("addFolder"))
			_command = new AddFolder();
		
		else if (operation.equals("removeFolder"))
			_command = new RemoveFolder();
		
		else if (operation.equals("getFolders"))
			_command = new GetFolders();
		
		else if (operation.equals("addPrivilege"))
			_command = new AddPrivilege();
		
		else if (operation.equals("addPrivileges"))
			_command = new AddPrivileges();
		
		else if (operation.equals("removePrivilege"))
			_command = new RemovePrivilege();
		
		else if (operation.equals("removePrivileges"))
			_command = new RemovePrivileges();
		
		else if (operation.equals("getPrivilege"))
			_command = new GetPrivilege();
		
		else if (operation.equals("getPrivileges"))
			_command = new GetPrivileges();
		
		else if (operation.equals("getName"))
			_command = new GetName();
		
		else if (operation.equals("setName"))
			_command = new SetName();
		
		else if (operation.equals("_registerUsers"))
			_command = new RegisterUsers();
		
		else if (operation.equals("_unregisterUsers"))
			_command = new UnregisterUsers();
		
	}
	
	/*
	 * (args) = (name)
	 */
	private class Instantiate implements Evaluatable {
		/**
		 * Only _name is set here. This command does not create _users, _folders or _privileges,
		 * which the other commands read from the target and cast.
		 */
		public Element eval(Element target, ListElem args) 
		throws ObjectStoreException {
			// update target
			target.setChild("_name", args.getChild(0));
			
			return NullElem.getInstance();
		}
	}
	
	/*
	 * (user)
	 */
	private class AddUser implements Evaluatable {
		/**
		 * When false, only this group's list changes and the user object is never called.
		 */
		boolean _updateUser = true;
		
		public Element eval(Element target, ListElem args) 
		throws ObjectStoreException {
			String user = args.getChild(0).stringValue();
			// The group is identified to the user by its store name from ObjectStore.getName, not
			// by its _name child.
			String groupName = ObjectStore.getName(target);
			
			// add group to user's group list
			if (_updateUser)
				ObjectStore.callMethod(user, "_addGroup", (new ListElem())
					.add(groupName));
			
			// update _users list
			ListElem users = (ListElem) target.getChild("_users");
			// Entries are appended without checking for an existing one, so adding "bob" twice
			// lists him twice and needs two removals.
			users.add(user);
			
			ObjectStore.callMethod(target, "notifyObservers", (new ListElem())
						.add("addUser")
						.add(user));
			
			return NullElem.getInstance();
		}
		
		public AddUser(boolean updateUser) {
			_updateUser = updateUser;
		}
	}
	
	/*
	 * (user)
	 */
	private class RemoveUser implements Evaluatable {
		boolean _updateUser = true;
		
		public Element eval(Element target, ListElem args) 
		throws ObjectStoreException {
			String user = args.getChild(0).stringValue();
			// The store name is used here too, matching what AddUser sent to _addGroup.
			String groupName = ObjectStore.getName(target);
			
			// remove group from user's group list
			if (_updateUser)
				ObjectStore.callMethod(user, "_removeGroup", (new ListElem())
					.add(groupName));
			
			// Local removal happens after the user call, and the notification below is sent even
			// if the user was never in the list.
			removeReference(target, user);
			
			ObjectStore.callMethod(target, "notifyObservers", (new ListElem())
						.add("removeUser")
						.add(user));
			
			return NullElem.getInstance();
		}
		
		/**
		 * Removes only the first entry whose string equals user, with index kept in step with the
		 * iterator. For example, ["ann","bob","bob"] with "bob" removes position 1. Breaking right
		 * after the removal stops iteration over the changed list. If there is no match, nothing
		 * changes and no error is raised.
		 */
		private void removeReference(Element group, String user) {
			ElementIterator children = group.getChild("_users").iterator();
			int index = 0;
			while (children.hasNext()) {
				Element child = children.next();
				String name = child.stringValue();
				if (name.equals(user)) {
					ListElem list = (ListElem) group.getChild("_users");
					list.removeChild(index);
					break;
				}
				index++;
			}
		}
		
		public RemoveUser(boolean updateUser) {
			_updateUser = updateUser;
		}
	}
	
	/*
	 * ()
	 */
	private class GetUsers implements Evaluatable {
		public Element eval(Element target, ListElem args) 
		throws ObjectStoreException {
			return target.getChild("_users");
		}
	}
	
	/*
	 * (folder)
	 */
	private class AddFolder implements Evaluatable {
		public Element eval(Element target, ListElem args) 
		throws ObjectStoreException {
			// update target
			ListElem folders = (ListElem) target.getChild("_folders");
			String folder = args.getChild(0).stringValue();
			// The folder is stored as a plain string taken from the argument, while observers
			// receive the argument element itself. Duplicates are not filtered.
			folders.add(folder);
			
			ObjectStore.callMethod(target, "notifyObservers", (new ListElem())
						.add("addFolder")
						.add(args.getChild(0)));
			
			return NullElem.getInstance();
		}
	}
	
	/*
	 * (folder)
	 */
	private class RemoveFolder implements Evaluatable {
		public Element eval(Element target, ListElem args) 
		throws ObjectStoreException {
			// update target
			ListElem folders = (ListElem) target.getChild("_folders");

			// i advances only on a mismatch, so it is the position of the first equal entry. For
			// example, removing "b" from ["a","b"] removes index 1.
			boolean folderFound = false;
			int i = 0;
			Enumeration children = folders.getChildren();
			while (children.hasMoreElements()) {
				Element child = (Element) children.nextElement();
				String value = child.stringValue();
				if (value.equals(args.getChild(0).stringValue())) {
					folders.removeChild(i);
					folderFound = true;
					break;
				} else {
					i++;
				}
			}
			
			// Observers hear only about an actual removal. Removing a folder that is not listed is
			// a silent no-op.
			if (folderFound) {
				ObjectStore.callMethod(target, "notifyObservers", (new ListElem())
							.add("removeFolder")
							.add(args.getChild(0)));
			}
			
			return NullElem.getInstance();
		}
	}
	
	/*
	 * ()
	 */
	private class GetFolders implements Evaluatable {
		public Element eval(Element target, ListElem args) 
		throws ObjectStoreException {
			return target.getChild("_folders");
		}
	}
	
	/*
	 * (privilege, mode)
	 */
	private class AddPrivilege implements Evaluatable {
		public Element eval(Element target, ListElem args) 
		throws ObjectStoreException {
			// update target
			Element privileges = target.getChild("_privileges");
			String privilege = args.getChild(0).stringValue();
			Element mode = args.getChild(1);
			// The mode element from args is stored under the privilege name, but the notification
			// carries only the name, not the mode.
			privileges.addChild(privilege, mode);
			
			ObjectStore.callMethod(target, "notifyObservers", (new ListElem())
						.add("addPrivilege")
						.add(args.getChild(0)));
			
			return NullElem.getInstance();
		}
	}
	
	/*
	 * (privileges)
	 */
	private class AddPrivileges implements Evaluatable {
		public Element eval(Element target, ListElem args) 
		throws ObjectStoreException {
			// __addPrivilege (privilege, mode)
			Evaluatable addPrivilege = new AddPrivilege();
			
			// Expects one map argument whose child names are privileges and whose children are
			// modes. Each entry goes through AddPrivilege, so {read: r, write: w} triggers two
			// separate addPrivilege notifications.
			Element privileges = args.getChild(0);
			Enumeration privilegeList = privileges.getChildNames();
			while (privilegeList.hasMoreElements()) {
				String privilege = (String) privilegeList.nextElement();
				Element mode = privileges.getChild(privilege);
				addPrivilege.eval(target, (new ListElem())
						.add(privilege)
						.add(mode));
			}
		
			return NullElem.getInstance();
		}
	}

	/*
	 * (privilege)
	 */
	private class RemovePrivilege implements Evaluatable {
		public Element eval(Element target, ListElem args) 
		throws ObjectStoreException {
			// update target
			Element privileges = target.getChild("_privileges");
			String privilege = args.getChild(0).stringValue();
			privileges.removeChild(privilege);
			
			// The notification is sent regardless of whether the privilege existed.
			ObjectStore.callMethod(target, "notifyObservers", (new ListElem())
						.add("removePrivilege")
						.add(args.getChild(0)));
			
			return NullElem.getInstance();
		}
	}
	
	/*
	 * (privileges)
	 */
	private class RemovePrivileges implements Evaluatable {
		public Element eval(Element target, ListElem args) 
		throws ObjectStoreException {
			// __removePrivilege (privilege)
			Evaluatable removePrivilege = new RemovePrivilege();
			
			// Unlike AddPrivileges, each argument here is itself a privilege name. Args
			// ("read","write") lead to two RemovePrivilege calls, each with its own notification.
			ElementIterator privileges = args.iterator();
			while (privileges.hasNext()) {
				Element privilege = privileges.next();
				
				removePrivilege.eval(target, (new ListElem())
						.add(privilege));
			}
		
			return NullElem.getInstance();
		}
	}
	
	/*
	 * (privilege)
	 */
	private class GetPrivilege implements Evaluatable {
		public Element eval(Element target, ListElem args) 
		throws ObjectStoreException {
			Element privileges = target.getChild("_privileges");
			// Returns the mode element as stored under the given privilege name.
			Element mode = privileges.getChild(args.getChild(0).stringValue());
			return mode;
		}
	}
	
	/*
	 * (privileges)
	 */
	private class GetPrivileges implements Evaluatable {
		public Element eval(Element target, ListElem args) 
		throws ObjectStoreException {
			// __getPrivilege (privilege)
			Evaluatable getPrivilege = new GetPrivilege();
			
			// Each requested name maps to its mode. A name whose lookup throws
			// ObjectStoreException is left out of the result instead of failing the whole call, so
			// if "missing" throws, ("read","missing") returns a map holding only read.
			MapElem modes = new MapElem();
			
			ElementIterator privileges = args.iterator();
			while (privileges.hasNext()) {
				try {
					String privilege = privileges.next().stringValue();
					Element mode = getPrivilege.eval(target, (new ListElem())
							.add(privilege));
					modes.addChild(privilege, mode);
				} catch (ObjectStoreException ose) {}
			}
		
			return modes;
		}
	}
	
	/*
	 * ()
	 */
	private class GetName implements Evaluatable {
		public Element eval(Element target, ListElem args) 
		throws ObjectStoreException {
			return target.getChild("_name");
		}
	}
	
	/*
	 * (name)
	 */
	private class SetName implements Evaluatable {
		public Element eval(Element target, ListElem args) 
		throws ObjectStoreException {
			target.setChild("_name", args.getChild(0));
			ObjectStore.callMethod(target, "notifyObservers", (new ListElem())
						.add("setName")
						.add(args.getChild(0)));
			
			return NullElem.getInstance();
		}
	}
	
	/*
	 * () 
	 */
	private class RegisterUsers implements Evaluatable {
		public Element eval(Element target, ListElem args) 
		throws ObjectStoreException {
			// update user to belong to group
			ElementIterator users = target.getChild("_users").iterator();
			while (users.hasNext()) {
				String user = users.next().stringValue();
				ObjectStore.callMethod(user, "_addGroup", (new ListElem())
					.add(ObjectStore.getName(target)));
			}
			
			return NullElem.getInstance();
		}
	}
	
	/*
	 * () 
	 */
	private class UnregisterUsers implements Evaluatable {
		public Element eval(Element target, ListElem args) 
		throws ObjectStoreException {
			// update user to no longer belong to group
			ElementIterator users = target.getChild("_users").iterator();
			while (users.hasNext()) {
				String user = users.next().stringValue();
				ObjectStore.callMethod(user, "_removeGroup", (new ListElem())
					.add(ObjectStore.getName(target)));
			}
			
			return NullElem.getInstance();
		}
	}
	
}
