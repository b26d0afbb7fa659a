/*
 * Sends report-generation requests to a JMS queue found by name. The constructor looks up the
 * connection factory and queue through ServiceLocator. It then opens one connection, one session
 * and one persistent producer, and the send methods share them. JMSRequestProcess sends an
 * ObjectMessage with the request properties and an optional RGInputDTO body, PostToWRSQueue sends
 * a Message with no body and fewer properties, and PutinInProcessQueue sends one derived id. Every
 * send method closes the connection in its finally block, so an instance can send exactly one
 * message. Failures are recorded through RgBD.createErrorReport and rethrown as
 * VermilionFatalException.
 */
package com.tordanor.vrs.rg.util.jms;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ServiceLocator;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.ErrorData;
import com.tordanor.vrs.rg.biz.data.JMSConnectionProperties;
import com.tordanor.vrs.rg.biz.data.JMSQueueData;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;

import java.text.SimpleDateFormat;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * Description: It is a JMS Queue message provider. It puts the message in the web or report request queue.   
 */

public class RequestQueue 
{
	private static Log logManager = LogFactory.getLog(RequestQueue.class);
    /**
     * Tenant id: set as the "tid" property on request and WRS messages, and passed with every
     * error report.
     */
    int tid;
	/**
	 * Opened in the constructor and closed by whichever send method runs first. Closing a JMS
	 * connection also closes the session and producer made from it.
	 */
	Connection connection = null;
    MessageProducer producer = null;
    Session session = null;
	/**
	 * Copied from the connection properties in the constructor; destType must be exactly "queue"
	 * or construction fails.
	 */
	String destName = null;
	String destType = null;
	String ConnectionFactoryType = null;
        

     /**
	  * Description: Looks up the connection factory and queue and opens the connection, session and producer.
	  * 
	  * @param tid
	  * @param connectionProperties
	  */
	 
