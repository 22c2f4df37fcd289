/*
 * Defines the text names of setting kinds and value words, and for each one a marker object that
 * holds the same text or number but is its own instance. Code can use == against a marker to tell
 * kinds apart, since a string or number with equal content is still a different object.
 */
package com.dranotia.ctt.util;

/**
 * 
 * Contains constants for objects in the CTT reference. The _TYPE constants are distinct
 * instances that can be compared by identity to distinguish between different types of objects.
 * 
 * 
 */
public interface SettingConsts
{
   public static final String STRING = "String";
   public static final String SETTING = "Setting";
   public static final String RANGE_COMBO = "RangeCombo";
   public static final String MASK = "Mask";
   public static final String DST = "DaylightSavingsTime";
   public static final String FIXSTRING = "FixString";
   public static final String CUSTOM = "Custom";
   public static final String BYTE = "Byte";
   public static final String WORD = "Word";
   public static final String DWORD = "Dword";
   public static final String YES = "Yes";
   public static final String NO = "No";
   public static final String DISABLED = "Disabled";

   /**
    * Calling new String makes a fresh object, so STRING_TYPE == STRING is false while
    * STRING_TYPE.equals(STRING) is true.
    */
   public static final Object STRING_TYPE = new String(STRING);
   public static final Object SETTING_TYPE = new String(SETTING);
   public static final Object RANGE_COMBO_TYPE = new String(RANGE_COMBO);
   public static final Object MASK_TYPE = new String(MASK);
   public static final Object DST_TYPE = new String(DST);
   public static final Object FIXSTRING_TYPE = new String(FIXSTRING);
   public static final Object CUSTOM_TYPE = new String(CUSTOM);
   public static final Object BYTE_TYPE = new String(BYTE);
   public static final Object WORD_TYPE = new String(WORD);
   public static final Object DWORD_TYPE = new String(DWORD);
   public static final Object YES_TYPE = new String(YES);
   public static final Object NO_TYPE = new String(NO);
   public static final Object DISABLED_TYPE = new String(DISABLED);
   /**
    * Calling new Integer bypasses the Integer cache, so ZERO_TYPE == Integer.valueOf(0) is false
    * although equals is true.
    */
   public static final Object ZERO_TYPE = new Integer(0);
   public static final Object ONE_TYPE = new Integer(1);
}
