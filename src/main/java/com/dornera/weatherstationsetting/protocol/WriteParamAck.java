/*
 * Reply to a parameter write. It carries only its mark code, normally 2.
 */
package com.dornera.weatherstationsetting.protocol;

public class WriteParamAck implements IAckData {

	private short markCode;

	public short getMarkCode() {
		return markCode;
	}

	public void setMarkCode(short markCode) {
		this.markCode = markCode;
	}

	public WriteParamAck(short markCode) {
		this.markCode = markCode;
	}

}
