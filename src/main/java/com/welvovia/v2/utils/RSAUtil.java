/*
 * Encrypts and decrypts with RSA and PKCS#1 v1.5 padding, taking Base64-encoded keys, and also
 * offers URL-safe Base64 helpers. encrypt takes an X.509 public key and returns Base64 ciphertext;
 * decrypt takes a PKCS#8 private key and Base64 ciphertext.
 */
package com.welvovia.v2.utils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

public class RSAUtil {

    /**
     * 公钥加密
     *
     * @param str       待加密的字符串
     * @param publicKey 公钥
     * @return
     * @throws Exception
     */
    public static String encrypt(String str, String publicKey) throws Exception {

        //base64编码的公钥
        byte[] decoded = Base64.decodeBase64(publicKey.getBytes(StandardCharsets.UTF_8));
        RSAPublicKey pubKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));

        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        // doFinal handles a single block, so the plaintext may be at most the key size minus 11
        // bytes. A 2048-bit key, for example, allows 245 UTF-8 bytes.
        return new String(Base64.encodeBase64(cipher.doFinal(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    }

    /**
     * 私钥解密
     *
     * @param str        待解密的字符串
     * @param privateKey 私钥
     * @return
     * @throws Exception
     */
    public static String decrypt(String str, String privateKey) throws Exception {
        //base64解码加密后的字符串
        byte[] inputByte = Base64.decodeBase64(str.getBytes(StandardCharsets.UTF_8));
        //base64编码的私钥
        byte[] decoded = Base64.decodeBase64(privateKey.getBytes(StandardCharsets.UTF_8));
        RSAPrivateKey priKey = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(decoded));
        //RSA解密
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, priKey);
        // The plaintext bytes are decoded with the platform default charset.
        return new String(cipher.doFinal(inputByte));
    }

    public static String encodeBase64URLSafe(String src) {
        // For example, "ab?" encodes to "YWI/" and is returned as "YWI_", while "a" encodes to
        // "YQ==" and is returned as "YQ".
        return new String(Base64.encodeBase64(src.getBytes())).replace("+", "-").replace("/", "_").replace("=", "");
    }

    public static String decodeBase64URLSafe(String src) {
        String src_ = src.replace("-", "+").replace("_", "/");
        // This restores padding from the length mod 4: 2 appends "==", 3 appends "=" and 1 appends
        // "===". For example, "YQ" becomes "YQ==".
        if (src_.length() % 4 > 0) src_ += "====".substring(src_.length() % 4);
        return new String(Base64.decodeBase64(src_.getBytes(StandardCharsets.UTF_8)));
    }


}
