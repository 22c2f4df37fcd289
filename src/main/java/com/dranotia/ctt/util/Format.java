package com.dranotia.ctt.util;

import java.security.InvalidParameterException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <tt>Format</tt> provides various data conversion routines that are not
 * already provided as part of the J2SE API.
 */
public final class Format {

    /**
     * Converts a byte array to an ordered human readable listing: each line
     * holds a 4-digit hex offset, up to 16 bytes in hex (grouped by 4) and
     * the printable ASCII representation of those bytes.
     * 
     * @param data
     *          byte array to be converted.
     * @return A human readable ASCII string of the byte array.
     */
    public static String byteArrayToString( byte[] data ) {
        return byteArrayToString( data, data.length );
    }

    /**
     * Converts a byte array, up to length long, to an ordered human readable
     * listing: each line holds a 4-digit hex offset, up to 16 bytes in hex
     * (grouped by 4) and the printable ASCII representation of those bytes.
     * 
     * @param data
     *          byte array to convert.
     * @param length
     *          how many bytes of that array to convert.
     * @return A human readable ASCII string of the byte array.
     */
    public static String byteArrayToString(byte[] data, int length) {
        // Each line is a 4-digit hex offset, the hex bytes with an extra space before each group
        // of four, then the ASCII column. Offsets are hex, so 20 bytes give lines at 0000 and
        // 0010. A length above data.length is reduced to it.
        StringBuffer output = new StringBuffer();
        String ascii = null;
        
        if (length > data.length) {
            length = data.length;
        }
        
        for( int i = 0; i < length; i++ ) {
            if( ( i % 16) == 0) {
                if( i != 0 ) {
                    output.append(ascii).append("\n");
                }
                
                ascii = "  ";
                
                output.append(pad(Integer.toHexString(i), '0',4, true)).append("  ");
            }

            if( ( i % 4) == 0) {
                output.append(" ");
            }
                
            // Masking gives 0 to 255, so a negative byte prints as two digits, for example -1 as
            // "ff".
            int a = data[i] & 0xFF;
                
            output.append(pad(Integer.toHexString(a), '0',2, true)).append(" ");
            if( (a >= 32 ) && (a <= 126) ){
                ascii += new Character((char)data[i]);
            }  else {
                ascii += ".";
            }
        }
            
        // Fills the hex column of a short last line so the ASCII column lines up: three spaces per
        // missing byte, and four at a group boundary.
        for( int i = data.length; (i % 16) != 0; i++){
            if( ( i % 4) == 0) {
                output.append("    ");
            } else {
                output.append("   ");
            }
        }
        output.append(ascii);
        return output.toString();
    }

    /**
     * Converts an ASCII string (with extended characters written as '\nn hex 
     * values)
     * to a buffer of at most targetLength bytes containing a length byte
     * followed by the string.
     * 
     * @param str
     *          source string (the only constraint is that it contain no 2-digit
     *          hex values of 20 or less unless they were specifically encoded as
     *          such.
     * @param targetLength
     *          length of the destination byte array.
     * @return byte array filled with the converted data.
     */
    public static byte[] convertFixStringFromAscii(String str, int targetLength) {
        // No escape yields more bytes than characters, so str.length() bounds the work array.
        // Example: "AB\0Dc" gives the bytes A, B, 0x0D and c, and the result {4, A, B, 0x0D, c}.
        byte[] convertedBytes = new byte[str.length()];
        int convertedBytesIndex = 0;
        for( int i = 0; i < str.length(); i++ ) {
            // A backslash not followed by two hex digits is dropped and the next character kept.
            // So a doubled backslash reads as one, which is the form convertFixStringToAscii
            // writes.
            if( str.charAt(i) == (byte)'\\' ) {
                // Assume that the next two characters are hex, if they parse as
                // successful hex this IS hex, otherwise this really is a '\'
                // code and we're going to assume its been properly quoted and
                // code around it.
                i += 1; // Step past the '\'
                try {
                    int bint = Integer.parseInt(str.substring(i,i+2),16) & 0xFF;
                    convertedBytes[convertedBytesIndex++] = (byte)bint;
                    i += 1; // Step past the numbers we just converted. It is assumed
                    // that we'll be stepped past the final numeric in all
                    // cases by the for loop implicit for().
                } catch (StringIndexOutOfBoundsException e) {
                    if (i < str.length()) {
                        // Treat last two characters individually because they
                        // cant be converted to an hex value since there is not
                        // a complete char[2] in str for Integer.parseInt()
                        convertedBytes[convertedBytesIndex++] = (byte)str.charAt(i);
                        // Increment convertedBytesIndex to reflect that a byte 
                        // value was added to array
                    }
                } catch (NumberFormatException e) {
                    convertedBytes[convertedBytesIndex++] = (byte)str.charAt(i);
                    // Increment convertedBytesIndex to reflect that a byte value was added to array
                }
            } else {
                // No match, very normal
                convertedBytes[convertedBytesIndex++] = (byte)str.charAt(i);
                // Increment convertedBytesIndex to reflect that a byte value was added to array
            }
        }
        
        // The result never exceeds targetLength bytes, counting the length byte. With targetLength
        // 3 the example above becomes {2, A, B}. Counts above 255 wrap in the length byte.
        if (convertedBytesIndex + 1 > targetLength) {
            convertedBytesIndex = targetLength - 1;
        }
        // Store the length in the first byte
        byte[] buffer = new byte[convertedBytesIndex + 1];
        buffer[0] = (byte)(convertedBytesIndex & 0xFF);
        for( int i = 1; i <= convertedBytesIndex; i++) {
            buffer[i] = convertedBytes[i - 1];
        }

        return buffer;
    }

