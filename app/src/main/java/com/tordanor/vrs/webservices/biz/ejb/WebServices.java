/*
 * Remote EJB interface for the web services bean; it declares no business methods of its own.
 */
package com.tordanor.vrs.webservices.biz.ejb;

import javax.ejb.EJBObject;

public interface WebServices extends EJBObject {

}
