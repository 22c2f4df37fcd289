/*
 * Converts NVRAM settings between Java values and raw packet bytes, picking a conversion from the
 * letters in an address map's "type" entry together with its "name" and "size". navmFormatToData
 * encodes an outgoing value. dataToNavmFormat decodes a response into a map keyed by the caller's
 * encoding string, whose value is an inner map of "commandType" and "value". Both methods test
 * type letters in a fixed order, so the first listed letter that appears in the type decides the
 * branch. Static helpers find a string's NUL terminator and choose an encoding label from digits
 * in the type, and appleTalkZonesToNavmFormat joins numbered data attributes and splits them on
 * NUL bytes.
 */
package com.dranotia.ctt.translator.impl;

import com.dranotia.ctt.command.Command;
import com.dranotia.ctt.util.Convert;
import com.dranotia.ctt.util.Format;
import com.dranotia.ctt.util.SettingConsts;
import com.dranotia.ctt.util.io.NpaDataInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Provides common utility methods used to process NVRAM (NAVM) packets.
 */
public class ProcessNavm
{
    /** log4j logger for this class. */
    private static final Logger LOGGER = Logger.getLogger(ProcessNavm.class);

    /**
     * Labels returned by findEncoding: a '1' in the type gives _GENERAL, a '2' gives _DISPLAY, and
     * anything else gives _DEFAULT.
     */
    private static final String _DEFAULT = "default";
    private static final String _GENERAL = "general";
    private static final String _DISPLAY = "display";

    public Object findAttributeByName(String $command, String $thisVal) {
        return null;
    }

    /**
     * Returns the command's whole attribute map; the key loop only casts each key to String, so a
     * non-String key raises ClassCastException, and $cookie and $thisVal do not change the result.
     */
    public Object findAttributeById(Command $command, int $cookie, int $thisVal) {
        Object $ret = null;

        $ret = $command.getAttributes();
        Set $set = ((Map)$ret).keySet();
        Iterator $iter = $set.iterator();

        while ($iter.hasNext()) {
            String $key = (String)$iter.next();
        }
        return $ret;
    }
    /**
     * $addr must hold String "name" and "type" and an Integer "size"; a missing size fails when it
     * is unboxed, and $encoding is not read. 'F' and 'V' return a String, most other branches
     * return the converter's output, and a type that matches no letter returns null.
     */
    public Object navmFormatToData(Object $addr, Object $encoding, Object $data) {
        Object $ret = null;
        String $name = (String)((Map)$addr).get("name");
        String $type = (String)((Map)$addr).get("type");
        int $size = ((Integer)((Map)$addr).get("size")).intValue();

        // Command types ignore $data and send a fixed intToByteArray(value, length) for the named
        // command; any other command name leaves $ret null.
        if ($type.indexOf('C') >= 0) {
            // commands
            if ("Reset".equals($name)) {
                $ret = Convert.intToByteArray(1, 1);
            } else if ("Netware Update NVRAM".equals($name)) {
                $ret = Convert.intToByteArray(1, 1);
            } else if ("Netware Protocol Reset".equals($name)) {
                $ret = Convert.intToByteArray(1, 1);
            } else if ("HTTP Reset Links".equals($name)) {
                $ret = Convert.intToByteArray(2, 4);
            } else if ("Password".equals($name)) {
                // STUBBED
            }
        } else if ($type.indexOf('B') >= 0) {
            // The hex text is padded with '0' to $size * 2 digits, two per byte, so a size of 4
            // yields an 8-digit string before conversion.
            $ret = Convert.hexStringToByteArray(Format.pad($data.toString(), '0', $size * 2, true));
        } else if ($type.indexOf('X') >= 0) {
            // STUBBED
        } else if ($type.indexOf('N') >= 0) {
            // 'N', 'K' and 'A' make the same big-endian call with $size bytes; 'L' differs only in
            // using the little-endian converter.
            $ret = Convert.intToByteArray(((Integer)$data).intValue(), $size);
        } else if ($type.indexOf('L') >= 0) {
            $ret = Convert.littleEndianIntToByteArray(((Integer)$data).intValue(), $size);
        } else if ($type.indexOf('K') >= 0) {
            $ret = Convert.intToByteArray(((Integer)$data).intValue(), $size);
        } else if ($type.indexOf('A') >= 0) {
            $ret = Convert.intToByteArray(((Integer)$data).intValue(), $size);
        } else if ($type.indexOf('F') >= 0) {
            String $xx = $data.toString();
            // Text is cut to $size - 1 characters so at least one '\0' of padding remains; with
            // size 8, "printer01" becomes "printer" plus one '\0'.
            if ($xx.length() >= $size) $xx = $xx.substring(0,$size - 1);
            $ret = new String(Format.pad($xx,'\0',$size,false));
        } else if ($type.indexOf('P') >= 0) {
            $ret = com.dranotia.ctt.util.Convert.ipAddressStringTobyteArray($data.toString());
        } else if ($type.indexOf('D') >= 0) {
            // The result of this call is returned as the encoded value.
            $ret = MapGraniteToNtpDST($data, $size);
        } else if ($type.indexOf('U') >= 0) {
            $ret = Convert.stringToUnicodeByteArray($data.toString(), $size);
        } else if ($type.indexOf('E') >= 0) {
            $ret = Format.convertFixStringFromAscii($data.toString(), $size);
        } else if ($type.indexOf('V') >= 0) {
            String $xx = $data.toString();
            if ($xx.length() >= $size) $xx = $xx.substring(0,$size - 1);
            // Unlike 'F', the result is only as long as the text plus one '\0', not $size; "abc"
            // with size 8 becomes four characters.
            $ret = new String(Format.pad($xx,'\0',$xx.length() + 1,false));
        }
        return $ret;
    }
    
