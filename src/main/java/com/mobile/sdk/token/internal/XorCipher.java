/*
 * Scrambles a string by XOR-ing each character with a repeating key. Running xor twice with the
 * same key gives back the input, which TokenManager relies on to store and later recover the
 * client secret.
 */
package com.mobile.sdk.token.internal;

public class XorCipher {

    /**
     * Built once when the class loads; if AppConstants.packageName is still null at that moment,
     * the text "null" becomes part of the key.
     */
    final static String key =  "%Mlk634*FDb ez" +
            AppConstants.packageName +
            AppConstants.vtVersion;

    /**
     * Basic XOR crypto
     */
    public static String xor(String input) {
        StringBuffer output = new StringBuffer(input);
        int is = input.length();
        int ks = key.length();
        int i = 0;
        int j = 0;

        while (i < is) {
            // The key repeats: with a 4-character key, input index 5 uses key index 1.
            if (j >= ks) {
                j = 0;
            }
            char in = input.charAt(i);
            char pw = key.charAt(j);
            output.setCharAt(i, (char) (in ^ pw));
            i++;
            j++;
        }
        return output.toString();
    }

}
