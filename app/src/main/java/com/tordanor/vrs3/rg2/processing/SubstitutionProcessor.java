/*
 * Replaces the substitution variables in a report's style and data models: entity variables
 * ($Entity.field$, resolved through RGEntityHelper against the component, the given entity rows and
 * the report instance), the built-in system variables ($reportName$, $sectionName$, $sectionNum$,
 * $sectionNumRestart[(n)]$, $numSections$, $componentName$, $reportOutputFormat$,
 * $reportDocExtension$, $reportOutputCode$) and the TOC references ($sectionRef(id)$,
 * $entryRef(id)$). process() walks the sections twice: the first pass records the
 * $TOCIdentifier(id)$ markers of the TOC entries with their section numbers, the second substitutes
 * every text field of each component and its data, and resolves the references. An unknown entity
 * variable is left as written; a known one with no value becomes empty.
 */
package com.tordanor.vrs3.rg2.processing;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.util.TocIdentifierHelper;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;
import com.tordanor.vrs3.core.ejb3.dto.EntityFieldDTO;
import com.tordanor.vrs3.core.ejb3.dto.EntityFieldValueDTO;
import com.tordanor.vrs3.core.ejb3.dto.EntityRowDTO;
import com.tordanor.vrs3.reportdefinition.biz.data.ComponentDataColumn;
import com.tordanor.vrs3.reportdefinition.biz.data.ComponentDataRecord;
import com.tordanor.vrs3.reportdefinition.biz.data.GridCell;
import com.tordanor.vrs3.reportdefinition.biz.data.GridComponent;
import com.tordanor.vrs3.reportdefinition.biz.data.RawComponent;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFootnote;
import com.tordanor.vrs3.reportdefinition.util.ComponentUtility;
import com.tordanor.vrs3.reportdefinition.util.GridComponentContentHandler;
import com.tordanor.vrs3.reportdefinition.util.RawComponentContentHandler;
import com.tordanor.vrs3.rg2.ejb3.dto.BaseRGInputDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportRevisionDTO;
import com.tordanor.vrs3.rg2.model.common.ChartStyleUtil;
import com.tordanor.vrs3.rg2.model.data.Data;
import com.tordanor.vrs3.rg2.model.data.DataXML;
import com.tordanor.vrs3.rg2.model.style.ChartAxis;
import com.tordanor.vrs3.rg2.model.style.ChartDefault;
import com.tordanor.vrs3.rg2.model.style.ChartDefaultVLabel;
import com.tordanor.vrs3.rg2.model.style.ChartStyle;
import com.tordanor.vrs3.rg2.model.style.ChartTitle;
import com.tordanor.vrs3.rg2.model.style.ChartVLabel;
import com.tordanor.vrs3.rg2.model.style.Component;
import com.tordanor.vrs3.rg2.model.style.Footnote;
import com.tordanor.vrs3.rg2.model.style.Heading;
import com.tordanor.vrs3.rg2.model.style.Report;
import com.tordanor.vrs3.rg2.model.style.Section;
import com.tordanor.vrs3.rg2.model.style.TableOfContentsStyle;
import com.tordanor.vrs3.rg2.model.style.TextComponentStyle;
import com.tordanor.vrs3.rg2.util.MultilingualDateDecimalFormat;
import com.tordanor.vrs3.rg2.util.RGConstants;
import com.tordanor.vrs3.rg2.util.RGEntityHelper;
import com.tordanor.vrs3.rg2.util.RGLogHelper;
import com.tordanor.vrs3.rg2.util.RGThreadCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One instance keeps its section counter, section total and TOC identifier map across calls, so
 * the numbers and references a call produces depend on the calls made before it on the same
 * instance.
 */
public class SubstitutionProcessor {

	private Log log = LogFactory.getLog(SubstitutionProcessor.class);

	/** A whole $...$ token, as split out by parseSubstitutionString. */
	private static final Pattern SUBSTITUTION_TOKEN_PATTERN = Pattern.compile("\\$[^\\$]+\\$");

	private int tid;
	private BaseRGInputDTO inputDTO;
	/**
	 * Target language for numeric entity values and for re-parsing component data; while it is
	 * null, numeric entity values are not reformatted.
	 */
	private String outputLanguageCode;
	private Report report;
	/**
	 * Only the full constructor sets this; while it is null substituteData returns at once, so no
	 * component data is touched.
	 */
	private DataXML dataXML;
	private String reportName;
	private String outputFormat;
	/**
	 * Counts sections from 1 during each pass of process(); restart variables overwrite it, and
	 * while it is 0 $sectionNum$ is left as written.
	 */
	private int currentSectionNumber = 0;
	/**
	 * Set by process() or searchEntityAndSystemVariable; at 0 $numSections$ is left as written.
	 */
	private int numberOfSections = 0;
	/** TOC identifiers found on the first pass of process(). */
	private Map<String, TocIdentifierHelper> tocIdentifierMap = new HashMap<String, TocIdentifierHelper>();

