/*
 * Runs manual checks of blob handling against remote widget and report XML services obtained from
 * RemoteEJB3ServiceLocator, and prints each value before and after a change. Every test uses tid 1
 * and fixed ids, so it needs a running server that holds those rows; main runs only testWidget.
 * The tests toggle placeholder text so that each run writes a value different from the stored one.
 * They report failures by printing stack traces rather than rethrowing.
 */
package com.tordanor.vrs3.common.ejb3.utility;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.WidgetDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.service.WidgetService;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportXMLDTO;
import com.tordanor.vrs3.rg2.ejb3.service.RgReportXMLService;

import java.util.Date;
import java.util.zip.DataFormatException;

public class EJB3BlobTester {

	public EJB3BlobTester() {
		super();
	}

	// This class demonstrates the execution of this test plan.
	public static void main(String[] args) throws Exception {

		testWidget();

	}

	public static void testEJB3blob() throws DataFormatException {

		System.out.println("Start Blob Update Test " + new Date());
		try {

			// retrieve the properties of widget 135 for tid = 1, toggle the
			// section placeholder, save and read them back

			int widgetId = 135;

			WidgetService widget = RemoteEJB3ServiceLocator.getInstance()
					.getWidgetService();

			String propertiesStr1 = widget.getPropertiesAsString(1, widgetId);

			System.out.println("Before update properties=" + propertiesStr1);

			// Toggles the placeholder. If $sectionNum$ is present, every occurrence of sectionNum,
			// even outside the dollar signs, becomes sectionName; otherwise $sectionName$ is
			// turned back the same way. Text with neither is saved unchanged, and running the test
			// twice restores the original text.
			if (propertiesStr1 != null
					&& propertiesStr1.indexOf("$sectionNum$") >= 0) {
				propertiesStr1 = propertiesStr1.replaceAll("sectionNum",
						"sectionName");
			} else if (propertiesStr1 != null
					&& propertiesStr1.indexOf("$sectionName$") >= 0) {
				propertiesStr1 = propertiesStr1.replaceAll("sectionName",
						"sectionNum");
			}

			widget.setProperties(1, widgetId, propertiesStr1);

			// Reads back the same widget, 135, to show whether the saved text changed.
			propertiesStr1 = widget.getPropertiesAsString(1, 135L);

			System.out.println("After update properties=" + propertiesStr1);
			
		} catch (VermilionFatalException e) {

			e.printStackTrace();
		}

		System.out.println("End Blob Update Test " + new Date());

	}

	public static void testReportXML() {

		System.out.println("Start Report XML Test " + new Date());

		final int tid = 1;

		try {
			RgReportXMLService rgReportXMLService = RemoteEJB3ServiceLocator
					.getInstance().getRgReportXMLService();

			long reportInstanceId = 4027;
			long reportRevisionId = 1;

			System.out.println("Retrieve existing report xml");
			// If getDetails returns null, the next line throws and the catch below prints it, so
			// the update is skipped.
			RgReportXMLDTO rgReportXMLDTO = rgReportXMLService.getDetails(tid,
					reportInstanceId);
			System.out.println("reportInstanceId=" + reportInstanceId
					+ " reportProperties="
					+ rgReportXMLDTO.getReportPropertiesBlobAsString());

			System.out.println("Update existing report xml");
			// Saves the DTO exactly as it was read, so the second read should show the same
			// properties; this exercises a write of unchanged blob data.
			rgReportXMLService.update(rgReportXMLDTO);

			System.out.println("Retrieve updated report xml");
			rgReportXMLDTO = rgReportXMLService.getDetails(tid,
					reportInstanceId);
			System.out.println("reportInstanceId=" + reportInstanceId
					+ " reportProperties="
					+ rgReportXMLDTO.getReportPropertiesBlobAsString());

		} catch (Exception e) {

			e.printStackTrace();
		}

		System.out.println("End Report XML Test " + new Date());
	}

