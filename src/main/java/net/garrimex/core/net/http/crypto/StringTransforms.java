/*
 * Char-array string helpers that walk the characters by hand: reversal, case mapping limited to
 * ASCII letters, and copying a range.
 */
package net.garrimex.core.net.http.crypto;

public class StringTransforms  {

    public static String reverse(String s) {
        char[] array = s.toCharArray();
        int i = 0, j = array.length - 1;
        char temp;
        // Swaps from both ends toward the middle, so an odd length leaves the centre char in
        // place; a surrogate pair is swapped char by char, so its two halves end up in reverse
        // order.
        while (i < j) {
            temp = array[i];
            array[i] = array[j];
            array[j] = temp;
            i++;
            j--;
        }
        return new String(array);
    }

    public static String toLowerCaseAscii(String s) {
        char[] array = s.toCharArray();
        for (int i = 0; i < array.length; i++) {
            char c = array[i];
            // Only A to Z move by the fixed ASCII distance; letters outside ASCII stay as they
            // are.
            if (c >= 'A' && c <= 'Z') {
                array[i] = (char) (c - 'A' + 'a');
            }
        }
        return new String(array);
    }

    public static String toUpperCaseAscii(String s) {
        char[] array = s.toCharArray();
        for (int i = 0; i < array.length; i++) {
            char c = array[i];
            if (c >= 'a' && c <= 'z') {
                array[i] = (char) (c - 'a' + 'A');
            }
        }
        return new String(array);
    }

    public static String substring(String s, int startIndex, int endIndex) {
        // endIndex is exclusive, so ("hello", 1, 3) gives "el"; an endIndex below startIndex makes
        // the array size negative and throws.
        char[] array = new char[endIndex - startIndex];
        for (int i = startIndex; i < endIndex; i++) {
            array[i - startIndex] = s.charAt(i);
        }
        return new String(array);
    }
}