    /**
     * Converts a byte array containing a length followed by string data into a
     * printable string, escaping characters outside of 32-126 with escape codes
     * (\nn in hex).
     * 
     * @param buf
     *          Input fixed-length field, with the first byte being the length
     * @return String version of byte array.
     */
    public static String convertFixStringToAscii(byte[] buf) {
        // The first byte is skipped as the length but not read, so every following byte is
        // converted. A non-printable byte becomes a backslash and two lowercase hex digits, for
        // example 0x0D as "\0d", which convertFixStringFromAscii parses back.
        StringBuffer tmp = new StringBuffer();
        for( int j = 1; j < buf.length; j++ ) {
            int bint = buf[j] & 0xFF;
            if(firmwareIsPrintable((byte)bint)) {
                tmp.append(new Character((char)bint));
                // Always double a \ so it is not read as an escape
                if(0x5C == bint) {
                    tmp.append('\\');
                }
            } else {
                // Quote all non-printables and extended characters
                // (outside 0x20 through 0x7E)
                tmp.append('\\');
                String temp = Integer.toHexString(bint);
                if(1 == temp.length()) {
                    tmp.append("0").append(temp);
                } else {
                    tmp.append(temp);
                }
            }
        }
        return(tmp.toString());
    }

    /**
     * Takes ASCII strings that have embedded "%NN" values and converts them into
     * the corresponding characters.
     * 
     * @param codedString
     *          String that possibly contains escaped characters, designated as
     *          "%NN" where NN represents the hexadecimal value of a given character.
     * @return String
     */
    public static String decodeString(String codedString) {
        // Each '%' must be followed by another '%' or two hex digits, or indexing or parsing
        // throws. Stepping one past the inserted character keeps it from being read again: "%2525"
        // gives "%25".
        String decodedString = codedString;
        int scanOffset = 0;
        while(( scanOffset = decodedString.indexOf('%',scanOffset)) != -1 ) {
            if( decodedString.charAt(scanOffset + 1) == '%' ) {
                // %% == %
                decodedString = decodedString.substring(0, scanOffset)
                    + decodedString.substring(scanOffset + 1);
                scanOffset += 1;
            } else {
                // substitute the byte
                decodedString = decodedString.substring(0, scanOffset)
                    + String.valueOf((char)(Integer.parseInt(decodedString.substring(scanOffset + 1, scanOffset + 3),16)))
                    + decodedString.substring(scanOffset + 3);
                scanOffset += 1;
            }

        }

        return decodedString;
    }

