package de.welvenor.rtc.api.javascript.v0;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;

/**
 * Helps with String operations.
 */
@Deprecated
public class Strings {
  private static Map<String, String> DECODE_HTML_ENTITIES_MAP = new HashMap<String, String>();
  private static Map<String, String> ENCODE_HTML_ENTITIES_MAP = new HashMap<String, String>();

  static {
    // Until now we only support this entities
    ENCODE_HTML_ENTITIES_MAP.put("&lt;", "<");
    ENCODE_HTML_ENTITIES_MAP.put("&gt;", ">");
    ENCODE_HTML_ENTITIES_MAP.put("&amp;", "&");
    ENCODE_HTML_ENTITIES_MAP.put("&circ;", "^");
    ENCODE_HTML_ENTITIES_MAP.put("&quot;", "\"");

    DECODE_HTML_ENTITIES_MAP.put("<", "&lt;");
    DECODE_HTML_ENTITIES_MAP.put(">", "&gt;");
  }

  /**
   * Turns characters into entities, for example "a<b" becomes "a&lt;b"; only < and > are handled.
   */
  public static String decodeHtmlEntities(String s) {
    return replaceHtmlEntities(DECODE_HTML_ENTITIES_MAP.entrySet(), s);
  }

  /**
   * Turns entities into characters, for example "&lt;b&gt;" becomes "<b>".
   */
  public static String encodeHtmlEntities(String s) {
    return replaceHtmlEntities(ENCODE_HTML_ENTITIES_MAP.entrySet(), s);
  }

  /**
   * This tests if a given object is null or its string form is empty
   * 
   * @param object
   * @return true if the object is null or its string form looks like this: ""
   */
  public static boolean isNullOrEmpty(@CheckForNull Object object) {
    // Uses toString, so a non-null object whose string form is "" also counts as empty.
    return object == null || object.toString().length() == 0;
  }

  /**
   * Replaces every key of the given mappings that occurs in a given string with its value.
   * 
   * @param entrySet the Set of mappings, for example of ENCODE_HTML_ENTITIES_MAP (entity -> character) or
   *        DECODE_HTML_ENTITIES_MAP (character -> entity)
   * @param s the string which could contain the keys
   * @return String the new String with replaced keys
   */
  private static String replaceHtmlEntities(Set<Map.Entry<String, String>> entrySet, String s) {
    // A null s fails with a NullPointerException at the first contains call, because both maps are
    // non-empty.
    String result = s;

    // Loop over all conversions
    for (Map.Entry<String, String> entry : entrySet) {
      String key = entry.getKey();
      // Replace if string contains entity
      if (result.contains(key)) {
        // replaceAll reads the key as a regex; the current keys contain no regex metacharacters
        // and so match literally. A new key with such characters would have to be quoted.
        result = result.replaceAll(key, entry.getValue());
      }
    }

    return result;
  }
}
