/*
 * Stand-in for com.ibm.websphere.security.cred.WSCredential of WebSphere's security API (served
 * as com.ibm.websphere.appserver.api:com.ibm.websphere.appserver.api.basics, whose classes need
 * the WebSphere / Liberty kernel to load): the credential a registry may build for a user. No
 * member of it is called here.
 */
package com.ibm.websphere.security.cred;

import java.io.Serializable;

public interface WSCredential extends Serializable {
}
