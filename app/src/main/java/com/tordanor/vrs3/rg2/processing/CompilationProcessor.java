/*
 * Fills in a style report model before rendering: report-level identifiers and build details,
 * per-section format settings, the data source and column mappings of each component, an
 * entity-values string on the data model, and format-specific settings for slide-master, HTML and
 * CSV output. process wraps reportCompilation with a status update before it and a timed log
 * message after it. reportCompilation reads everything from the input holder and writes only to
 * the passed Report and DataXML objects. One SubstitutionProcessor is shared by every step that
 * resolves "$" strings, so every lookup in a run uses the same tenant, input and output language.
 */
package com.tordanor.vrs3.rg2.processing;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.RenderingAlerts;
import com.tordanor.vrs3.common.ejb3.utility.EntityUtil;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.core.ejb3.dto.EntityRowDTO;
import com.tordanor.vrs3.dgs.ejb3.dto.DstDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.CompDstColMapDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ComponentDefinitionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportDefinitionDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.EntityValueCompositeDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.model.data.Data;
import com.tordanor.vrs3.rg2.model.data.DataXML;
import com.tordanor.vrs3.rg2.model.style.Component;
import com.tordanor.vrs3.rg2.model.style.DataMapC;
import com.tordanor.vrs3.rg2.model.style.DataMapCol;
import com.tordanor.vrs3.rg2.model.style.DataMapGp;
import com.tordanor.vrs3.rg2.model.style.DataMapH;
import com.tordanor.vrs3.rg2.model.style.DataMapL;
import com.tordanor.vrs3.rg2.model.style.DataMapPa;
import com.tordanor.vrs3.rg2.model.style.DataMapSa;
import com.tordanor.vrs3.rg2.model.style.DataMapSr;
import com.tordanor.vrs3.rg2.model.style.Report;
import com.tordanor.vrs3.rg2.model.style.Section;
import com.tordanor.vrs3.rg2.util.DiagnosticInfo;
import com.tordanor.vrs3.rg2.util.RGCacheFactory;
import com.tordanor.vrs3.rg2.util.RGLogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Compilation process that creates the style xml and finalizes the content of the style xml for the next process.
 * 
 */
public class CompilationProcessor
{
	/**
	 * Instance logger; it is passed to LoggingHelper along with the tenant id so that debug and
	 * warning lines can be tied to a tenant.
	 */
	private Log log = LogFactory.getLog(CompilationProcessor.class);

	/**
	 * Value stored in UseSlideMaster when the report definition's own slide-master code does not
	 * convert to a positive integer.
	 */
	private static String DEFAULT_USE_SLIDE_MASTER = "1";

	/**
	 * Constructor for CompilationProcessor
	 */
	public CompilationProcessor()
	{
		super();

	}

	/**
	 * Process compiling the Report Style XML
	 * 
	 * @param rgInputDTO
	 *            the report input holders
	 * @param styleReport
	 *            the style report
	 * @param reportDataModel
	 *            the data xml
	 */
	public void process(RGInputDTO rgInputDTO, Report styleReport, DataXML reportDataModel, Map<Long,List<EntityValueCompositeDTO>> componentRulesRepeatingEntityValuesMap) throws VermilionFatalException {
		// Captured before any work so the completion log message can report how long compilation
		// took.
		Calendar startTime = Calendar.getInstance();

		// Marks the revision as started before compiling, so the status is recorded even if
		// compilation then throws.
		RGLogHelper.updateReportRevisionStatus(rgInputDTO, "3.1.2",
				"Started Compilation");

		// Does all the compilation work; the completion message below is only written if this
		// returns without throwing.
		reportCompilation(rgInputDTO, styleReport, reportDataModel, componentRulesRepeatingEntityValuesMap);
		RGLogHelper.createReportLogMessage(rgInputDTO, "Compilation Completed", startTime);
	}

