/*
 * Keeps one lazily created locator in a static field. The synchronized getInstance ensures
 * concurrent first calls build only one instance, and the private constructor blocks any others.
 */
package com.tordanor.vrs3.common.ejb3.utility;

/**
 * Singleton service locator for service beans accessed locally.
 */
public class LocalEJB3ServiceLocator extends EJB3ServiceLocator {

    private static LocalEJB3ServiceLocator serviceLocator;

    private LocalEJB3ServiceLocator() {
      super();
    }

    public static synchronized LocalEJB3ServiceLocator getInstance() {
        if (serviceLocator == null) {
            serviceLocator = new LocalEJB3ServiceLocator();
            return serviceLocator;
        } else {
            return serviceLocator;
        }
    }
    
}