	/**
	 * Substitution over the whole style and data model of a report, run by process().
	 */
	public SubstitutionProcessor(int tid, Report report, DataXML dataXML, RGInputDTO rgInputDTO, String outputLanguageCode) {
		// Chaining to the short constructor reuses its lookup of the report name and output
		// format.
		this(tid, rgInputDTO, outputLanguageCode);
		this.report = report;
		this.dataXML = dataXML;
	}

	/**
	 * Substitution of single texts through the search methods.
	 */
	public SubstitutionProcessor(int tid, BaseRGInputDTO inputDTO, String outputLanguageCode) {
		this.tid = tid;
		this.inputDTO = inputDTO;
		this.outputLanguageCode = outputLanguageCode;
		// Only an RGInputDTO with a revision supplies the output format; for any other DTO
		// outputFormat stays null, so the format, extension and output-code variables are left
		// unsubstituted.
		if (inputDTO instanceof RGInputDTO) {
			RgReportRevisionDTO rgReportRevisionDTO = ((RGInputDTO) inputDTO).getRgReportRevisionDTO();
			if (rgReportRevisionDTO != null) {
				this.reportName = rgReportRevisionDTO.getReportName();
				this.outputFormat = rgReportRevisionDTO.getOutputFormatCd();
			}
		} else if (inputDTO != null) {
			// Without a revision, the report definition name is used as the report name.
			this.reportName = inputDTO.getReportDefinitionName();
		}
	}

