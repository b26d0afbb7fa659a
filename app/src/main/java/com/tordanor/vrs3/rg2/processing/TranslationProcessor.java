/*
 * Translates a generated report's text into its output language, changing the style and data
 * models in place. process reads a skip switch and the report's auto-translate flag, then calls
 * reportTranslation. That method walks every style component and translates its data values
 * through dataTranslation. It then hands the style to one type-specific method for headings,
 * captions, footnotes and table-of-contents entries, and finally translates data map prefixes.
 * Every string goes through getTranslationService, which fetches one translation map per language
 * pair from a remote service, caches it on the instance, and restores the input's outer whitespace
 * around the result.
 */
package com.tordanor.vrs3.rg2.processing;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;
import com.tordanor.vrs3.dgs.ejb3.dto.DstDTO;
import com.tordanor.vrs3.reportdefinition.biz.data.ComponentDataColumn;
import com.tordanor.vrs3.reportdefinition.biz.data.ComponentDataRecord;
import com.tordanor.vrs3.reportdefinition.biz.data.GridCell;
import com.tordanor.vrs3.reportdefinition.biz.data.GridComponent;
import com.tordanor.vrs3.reportdefinition.biz.data.RawComponent;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ComponentDefinitionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportDefinitionDTO;
import com.tordanor.vrs3.reportdefinition.util.GridComponentContentHandler;
import com.tordanor.vrs3.reportdefinition.util.RawComponentContentHandler;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.TranslationMapDTO;
import com.tordanor.vrs3.rg2.model.common.ChartStyleUtil;
import com.tordanor.vrs3.rg2.model.data.Data;
import com.tordanor.vrs3.rg2.model.data.DataXML;
import com.tordanor.vrs3.rg2.model.style.ChartAxis;
import com.tordanor.vrs3.rg2.model.style.ChartDefault;
import com.tordanor.vrs3.rg2.model.style.ChartStyle;
import com.tordanor.vrs3.rg2.model.style.ChartTitle;
import com.tordanor.vrs3.rg2.model.style.Component;
import com.tordanor.vrs3.rg2.model.style.DataMapPa;
import com.tordanor.vrs3.rg2.model.style.DataMapSa;
import com.tordanor.vrs3.rg2.model.style.Report;
import com.tordanor.vrs3.rg2.model.style.TableOfContentsStyle;
import com.tordanor.vrs3.rg2.model.style.TextComponentStyle;
import com.tordanor.vrs3.rg2.util.RGLogHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TranslationProcessor {

	private Log log = LogFactory.getLog(TranslationProcessor.class);
	/**
	 * Cache of translation maps keyed by the lower-cased source code followed by the lower-cased
	 * target code, so "en" and "fr" give "enfr". It is created lazily on first lookup and never
	 * cleared in this class, so one instance reuses each map across all components and calls.
	 */
	private Map<String, TranslationMapDTO> translation;

	public void process(RGInputDTO rgInputDTO, Report reportStyleModel, DataXML reportDataModel, String vrsVersion)
			throws VermilionFatalException, VermilionNonFatalException {

		// Starts as true, so when the property lookup throws, the catch leaves it set and
		// translation is skipped.
		boolean skipTranslation = true;
		// Captured before any work so the completion log message can measure time from the start
		// of process.
		Calendar startTime = Calendar.getInstance();

		// The SKIP_TRANSLATION config setting will determine whether or not to perform
		// a report translation.
		try {
			// The local variable shadows the cache field of the same name; only this configuration
			// value is read here.
			String translation = FilePropertyManager.getProperty(rgInputDTO.getTid(), "SKIP_TRANSLATION", "/config/VRSLocal.properties");
			// Only the trimmed value "1" skips translation; a null value or any other value, such
			// as "0", lets it run.
			skipTranslation = (translation != null) && translation.trim().equals("1");
		} catch (Exception e) {
			LoggingHelper.logWarning(this.log, rgInputDTO.getTid(), "SKIP_TRANSLATION property not found, report instance id = " + rgInputDTO.getReportInstanceId());
		}
		
		// Either run or skip the translation service based on the config property
		if (skipTranslation) {
			LoggingHelper.logDebug(this.log, rgInputDTO.getTid(), "Skipping translation, report instance id = " + rgInputDTO.getReportInstanceId());	
		} else {
			// The auto-translate flag is a Boolean, so a null flag, like a null report definition,
			// means no translation and no status update.
			ReportDefinitionDTO reportDefinitionDTO = rgInputDTO.getRgReportInstanceDTO().getReportDefinitionDTO();
			
			// Translate only when the report definition has auto-translation enabled
			if (reportDefinitionDTO != null && reportDefinitionDTO.getAutoTranslateFlag() != null && reportDefinitionDTO.getAutoTranslateFlag()) {
				// The status is recorded before the work starts. The completion message is written
				// after reportTranslation returns, which it also does when it has caught an error.
				RGLogHelper.updateReportRevisionStatus(rgInputDTO, "3.3", "Started Translation");							
				this.reportTranslation(rgInputDTO, reportStyleModel, reportDataModel, vrsVersion);
				RGLogHelper.createReportLogMessage(rgInputDTO, "Translation Completed", startTime);
			}
		}
		
		return;		
	}
	
	
	/**
	 * For each component the data is translated first, then the style, then the data map prefixes;
	 * a component already in the output language at every level is skipped entirely. Exceptions in
	 * the loop are caught at the end, so one failing component stops the remaining ones, but
	 * nothing reaches the caller.
	 */
	public void reportTranslation(RGInputDTO rgInputDTO, Report reportStyleModel, DataXML reportDataModel, String vrsVersion) 
			throws VermilionFatalException, VermilionNonFatalException {

		ComponentDefinitionDTO componentDefinitionDTO = null;
    	DstDTO dstDTO = null;
    	// Output language of this report revision, the final target of every data, style and data
    	// map translation below.
    	String outputLanguageCode = rgInputDTO.getRgReportRevisionDTO().getOutputLangCd();
    	int tid = rgInputDTO.getTid();
    	
		try {
			
			Long componentId = 0L;
			List<Component> retportComponents = reportStyleModel.getAllComponents();
			
			for(Component component:retportComponents) {
				// The component's original id is a string that must parse as a long. It keys the
				// report's component definitions here and the data model in dataTranslation.
				/*
				* Only if the Component Data is there in the Report Style model, then it has
				* to be translated.
				*/
				if(component.ComDt != null) {
					componentId = Long.valueOf(component.ComDt.getComponentOriginalId());
					
					// The definition's language code is taken as the language the component's own
					// text is written in for all steps below.
					componentDefinitionDTO = rgInputDTO.getRgCompositeReportComponentDTO().getAllReportComponents().get(componentId);
					if(componentDefinitionDTO == null)
						continue;
					
					if(componentDefinitionDTO != null) {

						// The data source DTO, found by the definition's id, carries the language
						// of the data values fed into the component.
						dstDTO = rgInputDTO.getDstDTOMap().get(componentDefinitionDTO.getComponentDefinitionId());
						
						// A data source without a language is treated as being in the component's
						// language, which turns the data-to-component step below into a no-op.
						if(dstDTO != null && dstDTO.getLanguageCd() == null) {
							dstDTO.setLanguageCd(componentDefinitionDTO.getLanguageCode());
						}
					}
						
					//Component is already translated and there is no need to translate again
					if(dstDTO != null && dstDTO.getLanguageCd().equals(componentDefinitionDTO.getLanguageCode()) && componentDefinitionDTO.getLanguageCode().equals(outputLanguageCode))
						continue;
					
					// Component has to be translated 					
					//dataTranslation
					if(dstDTO != null && !dstDTO.getLanguageCd().equals(componentDefinitionDTO.getLanguageCode())) {
						// Data values are translated in two chained steps on the same model. With
						// data source "de", component "en" and output "fr", German formatted
						// values become English here and then French in the next step.
						this.dataTranslation(tid, reportDataModel, component.ComDt.getComponentOriginalId(), dstDTO.getLanguageCd(), componentDefinitionDTO.getLanguageCode());
					}
					
					//Translation to Output Language
					if(!componentDefinitionDTO.getLanguageCode().equals(outputLanguageCode)) {
						// Runs whenever the component language differs from the output, whether or
						// not the step above ran, so the data ends in the output language.
						this.dataTranslation(tid, reportDataModel, component.ComDt.getComponentOriginalId(), componentDefinitionDTO.getLanguageCode(), outputLanguageCode);
					}
											
					//StyleTranslation
					if(component.Style != null && !componentDefinitionDTO.getLanguageCode().equals(outputLanguageCode)) {
						
						// Style type names are compared case-insensitively. A type matching no
						// branch, for example TemplateData, gets no style translation even though
						// its data was translated above.
						if(component.Style.getType().equalsIgnoreCase("Text")) {
							this.translateTextComponents(component, tid, componentDefinitionDTO.getLanguageCode(), outputLanguageCode);
						} else if(component.Style.getType().equalsIgnoreCase("BarChart")||
								component.Style.getType().equalsIgnoreCase("ColumnChart")||
								component.Style.getType().equalsIgnoreCase("LineChart")||
								component.Style.getType().equalsIgnoreCase("PieChart")||
								component.Style.getType().equalsIgnoreCase("ScatterChart")||
								component.Style.getType().equalsIgnoreCase("StockChart")) {
							
							// All six chart types share one path because ChartStyleUtil extracts
							// the same defaults, axes and title from each of them.
							this.translateChartComponents(component, tid, componentDefinitionDTO.getLanguageCode(), outputLanguageCode); 
							
						} else if (component.Style.getType().equalsIgnoreCase("Grid")) {
							this.translateGridComponents(component, tid, componentDefinitionDTO.getLanguageCode(), outputLanguageCode);
							
						} else if(component.Style.getType().equalsIgnoreCase("TOC") || component.Style.getType().equalsIgnoreCase("TableOfContents")) {
							// Both "TOC" and "TableOfContents" select the table-of-contents style.
							this.translateTOCComponents(component, tid, componentDefinitionDTO.getLanguageCode(), outputLanguageCode);
							
						} else if(component.Style.getType().equalsIgnoreCase("Raw")) {
							this.translateRawComponents(component, tid, componentDefinitionDTO.getLanguageCode(), outputLanguageCode);
							
						}
					}
				}

				//DataMapTranslation
				if(component.DataMap != null) {
					
					// Data map prefix labels are translated for every style type except Raw and
					// TemplateData, and only when the component language differs from the output.
					if(!component.Style.getType().equalsIgnoreCase("Raw") && !component.Style.getType().equalsIgnoreCase("TemplateData")) {
						
						if(!componentDefinitionDTO.getLanguageCode().equals(outputLanguageCode)) {
							
							// Each data map section is optional and only its Pref label is
							// translated; a null section or a null Pref is left as it is.
							if(component.DataMap.Sr != null) {
								if(component.DataMap.Sr.Pref != null)
									component.DataMap.Sr.Pref = this.getTranslationService(tid, componentDefinitionDTO.getLanguageCode(), outputLanguageCode, component.DataMap.Sr.Pref);
							}
							
							if(component.DataMap.Gp != null) {
								if(component.DataMap.Gp.Pref != null)
									component.DataMap.Gp.Pref = this.getTranslationService(tid, componentDefinitionDTO.getLanguageCode(), outputLanguageCode, component.DataMap.Gp.Pref);
							}

							if(component.DataMap.H != null) {
								if(component.DataMap.H.Pref != null)
									component.DataMap.H.Pref = this.getTranslationService(tid, componentDefinitionDTO.getLanguageCode(), outputLanguageCode, component.DataMap.H.Pref);
							}
							
							if(component.DataMap.L != null) {
								if(component.DataMap.L.Pref != null)
									component.DataMap.L.Pref = this.getTranslationService(tid, componentDefinitionDTO.getLanguageCode(), outputLanguageCode, component.DataMap.L.Pref);
							}

							if(component.DataMap.C != null) {
								if(component.DataMap.C.Pref != null)
									component.DataMap.C.Pref = this.getTranslationService(tid, componentDefinitionDTO.getLanguageCode(), outputLanguageCode, component.DataMap.C.Pref);
							}
							
							// The list sections are checked for null and emptiness before looping,
							// and each entry's Pref is translated on its own.
							if(component.DataMap.Pa != null && component.DataMap.Pa.size() > 0) {
								for(DataMapPa dataMapPa : component.DataMap.Pa) {
									if(dataMapPa.Pref != null)
										dataMapPa.Pref = this.getTranslationService(tid, componentDefinitionDTO.getLanguageCode(), outputLanguageCode, dataMapPa.Pref);
								}
							}

							if(component.DataMap.Sa != null && component.DataMap.Sa.size() > 0) {
								for(DataMapSa dataMapSa : component.DataMap.Sa) {
									if(dataMapSa.Pref != null)
										dataMapSa.Pref = this.getTranslationService(tid, componentDefinitionDTO.getLanguageCode(), outputLanguageCode, dataMapSa.Pref);
								}
							}
							
							
						}
						
					}
					
				}
				
			}

			
		} catch(Exception e) {
			// Every exception type is logged here. Only the two application exception types also
			// get a report log entry, each with its own message text, and the method then returns
			// normally.
			LoggingHelper.logError(log, rgInputDTO.getTid(), "Exception while doing transltations. Report instance Id = " + rgInputDTO.getReportInstanceId(), e);
			if(e instanceof VermilionFatalException) {
		    	 RGLogHelper.createReportLogError(rgInputDTO.getTid(), rgInputDTO.getReportInstanceId().longValue(), "Fatal Error Ocurred While Translation for " + rgInputDTO.getReportInstanceId() + "and VersionNo " + vrsVersion + "=>", e);
		    	 
			} else if (e instanceof VermilionNonFatalException) {
				 RGLogHelper.createReportLogError(rgInputDTO.getTid(), rgInputDTO.getReportInstanceId().longValue(), "Error Ocurred While Translation for " + rgInputDTO.getReportInstanceId() + "and VersionNo " + vrsVersion + "=>", e);				
			}
			
		}
		
		return;
	}

	/**
	 * Translates the text component's table-of-contents entry, its header text when the header is
	 * shown, and its header footnote. Default, Hd and Hd.Footnote must be non-null because they
	 * are dereferenced without checks.
	 */
	public void translateTextComponents(Component component, int tid, String componentLanguage, String outputLanguage) 
			throws VermilionFatalException, VermilionNonFatalException {

		TextComponentStyle textComponentStyle = (TextComponentStyle)component.Style;

		if(textComponentStyle.Default.TocDt != null) {
			textComponentStyle.Default.TocDt = this.getTranslationService(tid, componentLanguage, outputLanguage, textComponentStyle.Default.TocDt);
		}

		if(textComponentStyle.Hd.Show && textComponentStyle.Hd.Text != null) {
			textComponentStyle.Hd.Text = this.getTranslationService(tid, componentLanguage, outputLanguage, textComponentStyle.Hd.Text);
		}

		// The footnote is translated even when the header is hidden, unlike the header text.
		if(textComponentStyle.Hd.Footnote.FnTxt != null) {
			textComponentStyle.Hd.Footnote.FnTxt = this.getTranslationService(tid, componentLanguage, outputLanguage, textComponentStyle.Hd.Footnote.FnTxt);
		}

		return;
	}

	public void translateChartComponents(Component component, int tid, String componentLanguage, String outputLanguage) 
			throws VermilionFatalException, VermilionNonFatalException {

		// ChartStyleUtil returns the common chart style and each of its parts. Any part may be
		// null, and each is checked before use.
		ChartStyleUtil util = new ChartStyleUtil();
		ChartStyle chartStyle = util.getChartStyle(component.Style);

		ChartDefault Default = util.getChartDefault(chartStyle);
		ChartAxis PVAxis = util.getChartPVAxis(chartStyle);
		ChartAxis SVAxis = util.getChartSVAxis(chartStyle);
		ChartAxis VAxis = util.getChartVAxis(chartStyle);
		ChartAxis HAxis = util.getChartHAxis(chartStyle);
		ChartAxis PHAxis = util.getChartPHAxis(chartStyle);
		ChartAxis SHAxis = util.getChartSHAxis(chartStyle);
		ChartTitle Title = util.getChartTitle(chartStyle);

		// The table-of-contents entry, each axis title and the chart title are translated
		// separately; absent parts are null and skipped.
		if(Default != null && Default.Toc != null) {
			Default.Toc = this.getTranslationService(tid, componentLanguage, outputLanguage, Default.Toc);
		}

		if(PVAxis != null && PVAxis.Title != null) {
			PVAxis.Title = this.getTranslationService(tid, componentLanguage, outputLanguage, PVAxis.Title);
		}

		if(SVAxis != null && SVAxis.Title != null) {
			SVAxis.Title = this.getTranslationService(tid, componentLanguage, outputLanguage, SVAxis.Title);
		}

		if(VAxis != null && VAxis.Title != null) {
			VAxis.Title = this.getTranslationService(tid, componentLanguage, outputLanguage, VAxis.Title);
		}

		if(HAxis != null && HAxis.Title != null) {
			HAxis.Title = this.getTranslationService(tid, componentLanguage, outputLanguage, HAxis.Title);
		}

		if(PHAxis != null && PHAxis.Title != null) {
			PHAxis.Title = this.getTranslationService(tid, componentLanguage, outputLanguage, PHAxis.Title);
		}

		if(SHAxis != null && SHAxis.Title != null) {
			SHAxis.Title = this.getTranslationService(tid, componentLanguage, outputLanguage, SHAxis.Title);
		}

		// The title text is translated only when shown, while the header and caption footnotes
		// below are translated regardless of their Show flags.
		if(Title != null && Title.Show && Title.Text != null) {
			Title.Text = this.getTranslationService(tid, componentLanguage, outputLanguage, Title.Text);
		}

		if(chartStyle.Hd != null) {

			if(chartStyle.Hd.Show && chartStyle.Hd.Text != null) {
				chartStyle.Hd.Text = this.getTranslationService(tid, componentLanguage, outputLanguage, chartStyle.Hd.Text);
			}

			if(chartStyle.Hd.Footnote != null && chartStyle.Hd.Footnote.FnTxt != null) {
				chartStyle.Hd.Footnote.FnTxt = this.getTranslationService(tid, componentLanguage, outputLanguage, chartStyle.Hd.Footnote.FnTxt);
			}

		}

		if(chartStyle.Caption != null) {

			if(chartStyle.Caption.Show && chartStyle.Caption.Text != null) {
				chartStyle.Caption.Text = this.getTranslationService(tid, componentLanguage, outputLanguage, chartStyle.Caption.Text);
			}

			if(chartStyle.Caption.Footnote != null && chartStyle.Caption.Footnote.FnTxt != null) {
				chartStyle.Caption.Footnote.FnTxt = this.getTranslationService(tid, componentLanguage, outputLanguage, chartStyle.Caption.Footnote.FnTxt);
			}

		}

		return;
	}
	
	/**
	 * Translates every text part of a grid: preceding heading, each cell, caption, no-data text,
	 * their footnotes, the grid TOC entry and the pagination PrecedingHeadingContText. The grid
	 * component itself must be non-null.
	 */
	public void translateGridComponents(Component component, int tid, String componentLanguage, String outputLanguage) 
			throws VermilionFatalException, VermilionNonFatalException {
		
		GridComponentContentHandler gridStyle =(GridComponentContentHandler)component.Style;
		GridComponent gridComponent = gridStyle.getGridComponent();
		
		if(gridComponent.getPrecedingHeading() != null) {
			// Heading text is translated only when the preceding heading is shown; its footnote is
			// translated whenever present.
			if(gridComponent.getPrecedingHeading().getShowPrecedingHeading() && gridComponent.getPrecedingHeading().getHeadingText() != null)
				gridComponent.getPrecedingHeading().setHeadingText(this.getTranslationService(tid, componentLanguage, outputLanguage, gridComponent.getPrecedingHeading().getHeadingText()));
			
			if(gridComponent.getPrecedingHeading().getFootnote() != null && gridComponent.getPrecedingHeading().getFootnote().getFootnoteText() != null)
				gridComponent.getPrecedingHeading().getFootnote().setFootnoteText(this.getTranslationService(tid, componentLanguage, outputLanguage, gridComponent.getPrecedingHeading().getFootnote().getFootnoteText()));
		}
		
		// A null cell list only skips the cells; caption, no-data text and settings are still
		// handled.
		List<GridCell> gridCells = gridComponent.getGridCells();
		
		if(gridCells != null) {
			for(GridCell gridCell : gridCells) {
				
				// Cell value and value format are sent without a null check, and the format string
				// goes through the same lookup as display text.
				gridCell.setCellValue(this.getTranslationService(tid, componentLanguage, outputLanguage, gridCell.getCellValue()));
				gridCell.setCellValueFormat(this.getTranslationService(tid, componentLanguage, outputLanguage, gridCell.getCellValueFormat()));
				
				if(gridCell.getFootnote() != null && gridCell.getFootnote().getFootnoteText() != null)
					gridCell.getFootnote().setFootnoteText(this.getTranslationService(tid, componentLanguage, outputLanguage, gridCell.getFootnote().getFootnoteText()));
				
				if(gridCell.getCellRepeatText() != null)
					gridCell.setCellRepeatText(this.getTranslationService(tid, componentLanguage, outputLanguage, gridCell.getCellRepeatText()));
			}			
		}
		
		
		// As with the heading, caption text depends on its show flag, while the caption footnote
		// is translated whenever present.
		if(gridComponent.getCaption() != null) {
			
			if(gridComponent.getCaption().getShowCaption() && gridComponent.getCaption().getCaptionText() != null)
				gridComponent.getCaption().setCaptionText(this.getTranslationService(tid, componentLanguage, outputLanguage, gridComponent.getCaption().getCaptionText()));
			
			if(gridComponent.getCaption().getFootnote() != null && gridComponent.getCaption().getFootnote().getFootnoteText() != null)
				gridComponent.getCaption().getFootnote().setFootnoteText(this.getTranslationService(tid, componentLanguage, outputLanguage, gridComponent.getCaption().getFootnote().getFootnoteText()));
			
		}

		if(gridComponent.getNoData() != null) {
			
			if(gridComponent.getNoData().getShowNoData() && gridComponent.getNoData().getNoDataText() != null)
				gridComponent.getNoData().setNoDataText(this.getTranslationService(tid, componentLanguage, outputLanguage, gridComponent.getNoData().getNoDataText()));
			
			if(gridComponent.getNoData().getFootnote() != null && gridComponent.getNoData().getFootnote().getFootnoteText() != null)
				gridComponent.getNoData().getFootnote().setFootnoteText(this.getTranslationService(tid, componentLanguage, outputLanguage, gridComponent.getNoData().getFootnote().getFootnoteText()));
			
		}
		
		if(gridComponent.getGridSettings() != null && gridComponent.getGridSettings().getGridTOCEntry() != null) {
			gridComponent.getGridSettings().setGridTOCEntry(this.getTranslationService(tid, componentLanguage, outputLanguage, gridComponent.getGridSettings().getGridTOCEntry()));
		}
		
		if(gridComponent.getPagination() != null && gridComponent.getPagination().getPrecedingHeadingContText() != null) {
			gridComponent.getPagination().setPrecedingHeadingContText(this.getTranslationService(tid, componentLanguage, outputLanguage, gridComponent.getPagination().getPrecedingHeadingContText()));
		}
		
		return;
	}
	
	/**
	 * Both Default and Hd are optional here. Header text is translated only when shown, and the
	 * header footnote whenever present.
	 */
	public void translateTOCComponents(Component component, int tid, String componentLanguage, String outputLanguage) 
			throws VermilionFatalException, VermilionNonFatalException {
		
		TableOfContentsStyle tableOfContentsStyle =(TableOfContentsStyle)component.Style;
		
		if(tableOfContentsStyle.Default != null && tableOfContentsStyle.Default.TocDt != null) {
			tableOfContentsStyle.Default.TocDt = this.getTranslationService(tid, componentLanguage, outputLanguage, tableOfContentsStyle.Default.TocDt);
		}

		if(tableOfContentsStyle.Hd != null) {
			
			if(tableOfContentsStyle.Hd.Show && tableOfContentsStyle.Hd.Text != null)
				tableOfContentsStyle.Hd.Text = this.getTranslationService(tid, componentLanguage, outputLanguage, tableOfContentsStyle.Hd.Text);	
			
			if(tableOfContentsStyle.Hd.Footnote != null && tableOfContentsStyle.Hd.Footnote.FnTxt != null)
				tableOfContentsStyle.Hd.Footnote.FnTxt = this.getTranslationService(tid, componentLanguage, outputLanguage, tableOfContentsStyle.Hd.Footnote.FnTxt);	
				
		}
		
		return;
	}
	
	/**
	 * Only the preceding heading, when shown, and the raw TOC entry are translated; the raw
	 * content itself is left as it is here.
	 */
	public void translateRawComponents(Component component, int tid, String componentLanguage, String outputLanguage) 
			throws VermilionFatalException, VermilionNonFatalException {

		RawComponentContentHandler rawComponentContentHandler = (RawComponentContentHandler)component.Style;
		RawComponent rawComponent = rawComponentContentHandler.getRawComponent();
		
		if(rawComponent.getPrecedingHeading() != null && rawComponent.getPrecedingHeading().getShowPrecedingHeading() && rawComponent.getPrecedingHeading().getHeadingText() != null){
			rawComponent.getPrecedingHeading().setHeadingText(this.getTranslationService(tid, componentLanguage, outputLanguage, rawComponent.getPrecedingHeading().getHeadingText()));
			
		}
		 
		if(rawComponent.getContent() != null && rawComponent.getContent().getRawTOCEntry() != null) {
			rawComponent.getContent().setRawTOCEntry(this.getTranslationService(tid, componentLanguage, outputLanguage, rawComponent.getContent().getRawTOCEntry()));	
		}
		
		return;
	}
	
	/**
	 * Translates only the formatted value of each data column in the component's data set, from
	 * source to target language. componentId must parse as a long. A missing data model, an empty
	 * data map or no entry for the id leaves everything unchanged.
	 */
	public void dataTranslation(int tid, DataXML reportDataModel, String componentId, String sourceLanguage, String targetLanguage) 
			throws VermilionFatalException, VermilionNonFatalException {
		
		if(reportDataModel != null && reportDataModel.Data != null && reportDataModel.Data.size() > 0) {
			Data data = reportDataModel.Data.get(Long.valueOf(componentId));
			
			if(data != null) {
				
				// Only the data set is null-checked, so getDataRecords() must return a list
				// whenever a data set exists.
				if(data.getComponentDataSet() != null && data.getComponentDataSet().getDataRecords().size() > 0) {
					
					for(ComponentDataRecord record : data.getComponentDataSet().getDataRecords()) {
						
						if(record.getDataColumns() != null && record.getDataColumns().size() > 0) {
							
							for(ComponentDataColumn column : record.getDataColumns()) {
								
								// A formatted value with no entry in the map comes back unchanged
								// from the lookup.
								column.setFormattedValue(this.getTranslationService(tid, sourceLanguage, targetLanguage, column.getFormattedValue()));
							}
							
						}
					}
					
				}
				
				if(data.Error != null && data.Error.size() > 0) {
					
					for(int i = 0; i < data.Error.size(); i++) {
						data.Error.set(i, this.getTranslationService(tid, sourceLanguage, targetLanguage, data.Error.get(i)));
					}
					
				}
				
			}
			
		}

		
		return;
	}
	
	/**
	 * Translates the given text from the source to the target language, falling back
	 * to the input text when no translation is found.
	 */
	public String getTranslationService(int tid, String sourceLanguage, String targetLanguage, String inputText) throws VermilionFatalException {
		
		// Both language codes must be non-null because they are lower-cased to build the cache
		// key. The key ignores case, so "EN"/"FR" and "en"/"fr" share one entry.
		TranslationMapDTO translationMapDTO = null;
		String translatedWord = null;

		// Lazily create the cache of translation maps, keyed by source and target language
		if(this.translation == null) {
			this.translation = new HashMap<String, TranslationMapDTO>();
		}
		
		// Load the translated word from cache or the translation service
		if(this.translation.size() > 0 && this.translation.containsKey(sourceLanguage.toLowerCase() + targetLanguage.toLowerCase())) {
			translationMapDTO = this.translation.get(sourceLanguage.toLowerCase() + targetLanguage.toLowerCase());
			translatedWord = translationMapDTO.getTranslation(inputText);
			
		} else {
			// On a miss, the map for the whole language pair is fetched from the remote
			// translation service with the caller's tid. When the service returns null, nothing is
			// cached, the text is returned unchanged, and the next call for that pair asks the
			// service again.
			translationMapDTO = RemoteEJB3ServiceLocator.getInstance().getTranslationService().findTranslationsByLanguagePair(tid, sourceLanguage, targetLanguage);
			
			if(translationMapDTO != null) {
				this.translation.put(sourceLanguage.toLowerCase() + targetLanguage.toLowerCase(), translationMapDTO);
				translatedWord = translationMapDTO.getTranslation(inputText);
			}

		}

		// A missing, empty or whitespace-only translation counts as none, so the original text,
		// including its spacing, is returned.
		if( (translatedWord == null) || (translatedWord.trim().length() == 0) ) {
			translatedWord = inputText;		
			
		} else {
			// Otherwise the translation gets the input's outer padding back. Input "  Total " with
			// map value "Summe" returns "  Summe ".
			translatedWord = restoreWhiteSpace(inputText, translatedWord);
			
		}
		
		return translatedWord;
	}
	
	/**
	 * Pads translatedText with as many spaces on each side as inputText has leading and trailing
	 * characters removed by trim. Each such character, a tab for example, comes back as a plain
	 * space, so "\t Total " with "Summe" gives "  Summe ".
	 */
	private String restoreWhiteSpace(String inputText, String translatedText) {
		if (translatedText == null) return null;
		
		// leftPad of the empty string to n yields n spaces; with n zero the translation is
		// unchanged.
		String outputText   = StringUtils.leftPad("", countSpaces(inputText, true)) + translatedText;
		// Pads to the current length plus the trailing count, which appends exactly that many
		// spaces.
		outputText   = StringUtils.rightPad(outputText, outputText.length() + countSpaces(inputText, false));
		
		return outputText;
	}

	/**
	 * Counts the characters trim would remove from the start (leading true) or from the end of in.
	 * Returns 0 for null input or input with nothing to trim.
	 */
	private int countSpaces(String in, boolean leading) {
		int counter = 0;
		
		if(in == null) return 0;
		
		String inTrimmed = in.trim();
		// An unchanged trim means there is no outer whitespace; equalsIgnoreCase acts as plain
		// equality here because trim never changes case.
		if(inTrimmed.equalsIgnoreCase(in)) return 0;
		
		if(leading) {
			// The first match of the trimmed text is where trim cut it, because the trimmed text
			// starts with a character no leading whitespace can match. For "  Hello " this gives
			// 2.
			counter = in.indexOf(inTrimmed);
		} else {
			// The trailing count is the total length minus the end of the trimmed text: for "
			// Hello " that is 8 - (2 + 5) = 1. For whitespace-only input the trimmed text is empty
			// and found at 0, so every character counts as trailing.
			counter = in.length() - (in.indexOf(inTrimmed) + inTrimmed.length());
		}
			
		return counter;
	}
	
}
