package com.talratia.tas;

/**
 * Stand-in for the TAS library's TAS_EXTERNAL_NET_CALLBACK_OUTPUTS, which the external net callback hands back to native code.
 */
public class TAS_EXTERNAL_NET_CALLBACK_OUTPUTS {
}
