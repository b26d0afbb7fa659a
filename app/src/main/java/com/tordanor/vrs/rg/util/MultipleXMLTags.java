/*
 * Flattens nested tags of one element name into sibling tags by rewriting the xml string in place,
 * copying the parent's color, size and face attributes into each child. sortTags walks the text
 * recursively from a start index. Each opening tag pushes its attribute text onto properties, and
 * each closing tag pops it. When a child opens inside a parent, the parent is closed just before
 * the child. When the child closes, the parent is reopened just after it. Style tags such as
 * strong or em that directly touch the child are stepped over, so they stay beside it. State
 * persists in the fields, so one instance handles one string.
 */
package com.tordanor.vrs.rg.util;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * We need to convert xml containing tags like <span color="red">Red <span size="22">BIG</span> Red</span>
 * to <span color=red>Red </span><span color="red" size="22>BIG</span><span color=red>Red</span>
 */

public class MultipleXMLTags
{
    private Log logManager = LogFactory.getLog(this.getClass().getName());
    String xml;
    String startTag;
    String bareStartTag;
    String endTag;
    // Currently, there are only 3 properties that we are supporting
    String[] propDefns = {"color","size","face"};
    /**
     * Inline style tags that sit directly before a nested opening tag or directly after its
     * closing tag. They are matched only in bare form, without attributes.
     */
    String[] styleTagsDefns = {"strong","em","u","strike","sup","sub"};
    
    /**
     * Stack of attribute strings, one per currently open tag. The top entry is the innermost
     * parent, whose attributes are merged into the next child.
     */
    ArrayList properties;

    /**
     * Because startTag ends with a space, it finds only tags that carry attributes; bareStartTag
     * finds an opening tag without attributes, which opens a level with empty properties.
     */
    public MultipleXMLTags(String _xml, String _tag)
    {
        xml = _xml;
        // Append < to tag and space to end of it. 
        // We do this by step so that it will be easier to find the end of tag  
        startTag = "<" + _tag + " ";
        bareStartTag = "<" + _tag + ">";
        // Append </ and > to tag
        endTag = "</" + _tag + ">";
        properties = new ArrayList();
    }
    
    /**
     * With tag "span", the input <p><span color="red">A<span size="2">B</span>C</span> becomes
     * <p><span color="red">A</span><span size="2" color="red">B</span><span color="red">C</span>.
     * Each recursive call continues after the position just handled. The result comes from the xml
     * field rather than from the recursive return values. On an exception, the text processed so
     * far is returned.
     */
    public String sortTags(int fromIndex)
    {
        try
        {
            int startPos = xml.indexOf(startTag,fromIndex);
            int bareStartPos = xml.indexOf(bareStartTag,fromIndex);
            if (bareStartPos >= 0 && (startPos < 0 || bareStartPos < startPos))
                startPos = bareStartPos;
            int endPos = xml.indexOf(endTag,fromIndex);
            
            if (startPos < 0 && endPos < 0)
                return xml;
                
            // An opening tag that comes before the next closing tag means one more level of
            // nesting.
            if (startPos >= 0 && endPos > 0 && startPos < endPos)
            {
                // Get the end position of start tag
                int end = xml.indexOf(">",startPos+1);
                
                // Get properties of this level of tag; a bare tag has none, they start at its '>'
                int propStart = Math.min(startPos+startTag.length(),end);
                String prop = xml.substring(propStart,end);
                String newProp = prop;
                //If there is a level above special tags then we will need to adjust this properties with those properties.
                if (properties.size() > 0)
                {
                    // Compare parent level properties with this level properties
                    // and add the missing properties in parent level to this level
                    // Also, take into account that the current level could start with style tags like <strong> 
                    // and if it does, our insertion of said tag should adjust itself accordingly.
                    newProp = CompareAddProperties((String) properties.get(properties.size()-1),prop,propStart);
                    
                    // Length of any style opening tags right before the child, so the parent's
                    // closing tag goes in front of them rather than between them and the child.
                    int startPosAdjustment = AdjustStartPosIfStyleTagsPresent(startPos);
                                        
                    // If we are going deeper then we will need to insert </span> at the end of our parent
                    InsertText((startPos - startPosAdjustment),endTag);
                    // Adjust start position to take inserted text into account
                    startPos = startPos + endTag.length();
                }   
                // Add this level's properties to properties
                properties.add(newProp);
                // Recurse to run this fuction on body of this span
                sortTags(startPos+1);              
            }
            else if (endPos > 0)
            {
                // We are at the end of this span, so remove it from properties
                properties.remove(properties.size()-1);
                // Insert the parent span at the end of this span.
                String prop = "";
                if (properties.size() > 0)
                {
                    prop = (String) properties.get(properties.size()-1);
                    
                    int endPosAdjustment = AdjustEndPosIfStyleTagsPresent(endPos + endTag.length());
                    
                    InsertText((endPos+endTag.length()+endPosAdjustment),startTag+prop+">");
                    // Adjust end position to include changes
                    endPos = endPos + startTag.length() + endPosAdjustment + prop.length() + 1;
                }
                sortTags(endPos+1);
            }            
        }
        catch(Exception e)
        {
            logManager.error("Exception while sorting report explorer data",e);            
        }
        return xml;
    }
    
