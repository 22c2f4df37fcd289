/*
 * Runs a blocking login to one server: the constructor opens a Conduit, asks the server for its
 * version, and waits on _sync until a callback ends the exchange. The callbacks chain the steps. A
 * matching object model leads to GetAccounts, whose result names the object that is asked for
 * getUsers. If users exist, SetCurrentUser is called, either at once with the given credentials or
 * from a login window built on demand; if none exist, the login succeeds without credentials. Each
 * ending path sets _loginSuccessful as needed and calls notifyAll, which lets the constructor
 * dispose the window and return, after which callers read the outcome through the protected
 * getters.
 */
package com.dranotia.markvision;

import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.MethodListener;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.RuleListener;
import com.dranotia.clientui.conduit.Conduit;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPLabel;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.StringElem;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.rmi.ConnectException;
import java.rmi.UnknownHostException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Passes itself as the listener for every rule and method call it makes through the conduit, so
 * all replies arrive in the four callbacks below.
 */
class SingleServerLoginDialog extends JFrame implements MethodListener, RuleListener
{
	// The conduit
	//
	Conduit _conduit;

	// Sync variable
	//
	Object _sync = new Object();

	// The server hostname
	//
	String _hostname;

	// The accounts object name
	//
	String _accountsObjectName;

	// The account text field
	//
	JTextField _account = new JTextField(20);

	// The password text field
	//
	JPasswordField _password = new JPasswordField(20);

	// The login button
	//
	MVPButton _loginButton;

	// Should autoLogin
	//
	boolean _autoLogin = false;

	// The login succeeded boolean
	//
	boolean _loginSuccessful = false;

	// Tracing and logging options
	//
	boolean _tracing = false;
	boolean _logging = false;

	/**
	 * Names of the mvp_client components gathered from the plugins entry of the version reply.
	 */
	Vector _clientPlugins = new Vector(10, 5);

	// Label resource
	//
	LabelResource _labels = LabelResourceManager.getLabelResource("Label");

	//==================================================
	// Implementation and Public Methods
	//==================================================

	public void methodFailed( MethodException e )
	{
		try
		{
			setIconImage( ImageLoader.getImage( "/graphics/MV_logo_only.gif" ) );
		}
		catch( IOException ex )
		{
			System.err.println( "Error loading SingleServerLoginDialog image: " + ex.getMessage() );
		}
		JOptionPane.showMessageDialog( this,
				MessageFormat.format( _labels.getString( "ErrorConnectingToX" ), ( new Object[] { _hostname } ) ),
				_labels.getString( "Error" ), JOptionPane.ERROR_MESSAGE );

		// getUsers is the only method this class calls, so a failure here ends the whole login as
		// failed and wakes the waiting constructor.
		_loginSuccessful = false;
		synchronized( _sync )
		{
			_sync.notifyAll();
		}
	}