	/**
	 * Substitutes the variables of every section template, component style and component data of
	 * the report.
	 */
	public void process() throws VermilionFatalException {
		Calendar startTime = Calendar.getInstance();
		// process() needs an RGInputDTO: the cast throws for any other input type, and it does so
		// before the try block that logs failures.
		RGInputDTO rgInputDTO = (RGInputDTO) inputDTO;
		RGLogHelper.updateReportRevisionStatus(rgInputDTO, "3.2", RGConstants.REPORT_LOG_MESSAGE_SUBSTITUTION_STARTED);

		// Holds the id of the last component reached, so the error message can name it; it stays
		// empty if the failure comes before any component.
		String componentId = "";
		try {
			if (report != null && report.SecList != null && report.SecList.Section != null) {
				numberOfSections = report.getNumberOfSections();
				List<Section> sections = report.getAllSections();

				// section templates take entity variables only
				for (Section section : sections) {
					if (section.Template != null) {
						// Templates are given component id 0 and no entity rows, and system
						// variables in them are not replaced here.
						section.Template = substituteEntityVariables(0L, null, section.Template);
					}
				}

				// the first pass collects the TOC identifiers, the second substitutes and resolves
				// the references to them
				for (int pass = 0; pass < 2; pass++) {
					// Both passes visit the sections in the same order and restart the counter
					// from 0. This keeps the section numbers recorded with TOC identifiers on the
					// first pass equal to the numbers seen on the second.
					boolean resolveReferences = (pass == 1);
					currentSectionNumber = 0;
					for (Section section : sections) {
						// Incremented once per section, so a restart variable that set the number
						// to 1 makes the next section number 2.
						currentSectionNumber++;
						for (Component component : section.getAllComponents()) {
							// Components without details or style are skipped and do not update
							// componentId.
							if (component != null && component.ComDt != null && component.Style != null) {
								componentId = component.ComDt.Id;
								substituteComponent(component, section.Name, resolveReferences);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			String errorMessage = "Error occurred while substituting report instance " + rgInputDTO.getReportInstanceId()
					+ ", component id " + componentId + " => " + e.getMessage();
			LoggingHelper.logError(log, tid, errorMessage, e);
			RGLogHelper.createReportLogError(tid, rgInputDTO.getReportInstanceId().longValue(), errorMessage, e);
			throw new VermilionFatalException(errorMessage, 10, e);
		}

		// Reached only when no exception was thrown, so a failed run logs an error but no
		// completion message.
		RGLogHelper.createReportLogMessage(rgInputDTO, RGConstants.REPORT_LOG_MESSAGE_SUBSTITUTION_COMPLETED, startTime);
	}

	/**
	 * Substitutes the entity and system variables in the text for the component.
	 * 
	 * @return the substituted text, null for null text
	 */
	public String searchEntity(String componentId, String text, String componentName) throws VermilionFatalException {
		// No section name is passed, so $sectionName$ stays as written, while $sectionNum$ uses
		// whatever counter value earlier calls left on this instance.
		return searchSystemVariable(substituteEntityVariables(toComponentId(componentId), null, text), null, componentName);
	}

	/**
	 * As searchEntity(componentId, text, componentName), also resolving entities from the given
	 * entity rows.
	 */
	public String searchEntity(String componentId, List<EntityRowDTO> entityRowDTOList, String text, String componentName)
			throws VermilionFatalException {
		return searchSystemVariable(substituteEntityVariables(toComponentId(componentId), entityRowDTOList, text), null, componentName);
	}

	/**
	 * Substitutes the entity variables (resolved from the component and the given entity rows) and
	 * the system variables of a section of the report in the text.
	 */
	public String searchEntityAndSystemVariable(String text, String componentId, List<EntityRowDTO> entityRowDTOList,
			String sectionName, int numberOfSections, String componentName) throws VermilionFatalException {
		// The total is stored on the instance, so it also applies to later calls that do not pass
		// one.
		this.numberOfSections = numberOfSections;
		return searchSystemVariable(substituteEntityVariables(toComponentId(componentId), entityRowDTOList, text), sectionName, componentName);
	}

	/**
	 * Splits the text into its $...$ tokens and the plain text between them, in order; for
	 * example "Sales in $Region.name$" gives "Sales in " and "$Region.name$".
	 */
	public static List<String> parseSubstitutionString(String text) {
		List<String> segments = new ArrayList<String>();
		// A null text gives an empty list, not null.
		if (text == null) {
			return segments;
		}
		Matcher matcher = SUBSTITUTION_TOKEN_PATTERN.matcher(text);
		// Index just past the last token copied; text before a token and after the last one
		// becomes its own segment. For "$a$ and $b$" the segments are "$a$", " and ", "$b$".
		int copied = 0;
		while (matcher.find()) {
			if (matcher.start() > copied) {
				segments.add(text.substring(copied, matcher.start()));
			}
			segments.add(matcher.group());
			copied = matcher.end();
		}
		if (copied < text.length()) {
			segments.add(text.substring(copied));
		}
		return segments;
	}

	/**
	 * Replaces the report variables $reportName$, $reportOutputFormat$ (the format description),
	 * $reportDocExtension$ and $reportOutputCode$ in the text; a variable whose value is blank is
	 * left as written.
	 */
	public static String searchReportVariables(String text, String reportName, String outputFormatExtension,
			String outputFormatDescription, String outputFormat) {
		if (text == null) {
			return null;
		}
		String result = text;
		if (isNotBlank(reportName)) {
			// The constants are used as regular expressions, and each value goes through
			// quoteReplacement, so a "$" or "\" in a report name is inserted literally rather than
			// read as a group reference.
			result = result.replaceAll(SubstitutionConstants.REPORT_NAME, Matcher.quoteReplacement(reportName));
		}
		if (isNotBlank(outputFormatDescription)) {
			result = result.replaceAll(SubstitutionConstants.REPORT_OUTPUT_FORMAT, Matcher.quoteReplacement(outputFormatDescription));
		}
		if (isNotBlank(outputFormatExtension)) {
			result = result.replaceAll(SubstitutionConstants.REPORT_DOC_EXTENSION, Matcher.quoteReplacement(outputFormatExtension));
		}
		if (isNotBlank(outputFormat)) {
			result = result.replaceAll(SubstitutionConstants.REPORT_OUTPUT_CODE, Matcher.quoteReplacement(outputFormat));
		}
		return result;
	}

	// ------------------------------------------------------------------------------------------
	// Components

	private void substituteComponent(Component component, String sectionName, boolean resolveReferences)
			throws VermilionFatalException, VermilionNonFatalException {
		// The style's type wins over the type in the component details; with neither, the
		// component is left alone.
		String type = component.Style.getType();
		if (type == null) {
			type = component.ComDt.Type;
		}
		if (type == null) {
			return;
		}
		if (type.equalsIgnoreCase("Text")) {
			substituteText(component, sectionName, resolveReferences);
		} else if (type.toLowerCase().contains("chart")) {
			substituteChart(component, sectionName, resolveReferences);
		} else if (type.equalsIgnoreCase("Grid")) {
			substituteGrid(component, sectionName, resolveReferences);
		} else if (type.equalsIgnoreCase("TOC") || type.equalsIgnoreCase("TableOfContents")) {
			substituteTOC(component, sectionName, resolveReferences);
		} else if (type.equalsIgnoreCase("Raw")) {
			substituteRaw(component, sectionName, resolveReferences);
		} else if (type.equalsIgnoreCase("TemplateData") && resolveReferences) {
			substituteData(component, sectionName);
		}
	}

	private void substituteText(Component component, String sectionName, boolean resolveReferences)
			throws VermilionFatalException, VermilionNonFatalException {
		TextComponentStyle style = (TextComponentStyle) component.Style;
		if (style.Default != null) {
			// The TOC entry is visited on both passes: the first records its identifier, the
			// second substitutes it.
			style.Default.TocDt = substituteTocField(component, sectionName, resolveReferences, style.Default.TocDt);
		}
		if (resolveReferences) {
			// Data is substituted only when the component's PrsvFrm flag is false.
			if (!component.ComDt.PrsvFrm) {
				substituteData(component, sectionName);
			}
			substituteHeading(component, sectionName, style.Hd);
		}
	}

	private void substituteChart(Component component, String sectionName, boolean resolveReferences)
			throws VermilionFatalException, VermilionNonFatalException {
		ChartStyleUtil util = new ChartStyleUtil();
		// Chart parts come from ChartStyleUtil, and any part it returns as null is skipped.
		ChartStyle chartStyle = util.getChartStyle(component.Style);
		if (chartStyle == null) {
			return;
		}
		ChartDefault chartDefault = util.getChartDefault(chartStyle);
		if (chartDefault != null) {
			chartDefault.Toc = substituteTocField(component, sectionName, resolveReferences, chartDefault.Toc);
		}
		// Everything after the TOC entry waits for the second pass, when the TOC references can be
		// resolved.
		if (!resolveReferences) {
			return;
		}
		substituteData(component, sectionName);

		ChartTitle title = util.getChartTitle(chartStyle);
		if (title != null) {
			title.Text = substituteField(component, sectionName, title.Text);
		}
		substituteHeading(component, sectionName, chartStyle.Hd);
		if (chartStyle.Caption != null) {
			chartStyle.Caption.Text = substituteField(component, sectionName, chartStyle.Caption.Text);
			substituteFootnote(component, sectionName, chartStyle.Caption.Footnote);
		}
		// The six axes are gathered so their titles and value label formats are substituted in one
		// loop; null axes are skipped.
		ChartAxis[] axes = { util.getChartPHAxis(chartStyle), util.getChartPVAxis(chartStyle), util.getChartSHAxis(chartStyle),
				util.getChartSVAxis(chartStyle), util.getChartVAxis(chartStyle), util.getChartHAxis(chartStyle) };
		for (ChartAxis axis : axes) {
			if (axis != null) {
				axis.Title = substituteField(component, sectionName, axis.Title);
				axis.ValLabFor = substituteField(component, sectionName, axis.ValLabFor);
			}
		}
		ChartVLabel vLabel = util.getChartVLabel(chartStyle);
		// Value and series formats are substituted only for the default value label type.
		if (vLabel instanceof ChartDefaultVLabel) {
			ChartDefaultVLabel defaultVLabel = (ChartDefaultVLabel) vLabel;
			defaultVLabel.ValFormat = substituteField(component, sectionName, defaultVLabel.ValFormat);
			defaultVLabel.SerFormat = substituteField(component, sectionName, defaultVLabel.SerFormat);
		}
	}

	private void substituteGrid(Component component, String sectionName, boolean resolveReferences)
			throws VermilionFatalException, VermilionNonFatalException {
		// A Grid component's style must be a GridComponentContentHandler, or this cast fails.
		GridComponent gridComponent = ((GridComponentContentHandler) component.Style).getGridComponent();
		if (gridComponent == null) {
			return;
		}
		if (gridComponent.getGridSettings() != null) {
			gridComponent.getGridSettings().setGridTOCEntry(
					substituteTocField(component, sectionName, resolveReferences, gridComponent.getGridSettings().getGridTOCEntry()));
		}
		if (!resolveReferences) {
			return;
		}
		if (!component.ComDt.PrsvFrm) {
			substituteData(component, sectionName);
		}
		if (gridComponent.getPrecedingHeading() != null) {
			gridComponent.getPrecedingHeading().setHeadingText(
					substituteField(component, sectionName, gridComponent.getPrecedingHeading().getHeadingText()));
			substituteFootnote(component, sectionName, gridComponent.getPrecedingHeading().getFootnote());
		}
		if (gridComponent.getGridCells() != null) {
			for (GridCell gridCell : gridComponent.getGridCells()) {
				gridCell.setCellValue(substituteField(component, sectionName, gridCell.getCellValue()));
				gridCell.setCellValueFormat(substituteField(component, sectionName, gridCell.getCellValueFormat()));
				gridCell.setCellRepeatText(substituteField(component, sectionName, gridCell.getCellRepeatText()));
				substituteFootnote(component, sectionName, gridCell.getFootnote());
			}
		}
		if (gridComponent.getCaption() != null) {
			gridComponent.getCaption().setCaptionText(substituteField(component, sectionName, gridComponent.getCaption().getCaptionText()));
			substituteFootnote(component, sectionName, gridComponent.getCaption().getFootnote());
		}
		if (gridComponent.getNoData() != null) {
			gridComponent.getNoData().setNoDataText(substituteField(component, sectionName, gridComponent.getNoData().getNoDataText()));
			substituteFootnote(component, sectionName, gridComponent.getNoData().getFootnote());
		}
		if (gridComponent.getPagination() != null) {
			gridComponent.getPagination().setPrecedingHeadingContText(
					substituteField(component, sectionName, gridComponent.getPagination().getPrecedingHeadingContText()));
		}
	}

	private void substituteTOC(Component component, String sectionName, boolean resolveReferences)
			throws VermilionFatalException, VermilionNonFatalException {
		// TOC components have only a TOC entry and a heading to substitute; the heading waits for
		// the second pass.
		TableOfContentsStyle style = (TableOfContentsStyle) component.Style;
		if (style.Default != null) {
			style.Default.TocDt = substituteTocField(component, sectionName, resolveReferences, style.Default.TocDt);
		}
		if (resolveReferences) {
			substituteHeading(component, sectionName, style.Hd);
		}
	}

	private void substituteRaw(Component component, String sectionName, boolean resolveReferences)
			throws VermilionFatalException, VermilionNonFatalException {
		RawComponent rawComponent = ((RawComponentContentHandler) component.Style).getRawComponent();
		if (rawComponent == null) {
			return;
		}
		// The raw TOC entry is handled on both passes, while the source file and slide number
		// below are substituted only on the second.
		if (rawComponent.getContent() != null) {
			rawComponent.getContent().setRawTOCEntry(
					substituteTocField(component, sectionName, resolveReferences, rawComponent.getContent().getRawTOCEntry()));
		}
		if (!resolveReferences) {
			return;
		}
		if (rawComponent.getPrecedingHeading() != null) {
			rawComponent.getPrecedingHeading().setHeadingText(
					substituteField(component, sectionName, rawComponent.getPrecedingHeading().getHeadingText()));
			substituteFootnote(component, sectionName, rawComponent.getPrecedingHeading().getFootnote());
		}
		if (rawComponent.getCaption() != null) {
			rawComponent.getCaption().setCaptionText(substituteField(component, sectionName, rawComponent.getCaption().getCaptionText()));
			substituteFootnote(component, sectionName, rawComponent.getCaption().getFootnote());
		}
		if (rawComponent.getContent() != null) {
			rawComponent.getContent().setRawSourceFile(substituteField(component, sectionName, rawComponent.getContent().getRawSourceFile()));
			rawComponent.getContent().setRawSlideNumber(substituteField(component, sectionName, rawComponent.getContent().getRawSlideNumber()));
		}
	}

	private void substituteHeading(Component component, String sectionName, Heading heading) throws VermilionFatalException {
		if (heading != null) {
			heading.Text = substituteField(component, sectionName, heading.Text);
			if (heading.Footnote != null) {
				heading.Footnote.FnTxt = substituteField(component, sectionName, heading.Footnote.FnTxt);
			}
		}
	}

	/**
	 * The two overloads cover the footnote type of the data model and that of the style model; a
	 * null footnote is ignored.
	 */
	private void substituteFootnote(Component component, String sectionName, VRSFootnote footnote) throws VermilionFatalException {
		if (footnote != null) {
			footnote.setFootnoteText(substituteField(component, sectionName, footnote.getFootnoteText()));
		}
	}

	private void substituteFootnote(Component component, String sectionName, Footnote footnote) throws VermilionFatalException {
		if (footnote != null) {
			footnote.FnTxt = substituteField(component, sectionName, footnote.FnTxt);
		}
	}

	/**
	 * Substitutes the component's data values and error messages; data values are then parsed
	 * from the component language into the output language.
	 */
	private void substituteData(Component component, String sectionName) throws VermilionFatalException {
		if (dataXML == null || dataXML.Data == null) {
			return;
		}
		Long componentId = toComponentId(component.ComDt.Id);
		Data data = dataXML.getComponentData(componentId);
		// A component with no data in the data model is skipped.
		if (data == null) {
			return;
		}
		String componentLanguageCode = component.ComDt.Language;
		// A blank component language falls back to the output language, so the values are then
		// parsed from and into the same language.
		if (componentLanguageCode == null || componentLanguageCode.trim().length() == 0) {
			componentLanguageCode = outputLanguageCode;
		}
		if (data.getComponentDataSet() != null) {
			ComponentUtility componentUtility = new ComponentUtility();
			for (ComponentDataRecord record : data.getComponentDataSet().getDataRecords()) {
				if (record.getDataColumns() != null) {
					for (ComponentDataColumn column : record.getDataColumns()) {
						// Each formatted value is substituted first and then passed to parseText,
						// from the component language to the output language; null values are left
						// untouched.
						String value = substituteField(component, sectionName, column.getFormattedValue());
						if (value != null) {
							column.setFormattedValue(componentUtility.parseText(tid, value, componentLanguageCode, outputLanguageCode));
						}
					}
				}
			}
		}
		if (data.Error != null) {
			for (int i = 0; i < data.Error.size(); i++) {
				// Error messages get entity and system variables but not TOC references, and they
				// are not re-parsed into the output language.
				data.Error.set(i, searchSystemVariable(substituteEntityVariables(componentId, null, data.Error.get(i)),
						sectionName, component.ComDt.Name));
			}
		}
	}

	/**
	 * A TOC entry: on the first pass its substituted text is only recorded against its TOC
	 * identifier and the field is kept; on the second pass it is substituted like any field.
	 */
	private String substituteTocField(Component component, String sectionName, boolean resolveReferences, String text)
			throws VermilionFatalException {
		if (resolveReferences) {
			return substituteField(component, sectionName, text);
		}
		// On the first pass the substituted entry is only recorded, and the field keeps its
		// original text so the second pass can substitute it again with references resolved. For
		// example, an entry carrying a TOC identifier marker in the third section is stored as
		// section 3, with the marker removed.
		if (text != null) {
			updateTOCIdentifier(searchSystemVariable(substituteEntityVariables(toComponentId(component.ComDt.Id), null, text),
					sectionName, component.ComDt.Name));
		}
		return text;
	}

	/**
	 * Entity variables, then system variables, then TOC references.
	 */
	private String substituteField(Component component, String sectionName, String text) throws VermilionFatalException {
		if (text == null) {
			return null;
		}
		// Entity variables go first, so system variables inside entity values are replaced as
		// well; TOC references go last, after any variables inside them are resolved.
		String result = substituteEntityVariables(toComponentId(component.ComDt.Id), null, text);
		result = searchSystemVariable(result, sectionName, component.ComDt.Name);
		return searchRefSystemVariable(result);
	}

	// ------------------------------------------------------------------------------------------
	// Variables

	/**
	 * Replaces each entity variable whose entity field exists with the field's value for the
	 * component; after a variable that is not an entity field the search goes on one character
	 * further, so a variable sharing its opening $ with the unknown one's closing $ is still found.
	 */
	private String substituteEntityVariables(Long componentId, List<EntityRowDTO> entityRowDTOList, String text)
			throws VermilionFatalException {
		// Text without a dollar sign is returned as it is, and so is null.
		if (text == null || text.indexOf(SubstitutionConstants.DOLLAR_CHAR) < 0) {
			return text;
		}
		StringBuilder result = new StringBuilder();
		Matcher matcher = SubstitutionConstants.ENTITY_VAR_PATTERN.matcher(text);
		// copied marks the end of the text already moved into the result; searchFrom is where the
		// next find starts. Trace: in "Hi $Region.name$!" with the value "East", the match runs
		// from 3 to 16, "Hi East" is appended, both indexes move to 16, and the tail "!" gives "Hi
		// East!".
		int copied = 0;
		int searchFrom = 0;
		while (searchFrom < text.length() && matcher.find(searchFrom)) {
			String entityName = matcher.group(1);
			String fieldName = matcher.group(2);
			// A leading underscore is dropped from the entity name before the lookup.
			if (entityName.charAt(0) == '_') {
				entityName = entityName.substring(1);
			}
			String value = getEntityFieldValue(componentId, entityRowDTOList, entityName, fieldName);
			if (value != null) {
				result.append(text, copied, matcher.start()).append(value);
				copied = matcher.end();
				searchFrom = matcher.end();
			} else {
				// An unknown variable is not copied yet and copied stays where it is, so the
				// variable reaches the result unchanged through a later append or the tail.
				searchFrom = matcher.start() + 1;
			}
		}
		result.append(text.substring(copied));
		return result.toString();
	}

	/**
	 * @return the formatted value of the entity field, or null when the entity has no such field
	 */
	private String getEntityFieldValue(Long componentId, List<EntityRowDTO> entityRowDTOList, String entityName, String fieldName)
			throws VermilionFatalException {
		RGThreadCache rgThreadCache = inputDTO.getRgThreadCache();
		// The thread cache is checked first; only on a miss is the remote entity field service
		// asked. Only fields the service finds are cached, so an unknown field is looked up again
		// at each occurrence.
		EntityFieldDTO entityFieldDTO = rgThreadCache.getEntityFieldDTO(fieldName, entityName);
		if (entityFieldDTO == null) {
			entityFieldDTO = RemoteEJB3ServiceLocator.getInstance().getEntityFieldService().getEntityFieldByName(tid, entityName, fieldName);
			if (entityFieldDTO == null) {
				// Returning null tells substituteEntityVariables the variable is unknown, so it is
				// left as written.
				return null;
			}
			rgThreadCache.addEntityFieldDTO(entityName, fieldName, entityFieldDTO);
		}
		EntityFieldValueDTO entityFieldValueDTO;
		// With entity rows the value is resolved from those rows; otherwise RGEntityHelper
		// resolves it for the component alone.
		if (entityRowDTOList != null) {
			entityFieldValueDTO = RGEntityHelper.getEntityValue(tid, inputDTO, componentId, entityRowDTOList, entityFieldDTO);
		} else {
			entityFieldValueDTO = RGEntityHelper.getEntityValue(tid, inputDTO, componentId, entityFieldDTO);
		}
		String value = (entityFieldValueDTO != null) ? entityFieldValueDTO.getValueUn() : null;
		if (value == null) {
			// A known field without a value becomes the empty string, which does replace the
			// variable.
			return "";
		}
		String dataType = entityFieldDTO.getDataTypeCd();
		// Only non-empty decimal or integer values with an output language are reformatted; if the
		// conversion throws a non-fatal exception, a warning is logged and the raw value is kept.
		if (value.length() > 0 && outputLanguageCode != null && dataType != null
				&& (dataType.equalsIgnoreCase("decimal") || dataType.equalsIgnoreCase("integer"))) {
			try {
				value = MultilingualDateDecimalFormat.decimalConversion(tid, true, value, outputLanguageCode, entityFieldDTO.getDisplayFormatName());
			} catch (VermilionNonFatalException e) {
				LoggingHelper.logWarning(log, tid, "Unable to format the value of $" + entityName + "." + fieldName + "$: " + e.getMessage());
			}
		}
		return value;
	}

	/**
	 * Replaces the system variables; report, section and component names and the output format
	 * replace their variables only when not blank, and the section numbers only when positive.
	 */
	private String searchSystemVariable(String text, String sectionName, String componentName) {
		if (text == null || text.indexOf(SubstitutionConstants.DOLLAR_CHAR) < 0) {
			return text;
		}
		String description = null;
		String extension = null;
		// The format description is looked up whenever an output format is set, the extension only
		// when the text holds the doc extension variable. A failed extension lookup leaves that
		// variable as written.
		if (isNotBlank(outputFormat)) {
			description = VRMUtility.getOutputFormatDesc(tid, outputFormat);
			if (text.indexOf(SubstitutionConstants.REPORT_DOC_EXTENSION_STRING) >= 0) {
				try {
					extension = VRMUtility.getOutputFormatExtension(tid, outputFormat);
				} catch (Exception e) {
					LoggingHelper.logWarning(log, tid, "Unable to determine file extension for output format " + outputFormat);
				}
			}
		}
		// Report variables come first, then the section and component names, which are inserted
		// literally through quoteReplacement.
		String result = searchReportVariables(text, reportName, extension, description, outputFormat);
		if (isNotBlank(sectionName)) {
			result = result.replaceAll(SubstitutionConstants.SECTION_NAME, Matcher.quoteReplacement(sectionName));
		}
		if (isNotBlank(componentName)) {
			result = result.replaceAll(SubstitutionConstants.COMPONENT_NAME, Matcher.quoteReplacement(componentName));
		}
		if (numberOfSections > 0) {
			result = result.replaceAll(SubstitutionConstants.NUM_SECTIONS, Integer.toString(numberOfSections));
		}
		// $sectionNum$ takes the number in effect before any restart in the same text: with the
		// counter at 4 it becomes 4, even if a restart later in that text sets the counter to 1.
		if (currentSectionNumber > 0) {
			result = result.replaceAll(SubstitutionConstants.SECTION_NUM, Integer.toString(currentSectionNumber));
		}
		if (result.indexOf(SubstitutionConstants.SECTION_NUM_RESTART_STRING) >= 0) {
			// A plain restart sets the counter on the instance to 1, so during process() the
			// following section becomes 2.
			currentSectionNumber = 1;
			result = result.replaceAll(SubstitutionConstants.SECTION_NUM_RESTART, Integer.toString(currentSectionNumber));
		}
		Matcher matcher = SubstitutionConstants.SECTNUM_RESTART_PATTERN.matcher(result);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// A restart value that is not a positive number (convertToInt is given 0 as its
			// fallback) is warned about and stays in the text: appendReplacement is skipped, and
			// the next append or appendTail copies it. "$sectionNumRestart(5)$" gives "5", and the
			// next section processed is 6.
			int restartValue = VRMUtility.convertToInt(matcher.group(1), 0);
			if (restartValue > 0) {
				currentSectionNumber = restartValue;
				matcher.appendReplacement(sb, Integer.toString(currentSectionNumber));
			} else {
				LoggingHelper.logWarning(log, tid, "Invalid restart value $sectionNumRestart(" + matcher.group(1) + ")$");
			}
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Resolves $sectionRef(id)$ to the section number and $entryRef(id)$ to the TOC entry recorded
	 * for the TOC identifier; unknown identifiers are left as written.
	 */
	private String searchRefSystemVariable(String text) {
		// With no TOC identifiers recorded, references are returned unchanged and without
		// warnings; this method is reached only from the second pass of process().
		if (text == null || tocIdentifierMap.isEmpty()) {
			return text;
		}
		Matcher matcher = SubstitutionConstants.SECTION_REF_PATTERN.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			TocIdentifierHelper tocIdentifier = tocIdentifierMap.get(matcher.group(1));
			if (tocIdentifier != null) {
				// The section number comes from the first pass, so a reference can point to a
				// later section.
				matcher.appendReplacement(sb, Integer.toString(tocIdentifier.getSectionNumber()));
			} else {
				LoggingHelper.logWarning(log, tid, "Unable to find section referenced by $sectionRef(" + matcher.group(1) + ")$");
			}
		}
		matcher.appendTail(sb);

		// Entry references are resolved on the output of the section reference step.
		matcher = SubstitutionConstants.ENTRY_REF_PATTERN.matcher(sb.toString());
		sb = new StringBuffer();
		while (matcher.find()) {
			TocIdentifierHelper tocIdentifier = tocIdentifierMap.get(matcher.group(1));
			if (tocIdentifier != null) {
				// quoteReplacement keeps any "$" or "\" in the entry text literal.
				matcher.appendReplacement(sb, Matcher.quoteReplacement(tocIdentifier.getTocEntry()));
			} else {
				LoggingHelper.logWarning(log, tid, "Unable to find toc entry referenced by $entryRef(" + matcher.group(1) + ")$");
			}
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Records the first TOC identifier of the TOC entry with the current section number and the
	 * entry without its marker; the first entry recorded for an identifier is kept.
	 */
	private void updateTOCIdentifier(String tocEntry) {
		if (tocEntry == null) {
			return;
		}
		Matcher matcher = SubstitutionConstants.TOC_IDENTIFIER_PATTERN.matcher(tocEntry);
		// Only the first identifier marker in the entry is considered.
		if (matcher.find()) {
			String id = matcher.group(1);
			// An id that still holds a "$", from an unresolved variable, is ignored, and an id
			// already in the map keeps its first entry.
			if (id != null && id.length() > 0 && !id.contains(SubstitutionConstants.DOLLAR_CHAR) && !tocIdentifierMap.containsKey(id)) {
				TocIdentifierHelper tocIdentifier = new TocIdentifierHelper();
				tocIdentifier.setSectionNumber(currentSectionNumber);
				// The stored entry is the substituted text with the marker cut out, ready for a
				// later $entryRef(id)$.
				tocIdentifier.setTocEntry(tocEntry.substring(0, matcher.start()) + tocEntry.substring(matcher.end()));
				tocIdentifierMap.put(id, tocIdentifier);
			}
		}
	}

	private static Long toComponentId(String componentId) {
		// 0 is passed to convertToLong as the fallback for ids it cannot convert.
		return Long.valueOf(VRMUtility.convertToLong(componentId, 0L));
	}

	private static boolean isNotBlank(String text) {
		// Whitespace-only text counts as blank.
		return text != null && text.trim().length() > 0;
	}
}
