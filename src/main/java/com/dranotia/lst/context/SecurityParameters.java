package com.dranotia.lst.context;

import com.dranotia.lst.encryption.LSTCipher;
import com.dranotia.lst.transport.LSTTransporter;

import java.net.InetAddress;

/**
 * The SecurityParameters class contains the parameters that uniquely identify the <code>SecurityContext<code>.
 * A combination of the variables in the equals function uniquely identifies a SecurityContext object.
 */
public class SecurityParameters {
  private AccessControlParameters _accessControlParameters = null;

  private LSTCipher _lstCipher = null;

  private LSTTransporter _lstTransporter = null;

  private InetAddress _remoteAddress = null;

  /**
   * Instantiate a new SecurityParameters object.
   *
   * @param lstCipher is the <code>LSTCipher<code> object to be used.
   * @param lstTransporter is the <code>LSTTransporter<code> object to be used.
   * @param remoteAddress is the remote <code>InetAddress<code> to be used.
   */
  public SecurityParameters( LSTCipher lstCipher, LSTTransporter lstTransporter, InetAddress remoteAddress ) {
    _lstCipher = lstCipher;
    _lstTransporter = lstTransporter;
    _remoteAddress = remoteAddress;
  }

  /**
   * The<code>equals</code> method determines if the Object passed is equal to this object. This implementation will
   * first check to see if the <code>Object</code> passed in is the this object. Next, the method will check to see if
   * the object passed in is an instance of the SecurityParameters object. Finally, the method will compare the cipher
   * and transporter instances by identity, and the remote addresses, to determine equivalency.
   *
   * @param object is the Object to be tested for equality with this SecurityParameters object.
   *
   * @return true if the object meets above criteria for equality false otherwise.
   */
  @Override
  public boolean equals( Object object ) {
    boolean result = false;
    if (object == this)
      result = true;
    else if (object instanceof SecurityParameters) {
      SecurityParameters securityParameters = (SecurityParameters) object;
      // Cipher and transporter are compared by identity, so equal but distinct instances give
      // different keys. The remote address must be non-null here or this throws.
      if (_lstCipher == securityParameters.getLSTCipher() && _lstTransporter == securityParameters.getLSTTransporter()
          && _remoteAddress.equals(securityParameters.getRemoteAddress())) {
        result = true;
      }
    }
    return result;
  }

  @Override
  public int hashCode() {
    // Hash combines only the fields that equals compares, skipping nulls, so equal objects always
    // hash equally; access control parameters are not included.
    int hash = 17;
    if (_lstCipher != null) {
      hash = 37 * hash + _lstCipher.hashCode();
    }
    if (_lstTransporter != null) {
      hash = 37 * hash + _lstTransporter.hashCode();
    }
    if (_remoteAddress != null) {
      hash = 37 * hash + _remoteAddress.hashCode();
    }

    return hash;
  }

  /**
   * The<code>getAccessControlParameters</code> method returns the <code>AccessControlParameters</code> object.
   *
   * @return the <code>AccessControlParameters</code> object.
   */
  public AccessControlParameters getAccessControlParameters() {
    return _accessControlParameters;
  }

  /**
   * The<code>getLSTCipher</code> method returns the cipher in use.
   *
   * @return the <code>LSTCipher</code> in use.
   */
  public LSTCipher getLSTCipher() {
    return _lstCipher;
  }

  /**
   * The<code>getLSTTransporter</code> method returns the transporter in use.
   *
   * @return the <code>LSTTransporter</code> in use.
   */
  public LSTTransporter getLSTTransporter() {
    return _lstTransporter;
  }

  /**
   * The<code>getRemoteAddress</code> method returns the remote <code>InetAddress</code> of the host.
   *
   * @return the remote <code>InetAddress</code> of the host.
   */
  public InetAddress getRemoteAddress() {
    return _remoteAddress;
  }

  /**
   * The<code>setAccessControlParameters</code> method is used to set the values for the
   * <code>AccessControlParameters</code>
   *
   * @param username the user name.
   * @param password the password.
   * @param realm the realm.
   * @param nonce the nonce.
   */
  public void setAccessControlParameters( String username, String password, String realm, String nonce ) {
    _accessControlParameters = new AccessControlParameters(username, password, realm, nonce);
  }

  public void setAccessControlParameters( AccessControlParameters accessControlParameters ) {
    _accessControlParameters = accessControlParameters;
  }

  @Override
  public String toString() {
    StringBuffer stringBuffer = new StringBuffer();
    // Throws if cipher, transporter or address is null.
    stringBuffer.append("<Cipher ID:" + _lstCipher.getID() + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$
    stringBuffer.append("<Transporter ID:" + _lstTransporter.getID() + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$
    stringBuffer.append("<Remote Address:" + _remoteAddress.getHostAddress() + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$
    return stringBuffer.toString();
  }
}
