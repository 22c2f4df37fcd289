package com.dranotia.markvision;

import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.MethodListener;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.RuleListener;
import com.dranotia.clientui.conduit.Conduit;

import core.Element;
import core.ListElem;

import java.awt.Toolkit;
import java.rmi.ConnectException;
import java.rmi.UnknownHostException;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Login against one server: checks the version, then asks for users and either logs in, opens the
 * form or logs in directly.
 */
class SingleServerLoginDialog extends AbstractServerLoginDialog implements MethodListener, RuleListener {
	/**
	 * Method failed callback.
	 */
	public void methodFailed(MethodException e) {
		super.methodFailed(e);
		setLoggedIn(false);
	}

	/**
	 * Method succeeded callback. This will either log the user in or provide an GUI appropriate for requesting login
	 * credentials.
	 */
	public void methodSucceeded(String service, String rule, ListElem params, Element results) {
		if (rule.equals("getUsers")) {
			// An empty user list means no credentials are needed, so the login counts as done.
			if (results.getNumChildren() > 0) {
				// With auto-login the account and password set in the constructor are used without
				// showing the form.
				if (_autoLogin) {
					onLogin();
				} else {
					initializeGui();
					createAccountPasswordPanel(true);
					_account.requestFocus();
					createButtonPanel();
					_loginButton.setType(1);
					pack();

					// Centring and showing are deferred to the event thread, after pack() has
					// fixed the size.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - SingleServerLoginDialog.this
								.getSize().width) / 2,
								(Toolkit.getDefaultToolkit().getScreenSize().height - SingleServerLoginDialog.this
									.getSize().height) / 2);
							SingleServerLoginDialog.this.setVisible(true);
						}
					});

				}
			} else {
				setLoggedIn(true);
			}
		}
	}

	/**
	 * Rule succeeded callback.
	 */
	public void ruleSucceeded(String rule, ListElem params, Element results) {
		super.ruleSucceeded(rule, params, results);
		if (rule.equals("version")) {
			if (_versionMismatch) {
				setLoggedIn(false);
			}
		}
	}

	/**
	 * Rule failed callback.
	 */
	public void ruleFailed(RuleException e) {
		super.ruleFailed(e);
		// A failed SetCurrentUser does not end the login; any other failed rule does.
		if (!e.getRule().equals("SetCurrentUser")) {
			setLoggedIn(false);
		}
	}

	/**
	 * Main constructor.
	 */
	protected SingleServerLoginDialog(String hostname, boolean isSSCD, boolean acceptUntrustedCertificates,
		boolean autoLogin, String account, String password) {
		super(isSSCD, acceptUntrustedCertificates);

		if (autoLogin) {
			_autoLogin = true;
			_account.setText(account != null ? account : "");
			_password.setText(password != null ? password : "");
		}

		_connectedHostname = hostname;
		String errorMessage = "";
		try {
			// The constructor blocks on _sync until the callbacks release it, then disposes the
			// dialog on the event thread. An interrupt just ends the wait. The call is made while
			// _sync is held, so a fast answer's notifyAll waits for the wait instead of being lost.
			_conduit = new Conduit(_connectedHostname, isSSCD, acceptUntrustedCertificates, "SSLCoreService");
			synchronized (_sync) {
				_conduit.callRule("version", new ListElem(), this);
				try {
					_sync.wait();
				} catch (InterruptedException e) {
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						SingleServerLoginDialog.this.dispose();
					}
				});
			}
			// Returning here skips the error message, which only follows a failed connection or
			// call.
			return;
		} catch (UnknownHostException e) {
			errorMessage = "\n" + _labels.getString("UnknownHost");
		} catch (ConnectException e) {
			errorMessage = "\n" + _labels.getString("ConnectionRefused");
		} catch (Exception error) {
			// Any other failure shows the part of its message picked out by parseErrorMessage with
			// the given session-limit prefix.
			String message = parseErrorMessage(error.getMessage(), "Maximum number of non-local sessions reached:");
			errorMessage = "\n" + message;
		}
		JOptionPane.showMessageDialog(this,
			MessageFormat.format(_labels.getString("ErrorConnectingToX"), _connectedHostname) + errorMessage,
			_labels.getString("Error"), JOptionPane.ERROR_MESSAGE);

	}

}