	/**
	 * Compile the Style XML Report object. Process loads main properties and
	 * components
	 * 
	 * @param rgInputDTO
	 *            the report input holders
	 * @param styleReport
	 *            the style report
	 * @param reportDataModel
	 *            the data xml
	 */
	@SuppressWarnings({ "rawtypes", "null" })
	public void reportCompilation(RGInputDTO rgInputDTO, Report styleReport, DataXML reportDataModel,
		Map<Long, List<EntityValueCompositeDTO>> componentRulesRepeatingEntityValuesMap) throws VermilionFatalException {

		// The tenant id keys the diagnostic cache lookup here and is passed to every logging and
		// utility call below.
		int tid = rgInputDTO.getRgReportInstanceDTO().getTid();
		DiagnosticInfo diagnosticInfo = RGCacheFactory.getDiagnosticInfo(tid);

		// Each Long id is turned into a string and back into an int because the style model stores
		// plain ints.
		styleReport.RepDefnId = VRMUtility.convertToInt(rgInputDTO.getRgReportInstanceDTO().getReportDefinitionDTO()
				.getReportDefinitionId().toString());
		styleReport.RepInstId = VRMUtility.convertToInt(rgInputDTO.getRgReportInstanceDTO().getReportInstanceId().toString());
		styleReport.RepRevNum = VRMUtility.convertToInt(rgInputDTO.getRgReportRevisionDTO().getRevisionNb().toString());

		// Copies tenant, build, schema and version details from the cached diagnostic info onto
		// the report for the later stages.
		styleReport.Tenant = diagnosticInfo.getTenantCode();
		styleReport.VRSBuild = diagnosticInfo.getVrsBuild();
		styleReport.VRSDBSchema = diagnosticInfo.getSysDBSchema();
		styleReport.VRSVersion = diagnosticInfo.getVrsVersion();
		styleReport.WRSBuild = diagnosticInfo.getWrsBuild();
		styleReport.WRSVersion = diagnosticInfo.getWrsVersion();

		String renderingAlertsXML = rgInputDTO.getRgReportInstanceDTO().getReportDefinitionDTO().getRenderingAlerts();
		// Alerts are only handled when the definition has non-empty alert XML; otherwise
		// RenderingAlerts on the report is left as it was.
		if (renderingAlertsXML != null && renderingAlertsXML.length() > 0) {
			RenderingAlerts renderingAlerts = new RenderingAlerts(renderingAlertsXML);
			// The tenant-specific behaviour is computed, written back into the parsed alerts and
			// serialised again, so the report carries the resolved behaviour rather than the
			// stored one.
			String calculatedBehaviour = renderingAlerts.getCalculatedAlertBehaviour(tid);
			renderingAlerts.setAlertBehaviour(calculatedBehaviour);
			styleReport.RenderingAlerts = renderingAlerts.toXML();
			log.debug("styleReport.RenderingAlerts=" + styleReport.RenderingAlerts);
		}

		String outputFormat = rgInputDTO.getRgReportRevisionDTO().getOutputFormatCd();
		String outputLangCd = rgInputDTO.getRgReportRevisionDTO().getOutputLangCd();

		LoggingHelper.logDebug(log, tid, "Section settings for Report Instance Id - "
				+ rgInputDTO.getRgReportInstanceDTO().getReportInstanceId() + ".");

		// Declared once outside the loops; the lists are cleared per component and everything is
		// cleared again at the end of each section.
		ComponentDefinitionDTO componentDefinitionDTO = null;
		DstDTO dstDTO = null;
		DataMapPa dataMapPa = null;
		DataMapSa dataMapSa = null;
		DataMapSr dataMapSr = null;
		DataMapGp dataMapGp = null;
		DataMapH dataMapH = null;
		DataMapL dataMapL = null;
		DataMapC dataMapC = null;
		DataMapCol dataMapCol = null;
		List<DataMapCol> dataMapColList = null;
		List<DataMapPa> dataMapPaList = null;
		List<DataMapSa> dataMapSaList = null;

		// Created once and reused for column names, display formats and the slide master template.
		SubstitutionProcessor substitutionProcessor = new SubstitutionProcessor(tid, rgInputDTO, outputLangCd);

		// loop through the sections
		for (Section reportSection : styleReport.SecList.Section) {
			// Recomputed for each section, since each section may have its own template.
			boolean invalidOutputFormat = false;

			if (reportSection.Template != null) {
				LoggingHelper.logDebug(log, tid, "Template based section settings starting for section - "
						+ reportSection.secNum + ".");
				String templateFile = reportSection.Template;

				// The extension is lower-cased first, so "Plan.DOCX" goes to the first branch;
				// with output format "EXCEL" it is not in that branch's list, so the section is
				// flagged. Templates with other extensions are never flagged.
				if (templateFile.toLowerCase().endsWith(".doc") || templateFile.toLowerCase().endsWith(".docx")) {
					if (!outputFormat.equals("WORD") && !outputFormat.equals("WORD2010")
							&& !outputFormat.equals("PDF") && !outputFormat.equals("PS")
							&& !outputFormat.equals("HTML") && !outputFormat.equals("CSV")
							&& !outputFormat.equals("XML")) {
						invalidOutputFormat = true;
					}
				} else if (templateFile.toLowerCase().endsWith(".ppt") || templateFile.toLowerCase().endsWith(".pptx")) {
					if (!outputFormat.equals("PPT") && !outputFormat.equals("PPT2010")
							&& !outputFormat.equals("PDFPPT") && !outputFormat.equals("CSV")
							&& !outputFormat.equals("XML")) {
						invalidOutputFormat = true;
					}
				} else if (templateFile.toLowerCase().endsWith(".xls") || templateFile.toLowerCase().endsWith(".xlsx")) {
					if (!outputFormat.equals("EXCEL") && !outputFormat.equals("EXCEL2010")
							&& !outputFormat.equals("CSV") && !outputFormat.equals("XML")) {
						invalidOutputFormat = true;
					}
				} else if (templateFile.toLowerCase().endsWith(".indd")) {
					if (!outputFormat.equals("INDD")) {
						invalidOutputFormat = true;
					}
				}
				// A mismatch is only logged as a warning and as a report log message; the section
				// is still compiled as usual.
				if (invalidOutputFormat) {
					String errorLog = "Output format incompatible with template document type, report instance id = "+rgInputDTO.getReportInstanceId();
					LoggingHelper.logWarning(log, tid, errorLog);
					RGLogHelper.createReportLogMessage(tid, rgInputDTO.getReportInstanceId(), errorLog);
				}
			}

			// Preview report modes mark the IsPreview flag to true
			int previewNumber = rgInputDTO.getRgReportInstanceDTO().getPreviewReportNb();
			// These three preview numbers set IsPreview; it is never set back to false here, so
			// any other value leaves the flag as it was.
			if (previewNumber == 4
					|| previewNumber == 2
					|| previewNumber == 3) {
				styleReport.IsPreview = true;
			}

			// These report-wide format fields do not depend on the section, so each pass through
			// the loop writes the same values again.
			styleReport.Format = outputFormat;
			styleReport.FinalFmt = VRMUtility.getFinalOutputFormat(outputFormat);
			styleReport.PreFmt = VRMUtility.getPreliminaryOutputFormat(tid, outputFormat);
			styleReport.sendOriginal = VRMUtility.isCheckoutPdfFunctionalityAvailable(tid);
			String variation = VRMUtility.getOutputFormatVariation(tid, outputFormat);
			// Both fixed words are removed regardless of case and the remainder is trimmed, so a
			// variation made only of those words becomes an empty string.
			variation = Pattern.compile("Powerpoint", Pattern.CASE_INSENSITIVE).matcher(variation).replaceAll("");
			variation = Pattern.compile("Word", Pattern.CASE_INSENSITIVE).matcher(variation).replaceAll("");
			styleReport.FmtVar = variation.trim();

			// loop through the components
			final List<Component> reportComponents = reportSection.getAllComponents();
			// A section with a null or empty component list gets only the report-level settings
			// above.
			if (reportComponents != null && reportComponents.size() > 0) {
				for (Component component : reportComponents) {
					// Cleared per component so one component's collected mappings are never
					// attached to the next one.
					dataMapPaList = null;
					dataMapSaList = null;
					dataMapColList = null;
					componentDefinitionDTO = null;

					// Add Data Source
					if (component.ComDt != null) {
						// Components are matched to their definitions by the original id held in
						// ComDt, converted to a Long key.
						componentDefinitionDTO = rgInputDTO.getRgCompositeReportComponentDTO()
								.getAllReportComponents().get(
										Long.valueOf(component.ComDt.getComponentOriginalId()));
						if (componentDefinitionDTO != null) {
							Long componentId = componentDefinitionDTO.getComponentDefinitionId();
							dstDTO = rgInputDTO.getDstDTOMap().get(componentId);
							if (dstDTO != null) {
								// The data source name comes from the data set entry keyed by the
								// definition id; if that entry is missing, DataSrc is left
								// unchanged.
								component.ComDt.DataSrc = dstDTO.getDstName();
								if (reportDataModel != null) {
									Data data = reportDataModel.getComponentData(componentId);
									if (data != null && data.errorFlag == true) {
										// RefDatFrmSrc is set to "1" only when the component's
										// data in the data model has its error flag set; otherwise
										// it is left untouched.
										component.ComDt.RefDatFrmSrc = "1";
									}
								}
							}
						}
					}

					// Grid and raw components lose their data map entirely, so no column mappings
					// are built for them.
					if (component.isGrid() || component.isRaw()) {
						component.DataMap = null;
					} else {
						// Load the data mappings for the current component
						if (component.DataMap != null && componentDefinitionDTO != null
								&& rgInputDTO.getCompDstColMapDTOMap() != null) {
							// Mappings are looked up by the component's original id and then
							// filtered below by definition id.
							final List<CompDstColMapDTO> compDstColMapDTOList = rgInputDTO
									.getCompDstColMapDTOMap().get(
											Long.valueOf(component.ComDt.getComponentOriginalId()));
							String componentName = component.ComDt.Name;
							// An empty or missing mapping list still reaches the assignments
							// below, but they change nothing because every list is null.
							if (compDstColMapDTOList != null && compDstColMapDTOList.size() > 0) {
								// Loop through the data mapping for the current
								// component
								for (CompDstColMapDTO compDstColMapDTO : compDstColMapDTOList) {
									// Only mappings whose definition id equals the resolved
									// component definition are used; the others are skipped.
									if (compDstColMapDTO.getComponentDefinitionId().equals(
											componentDefinitionDTO.getComponentDefinitionId())) {
										String preferredName = compDstColMapDTO.getPrefColNm();

										// It can be a substitution string
										if (preferredName != null) {
											// Only names containing "$" are split and resolved; a
											// plain name is used as is.
											if (preferredName.indexOf("$") >= 0) {
												// This string id is a different value from the Long
												// definition id above; it is parsed with
												// Long.valueOf below, so it must hold a number when
												// the first lookup fails.
												String componentId = component.ComDt.Id;
												List<String> segments = SubstitutionProcessor
														.parseSubstitutionString(preferredName);
												List<String> subbedSegments = new ArrayList<String>();
												for (String segment : segments) {
													// substitution
													if (segment.contains("$")) {
														String substitiutedPreferredName = null;
														// The first attempt resolves the segment against the
														// component's original id alone.
														substitiutedPreferredName = substitutionProcessor
																.searchEntity(component.ComDt
																		.getComponentOriginalId(), segment,
																		componentName);

														// If nothing is found, the lookup is retried with
														// the component's repeating entity rows, converted
														// into EntityRowDTOs holding only the entity id and
														// row id.
														if (substitiutedPreferredName == null
																|| substitiutedPreferredName.equals("")) {
															List<EntityValueCompositeDTO> repeatingEntities = componentRulesRepeatingEntityValuesMap
																	.get(Long.valueOf(componentId));
															if (repeatingEntities != null) {
																List<EntityRowDTO> entityRowDTOList = new ArrayList<EntityRowDTO>();
																for ( EntityValueCompositeDTO repEnt : repeatingEntities ) {
																	EntityRowDTO erDTO = new EntityRowDTO();
																	erDTO.setEntityId(repEnt.getEntityId());
																	erDTO.setEntityRowId(repEnt.getEntityRowId());
																	entityRowDTOList.add(erDTO);
																}
																substitiutedPreferredName = substitutionProcessor
																		.searchEntity(componentId, entityRowDTOList,
																			segment, componentName);
															}
														}

														// Resolved text replaces the segment; an unresolved
														// segment is kept as written. For example, if the
														// segments are "Sales in " and a "$" segment that
														// resolves to "North", the name becomes "Sales in
														// North".
														if (substitiutedPreferredName != null
																&& !substitiutedPreferredName.equals("")) {
															subbedSegments.add(substitiutedPreferredName);
														} else {
															// could not find
															// the value, add
															// the place
															// holder string
															// as is
															subbedSegments.add(segment);
														}
													} else // not a substitution,
													// just plain static
													// text.
													{
														subbedSegments.add(segment);
													}
												}
												// Segments are joined with no separator in their
												// original order, so static text keeps its spacing.
												StringBuilder builder = new StringBuilder();
												for (String segment : subbedSegments) {
													builder.append(segment);
												}
												preferredName = builder.toString();
											}
										} else if (compDstColMapDTO.getRstFieldDefinitionDTO() != null
												&& compDstColMapDTO.getRstFieldDefinitionDTO().getSystemColumnNm() != null) {
											// Without a preferred name, the trimmed system column
											// name becomes the tag or preferred name.
											preferredName = compDstColMapDTO.getRstFieldDefinitionDTO().getSystemColumnNm()
													.trim();
										}

										// Map the data on the data structure
										// based on the considered mapping flag
										if (component.isTemplateData()) {
											// Template-data components map only fields that have a
											// field definition, and each becomes a Col entry whose
											// Name is the system column and whose Tag is the
											// preferred name.
											if (compDstColMapDTO.getRstFieldDefinitionDTO() != null) {
												if (dataMapColList == null) {
													dataMapColList = new ArrayList<DataMapCol>();
												}
												dataMapCol = new DataMapCol();
												dataMapCol.Name = compDstColMapDTO.getRstFieldDefinitionDTO()
														.getSystemColumnNm().trim();
												dataMapCol.Tag = preferredName;
												final String displayFormat = compDstColMapDTO.getFormatNm();

												// A null or blank format becomes an empty string, a
												// format containing "$" is resolved by substitution,
												// and any other format is copied unchanged.
												if (displayFormat == null || displayFormat.trim().length() == 0) {
													dataMapCol.Format = "";
												} else if (displayFormat.indexOf("$") >= 0) {
													dataMapCol.Format = substitutionProcessor
															.searchEntity(component.ComDt.getComponentOriginalId(),
																	displayFormat, componentName);
												} else {
													dataMapCol.Format = displayFormat;
												}
												dataMapColList.add(dataMapCol);
											}
										} else {
											// The flag value picks the target: 3 and 4 add to the
											// Pa and Sa lists, while 1, 2 or 8, 5, 6 and 7 fill
											// single slots. Mappings with a null flag or any other
											// value are ignored.
											if (compDstColMapDTO.getColMapFlagFg() != null) {
												if (compDstColMapDTO.getColMapFlagFg().longValue() == 3L) {
													if (dataMapPaList == null) {
														dataMapPaList = new ArrayList<DataMapPa>();
													}
													dataMapPa = new DataMapPa();
													dataMapPa.Pref = preferredName;
													dataMapPa.Val = compDstColMapDTO.getRstFieldDefinitionDTO()
															.getSystemColumnNm().trim();
													dataMapPaList.add(dataMapPa);
												} else if (compDstColMapDTO.getColMapFlagFg().longValue() == 4L) {
													if (dataMapSaList == null) {
														dataMapSaList = new ArrayList<DataMapSa>();
													}
													dataMapSa = new DataMapSa();
													dataMapSa.Pref = preferredName;
													dataMapSa.Val = compDstColMapDTO.getRstFieldDefinitionDTO()
															.getSystemColumnNm().trim();
													dataMapSaList.add(dataMapSa);
												} else if (compDstColMapDTO.getColMapFlagFg().longValue() == 1L) {
													dataMapSr = new DataMapSr();
													dataMapSr.Pref = preferredName;
													dataMapSr.Val = compDstColMapDTO.getRstFieldDefinitionDTO()
															.getSystemColumnNm().trim();
													// Single-slot entries are overwritten, so when two
													// mappings share one of these flags, the later one
													// in the list wins.
													component.DataMap.Sr = dataMapSr;
												} else if (compDstColMapDTO.getColMapFlagFg().longValue() == 2L
														|| compDstColMapDTO.getColMapFlagFg().longValue() == 8L) {
													dataMapGp = new DataMapGp();
													dataMapGp.Pref = preferredName;
													dataMapGp.Val = compDstColMapDTO.getRstFieldDefinitionDTO()
															.getSystemColumnNm().trim();
													component.DataMap.Gp = dataMapGp;
												} else if (compDstColMapDTO.getColMapFlagFg().longValue() == 5L) {
													dataMapH = new DataMapH();
													dataMapH.Pref = preferredName;
													dataMapH.Val = compDstColMapDTO.getRstFieldDefinitionDTO()
															.getSystemColumnNm().trim();
													component.DataMap.H = dataMapH;
												} else if (compDstColMapDTO.getColMapFlagFg().longValue() == 6L) {
													dataMapL = new DataMapL();
													dataMapL.Pref = preferredName;
													dataMapL.Val = compDstColMapDTO.getRstFieldDefinitionDTO()
															.getSystemColumnNm().trim();
													component.DataMap.L = dataMapL;
												} else if (compDstColMapDTO.getColMapFlagFg().longValue() == 7L) {
													dataMapC = new DataMapC();
													dataMapC.Pref = preferredName;
													dataMapC.Val = compDstColMapDTO.getRstFieldDefinitionDTO()
															.getSystemColumnNm().trim();
													component.DataMap.C = dataMapC;
												}
											}
										}
									}
								}
							}

							// The lists replace the data map's lists only when they hold entries,
							// so existing Col, Pa or Sa values survive a component that produced
							// none.
							if (dataMapColList != null && dataMapColList.size() > 0) {
								component.DataMap.Col = dataMapColList;
							}

							if (dataMapPaList != null && dataMapPaList.size() > 0) {
								component.DataMap.Pa = dataMapPaList;
							}

							if (dataMapSaList != null && dataMapSaList.size() > 0) {
								component.DataMap.Sa = dataMapSaList;
							}
						}
					}
				}
			}
			// Clears the shared working variables so no definition, data set or mapping carries
			// over into the next section.
			componentDefinitionDTO = null;
			dataMapCol = null;
			dataMapPa = null;
			dataMapSa = null;
			dataMapSr = null;
			dataMapPaList = null;
			dataMapSaList = null;
			dataMapColList = null;
			dstDTO = null;
		}

		// build the entity values string
		if (reportDataModel != null && rgInputDTO.getRgReportEntityInstAndEntityValueDTOMap() != null
				&& rgInputDTO.getRgReportEntityInstAndEntityValueDTOMap().size() > 0) {
			// The string is built only when the input holds at least one entity instance value.
			EntityValueCompositeDTO entityValueCompositeDTO = null;

			// Starts from an empty string when unset, so the appends below add to any existing
			// text and never produce "null".
			if (reportDataModel.EntityValues == null) {
				reportDataModel.EntityValues = "";
			}

			// Entries are appended in the map's key iteration order, and null values are skipped.
			for (final Iterator it = rgInputDTO.getRgReportEntityInstAndEntityValueDTOMap().keySet().iterator(); it
					.hasNext();) {
				entityValueCompositeDTO = rgInputDTO.getRgReportEntityInstAndEntityValueDTOMap().get(it.next());
				if (entityValueCompositeDTO != null) {
					// Each entry adds a bracketed pair, so two entities give a string such as
					// "[Region='East'][Unit='A']".
					reportDataModel.EntityValues += "[" + entityValueCompositeDTO.getEntityName() + "='"
							+ entityValueCompositeDTO.getValueUn() + "']";
				}
			}
		}

		// Slide master settings apply to the three PPT output formats, and also whenever the
		// preliminary format worked out earlier is "PPT".
		if (outputFormat.equals("PPT") || outputFormat.equals("PDFPPT")
				|| outputFormat.equals("PPT2010") || "PPT".equals(styleReport.PreFmt)) {
			// Slide Master Template
			LoggingHelper.logDebug(log, tid, "Slide Master settings for Report Instance Id - "
					+ rgInputDTO.getRgReportInstanceDTO().getReportInstanceId() + ".");
			ReportDefinitionDTO reportDefinitionDTO = rgInputDTO.getRgReportInstanceDTO().getReportDefinitionDTO();
			// Starts empty so that a missing report definition skips the block below.
			String slideMasterTemplate = "";
			if (reportDefinitionDTO != null) {
				slideMasterTemplate = reportDefinitionDTO.getSlideMasterTemplate();
			}

			// Nothing is set on the report when the definition has no slide master template.
			if (slideMasterTemplate != null && slideMasterTemplate.length() > 0) {
				if (reportDefinitionDTO != null) {
					// It can be a substitution string
					if (slideMasterTemplate.indexOf("$") >= 0) {
						// The report-level lookup passes "0" as the component id and an empty
						// component name, since the template belongs to no component.
						String resolvedValue = substitutionProcessor.searchEntity("0", slideMasterTemplate, "");

						// When resolution yields nothing, the raw "$" string is kept as the
						// template and an "ERR" message is added to the report log.
						if (resolvedValue != null && !resolvedValue.isEmpty())
							slideMasterTemplate = resolvedValue;
						else {
							String cautionText = "Value '" + slideMasterTemplate + "' is unresolved.";
							RGLogHelper.createReportLogMessage(rgInputDTO, cautionText, "ERR");
						}
					}

					styleReport.SlideMasterTemplate = slideMasterTemplate;
					// A slide-master code that converts to a positive integer is copied as given;
					// anything else falls back to the default.
					if (VRMUtility.convertToInt(reportDefinitionDTO.getUseSlideMasterCode()) > 0) {
						styleReport.UseSlideMaster = reportDefinitionDTO.getUseSlideMasterCode();
					} else {
						styleReport.UseSlideMaster = DEFAULT_USE_SLIDE_MASTER;
					}
				}
			}
		}

		if (outputFormat.equals("HTML")) {
			// Separate HTML content files including headers and footers
			// information
			LoggingHelper.logDebug(log, tid, "HTML Content including headers and footers settings for Report Instance Id - "
							+ rgInputDTO.getRgReportInstanceDTO().getReportInstanceId() + ".");
			ReportDefinitionDTO reportDefinitionDTO = rgInputDTO.getRgReportInstanceDTO().getReportDefinitionDTO();
			// Starts empty so that a missing definition leaves the HTML settings unset.
			String htmlContent = "";
			if (reportDefinitionDTO != null) {
				htmlContent = reportDefinitionDTO.getSeparateFilesCode();
			}

			// The header and footer flags are only set when a separate-files code is present.
			if (htmlContent != null && htmlContent.length() > 0) {
				styleReport.HTMLContent = htmlContent;
				styleReport.IncludeSectionHeaders = EntityUtil.getBoolean(reportDefinitionDTO.getIncludeHeaders());
				styleReport.IncludeSectionFooters = EntityUtil.getBoolean(reportDefinitionDTO.getIncludeFooters());
			}
		}

		if (outputFormat.equals("CSV")) {
			// CSV data and row delimeter
			LoggingHelper.logDebug(log, tid, "CSV output delimeter settings for Report Instance Id - "
					+ rgInputDTO.getRgReportInstanceDTO().getReportInstanceId() + ".");
			ReportDefinitionDTO reportDefinitionDTO = rgInputDTO.getRgReportInstanceDTO().getReportDefinitionDTO();
			// The data delimiter defaults to an empty string when no report definition is
			// available.
			String csvDataDelimeter = "";
			if (reportDefinitionDTO != null) {
				csvDataDelimeter = reportDefinitionDTO.getCsvDataDelimeter();
			}

			styleReport.CSVDataDelimeter = csvDataDelimeter;
			// The remaining CSV settings are always copied from the definition, and the two header
			// flags are converted to booleans through EntityUtil.
			styleReport.CSVFieldDelimeter = reportDefinitionDTO.getCsvFieldDelimeter();
			styleReport.CSVRowTerminator = reportDefinitionDTO.getCsvRowTerminator();
			styleReport.CSVIncludeFieldHeaders = EntityUtil.getBoolean(reportDefinitionDTO.getCsvFieldHeadersFlag());
			styleReport.CSVIncludeRowHeader = EntityUtil.getBoolean(reportDefinitionDTO.getCsvRowHeadersFlag());
		}

	}
}
