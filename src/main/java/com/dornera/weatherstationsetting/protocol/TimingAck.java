/*
 * Reply to the clock-set frame. It carries only its mark code, normally 3.
 */
package com.dornera.weatherstationsetting.protocol;

public class TimingAck implements IAckData {

	private short markCode;

	public short getMarkCode() {
		return markCode;
	}

	public void setMarkCode(short markCode) {
		this.markCode = markCode;
	}

	public TimingAck(short markCode) {
		this.markCode = markCode;
	}

}
