package beans;

import core.BooleanElem;
import core.Element;
import core.ListElem;
import core.StringElem;

public class LoginBean
{
	public static String LOGIN_OK = "OK";
	public static String LOGIN_BAD_USERNAME = "login.error.badUsername";
	public static String LOGIN_BAD_PASSWORD = "login.error.badPassword";

	private ServerBean _sb;
	
	public LoginBean(ServerBean sb)
	{
		_sb = sb;
	}
	
	/**
	 * True only when the accounts object reports at least one user.
	 */
	public boolean hasUsers() throws ServerConnectionException, ServerOperationException
	{
			String sAccounts = ((StringElem)_sb.callRule("GetAccounts", new ListElem())).stringValue();
			ListElem leUsers = (ListElem)_sb.callMethod(sAccounts, "getUsers", new ListElem());
			if(leUsers.getNumChildren() != 0)
				return true;
			return false;
	}
		
	public String login(String sUsername, String sPassword) throws ServerConnectionException, ServerOperationException
	{
			String sAccounts = ((StringElem)_sb.callRule("GetAccounts", new ListElem())).stringValue();
			
			// Any ServerOperationException in this block, not only an unknown user, falls through
			// to the admin check below.
			try
			{
				// Invoke getUser method - if not found then an operation exception will be thrown 
				((StringElem)_sb.callMethod(sAccounts, "getUser", new ListElem().add(sUsername))).stringValue();
				
				// We now know the user is in the database; check whether
				// LDAP authentication is required for this user

				Element admin = _sb.callMethod(sAccounts, "getAdmin", new ListElem().add(sUsername).add(sPassword));
				// The admin object returned for this user decides whether verification goes
				// through LDAP or the local password.
				Element ldapAuthReqd = _sb.callMethod(admin.stringValue(), "getLdapStatus", new ListElem());
				
				Element detailResult;
				
				if (ldapAuthReqd.booleanValue())
				{
					detailResult = _sb.callMethod(sAccounts, "verifyLdapUser", new ListElem().add(sUsername).add(sPassword));
				}
				else
				{
					detailResult = _sb.callMethod(sAccounts, "verifyUser", new ListElem().add(sUsername).add(sPassword));
				}
				
				if(detailResult.getChild("state").booleanValue())
				{
					// login successful
					_sb.callRule("SetCurrentUser", new ListElem().add(sUsername).add(sPassword));
					if (detailResult.hasChild("message"))
					{
						String msg = detailResult.getChild("message").stringValue();
						// Drops the first 41 and last 6 characters of the message. A message
						// shorter than 47 characters throws StringIndexOutOfBoundsException.
						String msgSubString = (msg.substring(41, msg.length()-6)).trim();
						// LoginAction treats any result starting with "OK" as success and reads
						// the rest as a warning.
						return LOGIN_OK + msgSubString;
					}
					return LOGIN_OK;
				}
				else
				{
					// login not successful
					return detailResult.getChild("message").stringValue();
				}
			}	
			catch(ServerOperationException soe)
			{
				// Step 2 ...ok so user was not in database, check to see if this is the Admin acount
				// If username is not admin then reject with user not found else verify admin acount details.
				
				String sAdmin = ((StringElem)_sb.callMethod(sAccounts, "getAdmin", new ListElem())).stringValue();
				String adminName = ((StringElem)_sb.callMethod(sAdmin, "getName", new ListElem())).stringValue();
				
				// Names are compared case-sensitively.
				if (adminName.equals(sUsername))			
				{
					boolean bAdmin = ((BooleanElem)_sb.callMethod(sAccounts, "verifyAdmin", new ListElem().add(sUsername).add(sPassword))).booleanValue();
					if(bAdmin)
					{
						// login successful
						_sb.callRule("SetCurrentUser", new ListElem().add(sUsername).add(sPassword));
						return LOGIN_OK;
					}
					else
					{
						// context OK but bad password
						return LOGIN_BAD_PASSWORD;
					}
				}
				else
				{
					// user name invalid
					return LOGIN_BAD_USERNAME;
				}
			}
	}
}