    /**
     * $data must be a byte[]. The result is a new map with the single key $encoding, whose value
     * holds "commandType" and "value". A 'C' type with an unmatched name or the name "Password",
     * or a failed 'M' parse, leaves that inner map empty.
     */
    public Object dataToNavmFormat(Object $addr, String $encoding, Object $data) throws Exception {
        Object $ret = new HashMap();
        String $name = (String)((Map)$addr).get("name");
        String $type = (String)((Map)$addr).get("type");
        int $size = ((Integer)((Map)$addr).get("size")).intValue();
        byte[] $dd = (byte[])$data;

        // This check runs before any branch, so every decoder below can rely on at least one byte.
        if (0 == $dd.length) {
            throw new Exception($encoding + ", no response received.");
        }

        Object $val = new HashMap();
        String $string = null, $str2 = null;

        if ($type.indexOf('C') >= 0) {
            if ("Code Level".equals($name)) {
                generateCodeLevel($val, $dd);
            } else if ("Flash File Ext".equals($name) || "Enhanced Flash File Ext".equals($name)) {
                // The extension ends at the first NUL byte, or at the array end if there is none,
                // and is decoded with the label chosen from the type's digits.
                int $utIdx = stringLength($dd);
                $str2 = encodeString($dd, $utIdx, findEncoding($type));
                $str2 = $str2.trim().toUpperCase();
                // After trimming and upper-casing, "MFF" is reported as "MF2", so " mff" also
                // becomes "MF2"; other extensions pass through unchanged.
                if ($str2.equals("MFF")) {
                    $str2 = "MF2";
                }
                ((Map)$val).put("commandType", SettingConsts.STRING_TYPE);
                ((Map)$val).put("value", $str2);
            } else if ("SCSI OptraImage Status".equals($name)) {
                ((Map)$val).put("commandType", SettingConsts.CUSTOM_TYPE);
                ((Map)$val).put("value", parseContainerQuery($dd));
            } else if ("Password".equals($name)) {
                // STUBBED
            }
        } else if ($type.indexOf('P') >= 0) {
            $string = com.dranotia.ctt.util.Convert.byteArrayToIpAddressString($dd);
            ((Map)$val).put("commandType", SettingConsts.STRING_TYPE);
            ((Map)$val).put("value", $string);
        } else if ($type.indexOf('B') >= 0) {
            $string = Convert.byteArrayToHexString($dd);
            ((Map)$val).put("commandType", SettingConsts.STRING_TYPE);
            ((Map)$val).put("value", $string.toUpperCase());
        } else if ($type.indexOf('X') >= 0) {
            ((Map)$val).put("commandType", SettingConsts.CUSTOM_TYPE);
            ((Map)$val).put("value", $dd);
        } else if ($type.indexOf('N') >= 0) {
            // Each numeric type reads $size bytes from offset 0; the types differ only in byte
            // order ('L') and in the commandType they report.
            int $int = com.dranotia.ctt.util.Convert.byteArrayToInt($dd, 0, $size);
            ((Map)$val).put("commandType", SettingConsts.RANGE_COMBO_TYPE);
            ((Map)$val).put("value", $int);
        } else if ($type.indexOf('L') >= 0) {
            int $int = com.dranotia.ctt.util.Convert.byteArrayToLittleEndianInt($dd, 0, $size);
            ((Map)$val).put("commandType", SettingConsts.RANGE_COMBO_TYPE);
            ((Map)$val).put("value", new Integer($int));
        } else if ($type.indexOf('K') >= 0) {
            int $int = com.dranotia.ctt.util.Convert.byteArrayToInt($dd, 0, $size);
            ((Map)$val).put("commandType", SettingConsts.SETTING_TYPE);
            ((Map)$val).put("value", new Integer($int));
        } else if ($type.indexOf('A') >= 0) {
            int $int = com.dranotia.ctt.util.Convert.byteArrayToInt($dd, 0, $size);
            ((Map)$val).put("commandType", SettingConsts.MASK_TYPE);
            ((Map)$val).put("value", new Integer($int));
        } else if ($type.indexOf('M') >= 0) {
            try {
                long $int = 0;
                Object $hash = null;
                // Sizes up to 4 fit an int and use the int overload; larger sizes are read as a
                // long, so an 8-byte mask keeps its upper bits.
                if ($size <= 4) {
                    $int = (long)com.dranotia.ctt.util.Convert.byteArrayToInt($dd, 0, $size);
                    $hash = integerChoiceMask($name, (int)$int);
                } else {
                    $int = com.dranotia.ctt.util.Convert.byteArrayToLong($dd, 0, $size);
                    $hash = integerChoiceMask($name, $int);
                }
                ((Map)$val).put("commandType", SettingConsts.CUSTOM_TYPE);
                ((Map)$val).put("value", $hash);
            } catch (Exception e) {
                // The failure is logged and the inner map stays empty, instead of ending the whole
                // decode.
                if (LOGGER.isEnabledFor(Level.ERROR)) {
                    LOGGER.error("commands.high  Error happened during parsing NVRM response.", e);
                }
            }
        } else if ($type.indexOf('Y') >= 0) {
            Object $ss = new HashMap();
            ((Map)$val).put("commandType", SettingConsts.CUSTOM_TYPE);
            ((Map)$val).put("value", $ss);
            // $size must be positive. The response is split into $dd.length / $size whole elements
            // and any trailing partial element is dropped, so 10 bytes at size 4 give keys "0" and
            // "1".
            for (int $i = 0; $i < $dd.length / $size; $i++) {
                // Each element has its own try, so a failing lookup only leaves its index key
                // missing while later elements still decode.
                try {
                    int $int = com.dranotia.ctt.util.Convert.byteArrayToInt($dd, $i * $size, $size);
                    Object $ff = findIntValue($name, $int);
                    ((Map)$ss).put(new Integer($i).toString(), $ff);
                } catch (Exception e) {
                    if (LOGGER.isEnabledFor(Level.ERROR)) {
                        LOGGER.error("commands.high  Error happened during parsing NVRM response.", e);
                    }
                }
            }
        } else if ($type.indexOf('Z') >= 0) {
            Object $ss = new HashMap();
            ((Map)$val).put("commandType", SettingConsts.CUSTOM_TYPE);
            ((Map)$val).put("value", $ss);
            // Unlike 'Y', this loop steps by byte offset and keys each entry by $i / $size, so a
            // trailing partial element is still passed to byteArrayToInt; if that throws, it is
            // logged and skipped.
            for (int $i = 0; $i < $dd.length; $i += $size ) {
                try {
                    int $int = com.dranotia.ctt.util.Convert.byteArrayToInt($dd, $i, $size);
                    Object $ff = integerChoiceMask($name, $int);
                    ((Map)$ss).put(new Integer($i/$size).toString(), $ff);
                } catch (Exception e) {
                    if (LOGGER.isEnabledFor(Level.ERROR)) {
                        LOGGER.error("commands.high  Error happened during parsing NVRM response.", e);
                    }
                }
            }
        } else if ($type.indexOf('D') >= 0) {
            // MapNtpDSTToGranite return's a Map
            Object $hash = MapNtpDSTToGranite($dd, $size);
            ((Map)$val).put("commandType", SettingConsts.DST_TYPE);
            ((Map)$val).put("value", $hash);
        } else if ($type.indexOf('U') >= 0) {
            ((Map)$val).put("commandType", SettingConsts.STRING_TYPE);
            ((Map)$val).put("value", new String(Convert.unicodeByteArrayToString($dd)));
        } else if ($type.indexOf('E') >= 0) {
            $string = Format.convertFixStringToAscii($dd);
            ((Map)$val).put("commandType", SettingConsts.FIXSTRING_TYPE);
            ((Map)$val).put("value", new String($string.trim()));
        } else {
            // A type matching none of the letters above is read as a NUL-terminated string,
            // decoded with the type's encoding label and trimmed.
            String $string2 = encodeString($dd, stringLength($dd), findEncoding($type));
            ((Map)$val).put("commandType", SettingConsts.STRING_TYPE);
            ((Map)$val).put("value", new String($string2.trim()));
        }
        ((Map)$ret).put($encoding, $val);
        return $ret;
    }

