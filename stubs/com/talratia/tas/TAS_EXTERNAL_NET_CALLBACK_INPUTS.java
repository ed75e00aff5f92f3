package com.talratia.tas;

/**
 * Stand-in for the TAS library's TAS_EXTERNAL_NET_CALLBACK_INPUTS, which native code hands to the external net callback.
 */
public class TAS_EXTERNAL_NET_CALLBACK_INPUTS {
}