    /**
     * Encrypts a password for use by the prtadm parameters. If the password is
     * blank, returns a string of 8 zero characters. The password must not be
     * longer than 8 characters.
     * 
     * @param cleanString
     *        password in cleartext
     * @param salt
     *        salt value, in hex text format
     * @return String containing the encrypted password (8 chars).
     */
    public static String encryptPassword(String cleanString, String salt)
    {
        // The steps are: pad with NUL to 8 characters, uppercase, add a LOOKUP_TABLE row and the
        // salt nibbles per position, then place each byte by a REORDER_TABLE row.
        // unencryptPassword undoes these in reverse order. The salt must decode to at least 6
        // bytes, and only the first 8 password bytes are used.
        byte [] encryptedBytes = new byte[MAXIMUM_PASSWORD_LENGTH];

        if (0 == cleanString.trim().length()){
            return (new String(encryptedBytes));
        }

        cleanString = pad(cleanString, (char)0, MAXIMUM_PASSWORD_LENGTH, false);
        cleanString = cleanString.toUpperCase();
        byte[] passwordBytes = cleanString.getBytes();

        byte[] saltBytes = Convert.hexStringToByteArray(salt);

        // For salt bytes 4 and 5 of 0x12 and 0x34, this key is (1 + 4) % 8 = 5 and the reorder key
        // below is (2 + 3) % 8 = 5. The salt additions per position are then 1, 2, 3, 4, 1, 2, 3,
        // 4.
        int key = ((( saltBytes[4] & 0xFF) >>> 4 ) + (saltBytes[5] & 0x0F )) % 8 ;

        for( int i = 0; i < MAXIMUM_PASSWORD_LENGTH; i++ ) {
            // Byte addition wraps modulo 256, and the subtraction in unencryptPassword reverses
            // it.
            passwordBytes[i] += LOOKUP_TABLE[key][i];
        }

        passwordBytes[0] += (( saltBytes[4] & 0xFF) >>> 4 );
        passwordBytes[1] += (  saltBytes[4] & 0x0F );
        passwordBytes[2] += (( saltBytes[5] & 0xFF) >>> 4 );
        passwordBytes[3] += (  saltBytes[5] & 0x0F );
        passwordBytes[4] += (( saltBytes[4] & 0xFF) >>> 4 );
        passwordBytes[5] += (  saltBytes[4] & 0x0F );
        passwordBytes[6] += (( saltBytes[5] & 0xFF) >>> 4 );
        passwordBytes[7] += (  saltBytes[5] & 0x0F );

        key = ((saltBytes[4] & 0x0F) + ((saltBytes[5] & 0xFF) >>> 4)) % MAXIMUM_PASSWORD_LENGTH;

        for ( int j = 0; j < MAXIMUM_PASSWORD_LENGTH; j++)
        {
            // Each REORDER_TABLE row holds 1 to 8 once each, so after the -1 every output slot is
            // written exactly once.
            encryptedBytes[REORDER_TABLE[key][j] - 1] = passwordBytes[j];
        }

        return ( new String( encryptedBytes ) );
    }


    /** 
     * Strips any non-ascii characters or white space from a string
     *
     * @param input source string
     * @return      string containing only ascii characters
     */
    public static String filterNonAscii(String input) {
        int stringLength = input.length();
        StringBuffer buffer = new StringBuffer(stringLength); 
        buffer.setLength(0);
        for(int index = 0; index < stringLength; index++) {
            char character = input.charAt(index);
            if (((character & 0xFF) > 0x20) && ((character & 0xFF) < 0x7F)) {
                buffer.append(character);
            }
        }

        return buffer.toString().trim();
    }

    /**
     * Converts a hex ascii string to ascii.
     * @param hexStr string to convert
     * @return converted string
     *
     */
    public static String hexStringToString(String hexStr)
    {
        // Each pair of hex digits becomes one char, so "4142" gives "AB". An odd final digit is
        // ignored.
        char [] outStr = new char[hexStr.length()/2];

        for (int i = 0, j = 2, k = 0; k < outStr.length; k++)
        {
            outStr[k] = (char)Short.valueOf(hexStr.substring(i,j),16).shortValue();
            i += 2;
            j += 2;
        }
        return new String(outStr);
    }


