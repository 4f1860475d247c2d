package com.lib.icare.comm;

/**
 * Result of IcareTools.check.
 */
public interface IcareToolsInterface {
    void onResult(boolean effective);
}
