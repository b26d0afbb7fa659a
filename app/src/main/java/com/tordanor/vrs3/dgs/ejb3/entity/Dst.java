/*
 * Maps one row of TBL_DST to a JPA entity keyed by the embedded DstId, with plain columns for
 * names, codes and ids, and three lazy many-to-one links to the signoff Role, a default Dst and
 * the output Rst. Every link joins on TID plus one id column, and all those join columns are
 * read-only, so assigning a link in Java never writes SIGNOFF_ROLE_ID, DEFAULT_DST_ID or
 * OUTPUT_RST_ID. Four flags live in Integer columns and pass through EntityUtil on every get and
 * set. equals and hashCode rest on the id alone.
 */
package com.tordanor.vrs3.dgs.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;
import com.tordanor.vrs3.common.ejb3.utility.EntityUtil;
import com.tordanor.vrs3.core.ejb3.entity.Role;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * The Class Dst.
 */
@Entity
@Table( name = "TBL_DST" )
@NamedQuery( name = "Dst.findRstFieldIdSystemColumnNamePreferredNameByDstId",
	query = "SELECT rfd.id.rstFieldId, rfd.systemColumnNm, rfd.preferredNm FROM RstFieldDefinition rfd, Dst d " +
			"WHERE d.id.tid = :tid AND d.id.dstId = :dstId AND rfd.id.tid = d.id.tid AND rfd.rstId = d.outputRst.id.rstId" )
public class Dst extends UpdateLockCount {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/** 
	 * The DST ID.
	 */
	@EmbeddedId
	private DstId id;
	
    /** 
     * The signoff role reference.
     */
    @ManyToOne( fetch = FetchType.LAZY )
    @JoinColumns({
            // Each link reuses the owner's own TID column alongside its id column; insertable and
            // updatable are false on both, which keeps TID from being mapped as writable in more
            // than one place, and leaves SIGNOFF_ROLE_ID with no writable mapping in this class.
            @JoinColumn( name = "TID", referencedColumnName = "TID", nullable = false, insertable = false, updatable = false ),
            @JoinColumn( name = "SIGNOFF_ROLE_ID", referencedColumnName = "ROLE_ID", nullable = false, insertable = false, updatable = false )
    })
    private Role signOffRole;
    
    /** 
     * The default DST reference.
     */
    @ManyToOne( fetch = FetchType.LAZY )
    @JoinColumns({
            // Self-reference to another row of the same table under the same TID; with both
            // columns read-only, nothing in this class writes DEFAULT_DST_ID.
            @JoinColumn( name = "TID", referencedColumnName = "TID", nullable = false, insertable = false, updatable = false ),
            @JoinColumn( name = "DEFAULT_DST_ID", referencedColumnName = "DST_ID", nullable = false, insertable = false, updatable = false )
    })
    private Dst defaultDst;

    /** 
     * The output RST.
     */
    @ManyToOne( fetch = FetchType.LAZY )
    @JoinColumns({
            // TID and RST_ID are exactly the columns RstId maps, so this join reaches the Rst row
            // that an RstId with the same two values would identify.
            @JoinColumn( name = "TID", referencedColumnName = "TID", nullable = false, insertable = false, updatable = false ),
            @JoinColumn( name = "OUTPUT_RST_ID", referencedColumnName = "RST_ID", nullable = false, insertable = false, updatable = false )
            })
    private Rst outputRst;

	/** 
	 * The DST name.
	 */
	@Column( name = "DST_NM" )
	private String dstName;
	
	/** 
	 * The DST code.
	 */
	@Column( name = "DST_CODE_CD" )
	private String dstCodeCd;
	
	/** 
	 * The data source CD.
	 */
	@Column( name = "DATA_SOURCE_TYPE_CD" )
	private Integer dataSourceTypeCd;
	
	/** 
	 * The FG to state that input data is exactly the same as the output data.
	 */
	@Column( name = "INPUT_EQUALS_OUTPUT_FG" )
	private Integer inputEqualsOutputFg;
	
	/** 
	 * The processing class name.
	 */
	@Column( name = "PROCESSING_CLASS_NM" )
	private String processingClassName;
	
	/** 
	 * The ES processing class name.
	 */
	@Column( name = "ES_PROCESSING_CLASS_NM" )
	private String esProcessingClassName;
	
	/** 
	 * The flag to snapshot when run from this DST by default.
	 */
	@Column( name = "SNAPSHOT_DEFAULT_FG" )
	private Integer snapshotDefaultFg;
	
	/** 
	 * The flag to sign off this DST before completing.
	 */
	@Column( name = "SIGN_OFF_REQUIRED_FG" )
	private Integer signOffRequiredFg;
	