    /**
     * Lines up the input string to be twidth characters long, padding the
     * beginning or end of str with the pad character
     * 
     * @param str
     *          String to pad
     * @param padChar
     *          character to use in pad
     * @param twidth
     *          target width of the result
     * @param left
     *          if true - add pad to left of original string.  if false - add
     *          padding to right of original string
     * @return formatted string
     */
    public static String pad(String str, char padChar, int twidth,
        boolean left)
    {
        // Never truncates: a string that is already twidth long or longer is returned unchanged.
        // pad("a", '0', 4, true) gives "000a".
        if(twidth <= str.length()) {
            return str;
        } else {
            char[] padded = new char[twidth];
            char[] orig = str.toCharArray();
            if(left) {
                // copy pad into front of padded
                int index = 0;
                for( ; index < twidth - orig.length; index++) {
                    padded[index] = padChar;
                }
                // copy orig to end of padded
                System.arraycopy(orig, 0, padded, index, orig.length);

            } else {
                // copy pad to end of padded
                for( int i = orig.length; i < twidth; i++) {
                    padded[i] = padChar;
                }
                // copy orig to front of padded
                System.arraycopy(orig, 0, padded, 0, orig.length);
            }
            return new String(padded);
        }
    }


    /**
     * Takes the string representation of the chars and returns a hex string of
     * that string.
     * 
     * @param str
     *          the String to be converted
     * @return the hex string version of the string
     */
    public static String stringToHexString(String str)
    {
        char [] charArray = str.toCharArray();
        String hexStr = "";

        for(int i = 0; i < charArray.length; i++){
            // "AB" gives "4142". A char above 0xFF keeps only its last two hex digits.
            hexStr += hexToAscii((int)charArray[i]);
        }
        return hexStr;
    }

    /**
     * Converts a byte array to a hex string
     *
     * @param bytesToConvert a byte array
     * @return the string converted.
     *
     */
    public static String bytesToString(byte [] bytesToConvert)
    {
        String hexStr = new String("");

        for(int i = 0; i < bytesToConvert.length; i++){
            // A negative byte is sign-extended, which does no harm because only the last two hex
            // digits are kept: -1 gives "ff".
            hexStr += hexToAscii((int)bytesToConvert[i]);
        }
        return hexStr;
    }

    /**
     * Converts a hex ascii string to a byte array
     * @param str string to convert
     * @return converted byte array
     *
     */
    public static byte[] StringToByteArray(String str)
    {
        byte [] bArray = new byte[str.length()/2];

        for (int i = 0, j = 2, k = 0; k < bArray.length; k++)
        {
            // Pairs up to "ff" parse as 255 and are cast to a negative byte, so "ff" gives -1.
            bArray[k] = (byte)Short.valueOf(str.substring(i,j),16).shortValue();
            i += 2;
            j += 2;
        }
        return bArray;
    }

    /**
     * Method takes a String and returns the part after its last non-typable 
     * character.
     * 
     * @param status to be trimmed, may be null
     * 
     * @return trimmed String, or null if status is null
     */
    public static String trimNonTypableCharacters(String status)
    {        
        if (status == null){
           return null;
        }
        char[] statusChars = status.toCharArray();
        int length = statusChars.length;
        
        if(length == 0) {
            return "";
        }
        
        // Tab and the other control characters stop the scan, but '\n' counts as typable. "ab",
        // 0x01, "cd" gives "cd".
        int index = length - 1;
        // Iterate str backwards until a non-typable character is reached (> 31 - typable)       
        while((index >= 0)  && 
                ((statusChars[index] > 31) || (statusChars[index] == 0x0A))){
               index--;
        }
        return status.substring(index + 1, length);        
    }



    /**
     * Converts ASCII hardware addresses to canonical form, PRTADM deals in canonical form
     * @param macString ASCII string of MAC
     * @return MAC address in canonical form
     * @throws InvalidParameterException if the MAC has a bad length or bad hex forms
     */
    public static String toCanonical(String macString)
        throws InvalidParameterException
    {
        // Swapping each digit pair and reversing the bits of each digit reverses the bit order of
        // every byte. "01" becomes "80" and "0A" becomes "50", and letters come out uppercase.
        final int MAC_LEN = 12;
        if (macString.length() != MAC_LEN) {
            throw new InvalidParameterException();
        }
        StringBuffer MAC = new StringBuffer(macString);

        for (int i = 0; i< MAC_LEN; i+=2) {
            char temp;
            temp = MAC.charAt(i);
            MAC.setCharAt(i, reverseNibble(MAC.charAt(i+1)));
            MAC.setCharAt(i+1, reverseNibble(temp));
        }
        return MAC.toString();
    }


