/*
 * Maps one row of TBL_DST_ENTITY, the link between a DST and one of its entities, keyed by the
 * embedded DstEntityId, with a read-only link to the Entity. It carries the named queries that
 * DstEntityQuery runs: the entities of one DST, of a list of DSTs, of the DSTs a report definition
 * uses (through TBL_REPORT_DATA), and the entity key values of one DST's entities.
 */
package com.tordanor.vrs3.dgs.ejb3.entity;

import com.tordanor.vrs3.core.ejb3.entity.Entity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * The Class DstEntity.
 */
@javax.persistence.Entity
@Table( name = "TBL_DST_ENTITY" )
@NamedQueries({
	@NamedQuery( name = "List.findAllDstEntitybyReportDefinitionId",
		query = "SELECT DISTINCT de.id.dstId, de.entity FROM DstEntity de, ReportData rd " +
				"WHERE de.id.tid = :tid AND rd.id.tid = :tid AND rd.id.reportDefinitionId = :reportDefinitionId " +
				"AND rd.dstId = de.id.dstId" ),
	@NamedQuery( name = "List.findAllDstEntityByDstIds",
		query = "SELECT de.id.dstId, de.entity FROM DstEntity de WHERE de.id.tid = :tid AND de.id.dstId IN (:dstIdList)" ),
	@NamedQuery( name = "List.findAllDstEntitybyDSTId",
		query = "SELECT de.entity FROM DstEntity de WHERE de.id.tid = :tid AND de.id.dstId = :dstId" ),
	@NamedQuery( name = "List.findAllEntityKeyValuesByDstId",
		query = "SELECT ekv FROM EntityKeyValue ekv, DstEntity de WHERE de.id.tid = :tid AND de.id.dstId = :dstId " +
				"AND ekv.id.tid = de.id.tid AND ekv.id.entityId = de.id.entityId" )
})
public class DstEntity implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** 
	 * The DST entity ID.
	 */
	@EmbeddedId
	private DstEntityId id;

	/** 
	 * The entity.
	 */
	@ManyToOne( fetch = FetchType.LAZY )
	@JoinColumns({
		@JoinColumn( name = "TID", referencedColumnName = "TID", nullable = false, insertable = false, updatable = false ),
		@JoinColumn( name = "ENTITY_ID", referencedColumnName = "ENTITY_ID", nullable = false, insertable = false, updatable = false )
	})
	private Entity entity;

	/**
	 * Default constructor.
	 */
	public DstEntity() {
		super();
	}
}
