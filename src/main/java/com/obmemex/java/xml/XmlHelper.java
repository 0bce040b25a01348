/*
 * Reads the text of the first descendant element with a given tag name under a DOM node and
 * converts it to a primitive, a String or a boolean. Each typed getXmlNodeValue overload parses
 * the text from getXmlNodeText. When parsing throws, the overload returns the default the caller
 * supplied, including when the text is null because the tag is absent. Each getXmlNodeValueX
 * wrapper supplies a zero, false or null default. The class keeps no state, so calls can come in
 * any order.
 */
package com.obmemex.java.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlHelper {

    /**
     * A missing or unparsable value comes back as 0, so a stored 0 and an absent tag look the same
     * to the caller.
     */
    public static short getXmlNodeValueShort(Node node, String tagName) {
        return getXmlNodeValue(node, tagName, (short) 0);
    }

    public static short getXmlNodeValue(Node node, String tagName, short returnDefaultValue) {
        try {
            // Short.parseShort neither trims nor accepts a decimal point. Text "12" gives 12, but
            // " 12", "12.0" or "40000" (out of short range) throws, and the default is returned.
            return Short.parseShort(getXmlNodeText(node, tagName, 0));
        } catch (Exception ex) {
            return returnDefaultValue;
        }
    }

    public static byte getXmlNodeValueByte(Node node, String tagName) {
        return getXmlNodeValue(node, tagName, (byte) 0);
    }

    public static byte getXmlNodeValue(Node node, String tagName, byte returnDefaultValue) {
        try {
            // Byte range is -128 to 127, so text "200" throws and yields the default.
            return Byte.parseByte(getXmlNodeText(node, tagName, 0));
        } catch (Exception ex) {
            return returnDefaultValue;
        }
    }

    public static char getXmlNodeValueChar(Node node, String tagName) {
        return getXmlNodeValue(node, tagName, (char) 0);
    }

    public static char getXmlNodeValue(Node node, String tagName, char returnDefaultValue) {
        try {
            // Only the first character is kept: "xyz" gives 'x'. Empty text throws
            // StringIndexOutOfBoundsException and null text throws NullPointerException, and both
            // map to the default.
            return getXmlNodeText(node, tagName, 0).charAt(0);
        } catch (Exception ex) {
            return returnDefaultValue;
        }
    }

    public static int getXmlNodeValueInt(Node node, String tagName) {
        return getXmlNodeValue(node, tagName, 0);
    }

    public static int getXmlNodeValue(Node node, String tagName, int returnDefaultValue) {
        try {
            return Integer.parseInt(getXmlNodeText(node, tagName, 0));
        } catch (Exception ex) {
            return returnDefaultValue;
        }
    }

    public static float getXmlNodeValueFloat(Node node, String tagName) {
        return getXmlNodeValue(node, tagName, (float) 0);
    }

    public static float getXmlNodeValue(Node node, String tagName, float returnDefaultValue) {
        try {
            // Unlike the integer parsers, Float.parseFloat trims surrounding whitespace. Text "
            // 2.5 " gives 2.5f here, while the int overload on the same text returns its default.
            return Float.parseFloat(getXmlNodeText(node, tagName, 0));
        } catch (Exception ex) {
            return returnDefaultValue;
        }
    }

    public static double getXmlNodeValueDouble(Node node, String tagName) {
        return getXmlNodeValue(node, tagName, (double) 0);
    }

    public static double getXmlNodeValue(Node node, String tagName, double returnDefaultValue) {
        try {
            return Double.parseDouble(getXmlNodeText(node, tagName, 0));
        } catch (Exception ex) {
            return returnDefaultValue;
        }
    }

    public static long getXmlNodeValueLong(Node node, String tagName) {
        return getXmlNodeValue(node, tagName, (long) 0);
    }

    public static long getXmlNodeValue(Node node, String tagName, long returnDefaultValue) {
        try {
            return Long.parseLong(getXmlNodeText(node, tagName, 0));
        } catch (Exception ex) {
            return returnDefaultValue;
        }
    }

    public static String getXmlNodeValueString(Node node, String tagName) {
        return getXmlNodeValue(node, tagName, null);
    }

    public static String getXmlNodeValue(Node node, String tagName, String returnDefaultValue) {
        try {
            // getXmlNodeText catches its own exceptions, so this returns the text as found. It
            // returns null when the tag is missing or when node is not an Element.
            return getXmlNodeText(node, tagName, 0);
        } catch (Exception ex) {
            return returnDefaultValue;
        }
    }

    public static boolean getXmlNodeValueBoolean(Node node, String tagName) {
        return getXmlNodeValue(node, tagName, false);
    }

    public static boolean getXmlNodeValue(Node node, String tagName, boolean returnDefaultValue) {
        try {
            // Lowercasing first makes the match case-insensitive: "YES" gives true and "No" gives
            // false. Null text throws on toLowerCase and gives the default.
            return parseBoolean(getXmlNodeText(node, tagName, 0).toLowerCase());
        } catch (Exception ex) {
            return returnDefaultValue;
        }
    }

    /**
     * Compares exactly and case-sensitively against four accepted spellings. Anything else is
     * false, including " yes" with a leading space or "on". A null argument throws
     * NullPointerException from toString.
     */
    public static boolean parseBoolean(Object o) {
        String obj = o.toString();
        return obj.equals("true") || obj.equals("y") || obj.equals("yes") || obj.equals("1");
    }

    /**
     * getElementsByTagName searches all descendants in document order, not only direct children,
     * so index 0 picks the first match at any depth. getTextContent joins the text of every
     * descendant, so <a><b>1</b><c>2</c></a> read for tag "a" gives "12".
     */
    private static String getXmlNodeText(Node node, String tagName, int index) {
        String ret = null;
        {
            try {
                NodeList currentNode = ((Element) node).getElementsByTagName(tagName);
                // No match at this index leaves ret null rather than throwing.
                if (currentNode.item(index) != null)
                    ret = currentNode.item(index).getTextContent();
            } catch (Exception e1) {
                // Fallback when the first attempt throws: it reads only the first child's node
                // value, or null when there is no child. A node that is not an Element fails the
                // cast here too, so the result stays null.
                try {
                    NodeList currentNode = ((Element) node).getElementsByTagName(tagName);
                    ret = (currentNode.item(index).getFirstChild() == null) ? null :
                            currentNode.item(index).getFirstChild().getNodeValue();
                } catch (Exception e2) {
                }
            }
        }
        return ret;
    }

}
