/*
 * A Runnable whose run method does nothing at all.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

class EmptyTask implements Runnable
{
    public void run() {
        // do nothing
    }
}
