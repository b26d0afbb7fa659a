package com.tordanor.vrs3.rg2.util.threads;

/**
 * Interface defining an factory for the objects in a <code>RGThreadPool</code>
 * instance.
 */
public interface RGFactory {

    /**
     * Create an instance of whatever class your factory will manage.
     *
     * @return a <code>Object</code> of whatever class the factory will create
     * @throws RGThreadPoolException for the caller to deal with
     */
    public Object create() throws RGThreadPoolException;

    /**
     * Destroy an instance of whatever class your factory will manage.
     *
     * @throws RGThreadPoolException for the caller to deal with
     */
    public void destroy(Object rgobj) throws RGThreadPoolException;

    /**
     * Returns the class type that is produced by this factory.
     */
    public Class getProducedClass();
}
