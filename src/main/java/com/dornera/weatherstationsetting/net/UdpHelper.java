/*
 * Broadcasts command frames over UDP and listens for the device's replies on a background thread.
 * sendData sends each frame from its own short-lived thread and records the caller's operation id.
 * A listen thread turns every datagram into an IAckData through Resolver.Convert. notifyListeners
 * then routes it by mark code to every registered IDataListener, together with that stored id. The
 * listener set, the optId and the isStarted flag are shared between the caller's thread and these
 * worker threads.
 */
package com.dornera.weatherstationsetting.net;

import com.dornera.weatherstationsetting.protocol.IAckData;
import com.dornera.weatherstationsetting.protocol.ReadParamAck;
import com.dornera.weatherstationsetting.protocol.Resolver;
import com.dornera.weatherstationsetting.protocol.TimingAck;
import com.dornera.weatherstationsetting.protocol.WriteParamAck;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

public class UdpHelper {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static UdpHelper instance = new UdpHelper();
    /**
     * Stays null until the first addDataListener call creates it.
     */
    private volatile Collection<IDataListener> dataListeners;
    private volatile Boolean IsThreadDisable = false;
    /**
     * Id passed with the most recent sendData call. Every ack received afterwards is reported with
     * this id, whichever send it answers.
     */
    private volatile String optId = "";

    public static UdpHelper getInstance() {
        return instance;
    }

    private UdpHelper() {
    }

    /**
     * Adds the listener once, since a listener already in the set is not added again, and prints
     * the resulting listener count to standard output.
     */
    public void addDataListener(IDataListener listener) {
        if (dataListeners == null)
            dataListeners = new CopyOnWriteArraySet<IDataListener>();
        if (!dataListeners.contains(listener)) {
            dataListeners.add(listener);
        }
        System.out.println(dataListeners.size());
    }

    public void removeDataListener(IDataListener listener) {
        if (dataListeners == null)
            return;
        dataListeners.remove(listener);
    }

    /**
     * Shared by startListen and startListen2, so only one of the two receive threads can be
     * started at a time.
     */
    private volatile boolean isStarted = false;

    /**
     * The receive thread's socket, which stopListen closes.
     */
    private volatile DatagramSocket socket;

    /**
     * Starts a thread that receives on UDP port 1902. It returns at once if a receive thread is
     * already marked as running.
     */
    public void startListen() {
        if (isStarted)
            return;
        isStarted = true;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Integer port = 1902;
                byte buf[] = new byte[1024];
                try {
                    DatagramSocket dp = new DatagramSocket(port);
                    socket = dp;
                    dp.setBroadcast(true);
                    DatagramPacket dpk = new DatagramPacket(buf, buf.length);
                    try {
                        while (!IsThreadDisable) {
                            dp.receive(dpk);
                            // getData returns the whole 1024-byte buffer, not only the getLength()
                            // bytes of this datagram. The same buffer is reused by the next
                            // receive.
                            IAckData ack = Resolver.Convert(dpk.getData());
                            notifyListeners(ack);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    dp.close();
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                // Reached when socket creation or a receive fails, and lets a later start call
                // create a new thread.
                isStarted = false;
            }
        });

        thread.start();
    }

    /**
     * Same loop as startListen, but bound to port 1901, the port that sendData broadcasts to.
     */
    public void startListen2() {
        if (isStarted)
            return;
        isStarted = true;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Integer port = 1901;
                byte buf[] = new byte[1024];
                try {
                    DatagramSocket dp = new DatagramSocket(port);
                    socket = dp;
                    dp.setBroadcast(true);
                    DatagramPacket dpk = new DatagramPacket(buf, buf.length);
                    try {
                        while (!IsThreadDisable) {
                            dp.receive(dpk);
                            IAckData data = Resolver.Convert(dpk.getData());

                            notifyListeners(data);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    dp.close();
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                isStarted = false;
            }
        });

        thread.start();
    }

    /**
     * Closes the receive socket, which ends the blocked receive, the thread and its hold on the
     * port, and clears isStarted so that the next startListen or startListen2 call creates a new
     * receive thread.
     */
    public void stopListen() {
        isStarted = false;
        IsThreadDisable = false;
        if (socket != null)
            socket.close();
    }

    /**
     * Stores optId before the thread starts, then broadcasts the frame from a new thread with a
     * fresh socket, so the call returns before the send happens.
     */
    public void sendData(final byte[] bytes, String optId) {
        this.optId = optId;
        Thread thread=new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // 定义用来发送数据的DatagramPackert实例
                    DatagramPacket dp = null;
                    // 定义数据包的大小
                    int len = bytes.length;
                    // 定义用来发送数据的DatagramSocket
                    DatagramSocket ds = null;
                    // 定义服务器的地址、端口号、数据
                    InetAddress ia = null;
                    int port = 1901;
                    // 新建DatagramSocket对象，套接字
                    try {
                        ds = new DatagramSocket();
                    } catch (SocketException e1) {
                        e1.printStackTrace();
                    }
                    // 创建地址
                    try {
                        // The system property udp.address, by default the limited broadcast
                        // address, so every host on the local segment listening on port 1901
                        // receives the frame.
                        ia = InetAddress.getByName(System.getProperty("udp.address", "255.255.255.255"));
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                    // 创建数据包
                    dp = new DatagramPacket(bytes, len, ia, port);
                    try {
                        ds.send(dp);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        ds.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        thread.start();

    }

    /**
     * Null acks from Resolver, whether unparseable or of an unknown mark code, are dropped here,
     * and so is every ack while no listener was ever added. A listener that throws has its
     * exception printed, and the others still get the ack.
     */
    private void notifyListeners(IAckData data) {
        if (data == null)
            return;
        try {
            for (IDataListener listener : dataListeners) {
                try {
                    // Mark code 1, 2 or 3 selects both the callback and the cast. Other codes reach
                    // no listener, although Resolver never produces them.
                    switch (data.getMarkCode()) {
                        case 1:
                            listener.receiveParamData((ReadParamAck) data, optId);
                            break;
                        case 2:
                            listener.receiveWriteParamAck((WriteParamAck) data, optId);
                            break;
                        case 3:
                            listener.receiveTimmingAck((TimingAck) data, optId);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
    }
}
