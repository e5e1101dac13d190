/*
 * Computes a file's MD5 as a lowercase hex string. It reads the file through an 8 KB buffer, so
 * the whole file never has to sit in memory, and it turns any read or algorithm failure into null.
 */
package com.lanbedor.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileDigest {

    /**
     * MD5 of the file's bytes as 32 lowercase hex digits. Returns null when the file cannot be
     * read.
     */
    public static String digest(File file) {
        InputStream in = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md5.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                // The mask turns the signed byte into 0..255; without it a byte of -1 would print
                // as ffffffff.
                int value = b & 0xff;
                // toHexString(10) gives "a", so a leading zero keeps every byte at two digits and
                // the result at exactly 32 characters.
                if (value < 16) {
                    hex.append('0');
                }
                hex.append(Integer.toHexString(value));
            }
            return hex.toString();
        } catch (IOException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } finally {
            // in stays null if getInstance or opening the file threw, and then there is nothing to
            // close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }
}
