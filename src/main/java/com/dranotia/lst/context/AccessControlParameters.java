package com.dranotia.lst.context;

import com.dranotia.lst.LSTConstant;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * This class is used to manage the access control parameters (username,
 * password, pinNumber, realm) necessary to perform a secure operation using a LST
 * channel.
 * <p>
 * The maximum length of a username is 127 characters. The username cannot be
 * null but can be empty.
 * <p>
 * The maximum length of a password is 127 characters. The password cannot be
 * null but can be empty.
 * <p>
 * The maximum length of a pinNumber is 127 characters. The pinNumber cannot be
 * null but can be empty.
 * <p>
 * The maximum length of a realm is 127 characters. The realm cannot be null
 * but can be empty.
 */
public final class AccessControlParameters
	implements Cloneable {
    // member variables of this class
    private final String _username;
    private final String _password;
    private final String _realm;
    private final String _pinNumber;

    /**
     * Constructs a new AccessControlParameters object which maintains
     * the input username and password. The PIN number and Realm will be set to
     * empty.
     * <p>
     * The maximum length of a username is currently 127 characters. The
     * username cannot be null but can be empty.
     * <p>
     * The maximum length of a password is currently 127 characters. The
     * password cannot be null but can be empty.
     * 
     * @param username
     *            the username of this AccessControlParameters, must not exceed
     *            127 characters
     * @param password
     *            the password of this AccessControlParameters, must not exceed
     *            127 characters
     * @throws IllegalArgumentException
     *             if either of the parameters are null or exceed 127
     *             characters.
     * @deprecated
     */
    @Deprecated
    public AccessControlParameters(String username, String password) {
    	// Set the pin number and realm to empty strings indicating they are
    	// unset.
    	this(username, password, "", "");
    }

    /**
     * Constructs a new AccessControlParameters object which manages the
     * username, password, pinNumber, and realm parameters.
     * <p>
     * The maximum length of a username is currently 127 characters. The
     * username cannot be null but can be empty.
     * <p>
     * The maximum length of a password is currently 127 characters. The
     * password cannot be null but can be empty.
     * <p>
     * The maximum length of a pinNumber is currently 127 characters. The
     * pinNumber cannot be null but can be empty.
     * <p>
     * The maximum length of a realm is currently 127 characters. The realm
     * cannot be null but can be empty.
     * 
     * @param username
     *            the username of this AccessControlParameters, must not
     *            exceed 127 characters
     * @param password
     *            the password of this AccessControlParameters, must not exceed
     *            127 characters
     * @param pinNumber
     *            the pin number of this AccessControlParameters, must not
     *            exceed 127 characters
     * @param realm
     *            the realm of this AccessControlParameters, must not exceed 127
     *            characters
     * @throws IllegalArgumentException
     *             if any of the params are null or exceed 127 characters
     */
    public AccessControlParameters(String username, String password, String pinNumber, String realm) {
    	// Each value is paired with its name at the next index, so checkCredentials can report
    	// which one failed; keep the value and name pairs in this order.
    	String [] params = new String[] {username, "username", password, "password", pinNumber, "pinNumber", realm, "realm"};

    	// Verify the credentials
    	checkCredentials(params);

    	// Fields are assigned only after every value passed the check, so a rejected input never
    	// yields a partially built object.
    	_username = username;
    	_password = password;
    	_pinNumber = pinNumber;
    	_realm = realm;
    }

    /**
     * @return the username of this AccessControlParameters.
     */
    public String getUsername() {
	return _username;
    }

    /**
     * @return the password of this AccessControlParameters.
     */
    public String getPassword() {
	return _password;
    }

    /**
     * @return the PIN number of this AccessControlParameters.
     */
    public String getPinNumber() {
	return _pinNumber;
    }

    /**
     * @return the Realm of this AccessControlParameters.
     */
    public String getRealm() {
	return _realm;
    }

    /**
     * Compares all four fields, including password and pin, so two objects that differ only in a
     * secret are not equal.
     */
    @Override
    public boolean equals(Object o) {
	boolean result = false;
	if (o == this) {
	    result = true;
	} else if (o instanceof AccessControlParameters) {
	    AccessControlParameters instance = (AccessControlParameters)o;
	    EqualsBuilder equalsBuilder = new EqualsBuilder().append(_username,
	    		instance.getUsername()).append(_password, instance.getPassword())
				.append(_pinNumber, instance.getPinNumber()).append(_realm,
						instance.getRealm());
	    result = equalsBuilder.isEquals();
	}
	return result;
    }

    /**
     * Hashes the same four fields that equals compares, which keeps equal objects on equal hash
     * codes.
     */
    @Override
    public int hashCode() {
	HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 37).append(
			_username).append(_password).append(_pinNumber).append(_realm);
	return hashCodeBuilder.toHashCode();
    }

    /**
     * Returns a clone of this AccessControlParameters.
     * 
     * @return a clone of this AccessControlParameters.
     */
    @Override
    public AccessControlParameters clone() {
    	// Goes through the checking constructor instead of Object.clone; the fields already passed
    	// that check, so this cannot throw.
    	return new AccessControlParameters(getUsername(),
		getPassword(), getPinNumber(), getRealm());
    }

    /**
     * The output masks the password and pin number, so anything that logs this string does not
     * log them.
     */
    @Override
    public String toString() {
	ToStringBuilder toStringBuilder = new ToStringBuilder(this).append(
			"username", _username).append("password", "********").append(
					"pinNumber", "********").append("realm", _realm);

	return toStringBuilder.toString();
    }

    /**
     * Checks to make sure the credentials are not null and are less than 128
     * characters.
     * 
     * @param credentials
     *            an array String[] containing a credential and its name.
     *            credentials[0] should be the credential and credentials[1]
     *            should be it's name. This loop continues until we hit the end
     *            of the array.
     * @throws IllegalArgumentException
     *             if any of the credentials are null or too long.
     */
    private void checkCredentials(String[] credentials) {
	// For loop increments by 2, since credentials[0] = cred1 and
	// credentials[1] = name of cred1 and so on.
	for (int i = 0; i < credentials.length; i += 2) {
	    // A null value is rejected before the length test, which would otherwise throw a
	    // NullPointerException instead of naming the field.
	    if (credentials[i] == null)
		throw new IllegalArgumentException(credentials[i + 1]
		                                       + " was null");
	    // Length counts chars, so 127 is the largest accepted value and 128 is the first rejected.
	    if (credentials[i].length() >= LSTConstant.LST_NEGOTIATION_MAX_CREDENTIAL_LENGTH)
		throw new IllegalArgumentException("Credential "
			+ credentials[i + 1]
			        + " exceeded maximum credential length");
	}
    }
}