    /**
     * Only the first byte of $data is used as the return code.
     */
    public Object translateReturnCode(Object $data) {
        int $l = Convert.byteArrayToInt((byte[])$data, 0, 1);
        return translateReturnCode($l);
    }

    /**
     * When no named flag can be recorded, the raw code is stored under "errorFlags.unknown".
     */
    public Object translateReturnCode(int $dd) {
        Object $ret = new HashMap();
        Object $vals = null;

        try {
            ((Map)$ret).put($vals.toString(), SettingConsts.YES_TYPE);
        } catch (Exception e) {
            ((Map)$ret).put("errorFlags.unknown", new Integer($dd));
        }
        return $ret;
    }

    protected Object findIntValue(String $str1, int $thisVal) throws Exception {
        return null;
    }

    /**
     * Widens the value to long so the int and long sizes share one implementation.
     */
    protected Object integerChoiceMask(String $name, int $thisVal) throws Exception {
        return integerChoiceMask($name, (long)$thisVal);
    }

    /**
     * An empty result is turned into an exception naming $name and $thisVal; the 'M' and 'Z'
     * branches of dataToNavmFormat catch it and log it.
     */
    public Object integerChoiceMask(String $name, long $thisVal) throws Exception {
        Object $val = new HashMap();
        if (((Map)$val).size() == 0) {
            throw new Exception("integerChoiceMask: " + $name + ", " + $thisVal);
        }
        return $val;
    }