	/** 
	 * The data availability formula.
	 */
	@Column( name = "DATA_AVAILABILITY_FORMULA_CD" )
	private String dataAvailabilityFormulaCd;
	
	/** 
	 * The language code.
	 */
	@Column( name = "LANGUAGE_CD" )
	private String languageCd;
	
	/** 
	 * The DST notes.
	 */
	@Column( name = "DST_NOTES_TX" )
	private String dstNotes;
	
	/** 
	 * The default release tag.
	 */
	@Column( name = "RELEASE_TAG_NM" )
	private String releaseTagName;
	
	/** 
	 * The flag to generate task if a note is entered into this DST.
	 */
	@Column( name = "GENERATE_TASK_FG" )
	private Integer generateTaskFg;
	
	/** 
	 * The code of the day that this DST is generally produced.
	 */
	@Column( name = "TYPICAL_PRODUCTION_DAY_CD" )
	private String typicalProductionDayCd;
	
	/** 
	 * The report preview ID.
	 */
	@Column( name = "REPORT_PREVIEW_ID" )
	private Long reportPreviewId;
	
	/** 
	 * The component preview ID.
	 */
	@Column( name = "COMPONENT_PREVIEW_ID" )
	private Long componentPreviewId;

	/**
     * The profile to run when editing commentary.
     */
	@Column( name = "COMMENTARY_EDITOR_PROFILE" )
	private String commentaryEditorProfile;
	
	/**
     * Specific instructions.
     */
	@Column( name = "INSTRUCTIONS_TX" )
	private String instructions;

	
	/** 
	 * The default constructor to create an empty DST entity.
	 */
	public Dst() {
		// Leaves id null; until setId is called, equals treats this entity as equal to every other
		// Dst whose id is also null, and hashCode returns 0.
		super();
	}
	
	/**
	 * Constructor to initialize the DST ID.
	 * 
	 * @param 		id the DST ID.
	 */
	public Dst( DstId id ) {
		// No explicit super call, so the UpdateLockCount no-argument constructor runs implicitly
		// before id is assigned.
		this.id = id;
	}

	/**
	 * Gets the DST ID.
	 * 
	 * @return 		the DST ID.
	 */
	public DstId getId() {
		return id;
	}

	/**
	 * Sets the DST ID.
	 * 
	 * @param 		id the DST ID.
	 */
	public void setId( DstId id ) {
		// Changing the id changes hashCode and equals, so an instance held in a hash-based set or
		// map key must be removed before this call and re-added after it.
		this.id = id;
	}
	
	/**
	 * Gets the signoff role associated with the DST.
	 * 
	 * @return 		the signoff role.
	 */
	public Role getSignOffRole() {
		return signOffRole;
	}
	
	/**
	 * Sets the signoff role associated with the DST.
	 * 
	 * @param 		signOffRole the signoff role.
	 */
	public void setSignOffRole( Role signOffRole ) {
		// Only the Java reference changes; the join columns are read-only, so SIGNOFF_ROLE_ID in
		// the row is not written from here.
		this.signOffRole = signOffRole;
	}

	/**
	 * Gets the DST name.
	 * 
	 * @return		the DST name.
	 */
	public String getDstName() {
		return dstName;
	}

	/**
	 * Sets the DST name.
	 * 
	 * @param 		dstName the DST name.
	 */
	public void setDstName( String dstName ) {
		this.dstName = dstName;
	}

	/**
	 * Gets the DST code.
	 * 
	 * @return		the DST code.
	 */
	public String getDstCodeCd() {
		return dstCodeCd;
	}

	/**
	 * Sets the DST code.
	 * 
	 * @param 		dstCodeCd the DST code.
	 */
	public void setDstCodeCd( String dstCodeCd ) {
		this.dstCodeCd = dstCodeCd;
	}
	
	/**
	 * Gets the data source CD.
	 * 
	 * @return 		the data source CD.
	 */
	public Integer getDataSourceTypeCd() {
		return dataSourceTypeCd;
	}
	
	/**
	 * Sets the data source CD.
	 * 
	 * @param 		dataSourceTypeCd the data source CD.
	 */
	public void setDataSourceTypeCd( Integer dataSourceTypeCd ) {
		this.dataSourceTypeCd = dataSourceTypeCd;
	}

	/**
	 * Gets whether input data for this DST is identical to the output data.
	 * 
	 * @return 		the input equals output flag.
	 */
	public Boolean getInputEqualsOutputFg() {
		// The column is held as an Integer and EntityUtil turns it into a Boolean on each read, so
		// the field itself never holds a Boolean.
		return EntityUtil.getBoolean( inputEqualsOutputFg );
	}

