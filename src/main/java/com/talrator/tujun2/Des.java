package com.talrator.tujun2;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with the first 8 bytes of the key; cipher text travels as Base64.
 */
public class Des {
    private static final String CHARSET = "UTF-8";
    private Key mKey;

    public Des(String pKey) throws Exception {
        mKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(pKey.getBytes(CHARSET)));
    }

    public String encrypt(String pPlain) throws Exception {
        Cipher vCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        vCipher.init(Cipher.ENCRYPT_MODE, mKey);
        return Base64.encodeToString(vCipher.doFinal(pPlain.getBytes(CHARSET)), Base64.NO_WRAP);
    }

    /** The server side of encrypt: it reads the credentials that the app sends. */
    public String decrypt(String pCipherText) throws Exception {
        Cipher vCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        vCipher.init(Cipher.DECRYPT_MODE, mKey);
        return new String(vCipher.doFinal(Base64.decode(pCipherText, Base64.NO_WRAP)), CHARSET);
    }
}