    public RequestQueue(int tid, JMSConnectionProperties connectionProperties) throws VermilionFatalException, VermilionNonFatalException
    {
    	this.tid = tid;
    	this.destName	= connectionProperties.getDestinationName();
		this.destType	= connectionProperties.getDestinationType();
		this.ConnectionFactoryType = connectionProperties.getConnectionFactoryType();
    	
        ConnectionFactory connectionFactory = null;
        Destination dest = null;

	    try 
     	{
        	// A failed lookup, a failed cast or a rejected destination type all land in the catch
        	// below and become VermilionFatalException, so no connection is opened.
        	connectionFactory = (ConnectionFactory) ServiceLocator.getInstance().getRemoteResource(ConnectionFactoryType);

        	// The comparison is case-sensitive, so "Queue" is rejected. A null destType throws
        	// NullPointerException, which the same catch wraps.
        	if (destType.equals("queue") == true) 
        	{
        		dest = (Queue) ServiceLocator.getInstance().getRemoteResource(destName);
        	} 
        	else 
          	{
           		throw new Exception("Invalid destination type; must be queue");
           	}
        } 
	    catch (Exception e) 
        {
		   // Logged at info level before wrapping; the original exception is kept as the cause.
		   logManager.info("JNDI API lookup failed: " + e);
		   throw new VermilionFatalException("JNDI API lookup failed: " + e,10, e);
        }
        
        try 
        {
			// The session is non-transacted with auto-acknowledge, so each send stands alone with
			// no commit. Persistent delivery asks the provider to keep the message across a broker
			// restart.
			connection = connectionFactory.createConnection();
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);	
			producer = session.createProducer(dest);
			producer.setDeliveryMode(DeliveryMode.PERSISTENT);	
        } 
        catch (Exception e) 
        {
              logManager.error("JMS Connection Error occurred :" + e);
              if (connection != null)
              {
                  try
                  {
                      connection.close();
                  }
                  catch (Exception ce)
                  {
                      logManager.error("Exception Ocurred while closing the connection :" + ce);
                  }
              }
              throw new VermilionFatalException("JMS Connection Error occurred :" + e,10, e);
        }
    }

	
    /**
      * Description: Put the messges in the request queue.
      *  				
      *  @param queueData 
      */
    
    public void JMSRequestProcess(JMSQueueData queueData) throws VermilionFatalException,VermilionNonFatalException
    {
    	ObjectMessage objMessage = null;
    	JMSQueueData jmsQueueData = queueData;
    	
    	ErrorData errorData = null;
    	
        try 
        {
        	// Properties are set apart from the body, so consumers can read them or filter on them
        	// with selectors without deserialising the object.
        	objMessage = session.createObjectMessage();
        	objMessage.setIntProperty("tid", tid);
        	objMessage.setIntProperty("ReportInstanceID",jmsQueueData.getReportInstanceID());
        	objMessage.setIntProperty("RepeatCount",jmsQueueData.getRepeatCount());
        	objMessage.setIntProperty("PreviewNb",jmsQueueData.getPrevRprtNb());
        	objMessage.setStringProperty("OutputFormat",jmsQueueData.getFormatType());
        	objMessage.setStringProperty("InputLangCd",jmsQueueData.getInputLangCd());
        	objMessage.setStringProperty("OutputLangCd",jmsQueueData.getOutputLangCd());
        	// Priority is stored both as a message property and, further down, as the producer
        	// priority that fills the JMS header.
        	objMessage.setIntProperty("Priority",jmsQueueData.getPriority());
        	objMessage.setBooleanProperty("IsInstantPreview",jmsQueueData.isInstantPreview());
        	
        	RGInputDTO rgInputDTO = jmsQueueData.getRgInputDTO();
        	
        	// With no RGInputDTO the message goes out with an empty body and carries only its
        	// properties.
        	if(rgInputDTO!= null){
        		objMessage.setObject(rgInputDTO);
        	}
        	
        	// The start time is sent twice: as local-time text in the yyyy-MM-dd HH:mm:ss pattern
        	// and as epoch milliseconds. A null start time throws NullPointerException here, which
        	// the catch reports like any send failure.
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 	
        	String StartTime = sdf.format(jmsQueueData.getStartTime());
        	
        	objMessage.setStringProperty("StartTime", StartTime);
        	objMessage.setLongProperty("StartTimeMillis", jmsQueueData.getStartTime().getTime());
        	
        	// setPriority changes the producer for this send and any later one; JMS priorities run
        	// from 0 to 9.
        	producer.setPriority(jmsQueueData.getPriority());
            producer.send(objMessage);
            logManager.info("Message with ReportInstanceID : "+jmsQueueData.getReportInstanceID()+" " 
            				+",priority :"+ jmsQueueData.getPriority() +" and PreviewNumber "+jmsQueueData.getPrevRprtNb()+ "has been put in the RequestQueue");
        }
        catch(Exception e)
        {
        	// Records an ErrorData with code "Err" for the report instance and then rethrows as
        	// fatal; the finally block still closes the connection.
        	logManager.error("Error occurred while putting the message in the" +
            						"RequestQueue"+e,e);
        	
        	String  ErrorLog = "Error occurred while registering the request " + e.getMessage();
			
			errorData = new ErrorData();
			
			errorData.setReportInstanceID(jmsQueueData.getReportInstanceID());
			errorData.setErrorCode("Err");
			errorData.setErrorTextLog(ErrorLog);
			RgBD.createErrorReport(tid, errorData);
    		throw new VermilionFatalException("Error occurred while putting the message in the" +
    												"RequestQueue"+e,10, e);
        }
        finally
		{	
			// Runs on success and on failure, so the instance cannot send again. A close failure
			// is only recorded as an error report and does not replace the outcome of the send.
			if(connection!=null)
			{
				try 
				{	
					connection.close();
				} 
				catch (Exception e) 
				{
					logManager.error("Exception Ocurred while closing the connection :"+e);
					String ErrorLog = "Exception Ocurred while closing the connection :"+e.getMessage();
					
					errorData = new ErrorData();
					
					errorData.setReportInstanceID(jmsQueueData.getReportInstanceID());
					errorData.setErrorCode("Err");
					errorData.setErrorTextLog(ErrorLog);
					RgBD.createErrorReport(tid, errorData);
					
				}
			}
		}					
    }
	
    /**
     * Description: Put the messges in the WRSQueue.
     *  					
     *  @param queueData 
     *  
     */
	public void PostToWRSQueue(JMSQueueData queueData) throws VermilionNonFatalException,VermilionFatalException
	{
		Message objMessage=null;
        JMSQueueData jmsQueueData = queueData;
        ErrorData errorData = null;
        try
        {
		    // Sends a Message with no body. Its property names (FormatType, PreviewNumber) differ
		    // from JMSRequestProcess (OutputFormat, PreviewNb), and there is no start time or
		    // language, so consumers must read this set.
		    objMessage = session.createMessage();  
		    objMessage.setIntProperty("tid", tid);
		    objMessage.setIntProperty("ReportInstanceID",jmsQueueData.getReportInstanceID());
			objMessage.setStringProperty("FormatType",jmsQueueData.getFormatType());
		    objMessage.setIntProperty("RepeatCount",jmsQueueData.getRepeatCount());
		    objMessage.setIntProperty("PreviewNumber",jmsQueueData.getPrevRprtNb());
		    objMessage.setIntProperty("Priority", jmsQueueData.getPriority());
		   
		    // As in JMSRequestProcess, the priority goes to the producer header as well as to the
		    // property.
		    producer.setPriority(jmsQueueData.getPriority());
		    producer.send(objMessage);
		    
		    logManager.info("Message with ReportInstanceID : "+jmsQueueData.getReportInstanceID()+" " 
					+",priority :"+ jmsQueueData.getPriority() +" and Format Type :"+jmsQueueData.getFormatType()+ "has been put in the WRSQueue");			  
        }	
        catch(Exception e)
        {
        	// Same failure path as JMSRequestProcess: an error report with code "Err", then a
        	// fatal rethrow after the connection is closed.
        	logManager.error("Error occurred while putting the message in the" +
        						"WRSQueue"+e,e);
        	String  ErrorLog = " Error occurred while putting the message in the" +
							 "WRSQueue"+e.getMessage();

			errorData = new ErrorData();
			
			errorData.setReportInstanceID(jmsQueueData.getReportInstanceID());
			errorData.setErrorCode("Err");
			errorData.setErrorTextLog(ErrorLog);
			RgBD.createErrorReport(tid, errorData);
			logManager.info("Before Calling errorLog.createByCriteria");

             throw new VermilionFatalException("Error occurred while putting the message in the" +"WRSQueue"+e,10, e);
		}
        finally
		{	
			if(connection!=null)
			{
				try 
				{	
					connection.close();
				} 
				catch (Exception e) 
				{
					logManager.error("Exception Ocurred while closing the connection :"+e);
					String ErrorLog = " Exception Ocurred while closing the connection"+e.getMessage();
					
					errorData = new ErrorData();
					
					errorData.setReportInstanceID(jmsQueueData.getReportInstanceID());
					errorData.setErrorCode("Err");
					errorData.setErrorTextLog(ErrorLog);
					RgBD.createErrorReport(tid, errorData);
				}
			}
		}					
    }
    
	public void PutinInProcessQueue(JMSQueueData jmsData) throws VermilionFatalException,VermilionNonFatalException
	{
		ObjectMessage objMesg = null;
        JMSQueueData jmsQueueData = jmsData;
        ErrorData errorData = null;
        
		try
        {
            // These three ints feed the derived id below. For example, instance 42, thread count 3
            // and timestamp 17 give "42317", which parses to 42317 as a long. A minus sign inside
            // the string makes parseLong throw NumberFormatException, which the catch reports.
            int iReportInstanceID =  jmsQueueData.getReportInstanceID();
            int iThreadCount      =  jmsQueueData.getThreadCount();
            int timeStamp         =  jmsQueueData.getTimeStamp();
            
            // The in-process id is the decimal concatenation of instance id, thread count and timestamp
            long iInProcessID    =     Long.parseLong(String.valueOf(iReportInstanceID)+String.valueOf(iThreadCount)+String.valueOf(timeStamp)); 

		    logManager.info("the RepportInstance ID in the InProcessQueue is " + iInProcessID);
		    
            // Only the derived id is sent, under the ReportInstanceID property, with an empty body
            // and no tid. No priority is set, so the producer's current priority applies.
            objMesg = session.createObjectMessage();
            objMesg.setLongProperty("ReportInstanceID",iInProcessID);

            logManager.info("message is in the InProcessQueue "+iInProcessID);  
            producer.send(objMesg);
            logManager.info("Message with ReportInstanceID : "+jmsQueueData.getReportInstanceID()+" and Format Type :"+jmsQueueData.getFormatType()+ "has been put in the InProcessQueue");
        }	
        catch(Exception e)
        {
        	logManager.error("Error occurred while putting the messages in the InProcessQueue "+e,e);
        	String  ErrorLog = "Error occurred while putting the messages in the InProcessQueue" +e.getMessage();

			errorData = new ErrorData();
			
			errorData.setReportInstanceID(jmsQueueData.getReportInstanceID());
			// Error reports from this method use code "LOG" instead of "Err".
			errorData.setErrorCode("LOG");
			errorData.setErrorTextLog(ErrorLog);
			RgBD.createErrorReport(tid, errorData);
             throw new VermilionFatalException("Error occurred while putting the messages in the InProcessQueue"+e,10, e);
        }
        finally
		{	
			if(connection!=null)
			{
				try 
				{	
					connection.close();
				} 
				catch (JMSException e) 
				{
					logManager.error("Error in Closing the Connection :"+e,e);

					String ErrorLog = "Error in Closing the Connection :"+e.getMessage();
					
					errorData = new ErrorData();
					
					errorData.setReportInstanceID(jmsQueueData.getReportInstanceID());
					errorData.setErrorCode("LOG");
					errorData.setErrorTextLog(ErrorLog);
					RgBD.createErrorReport(tid, errorData);
				}
			}
		}					
	}
}
