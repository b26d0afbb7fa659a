/*
 * Maps one row of TBL_RST to a JPA entity keyed by the embedded RstId, with its code: the DST and
 * RST field definition entities refer to a record set by it.
 */
package com.tordanor.vrs3.dgs.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The Class Rst.
 */
@Entity
@Table( name = "TBL_RST" )
public class Rst implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** 
	 * The RST ID.
	 */
	@EmbeddedId
	private RstId id;

	/**
	 * The RST code.
	 */
	@Column( name = "RST_CODE_CD", insertable = false, updatable = false )
	private String rstCodeCd;

	/**
	 * Default constructor.
	 */
	public Rst() {
		super();
	}

	/**
	 * Constructor to initialize the RST ID.
	 * 
	 * @param 		id the RST ID.
	 */
	public Rst( RstId id ) {
		this.id = id;
	}

	/**
	 * Gets the RST ID.
	 * 
	 * @return 		the RST ID.
	 */
	public RstId getId() {
		return id;
	}

	/**
	 * Gets the RST code.
	 * 
	 * @return 		the RST code.
	 */
	public String getRstCodeCd() {
		return rstCodeCd;
	}

}
