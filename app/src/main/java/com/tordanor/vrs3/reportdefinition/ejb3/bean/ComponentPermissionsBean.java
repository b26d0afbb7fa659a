package com.tordanor.vrs3.reportdefinition.ejb3.bean;

import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.reportdefinition.ejb3.service.ComponentPermissionsService;

import javax.ejb.Stateless;

/**
 * Bean for managing the ComponentPermissions class.
 * 
 */
@Stateless()
public class ComponentPermissionsBean extends VRSBean 
                                      implements ComponentPermissionsService.ILocal, ComponentPermissionsService.IRemote {

}