	public void methodSucceeded( String objectName, String method, ListElem params, Element result )
	{
		if( method.equals( "getUsers" ) )
		{
			// At least one account means credentials are required; with none, the final else
			// branch accepts the login without asking.
			if( result.getNumChildren() > 0 )
			{
				// With automatic login the credentials were already put into the fields by the
				// constructor, so no window is built.
				if( _autoLogin )
					onLogin();
				else
				{
					this.setTitle( _labels.getString( "Login" ) );

					JPanel p1 = (JPanel)this.getContentPane();

					try
					{
						setIconImage( ImageLoader.getImage( "/graphics/MV_logo_only.gif" ) );
					}
					catch( IOException e )
					{
						System.err.println( "Error loading SingleServerLoginDialog image: " + e.getMessage() );
					}

					p1.setLayout( new BoxLayout( p1, BoxLayout.Y_AXIS ) );
					p1.setBorder( BorderFactory.createEmptyBorder( 5, 10, 10, 10 ) );

					try
					{
						// p3 is added only after the splash image loads, so a load failure just
						// leaves the banner out.
						JPanel p3 = new JPanel( new FlowLayout( FlowLayout.LEFT, 0, 5 ) );
						MVPLabel lab = new MVPLabel( new ImageIcon( ImageLoader.getImage( "/graphics/splash.gif" ) ),
								"SplashImage" );
						p3.add( lab );
						p1.add( p3 );
					}
					catch( IOException e )	{}

					JPanel p2 = new JPanel();
					p2.setBackground( Color.white );
					p2.setLayout( new GridBagLayout() );
					p2.setBorder( BorderFactory.createEmptyBorder( 10, 10, 5, 5 ) );
					// Two rows of label and field; the fields get weightx 1 so they take the spare
					// width, and weighty 1 on the second row takes any spare height.
					GridBagConstraints c1 = new GridBagConstraints();
					c1.anchor = GridBagConstraints.NORTHWEST;
					c1.fill = GridBagConstraints.HORIZONTAL;
					c1.insets = new Insets( 0, 0, 5, 5 );
					c1.weightx = 0;
					c1.weighty = 0;
					c1.gridx = 0;
					c1.gridy = 0;
					p2.add( new MVPLabel( "Account", _account ), c1 );
					c1.weightx = 1;
					c1.gridx = 1;
					p2.add( _account, c1 );
					c1.weightx = 0;
					c1.weighty = 1;
					c1.gridx = 0;
					c1.gridy = 1;
					p2.add( new MVPLabel( "Password", _password ), c1 );
					c1.weightx = 1;
					c1.gridx = 1;
					p2.add( _password, c1 );
					p1.add( p2 );

					JPanel p4 = new JPanel( new GridBagLayout() );
					p4.setBorder( BorderFactory.createEmptyBorder( 10, 0, 0, 0 ) );
					GridBagConstraints c2 = new GridBagConstraints();
					c2.anchor = GridBagConstraints.SOUTHEAST;
					c2.fill = GridBagConstraints.NONE;
					c2.insets = new Insets( 0, 5, 0, 0 );
					_loginButton = new MVPButton( "Login" );
					// The button stays disabled until the account field has text, and the document
					// listener below keeps it in step with every edit; an empty password is
					// allowed.
					_loginButton.setEnabled( false );
					_loginButton.addActionListener( new ActionListener() {
						public void actionPerformed( ActionEvent e )
						{
							onLogin();
						}
					} );

					_account.getDocument().addDocumentListener( new DocumentListener() {
						public void insertUpdate( DocumentEvent e )
						{
							changedUpdate( e );
						}

						public void removeUpdate( DocumentEvent e )
						{
							changedUpdate( e );
						}

						public void changedUpdate( DocumentEvent e )
						{
							_loginButton.setEnabled( ( _account.getText().length() > 0 ) );
						}
					} );

					// Enter, on key release anywhere inside the panel, acts as a click only while
					// the button is enabled, so it cannot submit an empty account.
					p1.registerKeyboardAction( new ActionListener() {
						public void actionPerformed( ActionEvent e )
						{
							if( _loginButton.isEnabled() )
								_loginButton.doClick();
						}
					}, KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0, true ), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );

					c2.weightx = 1;
					c2.gridx = 0;
					c2.gridy = 0;
					p4.add( _loginButton, c2 );
					AbstractButton cancel = new MVPButton( "Cancel" );
					cancel.addActionListener( new ActionListener() {
						public void actionPerformed( ActionEvent e )
						{
							// Wakes the constructor without touching _loginSuccessful, which is
							// set true only right before a success notify, so the caller sees a
							// failed login.
							synchronized( _sync )
							{
								_sync.notifyAll();
							}
						}
					} );

					c2.weightx = 0;
					c2.gridx = 1;
					p4.add( cancel, c2 );
					p1.add( p4 );

					// By default the window close system menu command (the X) does the same thing as the cancel button
					//
					this.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );

					this.addWindowListener( new WindowAdapter() {
						public void windowClosing( WindowEvent e )
						{
							synchronized( _sync )
							{
								_sync.notifyAll();
							}
						}
					} );

					this.setResizable( false );

					this.pack();

					// Runs on the event thread after pack has sized the window; for example, a
					// 1024-pixel-wide screen and a 400-pixel window give x = (1024 - 400) / 2 =
					// 312.
					SwingUtilities.invokeLater( new Runnable() {
						public void run()
						{
							SingleServerLoginDialog.this.setLocation(
									( ( Toolkit.getDefaultToolkit().getScreenSize().width - SingleServerLoginDialog.this
											.getSize().width ) / 2 ),
									( ( Toolkit.getDefaultToolkit().getScreenSize().height - SingleServerLoginDialog.this
											.getSize().height ) / 2 ) );
							_account.requestFocus();
							SingleServerLoginDialog.this.setVisible( true );
						}
					} );
				}
			}
			else
			{
				// No accounts on the server, so the login counts as successful without
				// SetCurrentUser being called.
				_loginSuccessful = true;
				synchronized( _sync )
				{
					_sync.notifyAll();
				}
			}
		}
	}

	public void ruleFailed( RuleException e )
	{
		// A bad account or password only shows a message and leaves the window open for another
		// try; with automatic login there is no window, so the login ends as failed.
		if( e.getRule().equals( "SetCurrentUser" ) )
		{
			// Child 0 of the rule parameters is the account name, because onLogin sends the
			// account first and the password second.
			JOptionPane
					.showMessageDialog(
							this,
							MessageFormat.format( _labels
									.getString( "ErrorLoggingInAsXInvalidAccountNameOrPassword" ),
									( new Object[] { ( (Element)e.getParams() ).getChild( 0 )
											.stringValue() } ) ), _labels.getString( "Error" ),
							JOptionPane.ERROR_MESSAGE );
			if( _autoLogin )
			{
				_loginSuccessful = false;
				synchronized( _sync )
				{
					_sync.notifyAll();
				}
			}
		}
		else
		{
			// Any other failed rule, such as version or GetAccounts, is reported as a connection
			// error and ends the login as failed.
			try
			{
				setIconImage( ImageLoader.getImage( "/graphics/MV_logo_only.gif" ) );
			}
			catch( IOException ex )
			{
				System.err.println( "Error loading SingleServerLoginDialog image: " + ex.getMessage() );
			}
			JOptionPane.showMessageDialog( this,
					MessageFormat.format( _labels.getString( "ErrorConnectingToX" ), ( new Object[] { _hostname } ) ),
					_labels.getString( "Error" ), JOptionPane.ERROR_MESSAGE );

			_loginSuccessful = false;
			synchronized( _sync )
			{
				_sync.notifyAll();
			}
		}
	}

	public void ruleSucceeded( String rule, ListElem params, Element result )
	{
		if( rule.equals( "version" ) )
		{
			ConfigResource config = ConfigResourceManager.getConfigResource( "MarkVision" );
			// A reply without objectModel uses the "Unknown" label text, which is then compared
			// like a version string.
			String serverObjectModel = "";
			if( result.hasChild( "objectModel" ) )
				serverObjectModel = result.getChild( "objectModel" ).stringValue();
			else
				serverObjectModel = _labels.getString( "Unknown" );

			String clientObjectModel = config.getValue( "ServerVersion.ObjectModel" );

			MapElem plugin = new MapElem();

			if( result.hasChild( "plugins" ) )
			{
				// The list is cleared only when the reply has a plugins entry; otherwise it keeps
				// its earlier contents.
				_clientPlugins.removeAllElements();
				MapElem plugins = (MapElem)result.getChild( "plugins" );
				for( Enumeration e1 = plugins.getChildren(); e1.hasMoreElements(); )
				{
					plugin = (MapElem)e1.nextElement();

					try
					{
						// A plugin without a components map or an mvp_client list is skipped
						// through the NoSuchElementException catch.
						ListElem components = (ListElem)( (MapElem)plugin.getChild( "components" ) )
								.getChild( "mvp_client" );
						for( Enumeration e2 = components.getChildren(); e2.hasMoreElements(); )
							_clientPlugins.add( ( (StringElem)e2.nextElement() ).stringValue() );
					}
					catch( NoSuchElementException e2 )
					{}
				}
			}

			// Major and minor object model versions must both be present and equal
			//
			boolean objectModelsMatch = true;
			StringTokenizer st1 = new StringTokenizer( serverObjectModel, "." );
			StringTokenizer st2 = new StringTokenizer( clientObjectModel, "." );
			// Only the first two dot-separated parts are compared: server "3.1" against client
			// "3.1" matches, "3.2" against "3.1" does not, and a bare "3" fails because
			// hasMoreTokens is false.
			objectModelsMatch = objectModelsMatch && st1.nextToken().equals( st2.nextToken() );
			objectModelsMatch = objectModelsMatch && st1.hasMoreTokens() && st1.nextToken().equals( st2.nextToken() );

			if( objectModelsMatch )
			{
				// Versions agree, so the next step asks for the accounts object; its reply comes
				// back to ruleSucceeded.
				_conduit.callRule( "GetAccounts", new ListElem(), this );
			}
			else
			{
				String serverGranite = "";

				if( result.hasChild( "granite" ) )
					serverGranite = result.getChild( "granite" ).stringValue();
				else
					serverGranite = _labels.getString( "Unknown" );

				String clientGranite = config.getValue( "ServerVersion.Granite" );

				try
				{
					setIconImage( ImageLoader.getImage( "/graphics/MV_logo_only.gif" ) );
				}
				catch( IOException e )
				{
					System.err.println( "Error loading SingleServerLoginDialog image: " + e.getMessage() );
				}
				// Shows both object models and both granite versions to the user, sharing the
				// conduit and this frame, and then the login ends as failed.
				new VersionSyncDialog( _conduit, this, MessageFormat.format( _labels.getString( "ErrorConnectingToX" ),
						( new Object[] { _hostname } ) ), MessageFormat.format( _labels
						.getString( "WrongGraniteVersion" ), ( new Object[] { clientGranite, serverGranite } ) ),
						serverObjectModel, clientObjectModel );

				_loginSuccessful = false;
				synchronized( _sync )
				{
					_sync.notifyAll();
				}
			}
		}
		else if( rule.equals( "GetAccounts" ) )
		{
			// The reply's string value is the name of the object that holds the accounts; getUsers
			// is called on it and answered in methodSucceeded.
			_accountsObjectName = result.stringValue();
			_conduit.callMethod( _accountsObjectName, "getUsers", new ListElem(), this );
		}
		else
		{
			// Any other successful rule, which in this class is SetCurrentUser, completes the
			// login.
			_loginSuccessful = true;
			synchronized( _sync )
			{
				_sync.notifyAll();
			}
		}
	}

	protected void onCancel()
	{
		// Sets the outcome to failed and wakes the waiting constructor, in the same way as the
		// other failure paths.
		_loginSuccessful = false;
		synchronized( _sync )
		{
			_sync.notifyAll();
		}
	}

	protected Conduit getConduit()
	{
		return _conduit;
	}

	protected Vector getLoginParms()
	{
		// The order is fixed for callers: hostname, account, password, tracing, logging; note that
		// tracing comes before logging here, unlike in the constructor parameters.
		Vector loginParms = new Vector( 5, 1 );

		loginParms.add( _hostname );
		loginParms.add( _account.getText() );
		loginParms.add( _password.getText() );
		loginParms.add( new Boolean( _tracing ) );
		loginParms.add( new Boolean( _logging ) );

		return loginParms;
	}

	protected Vector getClientPlugins()
	{
		return _clientPlugins;
	}

	protected void onLogin()
	{
		// Sends the account and then the password as a two-element list; the reply goes to
		// ruleSucceeded or to ruleFailed.
		_conduit.callRule( "SetCurrentUser",
				new ListElem().add( _account.getText() ).add( new String( _password.getPassword() ) ), this );
	}

	protected boolean loginSuccessful()
	{
		return _loginSuccessful;
	}

	//==================================================
	// Constructors and initialization method
	//==================================================
	//
	protected SingleServerLoginDialog( String serverHostname, boolean logging, boolean tracing )
	{
		// validate is false, so a login window is shown whenever the server has accounts.
		this( serverHostname, logging, tracing, false, null, null );
	}

	protected SingleServerLoginDialog( String serverHostname, boolean logging, boolean tracing, boolean validate,
			String accountName, String password )
	{
		// validate turns on automatic login; a null account or password becomes an empty string in
		// the field.
		if( validate )
		{
			_autoLogin = true;
			_account.setText( accountName != null ? accountName : "" );
			_password.setText( password != null ? password : "" );
		}

		_hostname = serverHostname;
		_logging = logging;
		_tracing = tracing;

		// Try to connect to the server and wait for the login to finish;
		// if the connection fails, show an error
		//
		String errorSpecs = "";
		try
		{
			_conduit = new Conduit( _hostname, logging, tracing );
			// The rule is sent while holding _sync, so a reply on another thread cannot notify
			// before wait has released the lock, and the wake-up is not lost.
			synchronized( _sync )
			{
				_conduit.callRule( "version", new ListElem(), this );
				try
				{
					// An interrupt is treated like a normal wake-up: the window is disposed and
					// _loginSuccessful keeps whatever value it has.
					_sync.wait();
				}
				catch( InterruptedException e )
				{}

				// Disposal is queued on the event thread because the window may have been shown
				// there by methodSucceeded.
				SwingUtilities.invokeLater( new Runnable() {
					public void run()
					{
						SingleServerLoginDialog.this.dispose();
					}
				} );
			}
			// A completed exchange skips the connection error report below.
			return;
		}
		catch( UnknownHostException uhex )
		{
			// Adds a second line to the error message giving the reason; any other exception shows
			// only the general connection error.
			errorSpecs = "\n" + _labels.getString( "UnknownHost" );
		}
		catch( ConnectException cex )
		{
			errorSpecs = "\n" + _labels.getString( "ConnectionRefused" );
		}
		catch( Exception ex )
		{}
		// Reached only when creating the conduit or sending the first rule throws; the constructor
		// then ends with _loginSuccessful still false and the frame not disposed.
		try
		{
			setIconImage( ImageLoader.getImage( "/graphics/MV_logo_only.gif" ) );
		}
		catch( IOException e )
		{
			System.err.println( "Error loading SingleServerLoginDialog image: " + e.getMessage() );
		}
		JOptionPane
				.showMessageDialog( this, ( MessageFormat.format( _labels.getString( "ErrorConnectingToX" ),
						( new Object[] { _hostname } ) ) + errorSpecs ),
						_labels.getString( "Error" ), JOptionPane.ERROR_MESSAGE );
	}
}
