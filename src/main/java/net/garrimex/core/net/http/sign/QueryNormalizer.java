package net.garrimex.core.net.http.sign;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * Puts the (decoded) query of a GET in a fixed form for signing: its key=value pairs sorted and
 * joined with '&'. No query gives "".
 */
public class QueryNormalizer {

    public static String normalize(String query) {
        if (TextUtils.isEmpty(query)) return "";
        String[] pairs = query.split("&");
        // Sorting puts the pairs in one order whatever order they came in: "b=2&a=1" and "a=1&b=2"
        // both give "a=1&b=2".
        Arrays.sort(pairs);
        StringBuilder sb = new StringBuilder();
        for (String pair : pairs) {
            // Pieces left empty by "&&" or by a leading or trailing '&' are skipped, so they add
            // no separator.
            if (pair.isEmpty()) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(pair);
        }
        return sb.toString();
    }
}
