/*
 * Checks how URLUtils parses a query string into a map and reads one parameter from a URL,
 * including the fallbacks it applies.
 */
package net.garrimex.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class URLUtilsTest {

    @Test
    public void queryMapSkipsPairsWithoutKeyOrValueAndLaterDuplicateWins() {
        // Tracing the pairs: "=x" has no key, "a=" has no value and "b" has no '=', so all three
        // are skipped; c=2 overwrites c=1 and d=y is added, leaving 2 entries.
        Map<String, String> map = URLUtils.getQueryMap("=x&a=&b&c=1&c=2&d=y");
        assertEquals(2, map.size());
        assertEquals("2", map.get("c"));
        assertEquals("y", map.get("d"));
    }

    @Test
    public void queryParamReadsUrlQueryOrFragmentFallbackElseEmpty() {
        // the raw value comes back: stored encoded, decoded once on read
        assertEquals("a%20b", URLUtils.getQueryParam("http://h/p?q=a%20b&r=1", "q"));
        // Here the query sits after the fragment mark, and the value is still found.
        assertEquals("1", URLUtils.getQueryParam("http://h/p#frag?x=1", "x"));
        // A relative path with a query also works.
        assertEquals("1", URLUtils.getQueryParam("page/list?x=1", "x"));
        // A missing parameter gives "" rather than null.
        assertEquals("", URLUtils.getQueryParam("http://h/p?q=1", "missing"));
    }
}