    /**
     * Checks the integer in $str against "_min" and "_max", where -1 marks an open end and both
     * bounds are inclusive. One-sided checks return a String, while a two-sided check returns an
     * Integer, so callers must accept either. For example, with min 1 and max 10, "5" gives 5 and
     * "11" throws; a non-numeric $str throws NumberFormatException.
     */
    protected Object searchRangeForString(Map<String, Object> $map, String $str) throws Exception {
        Object $min = null, $max = null;

        try {
            $min = $map.get("_min");
        } catch (Exception e) {
            $min = new Integer(-1);
        }
        try {
            $max = $map.get("_max");
        } catch (Exception e) {
            $max = new Integer(-1);
        }
        int $l = Integer.parseInt($str);

        if (-1 == ((Integer)$min).intValue()) {
            if (-1 != ((Integer)$max).intValue() && $l <= ((Integer)$max).intValue()) {
                return new String(Integer.toString($l));
            } else {
                throw new Exception("find: ." + $str);
            }
        } else if (-1 == ((Integer)$max).intValue()) {
            if (-1 != ((Integer)$min).intValue() && $l >= ((Integer)$min).intValue()) {
                return new String(Integer.toString($l));
            } else {
                throw new Exception("find: ." + $str);
            }
        } else if ($l < ((Integer)$min).intValue() || $l > ((Integer)$max).intValue()) {
            throw new Exception("find: ." + $str);
        } else return new Integer($l);
    }

