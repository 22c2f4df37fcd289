/*
 * Holds a replaceable cipher context; callers sharing this object see whichever context was set
 * last, which may be null.
 */
package com.dranotia.lst.encryption;

public class EncryptionContext
{
   private CipherContext _cipherContext = null;

   public EncryptionContext(CipherContext cipherContext)
   {
      _cipherContext = cipherContext;
   }

   public CipherContext getCipherContext()
   {
      return _cipherContext;
   }

   public void setCipherContext(CipherContext cc)
   {
      _cipherContext = cc;
   }

}
