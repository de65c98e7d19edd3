package com.welvovia.v2.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES encryption under three keys in turn, each key's UTF-8 bytes cut or zero-padded to the
 * 8-byte DES key; the data is zero-padded to whole 8-byte blocks.
 */
public class DesUtil {

    public static String strEnc(String data, String firstKey, String secondKey, String thirdKey) throws Exception {
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        bytes = Arrays.copyOf(bytes, (bytes.length + 7) / 8 * 8);
        for (String key : new String[]{firstKey, secondKey, thirdKey}) {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
            bytes = cipher.doFinal(bytes);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