    /**
     * Uses the same bound rule as searchRangeForString but always returns a String, and a missing
     * key simply stays -1. With only _max 100, 42 gives "42" and 150 throws; with neither bound,
     * every value throws.
     */
    protected Object searchRange(Map<String, Object> $map, int $thisVal) throws Exception {
        Set $set = $map.keySet();
        Iterator $iter = $set.iterator();
        int $minInt = -1, $maxInt = -1;
        String $key = null;

        while ($iter.hasNext()) {
            $key = (String)$iter.next();
            if ($key.equals("_min")) {
                $minInt = ((Integer)$map.get($key)).intValue();
            } else if ($key.equals("_max")) {
                $maxInt = ((Integer)$map.get($key)).intValue();
            }
        }
        if (-1 == $minInt) {
            if (-1 != $maxInt && $thisVal <= $maxInt) {
                return new String(Integer.toString($thisVal));
            } else {
                throw new Exception("find: ");
            }
        } else if (-1 == $maxInt) {
            if (-1 != $minInt && $thisVal >= $minInt) {
                return new String(Integer.toString($thisVal));
            } else {
                throw new Exception("find: ");
            }
        } else if ($thisVal < $minInt || $thisVal > $maxInt) {
            throw new Exception("find: ");
        } else return new String(Integer.toString($thisVal));
    }

    protected Object findRangeIntValue(String $name, int $thisVal) {
        return null;
    }

    protected Object MapStringToStringVal(Object $ddval, String $encoding) {
        return null;
    }

    protected Object MapGraniteToNtpDST(Object $hash, int $length) {
        String $ret2 = null, $ret = null;
        String $time = null;
        Object $rest = null;
        if (Integer.parseInt($time) == 0) {
            $time = "F";
        } else if (Integer.parseInt($time) == 6) {
            $time = "L";
        }
        $ret = $time + $rest;
        $ret2 = Format.pad($ret, ' ', $length, false);
        return new String($ret2);
    }

    /**
     * Looks at the first character of the first $i bytes, mapping 'f'/'F' to "0" and 'l'/'L' to
     * "6"; if $i is 0 or larger than the array, an index exception is thrown.
     */
    protected Object MapNtpDSTToGranite(byte[] $bb, int $i) {
        HashMap $hash = new HashMap();
        String $time = null;
        $time = new String($bb, 0, $i).substring(0, 1);
        if ($time.equalsIgnoreCase("f")) {
            $time = "0";
        }
        else if ($time.equalsIgnoreCase("l")) {
            $time = "6";
        }
        return $hash;
    }

    /**
     * Returns the index of the first NUL byte, or the array length if there is none:
     * {'a','b',0,'c'} gives 2 and an empty array gives 0.
     */
    public static int stringLength(byte[] $bb) {
        int $e = 0;
        for (; $e < $bb.length; $e++) {
            if ($bb[$e] == 0) break;
        }
        return $e;
    }

    /**
     * '1' is tested before '2', so a type containing both digits yields _GENERAL.
     */
    public static Object findEncoding(String $encoding) {
        Object $ret = null;

        if ($encoding.indexOf('1') >= 0) {
            $ret = _GENERAL;
        } else if ($encoding.indexOf('2') >= 0) {
            $ret = _DISPLAY;
        } else {
            $ret = _DEFAULT;
        }
        return $ret;
    }

    public static String encodeString(byte[] $buf, int $endx, Object $type) {
        return encodeString($buf, 0, $endx, $type);
    }

