/*
 * Common base for the factories an RGThreadPool uses: it stores the class to build, the
 * constructor arguments and an optional post-setup callback. It also works out the constructor
 * parameter types from the runtime classes of the arguments, so subclasses such as RGObjectFactory
 * only need to implement create(). A class given by name is resolved once, when the factory is
 * constructed.
 */
package com.tordanor.vrs3.rg2.util.threads;

/**
 * Base class for various factory types. It contains the attributes and logic common to the array of factory types
 * used with RGThreadPool.
 */
public abstract class RGBaseFactory implements RGFactory {

    /**
     * Factory class.
     */
    protected Class cls;

    /**
     * Parameter values to pass to the constructor.
     */
    protected Object params[];

    /**
     * Instance of RGObjSetupPostInit class.
     */
    protected RGObjSetupPostInit ps;

    /**
     * Parameter classes to get constructor object.
     */
    protected Class paramCls[];

    /**
     * Construct a factory with the specified factory class, parameter values, and post setup class for the specified
     * factory class.
     *
     * @param cls     Factory class
     * @param params  Parameter values to pass to the constructor
     * @param ps      An instance of RGObjSetupPostInit
     */
    public RGBaseFactory(Class cls, Object[] params, RGObjSetupPostInit ps) {
        // A null argument array is treated as no arguments, so the class must then have a public
        // no-argument constructor.
        if (params == null) {
            params = new Object[0];
        }

        this.cls = cls;
        this.params = params;
        this.ps = ps;

        paramCls = new Class[params.length];
        for (int i = 0; i < params.length; i++) {
            // Parameter types are the runtime classes of the arguments. A null element therefore
            // throws NullPointerException, and an Integer argument yields Integer.class, which
            // does not match a constructor that takes an int.
            paramCls[i] = params[i].getClass();
        }
    }

    /**
     * Construct a factory with the specified factory class, parameter values, and post setup class for the specified
     * factory class name.
     *
     * @param clsName Factory class name
     * @param params  Parameter values to pass to the constructor
     * @param ps      An instance of RGObjSetupPostInit
     */
    public RGBaseFactory(String clsName, Object[] params, RGObjSetupPostInit ps) {
        // The class is resolved before the delegated constructor runs, so an unknown name fails
        // the factory's construction rather than a later create().
        this(findClass(clsName), params, ps);
    }

    /**
     * Create a new factory product.
     */
    public abstract Object create();

    /**
     * Destroy a factory product.
     *
     * @param obj Object being destroyed
     */
    public void destroy(Object obj) {
    }

    /**
     * Return the class of the objects produced by this factory
     */
    public Class getProducedClass() {
        return cls;
    }

    /**
     * Locate a class by name. This one is used in one of the above two constructors, if only a class name is supplied
     * instead of the class itself.
     *
     * @param clsName Class name
     */
    private static Class findClass(String clsName) throws RGThreadPoolException {
        try {
            // ClassNotFoundException is wrapped in RGThreadPoolException, which is unchecked
            // because the constructors calling this method do not declare it.
            return Class.forName(clsName);
        } catch (ClassNotFoundException e) {
            throw new RGThreadPoolException(e);
        }
    }
}
