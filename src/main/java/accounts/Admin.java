/*
 * Implements the operations of a user account as commands chosen by name. The constructor reads
 * the operation name from its first argument and binds one inner Evaluatable, and eval forwards
 * each target and argument list to it. Every command reads or writes children of the target
 * element (_name, _password, _lastLogin). The three setters notify the target's observers through
 * ObjectStore.callMethod after the write.
 */
package accounts;

import core.BooleanElem;
import core.Element;
import core.Evaluatable;
import core.ListElem;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import java.text.DateFormat;
import java.util.Calendar;

public class Admin extends OperationElem {

	/**
	 * Set once by the constructor, so one Admin instance always runs the same operation.
	 */
	private Evaluatable _command;
	
	public Element eval(Element target, ListElem args) 
	throws ObjectStoreException {
		return _command.eval(target, args);
	}

	/**
	 * Only the first argument is read, and it is matched exactly and case-sensitively against
	 * eight operation names.
	 */
	public Admin(ListElem args) {
		String operation = args.getChild(0).stringValue();
		
		if (operation.equals("instantiate"))
			_command = new Instantiate();
		
		else if (operation.equals("getName"))
			_command = new GetName();
		
		else if (operation.equals("setName"))
			_command = new SetName();
		
		else if (operation.equals("getPassword"))
			_command = new GetPassword();
		
		else if (operation.equals("setPassword"))
			_command = new SetPassword();
		
		else if (operation.equals("verifyPassword"))
			_command = new VerifyPassword();
		
		else if (operation.equals("getLastLogin"))
			_command = new GetLastLogin();
		
		else if (operation.equals("setLastLogin"))
			_command = new SetLastLogin();
	}
	
	/*
	 * (args) = (name)
	 * 	  or   (name, password)
	 */
	private class Instantiate implements Evaluatable {
		/**
		 * The first argument becomes _name whether or not a password is supplied.
		 */
		public Element eval(Element target, ListElem args) 
		throws ObjectStoreException {
			// update target
			target.setChild("_name", args.getChild(0));
			// If reading a second argument throws ObjectStoreException, the password becomes an
			// empty string, which VerifyPassword treats as matching any input.
			try {
				target.setChild("_password", args.getChild(1));
			} catch (ObjectStoreException ose) { // single-argument init
				StringElem password = new StringElem("");
				target.setChild("_password", password);
			}
			
			return NullElem.getInstance();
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
			@SuppressWarnings("unused")
			Element oldName = target.getChild("_name");
			target.setChild("_name", args.getChild(0));
			// The write happens before the notification, so observers receiving ("setName", name)
			// already see the new value stored.
			ObjectStore.callMethod(target, "notifyObservers", (new ListElem())
						.add("setName")
						.add(args.getChild(0)));
			
			return NullElem.getInstance();
		}
	}
	
	/*
	 * ()
	 */
	private class GetPassword implements Evaluatable {
		public Element eval(Element target, ListElem args) 
		throws ObjectStoreException {
			// Returns the stored element, which is the empty string after a single-argument
			// instantiate.
			return target.getChild("_password");
		}
	}
	
	/*
	 * (password)
	 */
	private class SetPassword implements Evaluatable {
		public Element eval(Element target, ListElem args) 
		throws ObjectStoreException {
			@SuppressWarnings("unused")
			Element oldPassword = target.getChild("_password");
			target.setChild("_password", args.getChild(0));
			ObjectStore.callMethod(target, "notifyObservers", (new ListElem())
						.add("setPassword")
						.add(args.getChild(0)));
			
			return NullElem.getInstance();
		}
	}
	
	/*
	 * (password)
	 */
	private class VerifyPassword implements Evaluatable {
		public Element eval(Element target, ListElem args) 
		throws ObjectStoreException {
			String password = target.getChild("_password").stringValue();
			// An empty stored password returns TRUE without reading args. Otherwise the comparison
			// is exact string equality, so stored "abc" against "ABC" yields FALSE.
			if (password.equals("")) return BooleanElem.TRUE;
			return password.equals(args.getChild(0).stringValue()) 
											? BooleanElem.TRUE 
											: BooleanElem.FALSE;
		}
	}
	
	/*
	 * ()
	 */
	private class GetLastLogin implements Evaluatable {
		public Element eval(Element target, ListElem args) 
		throws ObjectStoreException {
			// In this class only SetLastLogin writes _lastLogin.
			return target.getChild("_lastLogin");
		}
	}
	
	/*
	 * ()
	 */
	private class SetLastLogin implements Evaluatable {
		public Element eval(Element target, ListElem args) 
		throws ObjectStoreException {
			@SuppressWarnings("unused")
			Element oldLastLogin = target.getChild("_lastLogin");
			
			// Short date style and medium time style in the default locale. Args are ignored, and
			// the current time is always used.
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, 
					   DateFormat.MEDIUM);
			String lastLogin = df.format(Calendar.getInstance().getTime());
			Element newLastLogin = new StringElem(lastLogin);
			
			// The stored value is the formatted string rather than a date, and observers receive
			// the same element that was stored.
			target.setChild("_lastLogin", newLastLogin);
			ObjectStore.callMethod(target, "notifyObservers", (new ListElem())
						.add("setLastLogin")
						.add(newLastLogin));
			
			return NullElem.getInstance();
		}
	}
	
}
