/*
 * Copies MISEventActivity data between entity and DTO in both directions. The two methods map the
 * same eleven data fields one to one, so a round trip keeps them. They differ only in how the
 * composite key of tid and event id is split: the entity takes both through a MISEventActivityId
 * in its constructor, while the DTO takes the tid in its constructor and the event id through a
 * setter.
 */
package com.tordanor.vrs3.core.ejb3.utility;

import com.tordanor.vrs3.core.ejb3.dto.MISEventActivityDTO;
import com.tordanor.vrs3.core.ejb3.entity.MISEventActivity;
import com.tordanor.vrs3.core.ejb3.entity.MISEventActivityId;

/**
 * Helper class to get the MISEventActivity dto objects
 * 
 */
public class MISEventActivityDTOHelper {

    /**
     * Gets the mIS event activity.
     *
     * @param misEventActivityDTO the mis event activity dto
     * @return the mIS event activity
     */
    public static MISEventActivity getMISEventActivity(MISEventActivityDTO misEventActivityDTO) {

        // The key is built first and passed to the constructor, so the DTO's tid and event id
        // become the entity's identity before any data field is set.
        MISEventActivity misEventActivity = new MISEventActivity(new MISEventActivityId(misEventActivityDTO.getTid(), misEventActivityDTO.getEventId()));

        misEventActivity.setBusinessDayCompleted(misEventActivityDTO.getBusinessDayCompleted());
        misEventActivity.setBusinessDayRequired(misEventActivityDTO.getBusinessDayRequired());
        misEventActivity.setCalendarDayCompleted(misEventActivityDTO.getCalendarDayCompleted());
        misEventActivity.setCalendarDayRequired(misEventActivityDTO.getCalendarDayRequired());
        misEventActivity.setCompletionDate(misEventActivityDTO.getCompletionDate());
        misEventActivity.setEventType(misEventActivityDTO.getEventType());
        misEventActivity.setItemEntities(misEventActivityDTO.getItemEntities());
        misEventActivity.setItemGroup(misEventActivityDTO.getItemGroup());
        misEventActivity.setItemName(misEventActivityDTO.getItemName());
        misEventActivity.setScheduleDate(misEventActivityDTO.getScheduleDate());
        misEventActivity.setScheduleName(misEventActivityDTO.getScheduleName());

        return misEventActivity;
    }

    /**
     * Gets the mIS event activity dto.
     *
     * @param misEventActivity the mis event activity
     * @return the mIS event activity dto
     */
    public static MISEventActivityDTO getMISEventActivityDTO(MISEventActivity misEventActivity) {

        // Only the tid goes to the DTO constructor; the event id is read from the same composite
        // id and set separately below.
        MISEventActivityDTO misEventActivityDTO = new MISEventActivityDTO(misEventActivity.getId().getTid());

        misEventActivityDTO.setBusinessDayCompleted(misEventActivity.getBusinessDayCompleted());
        misEventActivityDTO.setBusinessDayRequired(misEventActivity.getBusinessDayRequired());
        misEventActivityDTO.setCalendarDayCompleted(misEventActivity.getCalendarDayCompleted());
        misEventActivityDTO.setCalendarDayRequired(misEventActivity.getCalendarDayRequired());
        misEventActivityDTO.setCompletionDate(misEventActivity.getCompletionDate());
        // Without this line the DTO would lack the event id that getMISEventActivity needs to
        // rebuild the key.
        misEventActivityDTO.setEventId(misEventActivity.getId().getEventId());
        misEventActivityDTO.setEventType(misEventActivity.getEventType());
        misEventActivityDTO.setItemEntities(misEventActivity.getItemEntities());
        misEventActivityDTO.setItemGroup(misEventActivity.getItemGroup());
        misEventActivityDTO.setItemName(misEventActivity.getItemName());
        misEventActivityDTO.setScheduleDate(misEventActivity.getScheduleDate());
        misEventActivityDTO.setScheduleName(misEventActivity.getScheduleName());

        return misEventActivityDTO;
    }

}
