package com.tordanor.vrs3.core.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.core.ejb3.db.FunctionQuery;
import com.tordanor.vrs3.core.ejb3.dto.FunctionDTO;
import com.tordanor.vrs3.core.ejb3.entity.Function;
import com.tordanor.vrs3.core.ejb3.service.FunctionService;
import com.tordanor.vrs3.core.ejb3.utility.FunctionDTOHelper;

import javax.ejb.Stateless;

@Stateless
public class FunctionBean extends VRSBean implements FunctionService.IRemote, FunctionService.ILocal {
    /**
     * Inserts a new Function into the database based on values in the passed-in dto
     *
     * @param functionDTO
     * @throws VermilionFatalException
     */
    public void create(FunctionDTO functionDTO) throws VermilionFatalException {
       Function function = FunctionDTOHelper.getFunction(functionDTO);
       setUpdateDetails(functionDTO, function);
       Long functionSequenceId = (long) VRSUtility.getNextID(functionDTO.getTid(), "TBL_FUNCTION");
       function.setFunctionId(functionSequenceId);
       entityManager.persist(function);
    }

    /**
     * Modifies existing Function based on values in the passed-in dto
     *
     * @param functionDTO
     * @throws VermilionFatalException
     */
    public void modify(FunctionDTO functionDTO) throws VermilionFatalException {
       Function function = FunctionDTOHelper.getFunction(functionDTO);
       setUpdateDetails(functionDTO, function);
       entityManager.merge(function);
    }

    /**
     * Get a function based on a given function id and returns the corresponding functionDTO
     *
     * @param functionDTO
     * @return functionDTO
     * @throws VermilionFatalException
     */
    public FunctionDTO getFunctionDetails(FunctionDTO functionDTO) throws VermilionFatalException {
       FunctionDTO resultFunctionDTO = getFunctionDetails(functionDTO, false);
       return resultFunctionDTO;
    }

    /**
     * Get a function based on a given function id, and returns the corresponding functionDTO and function elements.
     * if includeEmbededObjects is flagged to true, then the elements are added, otherwise the elements will be ignored.
     *
     * @param functionDTO
     * @param includeEmbededObjects  flag to include the embeded objects
     * @return functionDTO
     * @throws VermilionFatalException
     */
    public FunctionDTO getFunctionDetails(FunctionDTO functionDTO, boolean includeEmbededObjects) throws VermilionFatalException {
        FunctionQuery functionQuery = new FunctionQuery(functionDTO.getTid(), entityManager);
        Function function = functionQuery.getReference(functionDTO.getFunctionId());
        FunctionDTO resultFunctionDTO = FunctionDTOHelper.getFunctionDTO(function, includeEmbededObjects);
        return resultFunctionDTO;
    }
}
