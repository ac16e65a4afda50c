/*
 * Tells the JSP container to declare a page variable named by the tag's id attribute, typed
 * java.lang.Integer and available after the tag ends; without an id no variable is declared.
 */
package com.cj.skype;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * Map id as integer variable.
 */
public class intVariable extends TagExtraInfo
{
    public VariableInfo[] getVariableInfo(TagData data)
    {
        String id = data.getAttributeString("id");
        if (id == null)
            return null;
        VariableInfo v = new VariableInfo(id, "java.lang.Integer", true, VariableInfo.AT_END);
        return new VariableInfo[] { v };
    }
}
