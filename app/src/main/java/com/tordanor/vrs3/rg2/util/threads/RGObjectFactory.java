/*
 * Builds pool objects by reflection: create() looks up the public constructor matching the
 * parameter types that RGBaseFactory recorded, calls it with the stored arguments and then passes
 * the result to the optional post-setup callback. Every reflection failure is rethrown as
 * RGThreadPoolException.
 */
package com.tordanor.vrs3.rg2.util.threads;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * A generic factory class for producing replacement objects of some
 * specified class.
 */
public class RGObjectFactory extends RGBaseFactory {
    /**
     * Construct a factory with the specified class.  The class must have a
     * public constructor matching the classes of the passed parameters.
     */
    public RGObjectFactory(Class cls, Object[] params, RGObjSetupPostInit ps) {
        super(cls, params, ps);
    }

    /**
     * Construct a factory with the Class associated with the passed
     * Class name.
     */
    public RGObjectFactory(String clsName, Object[] params, RGObjSetupPostInit ps) {
        super(clsName, params, ps);
    }

    /**
     * Create a new object based on the class passed to the factory
     * at construction time.
     */
    public Object create() {
        try {
            // getConstructor finds only public constructors whose parameter types match paramCls
            // exactly, so no widening or unboxing is applied.
            Constructor ctor = cls.getConstructor(paramCls);
            // The same params array is passed to every object this factory creates.
            Object obj = ctor.newInstance(params);
            if (ps != null) {
                ps.postObjSetup(obj);
            }
            return obj;
        } catch (NoSuchMethodException e) {
            throw new RGThreadPoolException("The class "
                    + cls.getName() + " does not have a constructor matching the passed parameter objects");
        } catch (InstantiationException e) {
            throw new RGThreadPoolException("Could not instantiate " + cls.getName());
        } catch (IllegalAccessException e) {
            throw new RGThreadPoolException("Could not access proper constructor in " + cls.getName());
        } catch (InvocationTargetException e) {
            // Only the target exception's text is carried into the message; the original exception
            // is not attached as the cause.
            throw new RGThreadPoolException("Object construction failed with exception "
                    + e.getTargetException());
        }
    }

    /**
     * No-op.  We do not interfere with Objects once they are given to a user.
     * We're done with them then.
     */
    public void destroy(Object obj) {
    }
}
