/*
 * Reply to a read-parameter request: it keeps its mark code and the parameter list decoded from
 * the whole datagram.
 */
package com.dornera.weatherstationsetting.protocol;

import com.dornera.weatherstationsetting.model.DeviceParam;
import com.dornera.weatherstationsetting.model.DictManager;

import java.io.Serializable;
import java.util.List;

public class ReadParamAck implements IAckData, Serializable {
    private static final long serialVersionUID = -7824174868021231779L;
    public short markCode;
    public List<DeviceParam> paramList;

    public short getMarkCode() {
        return markCode;
    }

    public void setMarkCode(short markCode) {
        this.markCode = markCode;
    }

    public List<DeviceParam> getParamList() {
        return paramList;
    }

    public void setParamList(List<DeviceParam> paramList) {
        this.paramList = paramList;
    }

    /**
     * Decoding happens in the constructor, while the receive buffer still holds this datagram.
     */
    public ReadParamAck(short markCode, byte[] bytes) {
        this.markCode = markCode;
        paramList = DictManager.getInstance().getParameters(bytes);
    }
}
