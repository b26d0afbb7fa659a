/*
 * Trims the sections of a report style to the ones named in the input's content section list and
 * puts them in that list's order. process records start and completion in the report log when the
 * input is an RGInputDTO. Between those two log calls it runs the filtering, then discards the
 * content section list from the input. If no content section matches, the style keeps all its
 * sections.
 */
package com.tordanor.vrs3.rg2.processing;

import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportContentSectionDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.BaseRGInputDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.model.style.Report;
import com.tordanor.vrs3.rg2.model.style.Section;
import com.tordanor.vrs3.rg2.util.RGLogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//----------------------------------------------------------------
/**
 * Filters the sections of the report style by the report content sections
 */
public class ContentFilterProcessor {
    //-----------------------------------------------------------------------------
    // Private fields

    /**
     * for logging
     */
    private Log logManager = LogFactory.getLog(ContentFilterProcessor.class);

    //-----------------------------------------------------------------------------
    // Public methods

    /**
     * Filters the report style sections and clears the content section list of the input
     */
    public void process(BaseRGInputDTO inputDTO, Report processedReportStyle) {
        // Taken before any work so the completion log message can report the processing time.
        Calendar startTime = Calendar.getInstance();

        LoggingHelper.logDebug(logManager, inputDTO.getTid(), "Entering process()"); // debug line

        // log if possible
        if (inputDTO instanceof RGInputDTO) {
            RGLogHelper.updateReportRevisionStatus(((RGInputDTO) inputDTO), "2.0.2",
                    "Started Content Filter Processing");
        }

        // Must run before cleanup, which removes the content section list that filtering reads.
        contentFiltering(inputDTO, processedReportStyle);

        cleanup(inputDTO);

        // log if possible
        if (inputDTO instanceof RGInputDTO) {
            RGLogHelper.createReportLogMessage(((RGInputDTO) inputDTO), "Content Filter Processing Completed", startTime);
        }

        LoggingHelper.logDebug(logManager, inputDTO.getTid(), "Exiting process()"); // debug line
    }

    /**
     * keeps only the sections whose id matches a content section number;
     * the style is left unchanged when none match
     */
    public void contentFiltering(BaseRGInputDTO rgInputDTO, Report processedReportStyle) {
        List<ReportContentSectionDTO> reportContentSectionDTOList = rgInputDTO.getReportContentSectionDTOList();

        // A null or empty content list leaves the style as it is.
        if ((reportContentSectionDTOList != null) && (reportContentSectionDTOList.size() > 0)) {
            List<Section> newStyle = new ArrayList<Section>();

            ReportContentSectionDTO reportContentSectionDTO = null;

            /*
             * sections are taken in the order of the content section list
             */
            Iterator<ReportContentSectionDTO> iterator = reportContentSectionDTOList.iterator();

            // The outer loop over content sections sets the output order. Example: content numbers
            // 3 then 1 over sections "1", "2", "3" give [3, 1]. Numbers with no matching section
            // are skipped.
            while (iterator.hasNext()) {
                reportContentSectionDTO = iterator.next();

                for (Section vrsSection : processedReportStyle.SecList.Section) {
                    // Section numbers are compared as strings with the section Id, so an Id such
                    // as " 3" or "03" does not match 3.
                    if (reportContentSectionDTO.getSectionNumberNb().toString().equals(vrsSection.Id)) {
                        newStyle.add(vrsSection);
                        // Only the first section with a matching Id is taken; a number listed
                        // twice adds the same section twice.
                        break;
                    }
                }

                reportContentSectionDTO = null;
            }

            // Replacing only when something matched avoids wiping out all sections when no number
            // matches.
            if (newStyle.size() > 0) {
                processedReportStyle.SecList.Section = newStyle;

                newStyle = null;
            }

            reportContentSectionDTOList = null;
        }
    }

    public void cleanup(BaseRGInputDTO rgInputDTO) {
        // Later readers of the input see no content section list, so filtering is not applied
        // again from it.
        rgInputDTO.setReportContentSectionDTOList(null);
    }

}
