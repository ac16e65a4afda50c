package com.cj.skype;

import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

// "Tag Handler" class for JSP tag compatibility.	
public class SkypePresenceTag extends BodyTagSupport
{

// Tag properties and constructors.

    private String id = null;
    private String skypeId = null;
    private String language = "en";
    private String proxyHost = null;
    private String proxyPort = null;
// Tag body storage
    private String sBody = null;

    /**
     * Sets the value of the property 'id'.
     * @param the new value of the property
     */
    public void setId(String p)
    {
        id = p;
    }

    public String getId()
    {
        return id;
    }

    /**
     * @param the new value of the property
     */
    public void setSkypeId(String p)
    {
        skypeId = p;
    }

    public String getSkypeId()
    {
        return skypeId;
    }

    /**
     * Sets the value of the property 'language'.
     * @param the new value of the property
     */
    public void setLanguage(String p)
    {
        language = p;
    }

    public String getLanguage()
    {
        return language;
    }

    /**
     * Sets the value of the property 'proxyPort'.
     * @param the new value of the property
     */
    public void setProxyPort(String p)
    {
        proxyPort = p;
    }

    public String getProxyPort()
    {
        return proxyPort;
    }

    /**
     * Sets the value of the property 'proxyHost'.
     * @param the new value of the property
     */
    public void setProxyHost(String p)
    {
        proxyHost = p;
    }

    public String getProxyHost()
    {
        return proxyHost;
    }

    public int doStartTag() throws JspException
    {
        // Buffers the body so doAfterBody can capture it and clear it from the page output.
        return EVAL_BODY_BUFFERED;
    }

    public int doAfterBody() throws JspException
    {
        BodyContent oBody = getBodyContent();

        if (oBody != null)
        {
            sBody = oBody.getString();
            oBody.clearBody();
        }
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException
    {
        int skype_online = 0; //by default offline
        String sStatus = "UNKNOWN";
        SearchBean ts;
        String tmpNum;

// init skype status url
        String skypeUrl = "http://mystatus.skype.com/" + skypeId + ".xml";
// prepare proxy
        if ((proxyHost != null) && (proxyPort != null))
        {
            // Sets the proxy process-wide. GetPost.doAction sets the same values again.
            Properties props = System.getProperties();
            props.put("proxySet", "true");
            props.put("proxyHost", proxyHost);
            props.put("proxyPort", proxyPort);
            System.setProperties(props);
        }
// read skype data
        ts = getSearchBean(skypeUrl);
        // When fetching or parsing fails, the defaults of 0 and "UNKNOWN" remain.
        if (ts != null)
        {
            // The "kg" key is the lang value renamed from NUM in getSearchBean. A non-numeric
            // value makes parseInt throw out of the tag.
            tmpNum = (String)ts.getValues().get("kg");
            if (tmpNum != null)
                skype_online = Integer.parseInt(tmpNum);
            sStatus = (String)ts.getValues().get(language);
            if (sStatus == null)
            {
                sStatus = "UNKNOWN";
            }
        }
// store page data
        if (id != null)
            pageContext.setAttribute(id, new Integer(skype_online), PageContext.PAGE_SCOPE);
        else
        {
            // With an id, the page gets the number as an Integer attribute; otherwise the escaped
            // status text for language is written out.
            try
            {
                pageContext.getOut().write(escapeHtml(sStatus));
            }
            catch (Exception e)
            {
                throw new JspException("SkypePresense: could not save body " + e.toString());
            }
        }
//lets free some memory
        dropData();
        // Attributes were reset just before this, so a reused handler starts from the defaults,
        // with language "en".
        return EVAL_PAGE;
    }

    /**
     * Escapes the five HTML-special characters so the status text cannot add markup. The argument
     * must not be null.
     */
    private static String escapeHtml(String s)
    {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private void dropData()
    {
        id = null;
        skypeId = null;
        language = "en";
        proxyHost = null;
        proxyPort = null;
        sBody = null;
    }

    public void release()
    {
        dropData();
    }

    private SearchBean getSearchBean(String sURL)
    {
        SAXParserWrapper sax;
        String sData;
        Vector vNodes;
        GetPost oGetPost;
        try
        {
            sax = new SAXParserWrapper();
            oGetPost = new GetPost();
            // A timeout of -1 leaves any JVM timeout setting unchanged.
            sData = oGetPost.doAction("GET", sURL, null, null, null, -1, proxyHost, proxyPort);

            if (sData == null)
            {
                sData = "";
            }

            // rename the first "NUM" to "kg" so the numeric status gets its own key
            int kg_pos = sData.indexOf("NUM");

            // Only the first NUM is renamed, and only past index 0. For example, lang="NUM"
            // becomes lang="kg".
            if (kg_pos > 0)
            {
                sData = sData.substring(0, kg_pos) + "kg" + sData.substring(kg_pos + "NUM".length());
            }

            vNodes = sax.parseString(sData);
        }
        catch (Exception e)
        {
            // Returning null makes doEndTag fall back to its defaults.
            System.out.println(e.toString());
            return null;
        }
        return createBean(vNodes);
    }

    private SearchBean getSearchBeanFromText(String sData)
    {
        SAXParserWrapper sax;
        Vector vNodes;

        try
        {
            sax = new SAXParserWrapper();
            vNodes = sax.parseString(sData);
        }
        catch (Exception e)
        {
            return null;
        }
//create an instance of the search bean
        return createBean(vNodes);
    }

    private SearchBean createBean(Collection vNodes)
    {
        SearchBean ts;
// create an instance of the search bean
        ts = new SearchBean();
// parse initial search
        for (Iterator it = vNodes.iterator(); it.hasNext(); )
        {
            // Only presence elements with a lang attribute are kept, keyed by that value. A
            // repeated lang overwrites the earlier one.
            nodeData oNode = (nodeData)it.next();
            String localName = oNode.getLocalName();
            // Falls back to the qualified name when the parser gives no local name.
            if (localName == null)
                localName = oNode.getQualifiedName();
            else if (localName.length() == 0)
                localName = oNode.getQualifiedName();
            String value = oNode.getValue();
            Attribute attr;

            if (localName.equals("presence"))
            {
                //located result nodes, store presence per language
                if ((attr = oNode.getNamedItem("lang")) != null)
                    ts.addValue(attr.getValue(), value);
            }
        }
        return ts;
    }
}
