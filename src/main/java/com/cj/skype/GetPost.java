/*
 * Fetches a URL with HTTP GET or a form POST and returns the response body as a String, or a short
 * error message instead of throwing. doAction sets the timeout and proxy system properties and
 * then hands off to doGet or doPost. Both read the response the same way: text is collected into
 * the result, and when localPath is set the raw bytes are also written to a file. getFile and
 * lookupFile choose that file and resolve a relative path against the servlet context root, so
 * setContext must be called before a relative localPath is used.
 */
package com.cj.skype;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.ServletContext;

public class GetPost
{
    private String NEWLINE = "\n";
    /**
     * When non-null, every response body is also saved here, either as this exact file or inside
     * this directory under a name derived from the URL.
     */
    private String localPath;
    /**
     * Only lookupFile reads this, to turn relative paths into paths under the web application
     * root.
     */
    private ServletContext context;

    public GetPost()
    {
        // The initial "\n" is replaced by the platform line separator at construction.
        NEWLINE = System.getProperty("line.separator");
        localPath = null;
    }

    public void setLocalPath(String localPath)
    {
        this.localPath = localPath;
    }

    public String getLocalPath()
    {
        return localPath;
    }

    public void setContext(ServletContext context)
    {
        this.context = context;
    }

    public ServletContext getContext()
    {
        return context;
    }

    // method: GET (any case) does a get, anything else posts
    // proxy = null none
    public String doAction(String method, String url, Hashtable params, Hashtable headers, String body,
            int timeOut, String proxyHost, String proxyPort)
    {
        // These are JVM-wide system properties, so a timeout stays in effect for later connections
        // in the same process; a timeOut of zero or less, such as the -1 the presence tag passes,
        // leaves the current values alone.
        if (timeOut > 0)
        {
            Properties props = System.getProperties();
            props.put("sun.net.client.defaultConnectTimeout", "" + timeOut);
            props.put("sun.net.client.defaultReadTimeout", "" + timeOut);
            System.setProperties(props);
        }
        // The proxy is set only when both host and port are given, and like the timeout it
        // persists for the whole JVM.
        if ((proxyHost != null) && (proxyPort != null))
        {
            Properties props = System.getProperties();
            props.put("proxySet", "true");
            props.put("proxyHost", proxyHost);
            props.put("proxyPort", proxyPort);
            System.setProperties(props);
        }
        // method must be non-null; "get" or "Get" also select doGet, and any other value, for
        // example "PUT", is sent as a POST.
        if ("GET".equals(method.toUpperCase()))
        {
            return doGet(url, headers);
        }
        else
        {
            return doPost(url, params, headers, body);
        }
    }

    /**
     * Builds a urlencoded body from params, sends it with the given headers, then reads the reply
     * the same way doGet does; failures yield a message string naming the URL.
     */
    private String doPost(String url, Hashtable params, Hashtable headers, String sBody)
    {
        URL oURL;
        URLConnection urlc;
        PrintWriter out;
        BufferedInputStream is;
        BufferedOutputStream os;
        String sParams = "";
        StringBuffer sbOut;
        boolean bText;
        String sContentType;
        sbOut = new StringBuffer("");
        oURL = null;
        urlc = null;
        out = null;
        is = null;
        os = null;
        //convert params to String
        if (params != null)
        {
            // Hashtable enumeration order is not fixed, so the order of parameters in the body can
            // vary; for example {q="a b"} becomes "q=a+b".
            Enumeration en = params.keys();
            while (en.hasMoreElements())
            {
                if (sParams.length() > 0)
                    sParams += "&";
                String key = (String)en.nextElement();
                sParams += key + "=";
                sParams += URLEncoder.encode((String)params.get(key));
            }
        }
        // The raw body is sent only when params is null or empty; if both are supplied, sBody is
        // ignored.
        if ((sParams.length() == 0) && (sBody != null))
            sParams = sBody;
        try
        {
            oURL = new URL(url);
            urlc = oURL.openConnection();
            urlc.setDoOutput(true);
            urlc.setDoInput(true);
            urlc.setUseCaches(false);
            // Set before the custom headers, so a headers entry with the same key replaces this
            // default.
            urlc.setRequestProperty("content-type", "application/x-www-form-urlencoded");
            if (headers != null)
            {
                String sKey;
                Enumeration en = headers.keys();
                while (en.hasMoreElements())
                {
                    sKey = (String)en.nextElement();
                    urlc.setRequestProperty(sKey, (String)headers.get(sKey));
                }
            }
            // Writing and closing the output stream sends the request before the response is read
            // below.
            out = new PrintWriter(urlc.getOutputStream());
            out.print(sParams);
            out.close();
        }
        catch (Exception e)
        {
            // Covers a malformed URL, a failed connection or a failed write.
            return "Could not post data to " + url;
        }
// receive
        try
        {
            // A missing content type is treated as text, so its body is returned.
            sContentType = urlc.getContentType();
            if (sContentType == null)
            {
                bText = true;
            }
            else
            {
                bText = sContentType.startsWith("text");
            }
            // Non-text data with nowhere to save returns just the marker; when localPath is set
            // the marker becomes the returned text and the bytes go only to the file.
            if ((!bText) && (localPath == null))
            {
                return "non-text data";
            }
            if (!bText)
            {
                sbOut.append("non-text data");
            }
            try
            {
                is = new BufferedInputStream(urlc.getInputStream());
                if (localPath != null)
                {
                    File oFile = getFile(url, sContentType, localPath);
                    os = new BufferedOutputStream(new FileOutputStream(oFile));
                }
                int i;
                // Bytes are read one at a time and each is cast to a char in the range 0 to 255,
                // so a multi-byte character arrives as several chars.
                while ((i = is.read()) >= 0)
                {
                    if (bText)
                        sbOut.append((char) i);
                    if (localPath != null)
                    {
                        os.write(i);
                    }
                }
            }
            catch (Exception e)
            {
                // If a close here throws, the outer catch replaces this message with "Could not
                // read response".
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
                return "Could not read/save response from " + url;
            }
            if (is != null)
                is.close();
            if (os != null)
            {
                os.flush();
                os.close();
            }
        }
        catch (Exception e)
        {
            return "Could not read response from " + url;
        }
        return sbOut.toString();
    }

