package com.dranotia.showImg;

/**
 * Names a printer family for its picture file (/graphics/bin/DAT<name>.BIN): the family id
 * (manufacturer in the high 16 bits, model in the low 16 bits) as eight hexadecimal digits.
 */
public class FamilyId
{
  public static String map(int familyId)
  {
    // This always gives eight upper-case digits, zero-padded: 0x0001002A gives "0001002A".
    return String.format("%08X", familyId);
  }
}
