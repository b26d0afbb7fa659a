/*
 * Holds the settings for a create-tenancy run. Connection and log settings are read on demand from
 * the inherited properties under TARGET_ and EXPORT_ keys. The new tenancy's code and name are
 * passed to the constructor and kept in plain fields, outside those properties.
 */
package com.tordanor.vrs.releasetag.util;

/*
 * CreateTenancyOptions
 *
 */
public class CreateTenancyOptions extends Options {
  private static final long serialVersionUID = 1L;

  private String newTenancyCode;
  private String newTenancyName;

  /**
   * Options parameters
   *
   * All getter methods simply return it's corresponding property from the
   * Properties instance
   */

  /**
   * Set properties for new tenancy creation  
   * @param newTenancyCode
   * @param newTenancyName
   */
  public CreateTenancyOptions(String newTenancyCode, String newTenancyName) {
    this.setNewTenancyCode(newTenancyCode);
    this.setNewTenancyName(newTenancyName);
  }

  /**
   * Each of these overrides returns null when its key is absent from the properties.
   */
  @Override
  public String getServer() {
    return prop.getProperty("TARGET_SERVER");
  }

  @Override
  public String getInitialContextFactory() {
    return prop.getProperty("TARGET_INITIAL_CONTEXT_FACTORY");
  }

  @Override
  public String getSecurityPrincipal() {
    return prop.getProperty("TARGET_SECURITY_PRINCIPAL");
  }

  @Override
  public String getSecurityCredentials() {
    return prop.getProperty("TARGET_SECURITY_CREDENTIALS");
  }

  @Override
  public String getProviderUrl() {
    return prop.getProperty("TARGET_PROVIDER_URL");
  }

  @Override
  public String getUrlPkgPrefixes() {
    return prop.getProperty("TARGET_URL_PKG_PREFIXES");
  }

  /**
   * Reads EXPORT_TENANCY_CODE, which is separate from the value returned by getNewTenancyCode.
   */
  @Override
  public String getTenancyCode() {
    return prop.getProperty("EXPORT_TENANCY_CODE");
  }

  public String getLogFile() {
    return prop.getProperty("EXPORT_LOG_FILE_NAME");
  }

  public void setNewTenancyCode(String newTenancyCode) {
    this.newTenancyCode = newTenancyCode;
  }

  public String getNewTenancyCode() {
    return newTenancyCode;
  }

  public void setNewTenancyName(String newTenancyName) {
    this.newTenancyName = newTenancyName;
  }

  public String getNewTenancyName() {
    return newTenancyName;
  }
}
