/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.foundation.common.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Text held as XML text: plain text is escaped on the way in and unescaped on the way out. */
public final class XMLString {

    private static final Pattern LINE_BREAK = Pattern.compile("<br\\s*/?>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TAG = Pattern.compile("<[^>]*>");
    private static final Pattern ENTITY = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|[a-zA-Z]+);");

    private final String xmlText;

    private XMLString(String xmlText) {
        this.xmlText = xmlText;
    }

    /** Escapes &amp;, &lt; and &gt; of plain text. */
    public static XMLString createFromPlainText(String plainText) {
        return new XMLString(escape(plainText == null ? "" : plainText));
    }

    /** Takes text that is already XML text (markup allowed) as it is. */
    public static XMLString createFromXMLText(String xmlText) {
        return new XMLString(xmlText == null ? "" : xmlText);
    }

    public String getXMLText() {
        return xmlText;
    }

    /** The text without markup: line-break tags become new lines, other tags are dropped, entities resolved. */
    public String getPlainText() {
        String text = LINE_BREAK.matcher(xmlText).replaceAll("\n");
        text = TAG.matcher(text).replaceAll("");
        Matcher matcher = ENTITY.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(result, Matcher.quoteReplacement(resolve(matcher.group(1), matcher.group())));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static String escape(String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': result.append("&amp;"); break;
                case '<': result.append("&lt;"); break;
                case '>': result.append("&gt;"); break;
                default: result.append(c);
            }
        }
        return result.toString();
    }

    private static String resolve(String entity, String whole) {
        switch (entity) {
            case "amp": return "&";
            case "lt": return "<";
            case "gt": return ">";
            case "quot": return "\"";
            case "apos": return "'";
            case "nbsp": return "\u00a0";
            default:
                break;
        }
        try {
            if (entity.startsWith("#x")) {
                return new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
            }
            if (entity.startsWith("#")) {
                return new String(Character.toChars(Integer.parseInt(entity.substring(1))));
            }
        } catch (IllegalArgumentException e) {
            return whole;
        }
        return whole;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof XMLString && ((XMLString) other).xmlText.equals(xmlText);
    }

    @Override
    public int hashCode() {
        return xmlText.hashCode();
    }

    /** The XML text. */
    @Override
    public String toString() {
        return xmlText;
    }
}
