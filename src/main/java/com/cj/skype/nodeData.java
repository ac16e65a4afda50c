/*
 * Holds one parsed XML element: its names, the trimmed text set later by the parser, its
 * attributes copied as name/value pairs, and child nodes added one at a time. getNamedItem and
 * getNamedNode scan linearly and return the first exact name match, or null.
 */
package com.cj.skype;

import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * Generic xml node and attribute data storage class
 */
public class nodeData
{

// XML node properties
    String nameSpace = null;
    String localName = null;
    String qualifiedName = null;
    String value = null;
    /**
     * An empty array by default, so lookups need no null check on elements without attributes.
     */
    Attribute[] attributes = new Attribute[0];
    Vector subNodes;

    public nodeData(String nsURL, String lName, String qName, Attributes attrs)
    {
        nameSpace = nsURL;
        localName = lName;
        qualifiedName = qName;
// store attribute values
        if (attrs != null)
        {
            int ll = attrs.getLength();
            if (ll > 0)
            {
                attributes = new Attribute[ll];
                for (int i = 0; i < attributes.length; i++)
                {
                    // Keyed by the attribute's local name, so getNamedItem matches that name
                    // rather than a prefixed qualified name.
                    attributes[i] = new Attribute(attrs.getLocalName(i), attrs.getValue(i));
                }
            }
        }
        subNodes = new Vector();
    }

    /**
     * Sets the value of the property 'value'.
     * @param the new value of the property
     */
    public void setValue(String p)
    {
        value = p;
    }

    public String getValue()
    {
        return value;
    }

    public String getNameSpace()
    {
        return nameSpace;
    }

    public String getLocalName()
    {
        return localName;
    }

    public String getQualifiedName()
    {
        return qualifiedName;
    }

    public Attribute[] getAttributes()
    {
        return attributes;
    }

    public Attribute getNamedItem(String attr)
    {
        Attribute tatt;
        //return null if not found
        for (int i = 0; i < attributes.length; i++)
        {
            tatt = attributes[i];
            // attr must be non-null; with duplicate names the first in document order wins.
            if (attr.equals(tatt.getName()))
            {
                return tatt;
            }
        }
        return null;
    }

    public void addSubNode(nodeData oNode)
    {
        subNodes.addElement(oNode);
    }

    public nodeData getNamedNode(String sSNodeName)
    {
        nodeData subNode;

        for (int i = 0; i < subNodes.size(); i++)
        {
            subNode = (nodeData)subNodes.elementAt(i);
            // Only local names are compared, in insertion order, and the first matching child is
            // returned.
            if (sSNodeName.equals(subNode.getLocalName()))
            {
                return subNode;
            }
        }
        return null;
    }
}
