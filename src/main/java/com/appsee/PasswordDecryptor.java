/*
 * Decrypts a byte blob using a key derived from a password. decrypt takes a 16-byte salt and a
 * 16-byte IV off the front, then deriveKey runs a password-based key factory over the password and
 * salt with 1000 iterations and a 128-bit key. The remaining bytes are decrypted in one doFinal
 * call.
 */
package com.appsee;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

class PasswordDecryptor
{
  private static int ITERATIONS = 1000;
  private static int KEY_BITS = 128;
  /**
   * Evaluates to 16 and sets both the salt length and the IV length.
   */
  private static int IV_BYTES = KEY_BITS / 8;
  
  private static SecretKey deriveKey(String password, byte[] pass)
    throws NoSuchAlgorithmException, InvalidKeySpecException
  {
    SecretKey tmp = SecretKeyFactory.getInstance(KeyStrings.decodeString("")).generateSecret(new PBEKeySpec(password.toCharArray(), pass, ITERATIONS, KEY_BITS));
    return new SecretKeySpec(tmp.getEncoded(), ScreenRecorder.xorDecode(""));
  }
  
    // Input layout: salt, then IV, then the encrypted payload
    static byte[] decrypt(byte[] data, String password)
      throws Exception
    {
      Cipher cipher = Cipher.getInstance(ScreenRecorder.xorDecode(""));
      byte[] salt = new byte[IV_BYTES];
      System.arraycopy(data, 0, salt, 0, salt.length);
      byte[] iv = new byte[IV_BYTES];
      System.arraycopy(data, IV_BYTES, iv, 0, iv.length);
      SecretKey key = deriveKey(password, salt);
      cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
      // The payload starts at offset 32: a 48-byte input yields 16 ciphertext bytes, and an input
      // shorter than 32 bytes already fails in the second arraycopy.
      return cipher.doFinal(data, IV_BYTES * 2, data.length - IV_BYTES * 2);
    }
}
