/*
 * Replacement of com.ibm.ppsdk.ish.Bataineh2015ThreshParameters (native photo-processing SDK):
 * settings of the local binarization Ish.bataineh2015Thresh.
 */
package com.ibm.ppsdk.ish;

public class Bataineh2015ThreshParameters {

    /** The window side is the shorter image side divided by this, and at least minWindow. */
    int windowDivisor = 20;
    int minWindow = 15;
    /** Weight of the local deviation and its range (grey values as 0..1). */
    double k = 0.3;
    double range = 0.5;
}
