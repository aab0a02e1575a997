/*
 * Checks that RSAUtil encrypts with a public key given either as Base64 modulus and exponent
 * strings or as those two wrapped in an RSAKeyValue XML element. Each run makes a fresh 1024-bit
 * key pair. decrypt splits the output on "{,}", expects three blocks and decrypts each one with
 * the private key using PKCS#1 padding. The joined text must equal the input.
 */
package com.velnoto.company.utils;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RSAUtilTest {

    /**
     * The text has 64 characters (7 Chinese, 57 ASCII), so 30-character pieces give 30 + 30 + 4,
     * which is the three blocks decrypt expects.
     */
    private static final String TEXT = "志愿者服务时间-0123456789-abcdefghijklmnopqrstuvwxyz-ABCDEFGHIJ-end-xyz";

    private static String b64(BigInteger n) {
        byte[] bytes = n.toByteArray();
        // BigInteger.toByteArray adds a leading 0 sign byte when the top bit is set, as it is for
        // a full 1024-bit modulus, so 129 bytes become 128. The usual exponent 65537 fits in three
        // bytes and has no such byte.
        if (bytes[0] == 0) {
            bytes = java.util.Arrays.copyOfRange(bytes, 1, bytes.length);
        }
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    private static String decrypt(String encrypted, KeyPair keys) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        StringBuilder plain = new StringBuilder();
        // The braces are escaped because split takes a regular expression.
        String[] pieces = encrypted.split("\\{,\\}");
        assertEquals(3, pieces.length);
        // Each block is decrypted on its own and the plaintexts are appended in order.
        for (String piece : pieces) {
            plain.append(new String(cipher.doFinal(Base64.decode(piece, Base64.DEFAULT))));
        }
        return plain.toString();
    }

    @Test
    public void eachThirtyCharacterPieceDecryptsWithThePrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
        String modulus = b64(pub.getModulus());
        String exponent = b64(pub.getPublicExponent());

        assertEquals(TEXT, decrypt(RSAUtil.getRSAEncryptData(TEXT, modulus, exponent), keys));
        String xmlKey = "<RSAKeyValue><Modulus>" + modulus + "</Modulus><Exponent>" + exponent + "</Exponent></RSAKeyValue>";
        assertEquals(TEXT, decrypt(RSAUtil.getRSAEncryptData(TEXT, xmlKey), keys));
    }
}
