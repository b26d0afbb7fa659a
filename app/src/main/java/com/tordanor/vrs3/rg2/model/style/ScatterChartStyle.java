/*
 * Holds the style settings of a scatter chart as a set of child style objects, built from XML
 * through the SAX constructors and written back out by toXML. When processElementFinalData is
 * called, it either marks the style empty or runs each present child's conversion, and deepClone
 * and toXML then work from those children. toXML first writes originalChartStyle, when it is set,
 * in an OriginalStyle block, and then writes the current Style block. getDifferences compares each
 * child with the matching child of another ScatterChartStyle. Unless allDifferences is true, it
 * stops going further as soon as the shared differences list holds any entry, and that includes
 * entries added by ChartStyle or entries already in the list before the call.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs.common.util.VRSStringBuilder;
import com.tordanor.vrs3.reportdefinition.biz.data.CompImpactDiffData;
import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.util.List;
import java.util.Set;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

/**
 * Adds seven chart parts to what ChartStyle already holds; the heading Hd, Legend, Caption and
 * originalChartStyle used below are inherited from ChartStyle.
 */
public class ScatterChartStyle extends ChartStyle {

    private static final long serialVersionUID = 1L;

    /**
     * complexType=true marks each of these fields as holding a nested style object; any of them
     * may be null, and toXML, deepClone and processConversion skip the null ones.
     */
    @VRSXMLElement(complexType=true)
	public ChartCommonDefault Default; 
	
    @VRSXMLElement(complexType=true)
	public GridLines GridLines; 
	
    @VRSXMLElement(complexType=true)
	public ChartPVAxis PVAxis;
	
    @VRSXMLElement(complexType=true)
	public ChartSVAxis SVAxis;
	
    @VRSXMLElement(complexType=true)
	public ChartHAxis HAxis;

    @VRSXMLElement(complexType=true)
	public ChartDefaultTitle Title; 
	
    @VRSXMLElement(complexType=true)
	public ChartDefaultVLabel VLabel;
	
	/**
	 * Passed as the type argument to ChartStyle.getDifferences and to every child's getDifferences
	 * call, so all differences found under this chart are reported against the same type string.
	 */
	public static final String TYPE = "widget.scatterchart.title";
	
	/**
	 * Leaves every part null; deepClone builds its copy through this constructor and then fills
	 * it.
	 */
	public ScatterChartStyle(){
		// set default constructor
		super();
	}
	
	public ScatterChartStyle(String styleType){
		// set style type constructor
		super(styleType);
	}
	
	/**
	 * The SAX constructors pass the reader, and where given the parent handler, initiating element
	 * name and style type, unchanged to ChartStyle.
	 */
	public ScatterChartStyle(XMLReader parser){
		// set SAX reader default constructor
		super(parser);
	}
	
	public ScatterChartStyle(XMLReader parser, String styleType){
		// set SAX reader style type constructor
		super(parser, styleType);
	}
	
	public ScatterChartStyle(XMLReader parser, ContentHandler parent, String initiatedElement){
		// set complete constructor
		super(parser, parent, initiatedElement);
	}
	
	public ScatterChartStyle(XMLReader parser, ContentHandler parent, String initiatedElement, String styleType){
		// set complete constructor
		super(parser, parent, initiatedElement, styleType);
	}	

	/**
	 * The style is empty only when ChartStyle already judges itself empty and all seven parts here
	 * are null. For example, a chart that has only GridLines is not empty, so processConversion
	 * runs and converts GridLines, plus Hd if ChartStyle holds one.
	 */
	@Override
	protected void processElementFinalData(){
		// Runs first so that isEmpty() below reflects the inherited parts as ChartStyle has
		// settled them.
		super.processElementFinalData();

		// check whether all of the objects are null
		if(isEmpty() && Default == null && GridLines == null && PVAxis == null && SVAxis == null && HAxis == null && Title == null && VLabel == null){
			// check if the parent style is empty and all of the current objects are null
			setEmpty(true);
		}else{
			// set the object is not empty
			setEmpty(false);
			
			// process any conversion needed to be performed before the clone or data generation starts
			processConversion();
		}
	}	
	
	/**
	 * Helper process performs conversion for the object
	 */
	protected void processConversion(){
		// check we have values to process
		if(GridLines != null){
			// set value conversion
			GridLines.processHorizontalConversion();
		}		
		
		// check we have values to process
		if(PVAxis != null){
			// set value conversion
			PVAxis.processCommonValuesConversion();
		}		

		// check we have values to process
		if(SVAxis != null){
			// set value conversion
			SVAxis.processCommonValuesConversion();
		}		

		// check we have values to process
		if(HAxis != null){
			// set value conversion
			HAxis.processValueLabelConversion();
		}		

		// check we have values to process
		if(Hd != null){
			// set heading conversion
			Hd.processCommonPrecedingHeadingConversion();
		}		
	}	
	
