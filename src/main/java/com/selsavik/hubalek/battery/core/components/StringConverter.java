package com.selsavik.hubalek.battery.core.components;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Converter of string into SHA-1 hex string
 */
public class StringConverter{

  /**
   * Convert byte array into lowercase hex string
   * @param data byte array
   * @return converted string
   */
  private static String convertToHex(byte[] data){
    StringBuilder stringBuilder = new StringBuilder();

    for(byte b: data){
      int halfByte = (b >>> 4) & 0x0F;
      int counter = 0;

      // Two passes per byte, high nibble first and then the low nibble set below, so 0x3F gives
      // "3f" and a 20-byte SHA-1 digest gives 40 characters.
      do{
        if(0 <= halfByte && halfByte <= 9){
          stringBuilder.append((char) ('0' + halfByte));
        }
        else{
          stringBuilder.append((char) ('a' + (halfByte - 10)));
        }

        halfByte = b & 0x0F;

      } while(counter++ < 1);
    }

    return stringBuilder.toString();
  }

  /**
   * Convert string into SHA1 string representation
   * @param text text to be converted
   * @return SHA1 converted string
   */
  public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException{
    MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
    // ISO-8859-1 writes one byte per char, so text.length() equals the number of bytes passed to
    // update.
    messageDigest.update(text.getBytes("iso-8859-1"), 0, text.length());
    byte[] digest = messageDigest.digest();

    return convertToHex(digest);
  }
}
