/*
 * Reports the outcome of a custom file processor, and the constructor chosen sets the state: no
 * arguments means success with the input file unchanged, a list means success with new output
 * files, and a message means failure.
 */
package com.tordanor.vrs.datamart.util;

import java.util.List;

public class CustomFileProcessorResult {
    private boolean success;
    private String processorName;
    private String errorMessage;
    private boolean inputEqualsOutput=true;
    private List<String> outputFileNames;
    
    public CustomFileProcessorResult(){
        this.success=true;
        this.inputEqualsOutput=true;
    }
    
    public CustomFileProcessorResult(List<String> _outputFileNames){
        this.success=true;
        this.inputEqualsOutput=false;
        this.outputFileNames=_outputFileNames;
    }
    
    /**
     * The cause exception is not stored, and inputEqualsOutput keeps its initial true; no
     * constructor sets processorName, so it reads null.
     */
    public CustomFileProcessorResult(String _errorMessage,Exception causeException){
        this.success=false;
        this.errorMessage=_errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getProcessorName() {
        return processorName;
    }

    public boolean isInputEqualsOutput() {
        return inputEqualsOutput;
    }

    public List<String> getOutputFileNames() {
        return outputFileNames;
    }
}
