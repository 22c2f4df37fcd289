/*
 * Contract for frame ciphers: an ID plus encrypt and decrypt driven by sequence number and
 * context.
 */
package com.dranotia.lst.encryption;

public interface LSTCipher
{
   public int getID();
   public byte[] encrypt(byte[] sendData, int sequenceNumber, CipherContext context) throws EncryptionException;
   public byte[] decrypt(byte[] receiveData, int sequenceNumber, CipherContext context) throws EncryptionException;
}
