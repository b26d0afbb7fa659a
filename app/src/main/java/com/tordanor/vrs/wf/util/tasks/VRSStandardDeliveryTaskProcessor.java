/*
 * Gives the default delivery processor its fixed name and inherits the default completion
 * behaviour unchanged.
 */
package com.tordanor.vrs.wf.util.tasks;

/**
 * Default custom delivery task processor.
 */
public class VRSStandardDeliveryTaskProcessor extends DeliveryTaskProcessor {

	
       /**
        * Returns the name of the processor.
        * @return
        */
        public String getName() {
            // A constant string, the same for every instance.
            return "Default Custom Delivery Task Processor";
        }
}
