/*
 * Declares client-scoped operations on widgets: read, create, update and delete a WidgetDTO, read
 * or write a widget's properties, list base widgets, map client widget keys, and resolve widget
 * references. Properties are read either as a byte array or as a String but are written only as a
 * String. Nested ILocal and IRemote add no methods.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ClientWidgetInfoDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.WidgetDTO;

import java.util.List;
import java.util.Map;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface WidgetService {
    
    /**
     * Takes a boxed Long id; the properties methods below take a primitive long, so only calls
     * like this one can pass null.
     */
    public WidgetDTO getWidget(int clientId, Long widgetId) throws VermilionFatalException;
    
    /**
     * Inserts the specified widget into the database.
     * @param widget the widget object to be added.
     * @return the inserted widgetId.
     * @throws VermilionFatalException.
     */
    public long createWidget(int clientId, WidgetDTO widget) throws VermilionFatalException;
    
    /**
     * Updates the specified widget object to the database.
     * @param widget the widget object to be modified.
     * @throws VermilionFatalException
     */
    public void updateWidget(int clientId, WidgetDTO widget)
    throws VermilionFatalException;
    
    /**
     * Deletes a specified widget object, using the specified widgetId. 
     * @param widgetId the widget id of the widget to be deleted.
     * @throws VermilionFatalException
     */
    public void deleteWidget(int clientId, Long widgetId)
    throws VermilionFatalException;
    
	/**
	 * Raw-bytes form of a widget's properties; getPropertiesAsString gives the same data as text.
	 */
	public byte[] getProperties(int clientId, long widgetId) throws VermilionFatalException;
	
    /**
     * Text form of the properties, and the same type that setProperties accepts, so a value read
     * here can be written back unchanged.
     */
    public String getPropertiesAsString(int clientId, long widgetId) throws VermilionFatalException;
    
    /**
     * The only write path for properties, which are given as a String.
     */
    public void setProperties(int clientId, long widgetId, String properties) 
     	throws VermilionFatalException;

    /**
     * The only lookup here that declares no checked exception.
     */
    public List<WidgetDTO> getBaseWidgets(int clientId);
    
    /**
     * Returns a map of all widget keys that the client can use and the associated value for
     * each key.
     */
    public Map<String, ClientWidgetInfoDTO> getClientWidgetInfo(int clientId) throws VermilionFatalException;
    
    /**
     * Returns the widget referenced by the specified widget. If the widget id references
     * itself, then the specified widget is returned.
     */
    public WidgetDTO getWidgetReferenceWidget(int clientId, Long widgetId) throws VermilionFatalException;

    
    @Local
    public static interface ILocal extends WidgetService {}
    
    @Remote
    public static interface IRemote extends WidgetService {}
}
