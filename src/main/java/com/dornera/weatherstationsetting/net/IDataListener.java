/*
 * Callback contract for acknowledgements that UdpHelper receives and parses, one method per kind,
 * each also given the operation id of the latest send.
 */
package com.dornera.weatherstationsetting.net;

import com.dornera.weatherstationsetting.protocol.ReadParamAck;
import com.dornera.weatherstationsetting.protocol.TimingAck;
import com.dornera.weatherstationsetting.protocol.WriteParamAck;

public interface IDataListener {
    void receiveParamData(ReadParamAck ack, String optId);
    void receiveWriteParamAck(WriteParamAck ack, String optId);
    void receiveTimmingAck(TimingAck ack, String optId);
}
