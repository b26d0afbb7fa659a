/*
 * Carries the fields of one DST record as a serializable value object, with a getter and setter
 * pair for each field and no logic of its own. It mirrors the Dst entity but holds links as flat
 * values: the output RST only as its Long id, the signoff role as a RoleListDTO and the default
 * DST as another DstDTO. The entity's Integer flag columns appear here as Boolean. Nothing is
 * validated or defaulted, so every field starts null until a caller sets it, and any field may be
 * read back as null.
 */
package com.tordanor.vrs3.dgs.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;
import com.tordanor.vrs3.core.ejb3.dto.RoleListDTO;

/**
 * The Class DstDTO.
 */
public class DstDTO extends VRSUpdateDTO {

	/** 
	 * The serial version UID.
	 */
	private static final long serialVersionUID = -113954014786882118L;
	
	/** 
	 * The DST ID.
	 */
	private Long dstId;
	
    /** 
     * The signoff role reference.
     */
    private RoleListDTO signOffRole;
    
    /** 
     * The default DST reference.
     */
    private DstDTO defaultDst;
	
	/** 
	 * The DST name.
	 */
	private String dstName;
	
	/** 
	 * The DST code.
	 */
	private String dstCodeCd;
	
	/** 
	 * The processing class name.
	 */
	private String processingClassName;
	
	/** 
	 * The commentary editor profile.
	 */
	private String commentaryEditorProfile;
	
	/** 
	 * The instructions.
	 */
	private String instructions;
	
	/** 
	 * The data availability formula.
	 */
	private String dataAvailabilityFormulaCd;
	
	/** 
	 * The language code.
	 */
	private String languageCd;
	
	/** 
	 * The DST notes.
	 */
	private String dstNotes;
	
	/** 
	 * The default release tag.
	 */
	private String releaseTagName;
	
	/** 
	 * The code of the day that this DST is generally produced.
	 */
	private String typicalProductionDayCd;

	/** 
	 * The data source CD.
	 */
	private Integer dataSourceTypeCd;
	
	/** 
	 * The flag to snapshot when run from this DST by default.
	 */
	private Boolean snapshotDefaultFg;
	
	/** 
	 * The flag to sign off this DST before completing.
	 */
	private Boolean signOffRequiredFg;
	
	/** 
	 * The flag to generate task when a note is entered into this DST.
	 */
	private Boolean generateTaskFg;
	
	/** 
	 * The flag to state that input data is exactly the same as output data.
	 */
	private Boolean inputEqualsOutputFg;
	
	/** 
	 * The output RST ID.
	 */
	private Long outputRstId;
	
	/** 
	 * The report preview ID.
	 */
	private Long reportPreviewId;
	
	/** 
	 * The component preview ID.
	 */
	private Long componentPreviewId;
	
	/**
	 * Default constructor for DstDTO.
	 */
	public DstDTO() {
		// Leaves every field null, including dstId; the only state set is whatever the
		// VRSUpdateDTO no-argument constructor sets.
		super();
	}
	
	/**
	 * Constructor to initialize the ID.
	 * 
	 * @param        tid the TID.
	 */
	public DstDTO( Integer tid ) {
		// Hands tid to the VRSUpdateDTO constructor; this class keeps no field for it, and dstId
		// still has to be set separately to name a specific record.
		super( tid );
	}

	public Long getDstId() {
		return dstId;
	}
	
	/**
	 * dstId is a plain Long, whereas the Dst entity keys on a DstId; nothing here ties this value
	 * to the TID given at construction, so callers keep the pair consistent themselves.
	 */
	public void setDstId( Long dstId ) {
		this.dstId = dstId;
	}

	public RoleListDTO getSignOffRole() {
		return signOffRole;
	}

	/**
	 * Stores the reference as passed, so later changes to that RoleListDTO show through this DTO.
	 */
	public void setSignOffRole( RoleListDTO signOffRole) {
		this.signOffRole = signOffRole;
	}

	public DstDTO getDefaultDst() {
		return defaultDst;
	}

	/**
	 * Holds another full DstDTO rather than an id, so a DTO can nest a chain of defaults; the
	 * reference is kept as passed, with no check on what it points to.
	 */
	public void setDefaultDst( DstDTO defaultDst ) {
		this.defaultDst = defaultDst;
	}