    /**
     * Takes the encrypted password from prtadm and unencrypts it.  If the password
     * is blank, an empty string is returned.
     * @param encryptedPassword the encrypted password
     * @param saltString the seed used to unencrypt this password
     * @return clear text password
     */
    public static String unencryptPassword(String encryptedPassword, String saltString)
    {
        // Expects at least 8 bytes. The NUL padding from encryptPassword is removed by trim, so
        // the 8 NUL result for a blank password comes back as "". Letters come back uppercase.
        byte [] unencryptedBytes = new byte[MAXIMUM_PASSWORD_LENGTH];

        if (0 == encryptedPassword.trim().length()){
            return (encryptedPassword.trim());
        }

        byte[] encryptedBytes = encryptedPassword.getBytes();
        byte[] saltBytes = Convert.hexStringToByteArray(saltString);

        int key = ((saltBytes[4] & 0x0F ) + (( saltBytes[5] & 0xFF) >>> 4 )) % MAXIMUM_PASSWORD_LENGTH;

        for ( int i = 0; i < MAXIMUM_PASSWORD_LENGTH; i++)
        {
            // Reverses the placement in encryptPassword: position i comes from slot
            // REORDER_TABLE[key][i] - 1.
            unencryptedBytes[i] = encryptedBytes[REORDER_TABLE[key][i] - 1];
        }

        unencryptedBytes[0] -= (( saltBytes[4] & 0xFF) >>> 4 );
        unencryptedBytes[1] -= (  saltBytes[4] & 0x0F);
        unencryptedBytes[2] -= (( saltBytes[5] & 0xFF) >>> 4 );
        unencryptedBytes[3] -= (  saltBytes[5] & 0x0F );
        unencryptedBytes[4] -= (( saltBytes[4] & 0xFF) >>> 4 );
        unencryptedBytes[5] -= (  saltBytes[4] & 0x0F );
        unencryptedBytes[6] -= (( saltBytes[5] & 0xFF) >>> 4 );
        unencryptedBytes[7] -= (  saltBytes[5] & 0x0F );


        // This is the same lookup key as in encryptPassword, so the same LOOKUP_TABLE row is
        // subtracted.
        key = (((saltBytes[4] & 0xFF) >>> 4 ) + (saltBytes[5] & 0x0F )) % 8 ;

        for( int j = 0; j < MAXIMUM_PASSWORD_LENGTH; j++ ) {
            unencryptedBytes[j] -= LOOKUP_TABLE[key][j];
        }

        String cleanString = new String(unencryptedBytes);
        return  cleanString.trim();
    }

    private  static boolean firmwareIsPrintable(byte theByte) {
        if (((theByte & 0xFF) >= 32) && ((theByte & 0xff) <= 0x7E)) {
            return (true);
        } else {
            return (false);
        }
    }

    // ------------------------------------------------------------------------

    // Length of an encrypted password
    private static final int MAXIMUM_PASSWORD_LENGTH = 8;

    // ------------------------------------------------------------------------

    // Tables used by the password encryption

    private static final byte[][] LOOKUP_TABLE = {{ 5, 7, 3,14, 1, 1, 3,13},
        { 8, 1, 3, 5, 2,13,10,14},
        { 7, 1, 7, 5,12,10, 5, 2},
        { 1, 1, 2, 1, 5,13,14,10},
        { 2,11, 6, 5, 2,13, 3, 7},
        { 0,15, 2, 1, 5, 8,13, 2},
        { 5,12, 0, 3, 8, 6, 4, 2},
        { 5, 2, 7, 2, 6,13,14, 9}
    };

    private static final byte[][] REORDER_TABLE = {{4,7,1,6,3,2,8,5},
        {7,3,5,1,4,8,6,2},
        {3,4,5,2,1,8,7,6},
        {7,3,4,8,6,1,5,2},
        {4,1,5,7,6,2,3,8},
        {5,4,2,3,1,8,7,6},
        {6,1,8,2,3,5,7,4},
        {8,7,2,6,4,1,3,5}
    };


