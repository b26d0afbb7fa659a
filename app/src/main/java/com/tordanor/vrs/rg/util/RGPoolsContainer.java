/*
 * Lazy singleton holding object pools indexed by pool type. Each pool is built with a factory that
 * calls the named class's public no-argument constructor.
 */
package com.tordanor.vrs.rg.util;

public class RGPoolsContainer
{
    private static RGPoolsContainer wfPoolsCnt = null;
    /**
     * Only one slot exists, so index 0 is the only valid pool type. A pool type is null until it
     * is created, and creating it again replaces the existing pool.
     */
    private static RGThreadPool[] objectPool = new RGThreadPool[1];

    private RGPoolsContainer() {}

    public static RGPoolsContainer getInstance()
    {
      if (wfPoolsCnt == null)
      {
          synchronized (RGPoolsContainer.class)      
          {
              if (wfPoolsCnt == null)
                  wfPoolsCnt = new RGPoolsContainer();
          }
      }
      return wfPoolsCnt;
    }
      
    public void createPoolOfObjects(int poolType, int poolSize, String className)
        throws RGThreadPoolException
    {
      objectPool[poolType] = new RGThreadPool(poolSize, new RGObjectFactory(className, null, null));
    }

    public RGThreadPool getPoolOfType(int type)
    {
      return objectPool[type];
    }
}
