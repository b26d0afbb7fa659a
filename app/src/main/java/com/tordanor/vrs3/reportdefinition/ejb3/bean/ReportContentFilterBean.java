/*
 * Stateless bean that registers the ReportContentFilter local and remote service views and
 * declares no operations of its own, so all behaviour comes from VRSBean.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.bean;

import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.reportdefinition.ejb3.service.ReportContentFilterService;

import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Bean for managing the ReportContentFilter class.
 * 
 */
@Stateless()
public class ReportContentFilterBean extends VRSBean implements
		ReportContentFilterService.ILocal, ReportContentFilterService.IRemote {

	private Log log = LogFactory.getLog(ReportContentFilterBean.class);
}
