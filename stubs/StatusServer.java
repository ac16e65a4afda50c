/*
 * Stand-in for the Skype status server, http://mystatus.skype.com/ID.xml, which cannot be reached
 * here. It uses only the JDK and listens on 127.0.0.1:
 *
 *     java stubs/StatusServer.java PORT ID=CODE ...
 *
 * A GET for ID.xml is answered both as a plain server (path /ID.xml) and as the HTTP proxy that
 * the tag's proxyHost and proxyPort make it (request target http://mystatus.skype.com/ID.xml).
 * The answer is a status document built from the code given for that ID (an ID not given: 0).
 */
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StatusServer
{
    // status texts by code; 6 (Invisible) is published as Offline
    private static final String[] EN = { "Unknown", "Offline", "Online", "Away", "Not Available",
            "Do Not Disturb", "Offline", "Skype Me" };
    private static final String[] DE = { "Unbekannt", "Offline", "Online", "Abwesend",
            "Nicht verf\u00fcgbar", "Besch\u00e4ftigt", "Offline", "Skype Me" };

    private static Hashtable codes = new Hashtable();

    public static void main(String[] args) throws Exception
    {
        int port = Integer.parseInt(args[0]);
        for (int i = 1; i < args.length; i++)
        {
            int pos = args[i].indexOf("=");
            codes.put(args[i].substring(0, pos), Integer.valueOf(args[i].substring(pos + 1)));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StatusServer::answer);
        server.start();
        System.out.println("StatusServer listening on 127.0.0.1:" + port);
    }

    private static void answer(HttpExchange ex) throws java.io.IOException
    {
        // the path is the same whether the request target is /ID.xml or a full URL
        String path = ex.getRequestURI().getPath();
        if (!"GET".equals(ex.getRequestMethod()) || !path.endsWith(".xml"))
        {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        Integer code = (Integer)codes.get(path.substring(1, path.length() - ".xml".length()));
        int c = (code == null) ? 0 : code.intValue();
        String doc = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
                + "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n"
                + "<presence xml:lang=\"NUM\">" + c + "</presence>\n"
                + "<presence xml:lang=\"en\">" + EN[c] + "</presence>\n"
                + "<presence xml:lang=\"de\">" + DE[c] + "</presence>\n"
                + "</rdf:RDF>\n";
        byte[] data = doc.getBytes("ISO-8859-1");
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=ISO-8859-1");
        ex.sendResponseHeaders(200, data.length);
        OutputStream os = ex.getResponseBody();
        os.write(data);
        os.close();
    }
}
