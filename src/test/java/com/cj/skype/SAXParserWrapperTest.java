/*
 * Feeds one namespaced XML document through SAXParserWrapper, once as a string and once from a
 * file. The expected list holds only r, a, image and b in document order; the children of image
 * are reached through getNamedNode on the image entry, not as list entries.
 */
package com.cj.skype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SAXParserWrapperTest
{
    // the DTD names a port where nothing listens, so fetching it would fail the parse
    private static final String XML = "<?xml version='1.0'?>\n"
            + "<!DOCTYPE r SYSTEM 'http://127.0.0.1:1/r.dtd'>\n"
            + "<r xmlns:p='urn:p'><p:a p:k='v' n='1'>  some text \n</p:a>"
            + "<image><url> u </url><title>t</title><link><href>h</href></link></image><b/></r>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void parseStringGivesNodesInOrderWithImageSubNodes() throws Exception
    {
        Vector v = new SAXParserWrapper().parseString(XML);
        assertEquals(4, v.size());
        nodeData a = (nodeData)v.elementAt(1);
        assertEquals("a", a.getLocalName());
        assertEquals("urn:p", a.getNameSpace());
        // The text "  some text \n" comes back trimmed.
        assertEquals("some text", a.getValue());
        assertEquals("v", a.getNamedItem("k").getValue());
        assertEquals("1", a.getNamedItem("n").getValue());
        // Attributes are looked up by local name, so the prefixed name finds nothing.
        assertNull(a.getNamedItem("p:k"));
        nodeData image = (nodeData)v.elementAt(2);
        assertEquals("image", image.getLocalName());
        assertEquals("u", image.getNamedNode("url").getValue());
        assertEquals("t", image.getNamedNode("title").getValue());
        assertEquals("link", image.getNamedNode("link").getLocalName());
        // href sits inside link, so the lookup on image also reaches grandchildren.
        assertEquals("h", image.getNamedNode("href").getValue());
        assertEquals("b", ((nodeData)v.elementAt(3)).getLocalName());
    }

    @Test
    public void parseFileReadsAFileName() throws Exception
    {
        File f = folder.newFile("doc.xml");
        Files.write(f.toPath(), XML.getBytes());
        // parseFile takes a file path as a string and yields the same four nodes as parseString.
        Vector v = new SAXParserWrapper().parseFile(f.getPath());
        assertEquals("r", ((nodeData)v.elementAt(0)).getLocalName());
        assertEquals(4, v.size());
    }
}
