package com.talratia.tas;

/**
 * Stand-in for the TAS library's TAS_DRA_ITEM_INFO, which the wrappers only pass on to native code.
 */
public class TAS_DRA_ITEM_INFO {
}
