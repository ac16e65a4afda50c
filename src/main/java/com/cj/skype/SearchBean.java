/*
 * Wraps a Hashtable of name/value strings; addValue overwrites an existing name, and getValues
 * returns the live table.
 */
package com.cj.skype;

import java.util.Hashtable;

/**
 * Search results data class
 */
public class SearchBean
{
// Members
    private Hashtable values;

    public SearchBean()
    {
        values = new Hashtable();
    }

    public Hashtable getValues()
    {
        return values;
    }

    public void addValue(String name, String value)
    {
        values.put(name, value);
    }
}
