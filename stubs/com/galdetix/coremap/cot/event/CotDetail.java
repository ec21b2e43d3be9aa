// Stand-in for the host map application (not part of the plug-in): a CoT detail element (attributes, children, text).
package com.galdetix.coremap.cot.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CotDetail {

    private final String elementName;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<CotDetail> children = new ArrayList<>();
    private String innerText;

    public CotDetail(String elementName) {
        this.elementName = elementName;
    }

    public String getElementName() {
        return elementName;
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, String value) {
        if (value == null)
            attributes.remove(name);
        else
            attributes.put(name, value);
    }

    public CotAttribute[] getAttributes() {
        CotAttribute[] ret = new CotAttribute[attributes.size()];
        int i = 0;
        for (Map.Entry<String, String> e : attributes.entrySet())
            ret[i++] = new CotAttribute(e.getKey(), e.getValue());
        return ret;
    }

    public String getInnerText() {
        return innerText;
    }

    public void setInnerText(String text) {
        innerText = text;
    }

    public void addChild(CotDetail child) {
        children.add(child);
    }

    public int childCount() {
        return children.size();
    }

    public CotDetail getChild(int index) {
        return children.get(index);
    }

    /** First child of that element name, or null. */
    public CotDetail getChild(String name) {
        return getFirstChildByName(0, name);
    }

    public List<CotDetail> getChildren() {
        return new ArrayList<>(children);
    }

    public List<CotDetail> getChildrenByName(String name) {
        List<CotDetail> ret = new ArrayList<>();
        for (CotDetail c : children)
            if (c.elementName.equals(name))
                ret.add(c);
        return ret;
    }

    /** First child of that name at or after {@code start}, or null. */
    public CotDetail getFirstChildByName(int start, String name) {
        for (int i = Math.max(0, start); i < children.size(); i++)
            if (children.get(i).elementName.equals(name))
                return children.get(i);
        return null;
    }

    /** Depth-first search of this element's descendants. */
    CotDetail find(String name) {
        for (CotDetail c : children) {
            if (c.elementName.equals(name))
                return c;
            CotDetail d = c.find(name);
            if (d != null)
                return d;
        }
        return null;
    }

    void write(StringBuilder sb) {
        sb.append('<').append(elementName);
        for (Map.Entry<String, String> e : attributes.entrySet())
            sb.append(' ').append(e.getKey()).append("=\"").append(CotEvent.escape(e.getValue()))
                    .append('"');
        if (children.isEmpty() && innerText == null) {
            sb.append("/>");
            return;
        }
        sb.append('>');
        if (innerText != null)
            sb.append(CotEvent.escape(innerText));
        for (CotDetail c : children)
            c.write(sb);
        sb.append("</").append(elementName).append('>');
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        write(sb);
        return sb.toString();
    }
}
