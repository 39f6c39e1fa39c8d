package cn.welterix.forcecontrol.impl;

/**
 *
 * Data refreshes the listening interface
 *
 */
public interface DataChangedListener {
    /**
     * Called on the polling thread after each refresh, about every 500 ms, whether or not new
     * values were parsed.
     */
    void onDataChanged();
}