    // ------------------------------------------------------------------------
    // HELPER METHODS
    // ------------------------------------------------------------------------


    /**
     * Converts int to a two digit hex string
     *
     * @param decNumber decimal number to convert
     * @return converted ascii string
     *
     */
    private static String hexToAscii(int decNumber)
    {
        // make sure we have a hex string with leading 0's for all cases
        String hexStr = "0" + Integer.toHexString(decNumber);
        return hexStr.substring(hexStr.length() - 2);
    }

    /**
     * Reverses a nibble of ASCII
     * @param nibble four bits of ASCII that are in hex format
     * @return the nibble with bits reversed
     * @throws InvalidParameterException if the nibble isn't hex
     */
    private static char reverseNibble(char nibble)
        throws InvalidParameterException
    {
        // Each hex digit maps to the digit with its four bits reversed, for example '1' (0001) to
        // '8' (1000). Any other character throws.
        switch(nibble) {
        case '0':
            return '0';
        case '1':
            return '8';
        case '2':
            return '4';
        case '3':
            return 'C';
        case '4':
            return '2';
        case '5':
            return 'A';
        case '6':
            return '6';
        case '7':
            return 'E';
        case '8':
            return '1';
        case '9':
            return '9';
        case 'A':
        case 'a':
            return '5';
        case 'B':
        case 'b':
            return 'D';
        case 'C':
        case 'c':
            return '3';
        case 'D':
        case 'd':
            return 'B';
        case 'E':
        case 'e':
            return '7';
        case 'F':
        case 'f':
            return 'F';
        default:
            throw new InvalidParameterException();

        }
    }

    /** 
     * Prints a hexadecimal byte through java.lang.Integer aware HEX conversions
     * 
     * @param toPrint 
     *           data to be converted
     * 
     */
    public static void printHexThroughInteger(byte[] toPrint) {
        int temp;
        for (int count = 0; count < toPrint.length; count++) {
            // Setting bit 8 keeps the hex string three digits long, so the
            //   last two digits always hold the byte value
            temp = (toPrint[count] & 0x000000FF) | 0x100 ;
            System.out.print(Integer.toHexString(temp).substring(1,3));
        }
        System.out.println();
    }
    
    /**
     * Used to retrieve the trimmed String representation of a value.
     *
     * @param value the value to convert
     *
     * @return the text representation of the value
     */
    public static String extractValue(Object value) {
        // Types not listed, including List, give null. Byte arrays are decoded with the platform
        // default charset, and a map gives its first nested value.
        String realValue = null;

        if(value instanceof Integer){
        realValue = ((Integer)value).toString();
        } else if(value instanceof String){
        realValue = (String)value;
        }  else if(value instanceof Number){
        realValue = ((Number)value).toString();
        }  else if(value instanceof Byte){
        realValue = ((Byte)value).toString();
        }  else if(value instanceof Boolean){
        realValue = ((Boolean)value).toString();
        }  else if(value instanceof byte[]){
        realValue = new String((byte[])value);
        }  else if(value instanceof Map){
            realValue = digSingleMapElement((Map)value);
        } else if(value instanceof List) {
            // Lists are not handled
        } else if (value == null){
        realValue = null;
        }
    
        // Trim value
        if (realValue != null) {
            realValue = realValue.trim();
        }
    
        return realValue;
    }

    /**
     * Follows the first entry of nested maps to locate the deepest value in the 
     * tree structure
     *
     * @param startMap - The Map to get the first value from
     * 
     * @return The first value that was recognized
     */
    private static String digSingleMapElement(Map startMap){
        String realValue = null;
        
        if(startMap.isEmpty())
            return realValue;
            
    // "First" means first in the map's iteration order, which for a HashMap is not insertion
    // order. Keys must be Strings, or the cast throws.
    Object value = startMap.get((String)startMap.keySet().toArray()[0]);
        
    if(value instanceof Integer){
        realValue = ((Integer)value).toString();
        } else if(value instanceof String){
        realValue = (String)value;
        }  else if(value instanceof Number){
        realValue = ((Number)value).toString();
        }  else if(value instanceof Byte){
        realValue = ((Byte)value).toString();
        }  else if(value instanceof Boolean){
        realValue = ((Boolean)value).toString();
        }  else if(value instanceof byte[]){
        realValue = new String((byte[])value);
        }  else if(value instanceof Map){
            if(!((Map)value).isEmpty())
                realValue = digSingleMapElement((Map)value);
            
        } else if(value instanceof List) {
            // Lists are not handled
        } else if (value == null){
        realValue = null;
        }
        
        return realValue;
    }

