/*
 * Common type for parsed replies, letting UdpHelper dispatch on the mark code.
 */
package com.dornera.weatherstationsetting.protocol;

public interface IAckData {
    short getMarkCode();
}