    /**
     * $endx is a byte count starting at $offset; if the labelled decode fails, the catch decodes
     * with the platform default charset.
     */
    public static String encodeString(byte[] $buf, int $offset, int $endx, Object $type) {
        Object $enc = null;
        try {
            return new String($buf, $offset, $endx, $enc.toString());
        } catch (Exception e) {
            return new String($buf, $offset, $endx);
        }
    }

    /**
     * Reads a one-byte count and then that many flag bytes. When at least five flags exist and bit
     * 0 of the fifth is set, the rest of the stream goes to scannerStatus. Fewer than five flags,
     * or any read failure, returns null.
     */
    protected Object parseContainerQuery(byte[] $bb) {
        Object $ret = null;
        NpaDataInputStream $npa = new NpaDataInputStream(new ByteArrayInputStream($bb));
        try {
            int $count = $npa.readUnsignedByte();
            byte[] $cc = new byte[$count];
            for (int $ii = 0; $ii < $count; $ii++) {
                $cc[$ii] = (byte)($npa.readUnsignedByte() & 0xFF);
            }
            try {
                if (($cc[4] & 0x01) != 0) $ret = scannerStatus($npa);
            } catch (ArrayIndexOutOfBoundsException e) {
                // nop
            }
        } catch (Exception e) {
            // ignored, returns null
        }
        return $ret;
    }

    /**
     * Formats the first three bytes as unsigned decimals joined by dots, so {1, 0x0A, 0xFF} gives
     * "1.10.255". A response shorter than three bytes throws out of dataToNavmFormat.
     */
    private void generateCodeLevel(Object $hash, byte[] $dd) {
        String $st = null;
        boolean $alt = false;
        if ($alt == true) {
            $st = Format.pad(Integer.toString($dd[0] & 0xFF), '0', 2, true);
            $st += ".";
            $st += Format.pad(Integer.toString($dd[1] & 0xFF), '0', 2, true);
            $st += ".";
            $st += Format.pad(Integer.toString($dd[2] & 0xFF), '0', 2, true);
        } else {
            $st = ($dd[0] & 0xFF) + "." + ($dd[1] & 0xFF) + "." + ($dd[2] & 0xFF);
        }
        ((Map)$hash).put("commandType", SettingConsts.STRING_TYPE);
        ((Map)$hash).put("value", $st);
    }

    /**
     * Consumes one readUShortLPData block from the stream.
     */
    private Object scannerStatus(NpaDataInputStream $alt)
    throws java.io.IOException {
        Object $ret = null;
        $alt.readUShortLPData();

        return $ret;
    }

    /**
     * Splits the buffer on NUL bytes, skipping empty runs between consecutive NULs and dropping
     * any text after the last NUL, so "a\0\0b\0c" gives ["a", "b"].
     */
    private Object parseAppleTalkZones(byte[] $buf) {
        List $vv = new LinkedList();
        String $bb = null;
        int $ii = 0, $jj = 0;
        for ($ii = 0; $ii < $buf.length; $ii++) {
            if ($buf[$ii] == 0) {
                if ( ($ii - $jj) > 0 ) {
                    $bb = new String($buf, $jj, $ii - $jj);
                    $vv.add($bb);
                }
                $jj = $ii + 1;
            }
        }
        return $vv;
    }

    /**
     * Concatenates the byte[] attributes "0.data", "1.data" and so on in index order, and returns
     * a map whose single key $names holds the parsed zone list. A value that is not a byte[] also
     * ends the loop through the catch.
     */
    public Object appleTalkZonesToNavmFormat(Command $h, String $names) {
        Object $ret = new HashMap();
        ByteArrayOutputStream $bs = new ByteArrayOutputStream();
        int $i = 0;
        try {
            // The loop has no exit condition: the first missing "<i>.data" entry ends it with a
            // NullPointerException, on purpose, and the catch then puts the zones read so far.
            for ($i = 0; ; $i++) {
                byte[] $data = (byte[])((Map)$h.getAttributes()).get($i + ".data");
                if (0 == $data.length) { }
                $bs.write($data);
            }
        } catch (Exception e) {
            ((Map)$ret).put($names, parseAppleTalkZones($bs.toByteArray()));
        }
        return $ret;
    }
}