   /**
     * <P>Returns a string resulting from replacing all occurrences of the
     * given literal substring in the given string with the given
     * replacement.</P>
     * 
     * @param string  string to inspect
     * @param regex   literal text to match
     * @param replace substitute string
     * @return the resulting string
     * @throws NullPointerException if any parameter is null
     * @throws IllegalArgumentException if regex is empty
     * @see java.util.regex.Pattern
     * 
     */  
    public static String replace(String string, String regex, String replace) {
      if(string == null || regex == null || replace == null)
      throw new NullPointerException("null parameters not allowed!");
      
      // Check for non-deterministic substitution
      if("".equals(regex))
      throw new IllegalArgumentException("Non-deterministic Substitution not allowed");

      // LITERAL matches regex as plain text, but replaceAll still treats '$' and '\' in replace as
      // group references and escapes. replace("a.b", ".", "-") gives "a-b".
      Pattern pattern = Pattern.compile(regex, Pattern.LITERAL);
      Matcher replacer = pattern.matcher(string);
    return replacer.replaceAll(replace);
    }
    
    
    /**
     * Converts a dotted ip address string to a byte array
     * 
     * @param ipAddressStr an ip address string to convert 
     * @return one byte per dotted part of the address
     */
    public static byte[] IpStringToByteArray(String ipAddressStr){
        // One byte per dotted part. Parts above 127 wrap, so "192" is stored as -64.
        String[] splittedIp = ipAddressStr.split("\\.");
        int numberOfBytes = splittedIp.length;
        byte[] mac = new byte[numberOfBytes];
        
        for (int i=0; i < numberOfBytes; i++){
            mac[i] = (byte)Integer.parseInt(splittedIp[i]);
        }
        return mac;
    }
    
        
    /**
     * Converts a short to a byte array.
     * @param v short to convert
     * @return converted short as byte array
     */    
    public static byte[] shortToByteArray(short v) {
        byte[] byteArray = new byte[2];
        // Big-endian: 0x1234 gives {0x12, 0x34}.
        byteArray[0] = (byte) ((v & 0x0000FF00) >> 8 & 0x000000FF);
        byteArray[1] = (byte) (v & 0x000000FF);
        return byteArray;
    }
    
    /**
     * Converts an int to a byte array.
     * @param v int to convert
     * @return converted int as byte array
     */
    public static byte[] intToByteArray(int v) {
        byte[] byteArray = new byte[4];
        // Big-endian, with the most significant byte first.
        byteArray[0] = (byte) ((v & 0xFF000000) >> 24 & 0x000000FF);
        byteArray[1] = (byte) ((v & 0x00FF0000) >> 16 & 0x000000FF);
        byteArray[2] = (byte) ((v & 0x0000FF00) >> 8 & 0x000000FF);
        byteArray[3] = (byte) (v & 0x000000FF);
        return byteArray;
    }
    
   /**
    * Converts an byte array to an int.
    * @param byteArrayV byte array
    * @return converted byte array value as int, or null if the array is null
    *         or longer than 4 bytes
    */    
    public static Integer byteArrayToInt(byte[] byteArrayV){
        if (byteArrayV == null){
            return null;
        }
        
        int size = byteArrayV.length;
        
        if (size > 4){
            return null;
        }

        byte[] byteArray = new byte[4];
        
        // copy input byte array to the byteArray starting at: 4 - size
        if (size < 4){
            int startIndex = 4 - size;
            for (int i=0; i < size; i++){
                byteArray[startIndex+i] = byteArrayV[i];
            }
        }else{
            byteArray = byteArrayV; 
        }
       
        return new Integer(((byteArray[0] << 24) & 0xFF000000) | 
                        ((byteArray[1] << 16) & 0x00FF0000) |
                        ((byteArray[2] << 8) & 0x0000FF00) |
                        (byteArray[3] & 0x000000FF));
    }
}