    /* 
     * Compare two properties and add missing properties from prevLevelProp to thisLevelProp
     */
    private String CompareAddProperties(String prevLevelProp,String thisLevelProp,int thisPropStartPos)
    {
        // Copies each of color, size and face that the parent has and the child lacks. For
        // example, parent color="red" size="22" with child size="10" gives size="10" color="red".
        // The presence checks are plain substring searches.
        String newThisLevelProp = thisLevelProp;
        // For each property, check if its in thisLevelProp, if not, add it.
        for (int i=0;i < propDefns.length;i++)
        {
            if ((prevLevelProp.indexOf(propDefns[i]) >= 0) && 
                (thisLevelProp.indexOf(propDefns[i]) < 0))
            {
                // Extract the property value from parent level
                int pos = prevLevelProp.indexOf(propDefns[i]);
                // The second double quote after the name ends the value, so only double-quoted
                // values are copied whole.
                int quotePos = prevLevelProp.indexOf('"',pos+1);
                quotePos = prevLevelProp.indexOf('"',quotePos+1);
                // Add the property to child's level
                newThisLevelProp = newThisLevelProp + " " + prevLevelProp.substring(pos,quotePos+1);
            }
        }
        // If this level's properties were updated, then update xml.
        if (!newThisLevelProp.equals(thisLevelProp))
        {
            // Replaces the child's old attribute text, up to its closing bracket, with the merged
            // text. Positions before thisPropStartPos are unchanged.
            int thisPropEndPos = xml.indexOf('>',thisPropStartPos); 
            // Get first part upto thisPropStartPos and last half from thisPropEndPos
            String first = xml.substring(0,thisPropStartPos);
            String last = xml.substring(thisPropEndPos,xml.length());
            // Rebuild xml from first, newProp and last.
            xml = first + newThisLevelProp + last;
        }
        return newThisLevelProp;
    }
    
    private void InsertText(int startPos,String insertion)
    {            
        String first = xml.substring(0,startPos);
        String last = xml.substring(startPos,xml.length());
        xml = first + insertion + last;
    }
    
    /**
     * Sums the lengths of style opening tags stacked directly before startPos. For example,
     * <strong><em> followed by the tag gives 8 plus 4, which is 12. The loop repeats until no
     * listed tag ends the remaining prefix.
     */
    private int AdjustStartPosIfStyleTagsPresent(int startPos)
    {
        String txt = xml.substring(0,startPos);
        int styleTagsLength = 0;
        String tag = "";
        boolean noStyleTags = false;   
        while (noStyleTags == false)
        {
            noStyleTags = true;
            for (int i = 0; i < styleTagsDefns.length; i++)
            {
                tag = "<" + styleTagsDefns[i] + ">";
                if (txt.endsWith(tag))
                {
                    styleTagsLength += tag.length();
                    txt = txt.substring(0,startPos-styleTagsLength);
                    noStyleTags = false;
                    break;
                }
            }        
        }
        return styleTagsLength;
    }
    
    /**
     * Sums the lengths of style closing tags directly after the end tag. For example,
     * </em></strong> gives 5 plus 9, which is 14, so the parent is reopened after both.
     */
    private int AdjustEndPosIfStyleTagsPresent(int endPosPlusEndTag)
    {
        String txt = xml.substring(endPosPlusEndTag,xml.length());        
        int styleTagsLength = 0;
        String tag = "";
        boolean noStyleTags = false;
        
        while(noStyleTags == false)
        {
            noStyleTags = true;
            for (int i = 0; i < styleTagsDefns.length; i++)
            {
                tag = "</" + styleTagsDefns[i] + ">";
                
                if (txt.startsWith(tag))
                {
                    // Increase adjustment to include tag to be removed
                    styleTagsLength += tag.length();
                    // Remove style tags
                    txt = txt.substring(tag.length());
                    noStyleTags = false;
                    break;
                }
            }
        }
        return styleTagsLength;
    }  
}
