/*
 * Checks the static text helpers of StringUtils with fixed inputs and expected outputs: form-style
 * URL encoding and its inverse, escaping for XML, HTML, JavaScript and SQL literals, null and
 * blank handling, and line-break and character removal.
 */
package com.peldavan.web.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void encodeAndDecodeRoundTrip() {
        // The space becomes + and the slash and bar are percent-encoded, as in form encoding.
        assertEquals("a%2Fb+c%7C", StringUtils.encode("a/b c|"));
        assertEquals("a/b c|", StringUtils.decode(StringUtils.encode("a/b c|")));
    }

    @Test
    public void escapesForXmlHtmlJsAndDb() {
        // Outer spaces are trimmed before escaping here, whereas formatForHTML keeps a lone space.
        assertEquals("a &amp; &lt;b&gt;", StringUtils.xmlLookupFormat(" a & <b> "));
        assertEquals("&lt;s&gt;&quot;x&quot; &#39;y&#39;", StringUtils.xssVulnerabilityFix("<s>\"x\" 'y'"));
        assertEquals("it\\'s \\\\", StringUtils.formatForJS("it's \\"));
        assertEquals("&#39;a&#39; &quot;b&quot;", StringUtils.formatForHTML("'a' \"b\""));
        // Single quotes are doubled, as SQL string literals escape them.
        assertEquals("O''Brien''s", StringUtils.formatStringForDB("O'Brien's"));
        assertNull(StringUtils.xmlLookupFormat(null));
        assertEquals(" ", StringUtils.formatForHTML(" "));
    }

    @Test
    public void nullAndBlankHandling() {
        assertEquals("", StringUtils.getNotNullValue(null));
        assertEquals("x", StringUtils.getNotNullValue(" x "));
        assertNull(StringUtils.trim(null));
        assertEquals("x", StringUtils.trim(" x "));
        assertTrue(StringUtils.isSet(" x"));
        assertFalse(StringUtils.isSet("  "));
        assertFalse(StringUtils.isSet(null));
    }

    @Test
    public void pageBreaksAndCharRemoval() {
        // Both CRLF and a lone LF become a single <br>.
        assertEquals("a<br>b<br>c", StringUtils.pageBreaksToHTML("a\r\nb\nc"));
        assertEquals("", StringUtils.pageBreaksToHTML(null));
        StringBuffer sb = new StringBuffer("a-b-c");
        // The buffer is changed in place, which the next line checks.
        StringUtils.removeChar(sb, '-');
        assertEquals("abc", sb.toString());
    }
}
