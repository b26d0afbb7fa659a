/*
 * Callback that a factory calls on each newly built object, after its constructor, to finish
 * configuring it.
 */
package com.tordanor.vrs3.rg2.util.threads;

/**
 * An interface that can be implemented by classes of objects that can be
 * configured after they have been created by the factory.  If you don't
 * need this service for your object, pass null as you create the factory.
 */
public interface RGObjSetupPostInit {
    public void postObjSetup(Object obj);
}
