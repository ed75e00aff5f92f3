package com.talratia.tas;

/**
 * Stand-in for the TAS library's TAS_BEHAVE_SCORE, which the wrappers only pass on to native code.
 */
public class TAS_BEHAVE_SCORE {
}
