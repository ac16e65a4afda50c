/*
 * Drives SkypePresenceTag through a mocked PageContext whose JspWriter records what is written.
 * The tag fetches status through a local HttpServer set as its HTTP proxy, which records the
 * requested URI and always answers with DOC. The tests check language selection, HTML escaping,
 * the UNKNOWN fallback, storing the numeric status under an id, and the variable declared by
 * intVariable.
 */
package com.cj.skype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.net.InetSocketAddress;
import java.util.Hashtable;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.VariableInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class SkypePresenceTagTest
{
    // ISO-8859-1, as the status server sends it
    private static final String DOC = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
            + "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
            + "<presence xml:lang=\"NUM\">3</presence>"
            + "<presence xml:lang=\"en\">Away &lt;now&gt;</presence>"
            + "<presence xml:lang=\"de\">Abwesend f\u00fcr</presence></rdf:RDF>";

    private HttpServer server;
    private String requested;
    private PageContext page;
    private JspWriter out;
    /**
     * One tag instance is reused across runs within a test.
     */
    private SkypePresenceTag tag = new SkypePresenceTag();

    @Before
    public void startServer() throws Exception
    {
        // plays the HTTP proxy in front of the status server
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex ->
        {
            requested = ex.getRequestURI().toString();
            GetPostTest.answer(ex, "text/xml", DOC.getBytes("ISO-8859-1"));
        });
        server.start();
        page = mock(PageContext.class);
        out = mock(JspWriter.class);
        when(page.getOut()).thenReturn(out);
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    /**
     * Language and id are set only when given, and the port is passed as a string, as a JSP
     * attribute would be.
     */
    private void run(String skypeId, String language, String id, int proxyPort) throws Exception
    {
        tag.setPageContext(page);
        tag.setSkypeId(skypeId);
        if (language != null)
            tag.setLanguage(language);
        if (id != null)
            tag.setId(id);
        tag.setProxyHost("127.0.0.1");
        tag.setProxyPort("" + proxyPort);
        // Start before end, the order a JSP container calls them in.
        tag.doStartTag();
        tag.doEndTag();
    }

    @Test
    public void writesEscapedStatusTextForLanguage() throws Exception
    {
        int port = server.getAddress().getPort();
        run("echo123", "de", null, port);
        // Through a proxy the request target is the absolute status URL built from the Skype ID.
        assertEquals("http://mystatus.skype.com/echo123.xml", requested);
        verify(out).write("Abwesend f\u00fcr");
        // the handler is back at its defaults, so the language is en again
        run("echo123", null, null, port);
        // The text from DOC is escaped again for HTML output.
        verify(out).write("Away &lt;now&gt;");
        // A language with no presence entry writes UNKNOWN.
        run("echo123", "xx", null, port);
        verify(out).write("UNKNOWN");
    }

    @Test
    public void failedFetchWritesUnknown() throws Exception
    {
        // When nothing listens on the proxy port, the fetch fails and UNKNOWN is written.
        run("echo123", "en", null, GetPostTest.deadPort());
        verify(out).write("UNKNOWN");
    }

    @Test
    public void idStoresNumericStatusAndWritesNothing() throws Exception
    {
        // With an id, the value of the NUM presence (3 in DOC) is stored as an Integer page
        // attribute.
        run("bob", null, "status", server.getAddress().getPort());
        verify(page).setAttribute("status", Integer.valueOf(3), PageContext.PAGE_SCOPE);
        verify(out, never()).write(anyString());
    }

    @Test
    public void intVariableDeclaresIntegerNamedById()
    {
        Hashtable attrs = new Hashtable();
        attrs.put("id", "status");
        // intVariable declares one Integer named by the id attribute, declared and visible after
        // the tag; with no id it returns null.
        VariableInfo[] v = new intVariable().getVariableInfo(new TagData(attrs));
        assertEquals(1, v.length);
        assertEquals("status", v[0].getVarName());
        assertEquals("java.lang.Integer", v[0].getClassName());
        assertEquals(true, v[0].getDeclare());
        assertEquals(VariableInfo.AT_END, v[0].getScope());
        assertNull(new intVariable().getVariableInfo(new TagData(new Hashtable())));
    }
}
