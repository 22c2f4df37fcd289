/*
 * Checks and classifies IP-style address strings: a hostname, a single address, a dash range, an
 * address with a CIDR prefix length, or an address with a slash mask. determineAddressType picks
 * one case by cheap character tests. validate and getAddressType both dispatch on that byte code,
 * and validate sends each case to a checker that splits the string and runs regexes. One
 * Perl5Matcher is shared by every regex check, so each method that touches it is synchronized.
 */
package net;

import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

import core.ObjectStore;
import core.ObjectStoreException;

final class IpAddress extends AddressVerifier {

    /**
     * Internal codes returned by determineAddressType; getAddressType maps them to public Type
     * constants, and UNKNOWN falls to the default branch of both switches.
     */
    private static final byte UNKNOWN = 0x00;
    private static final byte HOSTNAME = 0x01;
    private static final byte IP_RANGE = 0x02;
    private static final byte CIDR = 0x03;
    private static final byte SUBNET_MASK = 0x04;
    private static final byte BARE_IP = 0x05;

    private static final String VALID_HOSTNAME_REGEX = "[-_a-zA-Z0-9]+(?:\\.[-_a-zA-Z0-9]+)*";
    private static final int MAX_HOSTNAME_LENGTH = 255;

    private final PatternMatcher matcher;
    private final Pattern ipAddySyntaxPattern;
    private final Pattern ipAddyPattern;
    private final Pattern validHostnamePattern;

    public void validate(String address) {
        if (address==null)
            throw new ObjectStoreException("Null Address");

        // Classification only picks which checker runs; an UNKNOWN result throws here, while
        // getAddressType returns Type.UNKNOWN instead.
        switch(determineAddressType(address)) {
            case HOSTNAME: validateHostname(address); break;
            case IP_RANGE: validateIpRange(address); break;
            case CIDR: validateCidr(address); break;
            case SUBNET_MASK: validateSubnetMask(address); break;
            case BARE_IP: validateIpAddress(address); break;
            default:
                throw new ObjectStoreException("Unknown/Invalid address: " + address);
        }
    }

    /**
     *
     * @param address the address to find the Type for
     * @return the type of this address
     */
    private synchronized byte determineAddressType(String address) {
        //if it has any letter characters in it, then this is a hostname
        for(int i=0; i<address.length(); i++) {
            char c = address.charAt(i);
            // Any letter wins before the dash and slash tests, so "host-1/24" is classed as a
            // hostname and checked only against the hostname pattern.
            if (Character.isLetter(c))
                return HOSTNAME;
        }

        //Does it have a dash?  If it does, this is a range
        if (address.indexOf("-") > 0)
            return IP_RANGE;

        //does it have a slash?  If so, This is either a cidr or a subnet mask
        int pos = address.indexOf("/");
        // A slash at index 0 does not count, so "/24" skips this branch and falls through to the
        // syntax pattern.
        if (pos > 0) {
            String lastPart = address.substring(pos+1);
            try {
                Integer.parseInt(lastPart);
                return CIDR;
            } catch (Exception e) {
                return SUBNET_MASK;
            }
        }

        //if this is in the syntax pattern for IP addresses, then
        //this is a bare IP
        if (matcher.matches(address,ipAddySyntaxPattern))
            return BARE_IP;

        //otherwise, it is unknown
        return UNKNOWN;
    }

    private synchronized void validateHostname(String address) {
        if (address.length()> MAX_HOSTNAME_LENGTH ||
            !matcher.matches(address,validHostnamePattern))
        {
            throw new ObjectStoreException("Invalid hostname: "+address);
        }
    }

    private void validateIpRange(String address) {
        int hyphenPos = address.indexOf("-");
        String firstPart = address.substring(0,hyphenPos);
        String lastPart = address.substring(hyphenPos+1);

        validateIpAddress(firstPart);
        validateIpAddress(lastPart);
    }

    private void validateCidr(String address) {
        int divPos = address.indexOf("/");
        String firstPart = address.substring(0,divPos);
        String lastPart = address.substring(divPos+1);

        validateIpAddress(firstPart);
        try{
            // The range is inclusive: /0 and /32 pass, /33 throws.
            int x = Integer.parseInt(lastPart);
            if (x<0 || x>32)
                throw new ObjectStoreException("Invalid CIDR Number: "+lastPart);
        }catch(NumberFormatException nfe) {
            throw new ObjectStoreException("Invalid CIDR number: "+lastPart);
        }
    }


    private void validateSubnetMask(String address) {
        int divPos = address.indexOf("/");
        String firstPart = address.substring(0,divPos);
        String lastPart = address.substring(divPos+1);
        validateIpAddress(firstPart);

        //need only verify that last part is in proper format of an ip address
        validateIpAddress(lastPart);
    }


    private synchronized void validateIpAddress(String ipAddress) {
        // Uses the semantic pattern, while classification used only the syntax pattern, so passing
        // classification does not by itself make an address valid.
        if (!matcher.matches(ipAddress,ipAddyPattern))
            throw new ObjectStoreException("Invalid ipAddress: "+ipAddress);
    }

    public AddressVerifier.Type getAddressType(String address) {
        if (address==null)
            throw new IllegalArgumentException("Null Address");


        AddressVerifier.Type toReturn = null;
        switch (determineAddressType(address)) {
            case HOSTNAME: toReturn = Type.HOSTNAME; break;
            case IP_RANGE: toReturn = Type.IP_RANGE; break;
            case CIDR: toReturn = Type.IP_CIDR; break;
            case SUBNET_MASK: toReturn = Type.IP_NETMASK;break;
            case BARE_IP: toReturn = Type.IP_SINGLE; break;
            default: toReturn = Type.UNKNOWN;
        }

        return toReturn;
    }

    public IpAddress() {
        // Both regexes are read from ObjectStore each time an instance is built; the hostname
        // regex is a fixed constant.
        String ipAddySyntax = ObjectStore.getAttribute("Regex.ipAddressSyntactic").stringValue();
        String ipaddySemantic = ObjectStore.getAttribute("Regex.ipAddressSemantic").stringValue();

        //configure matcher
        matcher = new Perl5Matcher();

        //configure pattern to verify against ip address syntax
        try{
            ipAddySyntaxPattern = new Perl5Compiler().compile(ipAddySyntax);
        }catch(Exception e) {
            // Compile failures are rethrown as Error, so a bad configured regex makes construction
            // fail instead of leaving a verifier without a pattern.
            throw new Error("Unable to initialize ipAddySyntaxPattern");
        }

        //configure pattern to verify against ip address format
        try{
            ipAddyPattern = new Perl5Compiler().compile(ipaddySemantic);
        }catch(Exception e) {
            throw new Error("Unable to initialize ipAddyPattern");
        }

        try{
            validHostnamePattern = new Perl5Compiler().compile(VALID_HOSTNAME_REGEX);
        }catch(Exception e) {
            throw new Error("Unable to initialize validHostnamePattern");
        }
    }


}
