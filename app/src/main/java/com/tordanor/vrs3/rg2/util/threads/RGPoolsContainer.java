/*
 * Holds the RG thread pools in a static array indexed by pool type, reached through a lazily
 * created single instance. createPoolOfObjects builds an RGThreadPool whose factory creates
 * instances of a named class with no arguments and no post-setup step, and getPoolOfType returns
 * it later. The array has one slot, so only pool type 0 can be used.
 */
package com.tordanor.vrs3.rg2.util.threads;

/**
 * The RGPoolsContainer class is a singleton that holds the RG thread pools,
 * indexed by pool type.
 *
 */
public class RGPoolsContainer {

    /**
     * The wfPoolsCnt field holds a single instance of the RGPoolsContainer
     * class.
     */
    private static RGPoolsContainer wfPoolsCnt = null;

    /**
     * The objectPool field contains the pools. Each element in this array is
     * indexed to a specific pool type.
     *
     * @see #getPoolOfType(int)
     */
    private static RGThreadPool objectPool[] = new RGThreadPool[1];

    /**
     * The private constructor of this class should only be invoked by the
     * <code>getInstance()</code> method of this class.
     */
    private RGPoolsContainer() {
    }

    /**
     * The factory method of this class.
     *
     * @return an instance of the RGPoolsContainer class.
     */
    public static RGPoolsContainer getInstance() {
        // The first check avoids taking the lock once the instance exists, and the second one
        // inside the lock stops two threads from each creating an instance.
        if (wfPoolsCnt == null) {
            synchronized (RGPoolsContainer.class) {
                if (wfPoolsCnt == null) {
                    wfPoolsCnt = new RGPoolsContainer();
                }
            }
        }
        return wfPoolsCnt;
    }

    /**
     * Creates a pool of objects based on <code>poolType</code>.
     *
     * @param poolType  the type of pool of objects.
     * @param poolSize  the size of the pool.
     * @param className the name of the class of object to create.
     */
    public void createPoolOfObjects(int poolType, int poolSize,
                                    String className) throws RGThreadPoolException {
        // Any index other than 0 throws ArrayIndexOutOfBoundsException. Calling this again for the
        // same type replaces the stored pool, and the named class needs a public no-argument
        // constructor.
        objectPool[poolType] = new RGThreadPool(poolSize, new RGObjectFactory(className, null, null));
    }

    /**
     * Returns the <code>RGThreadPool</code> of the given type.
     *
     * @param type the type of pool of objects.
     * @return an instance of <code>RGThreadPool</code>.
     */
    public RGThreadPool getPoolOfType(int type) {
        // Returns null for a type whose pool has not been created yet.
        return objectPool[type];
    }

}
