/*
 * Holds a property-name prefix together with an overflow section name, both required to be
 * non-empty when constructed; toString prints them for logging.
 */
package com.tordanor.vrs.util.upgrade;

public class NumberedPropertySpecifier
{
    private String prefix;
    private String overflowSection;

    public NumberedPropertySpecifier(String prefix, String overFlowSection) throws Exception
    {
        String msg = "Cannot create new NumberedPropertySpecifier";
        // Prefix is checked first, so when both are missing only the prefix is reported, e.g.
        // "Cannot create new NumberedPropertySpecifier Prefix is null or empty."
        if (prefix == null  ||  prefix.length() == 0) {
            throw new Exception(msg + " Prefix is null or empty.");
        }
        if (overFlowSection == null  ||  overFlowSection.length() == 0) {
            throw new Exception(msg + " OverFlowSection is null or empty.");
        }
        this.prefix          = prefix;
        this.overflowSection = overFlowSection;
    }

    public String toString()
    {
        return "NumberedPropertySpecifier - Prefix: [" + prefix + "] OverFlowSection: [" + overflowSection + "]";
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getOverflowSection() {
        return overflowSection;
    }

    public void setOverflowSection(String overflowSection) {
        this.overflowSection = overflowSection;
    }
}