    /**
     * Same receive logic as doPost, but sends no body; only the headers are applied.
     */
    private String doGet(String url, Hashtable headers)
    {
        URL oURL;
        URLConnection urlc;
        BufferedInputStream is;
        BufferedOutputStream os;
        StringBuffer sbOut;
        boolean bText;
        String sContentType;
        sbOut = new StringBuffer("");
        oURL = null;
        urlc = null;
        is = null;
        os = null;
        //open connection and set headers
        try
        {
            oURL = new URL(url);
            urlc = oURL.openConnection();
            urlc.setDoInput(true);
            urlc.setUseCaches(false);
            if (headers != null)
            {
                String sKey;
                Enumeration en = headers.keys();
                while (en.hasMoreElements())
                {
                    sKey = (String)en.nextElement();
                    urlc.setRequestProperty(sKey, (String)headers.get(sKey));
                }
            }
        }
        catch (Exception e)
        {
            // openConnection only creates the connection object, so this catch mainly covers a
            // malformed URL; network failures surface in the receive block below.
            return "Could not connect to " + url;
        }
// receive
        try
        {
            sContentType = urlc.getContentType();
            if (sContentType == null)
            {
                bText = true;
            }
            else
            {
                bText = sContentType.startsWith("text");
            }
            if ((!bText) && (localPath == null))
            {
                return "non-text data";
            }
            if (!bText)
            {
                sbOut.append("non-text data");
            }
            try
            {
                is = new BufferedInputStream(urlc.getInputStream());
                if (localPath != null)
                {
                    File oFile = getFile(url, sContentType, localPath);
                    os = new BufferedOutputStream(new FileOutputStream(oFile));
                }
                int i;
                while ((i = is.read()) >= 0)
                {
                    if (bText)
                        sbOut.append((char) i);
                    if (localPath != null)
                    {
                        os.write(i);
                    }
                }
            }
            catch (Exception e)
            {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
                return "Could not read/save response from " + url;
            }
            if (is != null)
                is.close();
            if (os != null)
            {
                os.flush();
                os.close();
            }
        }
        catch (Exception e)
        {
            return "Could not read response from " + url;
        }
        return sbOut.toString();
    }

    private File getFile(String url, String sContentType, String locPath)
    {
        File oFile;
        oFile = lookupFile(context, locPath);
        if (oFile.isDirectory())
        {
            //get url file name
            String urlFile = url;
            // With no "/" at all, pos is -1 and the whole URL is kept as the name before the query
            // is stripped.
            int pos = url.lastIndexOf("/");
            // A URL ending in "/" is saved as "index".
            if (pos == (url.length() - 1))
                urlFile = "index";
            else if (pos > 0)
                urlFile = url.substring(pos + 1);
            //strip query string
            if ((pos = urlFile.indexOf("?")) > 0)
                urlFile = urlFile.substring(0, pos);
            //add file extension if missing
            if (urlFile.indexOf(".") < 0)
            {
                if (sContentType != null)
                {
                    pos = sContentType.indexOf("/");
                    if ((pos > 0) && (pos != (sContentType.length() - 1)))
                        urlFile += "." + sContentType.substring(pos + 1);
                }
            }
            //ensure trailing separator
            String path = locPath;
            // Either the platform separator or "/" counts as already present, so no second
            // separator is added.
            String sSep = System.getProperty("file.separator");
            if (!path.endsWith(sSep) && !path.endsWith("/"))
                path += sSep;
            // Resolved again so that a relative directory still ends up under the context root.
            oFile = lookupFile(context, path + urlFile);
        }
        return oFile;
    }

    /**
     * Absolute paths are returned unchanged; relative ones are joined to getRealPath("/"), which
     * needs a non-null context.
     */
    private File lookupFile(ServletContext context, String path)
    {
        File file = new File(path);
        if (file.isAbsolute())
        {
            return file;
        }
        else
        {
            String real_dir = context.getRealPath("/");
            return new File(real_dir, path);
        }
    }
}
