/*
 * Wraps JPA access to thumbnail image rows: a primary-key lookup, a stamp of the last-accessed
 * date on one row, and a bulk cleanup run through a named update query for rows of one tid not
 * accessed since a cutoff. All three use the entity manager held by the base query, so an instance
 * must be built with one of the constructors that supplies it before any method is called. Each
 * failure is passed to LoggingHelper.logErrorThrowFatal with code 10 and a message naming the id
 * or cutoff involved.
 */
package com.tordanor.vrs3.rg2.ejb3.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.rg2.ejb3.entity.ThumbnailImage;
import com.tordanor.vrs3.rg2.ejb3.entity.ThumbnailImageId;

import java.util.Date;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles the query operations for thumbnail image rows.
 */
public class ThumbnailImageQuery extends VRSBaseQuery {

    private Log log = LogFactory.getLog(ThumbnailImageQuery.class);

    public ThumbnailImageQuery() {
    }

    public ThumbnailImageQuery(int tid) {
        super(tid);
    }

    public ThumbnailImageQuery(EntityManager entityManager) {
        super(entityManager);
    }

    public ThumbnailImageQuery(int tid, EntityManager entityManager) {
        super(tid, entityManager);
    }

    public ThumbnailImage getReference(int tid, ThumbnailImageId id)
            throws VermilionFatalException {

        ThumbnailImage thumbnailImage = null;
        try {
            // EntityManager.find returns null when no row has this key, and this method hands that
            // null back to the caller instead of reporting it, unlike
            // TranslationQuery.getReference.
            thumbnailImage = this.entityManager.find(ThumbnailImage.class, id);
        } catch (Exception e) {
            String msg = "Error retrieving thumbnail image. "
                    + "Thumbnail Image Id = " + id.getThumbnailImageId();
            LoggingHelper.logErrorThrowFatal(log, tid, msg, e, 10);
        }

        return thumbnailImage;
    }

    public void updateThumbnailAccessedDate(
        ThumbnailImageId thumbnailImageId)
        throws VermilionFatalException {

        try {
            Query query = this.entityManager
                    .createNamedQuery("ThumbnailImage.updateThumbnailAccessedDate");
            // The accessed date is the server clock at the moment of the call, not a value the
            // caller can supply.
            query.setParameter("lastAccessedDate", new Date());
            query.setParameter("id", thumbnailImageId);
            // A bulk JPQL update bypasses the persistence context, so a ThumbnailImage already
            // loaded in this entity manager keeps its old date until it is refreshed.
            query.executeUpdate();

        } catch (Exception e) {
            String msg = "Error updating thumbnail image. "
                    + "Thumbnail Image Id = "
                    + thumbnailImageId.getThumbnailImageId();
            // tid is not a parameter of this method, so it is the value the base query was
            // constructed with.
            LoggingHelper.logErrorThrowFatal(log, tid, msg, e, 10);
        }
    }

    /**
     * Cleans up thumbnail image rows of the given tid that have not been
     * accessed since the given cutoff date.
     * 
     * @param tid
     * @param cutoffDate
     * @throws VermilionFatalException
     */
    public void cleanupThumbnailImages(int tid, Date cutoffDate)
            throws VermilionFatalException {
        try {
            Query query = this.entityManager
                    .createNamedQuery("ThumbnailImage.cleanupThumbnailImages");
            // Only rows of the given tid are touched; how the cutoff date is compared is defined
            // by the named query, not here.
            query.setParameter("tid", tid);
            query.setParameter("lastAccessedDate", cutoffDate);
            query.executeUpdate();

        } catch (Exception e) {
            String msg = "Error cleaning up thumbnail images not accessed "
                    + "since " + cutoffDate;
            LoggingHelper.logErrorThrowFatal(log, tid, msg, e, 10);
        }
    }
}
