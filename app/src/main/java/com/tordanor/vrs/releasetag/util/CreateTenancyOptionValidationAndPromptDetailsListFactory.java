/*
 * Builds the list of option definitions that a create-tenancy run validates and prompts for. Each
 * entry names a property key. The first six entries are required and carry prompt text, and two of
 * those are limited to YesOrNO. The rest are optional, have no prompt and rely on their default. A
 * fresh list is built on every call.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;

import java.util.ArrayList;
import java.util.List;

public class CreateTenancyOptionValidationAndPromptDetailsListFactory implements
      IOptionValidationAndPromptDetailsListFactory {

    @Override
    public List<OptionValidationAndPromptDetails> createList() throws VermilionFatalException {
      List<OptionValidationAndPromptDetails> list = new ArrayList<OptionValidationAndPromptDetails>();
      OptionValidationAndPromptDetails expOptionDetails;
      expOptionDetails = new OptionValidationAndPromptDetails("ROOT_FOLDER", true,
                                                              "Root Folder ?", null, null);
      list.add(expOptionDetails);

      expOptionDetails = new OptionValidationAndPromptDetails("VERBOSE_LOGS", true,
                                                              "Verbose logs ?", YesOrNO, "N");
      list.add(expOptionDetails);

      expOptionDetails = new OptionValidationAndPromptDetails("EXPORT_TENANCY_CODE", true,
                                                              "Export Tenancy Code?", null, "MASTER");
      list.add(expOptionDetails);

      // The target server defaults to an empty string, while ROOT_FOLDER has a null default.
      expOptionDetails = new OptionValidationAndPromptDetails("TARGET_SERVER", true,
          "Target Server?", null, "");
      list.add(expOptionDetails);

      // The default batch id is the local host name, looked up each time the list is built.
      expOptionDetails = new OptionValidationAndPromptDetails("BATCH_ID", true, "Batch id ",
                                                              null, InetUtils.getLocalHostname());
      list.add(expOptionDetails);

      expOptionDetails = new OptionValidationAndPromptDetails("SILENT_MODE", true,
                                                              "Silent Mode ?", YesOrNO, "N");
      list.add(expOptionDetails);

      // Optional properties with defaults...
      expOptionDetails = new OptionValidationAndPromptDetails("LOGS_FOLDER", false, null,
          null, "./log");      list.add(expOptionDetails);

      expOptionDetails = new OptionValidationAndPromptDetails("EXPORT_LOG_FILE_NAME", false,
          null, null, "VRSCreateTenancy");
      list.add(expOptionDetails);

      // The target connection options default to null or empty. CreateTenancyOptions reads them
      // back under these same key names, so renaming a key here must be matched there.
      expOptionDetails = new OptionValidationAndPromptDetails("TARGET_INITIAL_CONTEXT_FACTORY",
                                                              false, null, null, null);
      list.add(expOptionDetails);

      expOptionDetails = new OptionValidationAndPromptDetails("TARGET_SECURITY_PRINCIPAL",
                                                              false, null, null, "");
      list.add(expOptionDetails);

      expOptionDetails = new OptionValidationAndPromptDetails("TARGET_SECURITY_CREDENTIALS",
                                                              false, null, null, "");
      list.add(expOptionDetails);

      expOptionDetails = new OptionValidationAndPromptDetails("TARGET_PROVIDER_URL", false,
                                                              null, null, null);
      list.add(expOptionDetails);

      expOptionDetails = new OptionValidationAndPromptDetails("TARGET_URL_PKG_PREFIXES",
                                                              false, null, null, null);
      list.add(expOptionDetails);

      // The default of 250 is passed as the string "250", because every default in this list is a
      // string.
      expOptionDetails = new OptionValidationAndPromptDetails("NUM_DATA_RECORDS_PER_FILE",
          false, null, null, Integer.toString(250));
      list.add(expOptionDetails);

      return list;
    }
  }
