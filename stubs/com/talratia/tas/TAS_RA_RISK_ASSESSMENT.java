package com.talratia.tas;

/**
 * Stand-in for the TAS library's TAS_RA_RISK_ASSESSMENT, which the wrappers only pass on to native code.
 */
public class TAS_RA_RISK_ASSESSMENT {
}
