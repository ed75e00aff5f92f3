package com.talratia.tas;

/**
 * Stand-in for the TAS library's TAS_VERSION_INFO, which the wrappers only pass on to native code.
 */
public class TAS_VERSION_INFO {
}
