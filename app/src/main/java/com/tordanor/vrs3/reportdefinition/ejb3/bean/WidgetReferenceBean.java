/*
 * Stateless EJB serving the local and remote WidgetReferenceService views; it declares no members,
 * so all behaviour comes from VRSBean.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.bean;

import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.reportdefinition.ejb3.service.WidgetReferenceService;

import javax.ejb.Stateless;

@Stateless
public class WidgetReferenceBean extends VRSBean implements WidgetReferenceService.ILocal,
		WidgetReferenceService.IRemote {

}