	/**
	 * Returns an OriginalStyle block for originalChartStyle when one is set, followed by the Style
	 * block for this object. originalChartStyle must be a ScatterChartStyle or the cast throws
	 * ClassCastException. Both blocks list their parts in the same order, Hd, Default, GridLines,
	 * PVAxis, SVAxis, HAxis, Title, Legend, VLabel, Caption, and leave out null ones.
	 */
	@Override
	public VRSStringBuilder toXML(){

		// One builder collects both blocks, so the caller gets them as one adjacent fragment.
		VRSStringBuilder sb = new VRSStringBuilder();
		
		// add the original style if it exists
		if(originalChartStyle != null){

			// set the default to force output
			ScatterChartStyle originalScatterChartStyle = (ScatterChartStyle)originalChartStyle;
			
			// check we have a default object at the chart level
			if(originalScatterChartStyle.Default != null){
				// Sets the three height output flags on the original's Default before its toXML
				// runs further down. They stay true on that object after this method returns, so
				// any later serialisation of it sees them too.
				originalScatterChartStyle.Default.outputHt = true;
				originalScatterChartStyle.Default.outputHtVal = true;
				originalScatterChartStyle.Default.outputHtUnit = true;
			}			
			
			// open the style tag
			sb.append(XMLUtil.openTag("OriginalStyle"));
			
				// check we have a heading object at the chart level
				if(originalScatterChartStyle.Hd != null){
					sb.append(originalScatterChartStyle.Hd.toXML());
				}
				
				// check we have a default object at the chart level
				if(originalScatterChartStyle.Default != null){
					sb.append(originalScatterChartStyle.Default.toXML());
				}	
				
				// check we have a grid lines object at the chart level
				if(originalScatterChartStyle.GridLines != null){
					sb.append(originalScatterChartStyle.GridLines.toXML());
				}	
				
				// check we have a primary value axis object at the chart level
				if(originalScatterChartStyle.PVAxis != null){
					sb.append(originalScatterChartStyle.PVAxis.toXML());
				}	
				
				// check we have a secondary value axis object at the chart level
				if(originalScatterChartStyle.SVAxis != null){
					sb.append(originalScatterChartStyle.SVAxis.toXML());
				}	
				
				// check we have a horizontal axis object at the chart level
				if(originalScatterChartStyle.HAxis != null){
					sb.append(originalScatterChartStyle.HAxis.toXML());
				}	
				
				// check we have a title object at the chart level
				if(originalScatterChartStyle.Title != null){
					sb.append(originalScatterChartStyle.Title.toXML());
				}	
				
				// check we have a legend object at the chart level
				if(originalScatterChartStyle.Legend != null){
					sb.append(originalScatterChartStyle.Legend.toXML());
				}	
				
				// check we have a value label object at the chart level
				if(originalScatterChartStyle.VLabel != null){
					sb.append(originalScatterChartStyle.VLabel.toXML());
				}	
				
				// check we have a caption object at the chart level
				if(originalScatterChartStyle.Caption != null){
					sb.append(originalScatterChartStyle.Caption.toXML());
				}	
	
			// close the style tag
			sb.append(XMLUtil.closeTag("OriginalStyle"));
			
		}// end if	
		
		// check we have a default object at the chart level
		if(Default != null){
			// The same forcing as for the original's Default, applied to this object's own
			// Default; it changes this object's state, so each toXML call leaves these flags set.
			Default.outputHt = true;
			Default.outputHtVal = true;
			Default.outputHtUnit = true;
		}	
		
		// open the style tag
		sb.append(XMLUtil.openTag("Style"));
		
			// check we have a heading object at the chart level
			if(Hd != null){
				sb.append(Hd.toXML());
			}
			
			// check we have a default object at the chart level
			if(Default != null){
				sb.append(Default.toXML());
			}	
			
			// check we have a grid lines object at the chart level
			if(GridLines != null){
				sb.append(GridLines.toXML());
			}	
			
			// check we have a primary axis object at the chart level
			if(PVAxis != null){
				sb.append(PVAxis.toXML());
			}	
			
			// check we have a secondary axis object at the chart level
			if(SVAxis != null){
				sb.append(SVAxis.toXML());
			}	
			
			// check we have a horizontal axis object at the chart level
			if(HAxis != null){
				sb.append(HAxis.toXML());
			}	
			
			// check we have a Title object at the chart level
			if(Title != null){
				sb.append(Title.toXML());
			}	
			
			// check we have a Legend object at the chart level
			if(Legend != null){
				sb.append(Legend.toXML());
			}	
			
			// check we have a VLabel object at the chart level
			if(VLabel != null){
				sb.append(VLabel.toXML());
			}				
			
			// check we have a Caption object at the chart level
			if(Caption != null){
				sb.append(Caption.toXML());
			}

		// close the style tag
		sb.append(XMLUtil.closeTag("Style"));

		// get the XML string representation
		return sb;
	}		
	
