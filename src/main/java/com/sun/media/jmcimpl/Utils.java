/*
 * Runs work synchronously on the Swing event dispatch thread from any thread, either returning a
 * value or swallowing failures.
 */
package com.sun.media.jmcimpl;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public class Utils {

    public static void runOnEDT( Runnable r ) throws InterruptedException, InvocationTargetException {

        // On the EDT the runnable runs directly, since invokeAndWait throws an Error when called
        // there; wrapping throwables in InvocationTargetException matches what invokeAndWait
        // reports.
        if( SwingUtilities.isEventDispatchThread() ) {
            try {
                r.run();
            } catch( Throwable th ) {
                throw new InvocationTargetException(th);
            }
        } else {
            SwingUtilities.invokeAndWait( r );
        }

    }

    public static <T> T runOnEDT( final TypedRunnable<T> tr ) throws InterruptedException, InvocationTargetException {
        // Keeps the result in a field so it can be read after the synchronous run returns.
        class TypedRunnableImpl<T> implements Runnable {
            TypedRunnable<T> doRun;
            T result;

            TypedRunnableImpl(TypedRunnable<T> _tr) {
                doRun = _tr;
            }

            public void run() {
                result = doRun.run();
            }
        }

        TypedRunnableImpl tri = new TypedRunnableImpl(tr);
        runOnEDT(tri);
        
        return (T) tri.result;
    }

    public static void runOnEDT_NE( Runnable r ) {

        try {
            runOnEDT(r);
        } catch ( Exception ex ) {
           
        }

    }

    /**
     * Any failure or interruption is swallowed and defResult is returned.
     */
    public static <T> T runOnEDT_NE( final TypedRunnable<T> tr, T defResult ) {

        T result = defResult;

        try {
            result = runOnEDT(tr);
        } catch ( Exception ex ) {

        }

        return result;
       

    }

    public static interface TypedRunnable<T> {
        T run();
    }


}
