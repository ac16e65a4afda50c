package com.cj.skype;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class GetPostTest
{
    /**
     * Served as image/png by /img and compared byte for byte with the saved file.
     */
    private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 0, 1 };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception
    {
        // Port 0 lets the system pick a free port, so base must be built from the bound address
        // afterwards.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // echoes the method, the X-Test and content-type headers and the request body
        server.createContext("/echo", ex -> answer(ex, "text/plain", (ex.getRequestMethod() + "|"
                + ex.getRequestHeaders().getFirst("X-Test") + "|"
                + ex.getRequestHeaders().getFirst("Content-Type") + "|"
                + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)).getBytes()));
        server.createContext("/page", ex -> answer(ex, "text/plain", "page text".getBytes()));
        server.createContext("/img", ex -> answer(ex, "image/png", PNG));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    static void answer(HttpExchange ex, String type, byte[] data) throws java.io.IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        // A fixed length equal to data.length, so the client reads exactly these bytes; closing
        // the stream ends the exchange.
        ex.sendResponseHeaders(200, data.length);
        OutputStream os = ex.getResponseBody();
        os.write(data);
        os.close();
    }

    // a port on 127.0.0.1 where nothing listens
    static int deadPort() throws java.io.IOException
    {
        // Binding to port 0 takes a free port; closing it before returning leaves that number with
        // no listener.
        ServerSocket free = new ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1"));
        free.close();
        return free.getLocalPort();
    }

    @Test
    public void getReturnsTextAndSendsHeaders()
    {
        Hashtable headers = new Hashtable();
        headers.put("X-Test", "hello");
        String s = new GetPost().doAction("get", base + "/echo", null, headers, null, 5000, null, null);
        // The lowercase "get" still arrives as GET, with no Content-Type and an empty body.
        assertEquals("GET|hello|null|", s);
    }

    @Test
    public void postSendsEncodedParamsOverBodyElseRawBody()
    {
        Hashtable params = new Hashtable();
        params.put("a", "x y&z");
        // With a non-empty params table the body argument is not sent, and "x y&z" is form-encoded
        // as x+y%26z.
        String s = new GetPost().doAction("POST", base + "/echo", params, null, "ignored", 5000, null, null);
        assertEquals("POST|null|application/x-www-form-urlencoded|a=x+y%26z", s);

        Hashtable headers = new Hashtable();
        headers.put("Content-Type", "text/xml");
        // An empty params table falls back to the raw body; the caller's Content-Type header is
        // sent as given, and PUT arrives as POST.
        s = new GetPost().doAction("PUT", base + "/echo", new Hashtable(), headers, "<raw/>", 5000, null, null);
        assertEquals("POST|null|text/xml|<raw/>", s);
    }

    @Test
    public void savesTextAndNonTextIntoFolder() throws Exception
    {
        File dir = folder.getRoot();
        GetPost gp = new GetPost();
        // Setting a local path makes doAction also write each response into that folder.
        gp.setLocalPath(dir.getAbsolutePath());
        // The query string is dropped from the file name, and the saved name is the last path
        // segment plus the content subtype, page.plain here.
        assertEquals("page text", gp.doAction("GET", base + "/page?x=1", null, null, null, 5000, null, null));
        assertEquals("page text", new String(Files.readAllBytes(new File(dir, "page.plain").toPath())));
        // A path ending in a slash is saved under the name index.
        assertEquals("page text", gp.doAction("GET", base + "/page/", null, null, null, 5000, null, null));
        assertEquals("page text", new String(Files.readAllBytes(new File(dir, "index.plain").toPath())));

        // Non-text content is returned as the message "non-text data", while its bytes still go to
        // img.png.
        assertEquals("non-text data", gp.doAction("GET", base + "/img", null, null, null, 5000, null, null));
        assertArrayEquals(PNG, Files.readAllBytes(new File(dir, "img.png").toPath()));
    }

    @Test
    public void nonTextWithoutLocalPathIsNotRead()
    {
        assertEquals("non-text data", new GetPost().doAction("GET", base + "/img", null, null, null, 5000, null, null));
    }

    @Test
    public void failuresComeBackAsMessages() throws Exception
    {
        String url = "http://127.0.0.1:" + deadPort() + "/none";
        // A refused GET is reported as a string beginning "Could not ".
        assertTrue(new GetPost().doAction("GET", url, null, null, null, 5000, null, null).startsWith("Could not "));
        assertEquals("Could not post data to " + url,
                new GetPost().doAction("POST", url, null, null, "b", 5000, null, null));
    }
}