	/**
	 * Sets whether input data for this DST is identical to the output data.
	 * 
	 * @param 		inputEqualsOutputFg whether output data is identical to input data.
	 */
	public void setInputEqualsOutputFg( Boolean inputEqualsOutputFg ) {
		// Converts through EntityUtil before storing, so the Integer form is what reaches
		// INPUT_EQUALS_OUTPUT_FG; what a null argument becomes depends on EntityUtil.
		this.inputEqualsOutputFg = EntityUtil.getInteger( inputEqualsOutputFg );
	}
	
	/**
	 * Gets the processing class name.
	 * 
	 * @return 		the processing class.
	 */
	public String getProcessingClassName() {
		return processingClassName;
	}
	
	/**
	 * Sets the processing class name.
	 * 
	 * @param 		processingClassName the processing class name.
	 */
	public void setProcessingClassName( String processingClassName) {
		this.processingClassName = processingClassName;
	}

	/**
	 * Gets the ES processing class name.
	 * 
	 * @return 		the ES processing class.
	 */
	public String getESProcessingClassName() {
		// Maps ES_PROCESSING_CLASS_NM, a column separate from PROCESSING_CLASS_NM; the two names
		// are stored independently and neither is derived from the other.
		return esProcessingClassName;
	}
	
	/**
	 * Sets the ES processing class name.
	 * 
	 * @param 		esProcessingClassName the ES processing class name.
	 */
	public void setESProcessingClassName( String esProcessingClassName) {
		this.esProcessingClassName = esProcessingClassName;
	}

	/**
	 * Gets the output RST.
	 * 
	 * @return 		the output RST.
	 */
	public Rst getOutputRst() {
		return outputRst;
	}

	/**
	 * Sets the output RST for this DST.
	 * 
	 * @param 		outputRst the output RST.
	 */
	public void setOutputRst( Rst outputRst ) {
		// As with the other links, assigning an Rst here does not write OUTPUT_RST_ID, because
		// both join columns are marked not insertable and not updatable.
		this.outputRst = outputRst;
	}

	/**
	 * Gets whether to snapshot when run from this DST by default.
	 * 
	 * @return 		the snapshot default flag.
	 */
	public Boolean getSnapshotDefaultFg() {
		// Same Integer-to-Boolean conversion as the other flags; the persisted value is whatever
		// EntityUtil produced when the setter ran.
		return EntityUtil.getBoolean( snapshotDefaultFg );
	}
	
	/**
	 * Sets whether to snapshot when run from this DST by default.
	 * 
	 * @param 		fg the snapshot default flag.
	 */
	public void setSnapshotDefaultFg( Boolean fg ) {
		this.snapshotDefaultFg = EntityUtil.getInteger( fg );
	}

	/**
	 * Gets whether signoff is required before completing this DST.
	 * 
	 * @return 		the signoff required flag.
	 */
	public Boolean getSignOffRequiredFg() {
		return EntityUtil.getBoolean( signOffRequiredFg );
	}

	/**
	 * Sets whether signoff is required before completing this DST.
	 * 
	 * @param 		fg the signoff required flag.
	 */
	public void setSignOffRequiredFg( Boolean fg ) {
		this.signOffRequiredFg = EntityUtil.getInteger( fg );
	}

	/**
	 * Gets the data availability formula.
	 * 
	 * @return 		the data availability formula.
	 */
	public String getDataAvailabilityFormulaCd() {
		return dataAvailabilityFormulaCd;
	}

	/**
	 * Sets the data availability formula.
	 * 
	 * @param 		dataAvailabilityFormulaCd the data availability formula.
	 */
	public void setDataAvailabilityFormulaCd( String dataAvailabilityFormulaCd ) {
		this.dataAvailabilityFormulaCd = dataAvailabilityFormulaCd;
	}

	/**
	 * Gets the language code.
	 * 
	 * @return 		the language code.
	 */
	public String getLanguageCd() {
		return languageCd;
	}

	/**
	 * Sets the language code.
	 * 
	 * @param 		languageCd the language code.
	 */
	public void setLanguageCd( String languageCd ) {
		this.languageCd = languageCd;
	}

	/**
	 * Gets the DST notes.
	 * 
	 * @return 		the DST notes.
	 */
	public String getDstNotes() {
		return dstNotes;
	}

	/**
	 * Sets the DST notes.
	 * 
	 * @param 		dstNotes the DST notes.
	 */
	public void setDstNotes( String dstNotes ) {
		this.dstNotes = dstNotes;
	}

	
	/**
	 * Gets the default release tag for this DST.
	 * 
	 * @return 		the default release tag.
	 */
	public String getReleaseTagName() {
		return releaseTagName;
	}
	