	public String getDstName() {
		return dstName;
	}

	public void setDstName( String dstName ) {
		this.dstName = dstName;
	}

	public String getDstCodeCd() {
		return dstCodeCd;
	}

	public void setDstCodeCd( String dstCodeCd ) {
		this.dstCodeCd = dstCodeCd;
	}

	public String getProcessingClassName() {
		return processingClassName;
	}

	public void setProcessingClassName(String processingClassName) {
		this.processingClassName = processingClassName;
	}

	public String getCommentaryEditorProfile() {
		return commentaryEditorProfile;
	}

	public void setCommentaryEditorProfile( String commentaryEditorProfile ) {
		this.commentaryEditorProfile = commentaryEditorProfile;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions( String instructions ) {
		this.instructions = instructions;
	}

	public String getDataAvailabilityFormulaCd() {
		return dataAvailabilityFormulaCd;
	}

	public void setDataAvailabilityFormulaCd( String dataAvailabilityFormulaCd ) {
		this.dataAvailabilityFormulaCd = dataAvailabilityFormulaCd;
	}

	public String getLanguageCd() {
		return languageCd;
	}

	public void setLanguageCd( String languageCd ) {
		this.languageCd = languageCd;
	}

	public String getDstNotes() {
		return dstNotes;
	}

	public void setDstNotes( String dstNotes ) {
		this.dstNotes = dstNotes;
	}
	
	public String getReleaseTagName() {
		return releaseTagName;
	}
	
	public void setReleaseTagName(String releaseTagName) {
		this.releaseTagName = releaseTagName;
	}

	public String getTypicalProductionDayCd() {
		return typicalProductionDayCd;
	}

	public void setTypicalProductionDayCd( String typicalProductionDayCd ) {
		this.typicalProductionDayCd = typicalProductionDayCd;
	}
	
	public Integer getDataSourceTypeCd() {
		return dataSourceTypeCd;
	}
	
	/**
	 * An Integer code stored with no range check; any value, including null, is kept.
	 */
	public void setDataSourceTypeCd( Integer dataSourceTypeCd ) {
		this.dataSourceTypeCd = dataSourceTypeCd;
	}
	
	public Boolean getSnapshotDefaultFg() {
		return snapshotDefaultFg;
	}
	
	/**
	 * The four flags are nullable Boolean objects, so code that unboxes them must handle null
	 * first, since unboxing a null Boolean throws NullPointerException.
	 */
	public void setSnapshotDefaultFg( Boolean snapshotDefaultFg ) {
		this.snapshotDefaultFg = snapshotDefaultFg;
	}

	public Boolean getSignOffRequiredFg() {
		return signOffRequiredFg;
	}

	public void setSignOffRequiredFg( Boolean signOffRequiredFg ) {
		this.signOffRequiredFg = signOffRequiredFg;
	}

	public Boolean getGenerateTaskFg() {
		return generateTaskFg;
	}

	public void setGenerateTaskFg( Boolean generateTaskFg) {
		this.generateTaskFg = generateTaskFg;
	}

	public Boolean getInputEqualsOutputFg() {
		return inputEqualsOutputFg;
	}

	public void setInputEqualsOutputFg(Boolean inputEqualsOutputFg) {
		this.inputEqualsOutputFg = inputEqualsOutputFg;
	}
	
	public Long getOutputRstId() {
		return outputRstId;
	}

	/**
	 * Only the id of the output RST is held here; the Dst entity instead holds the Rst itself
	 * through a lazy join on TID and OUTPUT_RST_ID.
	 */
	public void setOutputRstId(Long outputRstId) {
		this.outputRstId = outputRstId;
	}
	
	public Long getReportPreviewId() {
		return reportPreviewId;
	}

	public void setReportPreviewId( Long reportPreviewId) {
		this.reportPreviewId = reportPreviewId;
	}
	
	public Long getComponentPreviewId() {
		return componentPreviewId;
	}
	
	/**
	 * As with the other id fields, null is stored unchanged and no id is checked against existing
	 * rows.
	 */
	public void setComponentPreviewId( Long componentPreviewId) {
		this.componentPreviewId = componentPreviewId;
	}

}
