/*
 * Stand-in for the field device (dust, hothouse or weather station) on this machine; not the
 * device itself. It listens on UDP port 1901 and answers to the sender's address on port 1902,
 * building its frames with the app's own protocol classes. It holds a value for every id of
 * DictManager's table: 0 at start for numbers, blank for text, the terminal address 2029 ffffffff.
 * Mark code 1 reads the requested ids, 2 stores the values written, 3 sets its clock; each frame
 * it handles is printed. Start it with: java -cp target/classes device.DeviceStandIn
 */
package device;

import com.dornera.weatherstationsetting.model.DeviceParam;
import com.dornera.weatherstationsetting.model.DictManager;
import com.dornera.weatherstationsetting.protocol.Commands;
import com.dornera.weatherstationsetting.utils.CRC16;
import com.dornera.weatherstationsetting.utils.Utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceStandIn implements Runnable {
    public final Map<Integer, String> values = new ConcurrentHashMap<>();
    public volatile String clock = "";
    private final DatagramSocket socket;

    public DeviceStandIn() throws SocketException {
        socket = new DatagramSocket(1901);
        for (DeviceParam param : DictManager.getInstance().getAllParamters()) {
            values.put(param.getId(), param.getDictType().trim().matches("(?i)INT.*|FLOAT") ? "0" : "");
        }
        values.put(2029, "ffffffff");
    }

    public static void main(String[] args) throws SocketException {
        System.out.println("device stand-in listening on UDP 1901");
        new DeviceStandIn().run();
    }

    @Override
    public void run() {
        byte[] buf = new byte[1024];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        try {
            while (true) {
                socket.receive(packet);
                byte[] reply = handle(Arrays.copyOf(packet.getData(), packet.getLength()));
                if (reply != null) {
                    socket.send(new DatagramPacket(reply, reply.length, packet.getAddress(), 1902));
                }
            }
        } catch (IOException e) {
            // the socket was closed
        }
    }

    public void close() {
        socket.close();
    }

    private byte[] handle(byte[] frame) {
        short markCode = Utils.getShort(frame, 17);
        List<DeviceParam> params = new ArrayList<>();
        if (markCode == 1) {
            short count = Utils.getShort(frame, 21);
            for (int n = 0; n < count; n++) {
                DeviceParam param = DictManager.getInstance().getDeviceParam(Utils.getShort(frame, 23 + 2 * n));
                if (param != null) {
                    param = param.clone();
                    param.setValue(values.get(param.getId()));
                    params.add(param);
                }
            }
            StringBuilder line = new StringBuilder("read");
            for (DeviceParam param : params) {
                line.append(' ').append(param.getId()).append('=').append(param.getValue());
            }
            System.out.println(line);
        } else if (markCode == 2) {
            for (DeviceParam param : DictManager.getInstance().getParameters(frame)) {
                values.put(param.getId(), param.getValue());
                System.out.println("stored " + param.getId() + "=" + param.getValue());
            }
        } else if (markCode == 3) {
            clock = String.format("%04d-%02d-%02d %02d:%02d:%02d", Utils.getShort(frame, 21),
                    frame[23], frame[24], frame[25], frame[26], frame[27]);
            System.out.println("clock set to " + clock);
        } else {
            return null;
        }
        // A reply has the layout of a write frame, under the mark code it answers.
        byte[] reply = Commands.WriteParam(params);
        reply[17] = (byte) markCode;
        short crc = CRC16.getCRC(reply, reply.length - 2);
        reply[reply.length - 2] = CRC16.gethi(crc);
        reply[reply.length - 1] = CRC16.getlo(crc);
        return reply;
    }
}