	/**
	 * Sets the default release tag for this DST.
	 * 
	 * @param 		releaseTagName the default release tag name.
	 */
	public void setReleaseTagName( String releaseTagName ) {
		this.releaseTagName = releaseTagName;
	}
	
	/**
	 * Gets the flag to generate a task if a note is added to this DST.
	 * 
	 * @return		the generate task flag.
	 */
	public Boolean getGenerateTaskFg() {
		return EntityUtil.getBoolean( generateTaskFg );
	}
	
	/**
	 * Sets the flag to generate a task if a note is added to this DST.
	 * 
	 * @param 		fg the generate task flag.
	 */
	public void setGenerateTaskFg( Boolean fg) {
		// GENERATE_TASK_FG follows the same rule: the setter stores EntityUtil's Integer form and
		// the getter converts it back.
		this.generateTaskFg = EntityUtil.getInteger( fg );
	}
		
	/**
	 * Gets the typical production day for this DST as a code.
	 * 
	 * @return 		the typical production day.
	 */
	public String getTypicalProductionDayCd() {
		return typicalProductionDayCd;
	}

	/**
	 * Sets the typical production day for this DST as a code.
	 * 
	 * @param 		typicalProductionDayCd the typical production day.
	 */
	public void setTypicalProductionDayCd( String typicalProductionDayCd ) {
		this.typicalProductionDayCd = typicalProductionDayCd;
	}
	
	/**
	 * Gets the report preview ID.
	 * 
	 * @return 		the report preview ID.
	 */
	public Long getReportPreviewId() {
		return reportPreviewId;
	}
	
	/**
	 * Sets the report preview ID.
	 * 
	 * @param 		reportPreviewId the report preview ID.
	 */
	public void setReportPreviewId( Long reportPreviewId) {
		this.reportPreviewId = reportPreviewId;
	}
	
	/**
	 * Gets the component preview ID.
	 * 
	 * @return 		the component preview ID.
	 */
	public Long getComponentPreviewId() {
		return componentPreviewId;
	}
	
	/**
	 * Sets the component preview ID.
	 * 
	 * @param 		componentPreviewId the component preview ID.
	 */
	public void setComponentPreviewId( Long componentPreviewId) {
		this.componentPreviewId = componentPreviewId;
	}
	
	/**
	 * Gets the profile to run when editing commentary.
	 * 
	 * @return 		the commentary editor profile.
	 */
	public String getCommentaryEditorProfile() {
		return commentaryEditorProfile;
	}
	
	/**
	 * Sets the profile to run when editing commentary.
	 * 
	 * @param 		commentaryEditorProfile the commentary editor profile.
	 */
	public void setCommentaryEditorProfile( String commentaryEditorProfile) {
		this.commentaryEditorProfile = commentaryEditorProfile;
	}

	/**
	 * Gets the specific instructions.
	 * 
	 * @return 		the specific instructions.
	 */
	public String getInstructions() {
		return instructions;
	}
	
	/**
	 * Sets the specific instructions.
	 * 
	 * @param 		instructions the specific instructions.
	 */
	public void setInstructions( String instructions) {
		this.instructions = instructions;
	}
	
	/**
	 * Sets the default DST reference.
	 * 
	 * @param 		defaultDst the default DST reference.
	 */
	public void setDefaultDst( Dst defaultDst) {
		this.defaultDst = defaultDst;
	}
	
	/**
	 * Gets the default DST reference.
	 * 
	 * @return 		the default DST reference.
	 */
	public Dst getDefaultDst() {
		// Because the fetch is lazy, the referenced Dst may be loaded only when first used, so
		// reading it from a detached entity depends on what the provider had already loaded.
		return defaultDst;
	}
	
	/**
	 * Gets the table name.
	 * 
	 * @return 		the table name.
	 */
	public static String getTable() {
		// Repeats the name given in @Table by hand; if one changes, the other must change with it.
		return "TBL_DST";
	}

	@Override
	public int hashCode() {
		// Uses the id alone, matching equals; every entity with no id hashes to 0, so such
		// entities all share one bucket.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals( Object obj ) {
		// Same instance returns at once; the checks below reject null and any object whose runtime
		// class is not exactly Dst, so a subclass instance never equals a Dst even with the same
		// id.
		if ( this == obj ) {
			return true;
		}
		if ( obj == null ) {
			return false;
		}
		if ( getClass() != obj.getClass() ) {
			return false;
		}
		Dst other = (Dst)obj;
		// Two null ids count as equal, so two new Dst objects with no id compare equal; otherwise
		// DstId.equals decides, and every other field is ignored.
		if ( id == null ) {
			if ( other.id != null ) {
				return false;
			}
		} else if ( !id.equals( other.id ) ) {
			return false;
		}
		return true;
	}
	
}
