/*
 * Finds service providers of one type through ServiceLoader and caches them with a time-based
 * refresh. lookupProviders runs the loader in a privileged block, skipping any provider that fails
 * to load and stopping quietly if iteration itself fails. An instance keeps the last list and its
 * load time; getProviders and getProviderArray call autoRefresh first, which loads on first use
 * and otherwise reloads when the period has elapsed. Every instance method that is public is
 * synchronized, so refreshes, period changes and reads of the list happen under the instance lock.
 */
package com.sun.media.jmcimpl.spi;

import java.lang.reflect.Array;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * ServiceProviders registration utility class.
 */
public class ProviderRegistry<T> {

    public static <E> List<E> lookupProviders(final Class<E> providerClass)
            throws NullPointerException  {

        return AccessController.doPrivileged(new PrivilegedAction<List<E>>() {

            @Override
            public List<E> run() {
                List<E> list=new LinkedList<E>();
                Iterator<E> it = ServiceLoader.load(providerClass).iterator();
                try {
                    while (it.hasNext()) {
                        try {
                            list.add(it.next());
                        } catch (Throwable t) {
                            //intentionally left blank
                        }
                    }
                } catch (Throwable t) {
                    //intentionally left blank
                }
                return list;
            }});
    }

    /**
     * Null until the first load, which makes autoRefresh load regardless of the period setting.
     */
    private List<T> list = null;
    private long lastRefreshTime = 0;

   /**
    * Milliseconds, so the default period is 60 seconds.
    */
   private final int AUTOREFRESH_DEFAULT = 60 * 1000;
   private long autoRefreshPeriod = AUTOREFRESH_DEFAULT;

   /**
    * These are seconds for setAutoRefreshPeriod: -1 becomes -1000 ms, which autoRefresh treats as
    * never reloading, and 0 reloads on every call.
    */
   final public int AUTOREFRESH_NEVER = -1;
   final public int AUTOREFRESH_ALWAYS = 0;

    public final Class<T> providerClass;

    public ProviderRegistry(Class<T> providerClass)
            throws NullPointerException {
        if (providerClass == null) {
            throw new NullPointerException();
        }
        this.providerClass = providerClass;
    }

    private void doRefresh() {
        list = lookupProviders(providerClass);
        lastRefreshTime = System.currentTimeMillis();
    }

    private void autoRefresh() {
        if (list == null) {
            doRefresh();
            return;
        }
        if (autoRefreshPeriod < 0) {
            return;
        }
        if (autoRefreshPeriod > 0) {
            // Example: period 60000, loaded at 1000, called at 30000 gives 29000 < 60000, so the
            // cached list is kept.
            if (System.currentTimeMillis() - lastRefreshTime < autoRefreshPeriod) {
                return;
            }
        }

        doRefresh();
    }

    public synchronized void refresh() {
        doRefresh();
    }

    public synchronized void setAutoRefreshPeriod(int autoRefreshPeriod_sec) {
         // Widened to long before multiplying so a large seconds value cannot overflow int.
         autoRefreshPeriod = (long)autoRefreshPeriod_sec * 1000;
    }

    public synchronized Iterator<T> getProviders() {
        autoRefresh();

        // Read-only view so callers cannot alter the cache; a later refresh assigns a new list,
        // leaving this iterator on the old one.
        return Collections.unmodifiableList(list).iterator();
    }

    public synchronized T[] getProviderArray() {
        autoRefresh();

        @SuppressWarnings("unchecked")
        T[] array=(T[])Array.newInstance(providerClass, list.size());
        Iterator<T> it=list.iterator();
        for (int i=0; i<array.length; i++)
            array[i]=it.next();
        return array;
    }
}
