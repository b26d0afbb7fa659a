/*
 * Holds a report's rendering-alert settings, a behaviour string and four boolean flags, and
 * converts them to and from a small XML form. setRenderingAlerts, which the String constructor
 * calls, reads child elements by name into the fields. toXML writes those fields back under the
 * same element names, with booleans as 1 or 0, so one object's output parses back into the same
 * values. getCalculatedAlertBehaviour turns the stored behaviour into the one to apply, resolving
 * DEFAULT through a configuration property for a given tid.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.SuperData;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

public class RenderingAlerts extends SuperData
{
  private static final long serialVersionUID = 1L;
  
  /**
   * Starts as NONE, and the flags start false, so an object built with the no-argument
   * constructor, or from blank or unparseable XML, carries no alerts.
   */
  private String alertBehaviour = ALERT_BEHAVIOUR_NONE;
  private boolean singlePageSection = false;
  private boolean gridDoesNotFit = false;
  private boolean notFitArea = false;
  private boolean subVariablesUnresolved = false;

  
  public static final String RENDERING_ALERTS         = "RenderingAlerts";
  public static final String ALERT_BEHAVIOUR          = "AlertBehaviour";
  public static final String SINGLE_PAGE_SECTION      = "SinglePageSection";
  public static final String GRID_DOES_NOT_FIT        = "GridDoesNotFit";
  public static final String NOT_FIT_AREA             = "NotFitArea";
  public static final String SUB_VARIABLES_UNRESOLVED = "SubVariablesUnresolved";
  
  // Values for the AlertBehaviour element.
  //
  public static final String ALERT_BEHAVIOUR_NONE                 = "NONE";
  /**
   * SINGLE, FULL and NONE are the only results getCalculatedAlertBehaviour gives for a stored
   * DEFAULT; DEFAULT itself is never the outcome of that resolution.
   */
  public static final String ALERT_BEHAVIOUR_STOP_AT_FIRST        = "SINGLE";
  public static final String ALERT_BEHAVIOUR_CHECK_ALL_REPORT     = "FULL";
  public static final String ALERT_BEHAVIOUR_SYSTEM_DEFAULT       = "DEFAULT";

  
  private Log log = LogFactory.getLog(RenderingAlerts.class);


  public RenderingAlerts()
  {
  }


  /**
   * Parses xml at once; see setRenderingAlerts for what blank or malformed input leaves behind.
   */
  public RenderingAlerts(String xml)
  {
    setRenderingAlerts(xml);
  }


  /**
   * Stores the arguments as given, with no check that alertBehaviour is one of the ALERT_BEHAVIOUR
   * values; a null here is read as NONE by getCalculatedAlertBehaviour and written as NONE by
   * toXML.
   */
  public RenderingAlerts(String alertBehaviour
                        ,boolean singlePageSection
                        ,boolean gridDoesNotFit
                        ,boolean notFitArea
                        ,boolean subVariablesUnresolved)
  {
    this.alertBehaviour = alertBehaviour;
    this.singlePageSection = singlePageSection;
    this.gridDoesNotFit = gridDoesNotFit;
    this.notFitArea = notFitArea;
    this.subVariablesUnresolved = subVariablesUnresolved;
  }


  /**
   * Only elements present in xml change the fields, so calling this on an existing object overlays
   * values, and a repeated element keeps its last value. Null or empty xml only logs and changes
   * nothing. If parsing fails, the stack trace is printed, and because build fails before the loop
   * runs, all fields keep their previous values.
   */
  public void setRenderingAlerts(String xml)
  {
    if(xml != null && xml.length() != 0)
    {
      SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
      // No DOCTYPE is ever needed here; rejecting it blocks external entities.
      builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      StringReader reader = new StringReader(xml);
      InputSource objInputSource = new InputSource(reader);
      try
      {
        Document document = builder.build(objInputSource);
        // The root's own name is not checked; the children of whatever root element arrives are
        // read.
        Element rootElement = document.getRootElement();  // RenderingAlerts.
        List<Element> alertElementList = rootElement.getChildren();
        for(Element alertElement: alertElementList)
        {
          String alertName = alertElement.getName();
          // getValue gives the element's whole text content, so
          // <SinglePageSection>1</SinglePageSection> yields "1", which getBooleanValue turns into
          // true.
          String alertValue = alertElement.getValue();
          if(alertName.equals(ALERT_BEHAVIOUR))
            alertBehaviour = alertValue;
          else if(alertName.equals(SINGLE_PAGE_SECTION))
            singlePageSection = getBooleanValue(alertValue);
          else if(alertName.equals(GRID_DOES_NOT_FIT))
            gridDoesNotFit = getBooleanValue(alertValue);
          else if(alertName.equals(NOT_FIT_AREA))
            notFitArea = getBooleanValue(alertValue);
          else if(alertName.equals(SUB_VARIABLES_UNRESOLVED))
            subVariablesUnresolved = getBooleanValue(alertValue);
          else
            log.warn("Unknown child [" + alertName + "]");
        }
      }
      catch(JDOMException e)
      {
        e.printStackTrace();
      }
      catch(IOException e)
      {
        e.printStackTrace();
      }
    }
    else
      log.info("Rendering alert xml is blank");
  }


  /**
   * Only the exact string "1" is true; "true", "0", " 1" and null all give false, which matches
   * the 1 or 0 that toXML writes.
   */
  private boolean getBooleanValue(String value)
  {
    return value != null && value.equals("1");
  }


  /**
   * A null behaviour gives NONE. For DEFAULT, the property value is matched case-insensitively and
   * mapped to the upper-case constant, so "full" returns "FULL", while "maybe" returns "NONE" with
   * a warning. Any other stored value, recognised or not, is returned unchanged.
   */
  public String getCalculatedAlertBehaviour(int tid)
  {
    //
    // A behaviour of ALERT_BEHAVIOUR_SYSTEM_DEFAULT is resolved from the
    //  WS_RENDERING_ALERTS property.
    String calculatedAlertBehaviour = alertBehaviour;
    if(alertBehaviour == null)
      calculatedAlertBehaviour = ALERT_BEHAVIOUR_NONE;
    else if(alertBehaviour.equals(ALERT_BEHAVIOUR_SYSTEM_DEFAULT))
    {
      try
      {
        String alertDefault = FilePropertyManager.getProperty(tid
                                                             ,"WS_RENDERING_ALERTS"
                                                             ,"/config/VRSLocal.properties");
        if(alertDefault.equalsIgnoreCase(ALERT_BEHAVIOUR_NONE))
          calculatedAlertBehaviour = ALERT_BEHAVIOUR_NONE;
        else if(alertDefault.equalsIgnoreCase(ALERT_BEHAVIOUR_STOP_AT_FIRST))
          calculatedAlertBehaviour = ALERT_BEHAVIOUR_STOP_AT_FIRST;
        else if(alertDefault.equalsIgnoreCase(ALERT_BEHAVIOUR_CHECK_ALL_REPORT))
          calculatedAlertBehaviour = ALERT_BEHAVIOUR_CHECK_ALL_REPORT;
        else
        {
          log.warn("Unknown value " + alertDefault + " for " + "WS_RENDERING_ALERTS"
                  +". Defaulting to " + ALERT_BEHAVIOUR_NONE);
          calculatedAlertBehaviour = ALERT_BEHAVIOUR_NONE;
        }
      }
      catch(VermilionFatalException fe)
      {
        // Any VermilionFatalException from the property lookup is handled like an unknown value,
        // so the result falls back to NONE instead of the exception reaching the caller.
        log.warn("No value found for " + "WS_RENDERING_ALERTS" + ". Defaulting to " + ALERT_BEHAVIOUR_NONE);
        calculatedAlertBehaviour = ALERT_BEHAVIOUR_NONE;
      }
    }
    return calculatedAlertBehaviour;
  }


  public void setAlertBehaviour(String behaviour) { alertBehaviour = behaviour; }
  public String getAlertBehaviour() { return alertBehaviour; }

  public boolean getSinglePageSection() { return singlePageSection; }
  public boolean getGridDoesNotFit() { return gridDoesNotFit; }
  public boolean getNotFitArea() { return notFitArea; }
  public boolean getSubVariablesUnresolved() { return subVariablesUnresolved; }


  public String toXML()
  {
    // Writes the NONE fallback into the field itself, so after toXML runs, getAlertBehaviour also
    // returns NONE where it returned null or an empty string before.
    alertBehaviour = (alertBehaviour == null || alertBehaviour.length() == 0)
                      ? ALERT_BEHAVIOUR_NONE
                      : alertBehaviour;
    StringBuffer sb = new StringBuffer();
    sb.append("<" + RENDERING_ALERTS + ">");
    // Children are written in a fixed order, though setRenderingAlerts matches them by name and
    // does not depend on that order.
    sb.append("<" + ALERT_BEHAVIOUR + ">" + alertBehaviour + "</" + ALERT_BEHAVIOUR + ">");
    sb.append("<" + SINGLE_PAGE_SECTION + ">" + (singlePageSection?1:0) + "</" + SINGLE_PAGE_SECTION + ">");
    sb.append("<" + GRID_DOES_NOT_FIT + ">" + (gridDoesNotFit?1:0) + "</" + GRID_DOES_NOT_FIT + ">");
    sb.append("<" + NOT_FIT_AREA + ">" + (notFitArea?1:0) + "</" + NOT_FIT_AREA + ">");
    sb.append("<" + SUB_VARIABLES_UNRESOLVED + ">" + (subVariablesUnresolved?1:0) + "</" + SUB_VARIABLES_UNRESOLVED + ">");
    sb.append("</" + RENDERING_ALERTS + ">");
    return sb.toString();
  }

}
