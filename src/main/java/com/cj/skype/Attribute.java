/*
 * Holds one XML attribute as a name and value pair, both set by the constructor and only read
 * afterwards.
 */
package com.cj.skype;

/**
 * Xml attribute data storage class
 */
public class Attribute
{
// Attribute properties
    private String name;
    private String value;

    public Attribute(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
