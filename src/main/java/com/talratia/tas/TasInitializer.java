/*
 * Turns both wrappers into raw pointers, giving 0 for a null private_tas_init_values, and passes
 * them with the entry array to one native call.
 */
package com.talratia.tas;

final class TasInitializer {
  public static int callInitialize(TasClientInfoNative clientInfo, private_tas_init_values tas_private_init, int flags, TasInitEntry[] entries, int numEntries) {
    return TasJNI.o(TasClientInfoNative.getCPtr(clientInfo), clientInfo, private_tas_init_values.getCPtr(tas_private_init), tas_private_init, flags, entries, numEntries);
  }
}