	/**
	 * Builds a fresh ScatterChartStyle and lets deepCloneBase copy the inherited state. It then
	 * gives the copy each non-null part's own deepClone result, and a null part stays null in the
	 * copy. Hd, Legend and Caption are not handled here, so whatever the copy holds for them comes
	 * from deepCloneBase.
	 */
	@Override
	public ScatterChartStyle deepClone(){
		
		// create a chart style object
		ScatterChartStyle clonedScatterChartStyle = new ScatterChartStyle();
		
		// set the base values
		deepCloneBase(clonedScatterChartStyle);

			// check we have a Default object
			if(Default != null){
				// Each part is cloned through its own deepClone rather than assigned, so the copy
				// does not hold the same Default object as this style, and the flags toXML sets on
				// one are not seen on the other.
				clonedScatterChartStyle.Default = Default.deepClone();
			}
			
			// check we have a grid lines object
			if(GridLines != null){
				clonedScatterChartStyle.GridLines = GridLines.deepClone();
			}
			
			// check we have a primary axis object
			if(PVAxis != null){
				clonedScatterChartStyle.PVAxis = PVAxis.deepClone();
			}
			
			// check we have a secondary axis object
			if(SVAxis != null){
				clonedScatterChartStyle.SVAxis = SVAxis.deepClone();
			}
			
			// check we have a horizontal axis object
			if(HAxis != null){
				clonedScatterChartStyle.HAxis = HAxis.deepClone();
			}
			
			// check we have a title object
			if(Title != null){
				clonedScatterChartStyle.Title = Title.deepClone();
			}
			
			// check we have a value label object
			if(VLabel != null){
				clonedScatterChartStyle.VLabel = VLabel.deepClone();
			}
				
		// return the cloned object
		return clonedScatterChartStyle;
	}	

	/**
	 * The style takes in a List of differences and adds any it finds on this object and its children objects.
	 * this makes it easier for the user to identify a difference in style values.
	 * @param differences A list of resolved differences for this object
	 * @param style compare style object
	 * @param userUnit The user format unit preference e.g "In", "mm"
	 * @param allDifferences A boolean that indicates whether all differences are wanted, otherwise only the first differences are searched for e.g. search filtering 
	 * @param sameNotInherited If the values of the compared objects are the same but derived from differnt sources they are reported
	 * @param overrides The level(s) which the values should be overridden
	 */	
	@Override
	public void getDifferences(List<CompImpactDiffData> differences, Style style, String userUnit, boolean allDifferences, boolean sameNotInherited, Set<String> overrides){
		
		// check it muse always be the case that we have a Style object by this point
		super.getDifferences(differences, (ChartStyle)style, ScatterChartStyle.TYPE, userUnit, allDifferences, sameNotInherited, overrides);

			// check we have found no differences in the previous objects OR we want to find all differences
			if((allDifferences || differences.size() == 0) && Default != null){
				// get the differences between the Default objects
				Default.getDifferences(differences, ((ScatterChartStyle)style).Default, ScatterChartStyle.TYPE, userUnit, allDifferences, sameNotInherited, overrides);
			}			
	
			// check we have found no differences in the previous objects OR we want to find all differences
			if((allDifferences || differences.size() == 0) && GridLines != null){
				// get the differences between the GridLines objects
				GridLines.getDifferences(differences, ((ScatterChartStyle)style).GridLines, ScatterChartStyle.TYPE, userUnit, allDifferences, sameNotInherited, overrides);
			}			
	
			// check we have found no differences in the previous objects OR we want to find all differences
			if((allDifferences || differences.size() == 0) && PVAxis != null){
				// get the differences between the PVAxis objects
				PVAxis.getDifferences(differences, ((ScatterChartStyle)style).PVAxis, ScatterChartStyle.TYPE, userUnit, allDifferences, sameNotInherited, overrides);
			}			
	
			// check we have found no differences in the previous objects OR we want to find all differences
			if((allDifferences || differences.size() == 0) && SVAxis != null){
				// get the differences between the SVAxis objects
				SVAxis.getDifferences(differences, ((ScatterChartStyle)style).SVAxis, ScatterChartStyle.TYPE, userUnit, allDifferences, sameNotInherited, overrides);
			}			
	
			// check we have found no differences in the previous objects OR we want to find all differences
			if((allDifferences || differences.size() == 0) && HAxis != null){
				// get the differences between the HAxis objects
				HAxis.getDifferences(differences, ((ScatterChartStyle)style).HAxis, ScatterChartStyle.TYPE, userUnit, allDifferences, sameNotInherited, overrides);
			}			
	
			// check we have found no differences in the previous objects OR we want to find all differences
			if((allDifferences || differences.size() == 0) && Title != null){
				// get the differences between the Title objects
				Title.getDifferences(differences, ((ScatterChartStyle)style).Title, ScatterChartStyle.TYPE, userUnit, allDifferences, sameNotInherited, overrides);
			}			
	
			// check we have found no differences in the previous objects OR we want to find all differences
			if((allDifferences || differences.size() == 0) && VLabel != null){
				// get the differences between the VLabel objects
				VLabel.getDifferences(differences, ((ScatterChartStyle)style).VLabel, ScatterChartStyle.TYPE, userUnit, allDifferences, sameNotInherited, overrides);
			}
	}			
}