	public static void testWidget() {

		System.out.println("Start Widget Test " + new Date());
		final int tid = 1;

		try {
			WidgetService widgetService = RemoteEJB3ServiceLocator
					.getInstance().getWidgetService();

			// copy an existing widget for tid = 1, update the copy's properties
			// a few times (the last one with a stale lock count), then delete it

			System.out.println("Retrieve existing widget");
			long widgetId = 211;
			WidgetDTO widgetDTO = widgetService.getWidget(tid, widgetId);
			System.out.println("widgetId=" + widgetId + " widgetProperties="
					+ widgetDTO.getPropertiesBlobAsString());

			System.out.println("Create new widget");
			// The copy is created from widget 211's DTO. The DTO is then reloaded by the new id so
			// that the updates that follow target the copy and leave widget 211 untouched.
			long newWidgetId = widgetService.createWidget(tid, widgetDTO);
			widgetDTO = widgetService.getWidget(tid, newWidgetId);
			String widgetProperties = widgetDTO.getPropertiesBlobAsString();
			System.out.println("newWidgetId=" + newWidgetId
					+ " widgetProperties=" + widgetProperties);

			System.out.println("Update new widget (update 1)");
			// Same toggle as in testEJB3blob. Each update flips the placeholder, so update 2
			// restores the text the copy started with.
			if (widgetProperties != null
					&& widgetProperties.indexOf("$sectionNum$") >= 0) {
				widgetProperties = widgetProperties.replaceAll("sectionNum",
						"sectionName");
			} else if (widgetProperties != null
					&& widgetProperties.indexOf("$sectionName$") >= 0) {
				widgetProperties = widgetProperties.replaceAll("sectionName",
						"sectionNum");
			}
			System.out.println("Update new widget widgetId=" + newWidgetId
					+ " widgetProperties=" + widgetProperties);
			widgetDTO.setPropertiesBlob(widgetProperties);
			widgetService.updateWidget(tid, widgetDTO);

			System.out.println("Retrieve updated widget");
			// Re-reading after each update gives the DTO the lock count that is now stored, so
			// update 2 is sent with a current count.
			widgetDTO = widgetService.getWidget(tid, newWidgetId);
			widgetProperties = widgetDTO.getPropertiesBlobAsString();
			System.out.println("newWidgetId=" + newWidgetId
					+ " widgetProperties=" + widgetProperties);

			System.out.println("Update new widget (update 2)");
			if (widgetProperties != null
					&& widgetProperties.indexOf("$sectionNum$") >= 0) {
				widgetProperties = widgetProperties.replaceAll("sectionNum",
						"sectionName");
			} else if (widgetProperties != null
					&& widgetProperties.indexOf("$sectionName$") >= 0) {
				widgetProperties = widgetProperties.replaceAll("sectionName",
						"sectionNum");
			}

			widgetDTO.setPropertiesBlob(widgetProperties);
			widgetService.updateWidget(tid, widgetDTO);

			System.out.println("Retrieve updated widget");
			widgetDTO = widgetService.getWidget(tid, newWidgetId);
			widgetProperties = widgetDTO.getPropertiesBlobAsString();
			System.out.println("newWidgetId=" + newWidgetId
					+ " widgetProperties=" + widgetProperties);

			try {
				System.out.println("Update new widget (update 3)");
				if (widgetProperties != null
						&& widgetProperties.indexOf("$sectionNum$") >= 0) {
					widgetProperties = widgetProperties.replaceAll(
							"sectionNum", "sectionName");
				} else if (widgetProperties != null
						&& widgetProperties.indexOf("$sectionName$") >= 0) {
					widgetProperties = widgetProperties.replaceAll(
							"sectionName", "sectionNum");
				}

				widgetDTO.setPropertiesBlob(widgetProperties);
				// Forcing the count to 0 after two saved updates makes this save disagree with the
				// stored version, so the rejection is caught here and the test goes on.
				widgetDTO.setLockCount(0L);
				widgetService.updateWidget(tid, widgetDTO);
			} catch (Throwable e) {
				System.out.println("Expected exception :"
						+ e.getLocalizedMessage());
			}

			System.out.println("Retrieve updated widget");
			// If update 3 was rejected, this read shows the text from update 2.
			widgetDTO = widgetService.getWidget(tid, newWidgetId);
			widgetProperties = widgetDTO.getPropertiesBlobAsString();
			System.out.println("newWidgetId=" + newWidgetId
					+ " widgetProperties=" + widgetProperties);

			System.out.println("Delete updated widget " + newWidgetId);
			// Reached only if every earlier step succeeded; an exception before this point goes to
			// the outer catch and leaves the copied widget in place.
			widgetService.deleteWidget(tid, newWidgetId);

		} catch (Exception e) {

			e.printStackTrace();
		}
		System.out.println("End Widget Test " + new Date());
	}

}
