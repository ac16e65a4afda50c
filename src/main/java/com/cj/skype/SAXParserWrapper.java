/*
 * Parses XML from a file, a URL or a string with the Xerces SAX parser, collecting elements into a
 * flat Vector of nodeData in document order, each holding its trimmed text. Descendants of an
 * "image" element are not placed in the list but attached as sub-nodes of that image node. The
 * handler state lives on the instance, so a second parse on the same object appends to the same
 * Vector. Validation and external DTD loading are switched off, and entity lookups go to
 * resolveEntity.
 */
package com.cj.skype;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SAXParserWrapper extends DefaultHandler implements EntityResolver
{
    /**
     * Returned by reference from both parse methods.
     */
    private Vector vNodes = new Vector();
    /**
     * Cleared at every end tag, so text after a child element is dropped: in <a>x<b>y</b>z</a>, b
     * gets "y" and a's value stays null.
     */
    private nodeData currentNode = null;
    private nodeData imageNode;
    private String nodeText;
    private boolean image = false;

    public Vector parseFile(String fName) throws SAXException, IOException
    {
        XMLReader xr = new SAXParser();
        xr.setFeature("http://xml.org/sax/features/validation", false);
        xr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        xr.setContentHandler(this);
        xr.setEntityResolver(this);
        // http and https strings are passed directly; anything else is treated as a local path and
        // turned into a file URL.
        if (fName.startsWith("http://") || fName.startsWith("https://"))
            xr.parse(fName);
        else
            xr.parse(new File(fName).toURL().toString());
        return vNodes;
    }

    public Vector parseString(String sData) throws SAXException, IOException
    {
        XMLReader xr = new SAXParser();
        xr.setFeature("http://xml.org/sax/features/validation", false);
        xr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        xr.setContentHandler(this);
        xr.setEntityResolver(this);
        // The string is encoded and decoded with the platform default charset, so the parser
        // receives the same characters.
        xr.parse(new InputSource(new InputStreamReader(new ByteArrayInputStream(sData.getBytes()))));
        return vNodes;
    }

    /**
     * Every entity, including a DOCTYPE's external DTD, resolves to this stub declaration instead
     * of being fetched.
     */
    public InputSource resolveEntity(String pubId, String sysId)
    {
        //return custom entity to avoid remote dtd check
        String sXML = "<?xml version='1.0' encoding='UTF-8'?>";
        return new InputSource(new ByteArrayInputStream(sXML.getBytes()));
    }

    public void startElement(String nameSpace, String localName, String qualifiedName, Attributes attributes)
    {
//register node
        currentNode = new nodeData(nameSpace, localName, qualifiedName, attributes);
        // The image element itself is listed; its descendants become its sub-nodes instead.
        if (!image)
            vNodes.addElement(currentNode);
        else
            imageNode.addSubNode(currentNode);
//init
        nodeText = "";
//determine current group
        if ("image".equals(currentNode.getLocalName()))
        {
            // imageNode always points at the most recent image element, and the first closing
            // image tag clears the flag.
            image = true;
            imageNode = currentNode;
        }
    }

/* Save element data */

    public void characters(char[] p1, int start, int lng)
    {
//not all characters adhering to this node
        if (currentNode != null && nodeText != null)
        {
            nodeText += new String(p1, start, lng);
        }
    }

    public void endElement(String nameSpace, String localName, String qualifiedName)
    {
        if (currentNode != null && nodeText != null)
        {
            currentNode.setValue(nodeText.trim());
        }
        if (image && "image".equals(localName))
        {
            image = false;
        }
        currentNode = null;
    }
}
