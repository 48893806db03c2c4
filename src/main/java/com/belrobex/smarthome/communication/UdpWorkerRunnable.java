/*
 * Listens on UDP port 4156 for a gateway broadcast and reports the outcome to a
 * UdpDiscoverySubject. The first datagram that UdpBroadcast parses supplies the gateway IP and
 * MAC, sets the connection type to GATEWAY and marks startup success. If the attempts run out, the
 * connection type becomes CLOUD and the state depends on whether SettingsHelper holds gateway
 * records. Wifi multicast is opened first and released after the catch blocks.
 */
package com.belrobex.smarthome.communication;

import com.belrobex.smarthome.ConnectionType;
import com.belrobex.smarthome.Global;
import com.belrobex.smarthome.communication.net.UdpBroadcast;
import com.belrobex.smarthome.db.SettingsHelper;
import com.belrobex.smarthome.observers.UdpDiscoverySubject;
import com.belrobex.smarthome.services.TcpService;
import com.belrobex.smarthome.utils.LogHelper;
import com.belrobex.smarthome.utils.WifiHelper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class UdpWorkerRunnable implements Runnable {
    UdpDiscoverySubject subject_ = null;
    String ip_ = "";
    /**
     * Reported to the subject and by getPort; the socket itself listens on 4156.
     */
    String port_ = "1234";
    /**
     * Milliseconds per receive; with 100 attempts a silent network takes about 100 × 100 ms = 10
     * s.
     */
    int socket_timeout_ = 100;
    int max_retry_cnt_ = 100;

    public UdpWorkerRunnable(UdpDiscoverySubject subject) {
        subject_ = subject;
    }

    @Override
    public void run() {
        WifiHelper.getInstance().openWifiMulticast();
        DatagramSocket udp_socket = null;
        // A datagram longer than 128 bytes is cut to 128 on receive.
        int datalen = 128;
        try {
            byte[] data = new byte[datalen];
            // A busy port throws SocketException, caught below as a UDP error.
            udp_socket = new DatagramSocket(4156);
            DatagramPacket datagram = new DatagramPacket(data, data.length);
            int cnt = 0;
            // Timeouts and unparsable datagrams both use up an attempt.
            while (cnt < max_retry_cnt_) {
                try {
                    udp_socket.setSoTimeout(socket_timeout_);
                    udp_socket.receive(datagram);
                    try {
                        UdpBroadcast udpData = new UdpBroadcast();
                        // A parse failure is counted as one attempt and listening resumes.
                        udpData.setData(data);

                        ip_ = udpData.getIp();
                        subject_.setIP(ip_);
                        subject_.setPort(port_);
                        subject_.setState(TcpService.StartupStates.STATE_STARTUP_SUCCESS);
                        Global.getInstance().setConnectionType(ConnectionType.GATEWAY);
                        Global.getInstance().setGatewayMac(udpData.getMac()); // 将网关MAC地址更新为新的值
                        // Leaving early keeps cnt below the limit, so the success branch posts.
                        break;
                    } catch (Exception e) {
                        cnt++;
                    }
                } catch (Exception e) {
                    cnt++;
                    continue;
                }
            }

            if (cnt >= max_retry_cnt_) {
                Global.getInstance().setConnectionType(ConnectionType.CLOUD);           //没有收到UDP广播，以Cloud连接方式
                SettingsHelper db = new SettingsHelper();
                // Stored gateways mean a cloud connection can be tried; none means discovery
                // failed.
                if (db.getGWCount()>0) {//本地已有网关记录
                    subject_.setState(TcpService.StartupStates.STATE_STARTUP_CONN_CLOUD);
                    subject_.post();
                } else {//本地无网关记录
                    subject_.setState(TcpService.StartupStates.STATE_STARTUP_UDP_ERROR);
                    subject_.post();
                }
                db.close();
            } else {
                // The state was already set to success inside the loop.
                subject_.post();
            }
        } catch (SocketException e) {
            LogHelper.d(e.getMessage());
            subject_.setState(TcpService.StartupStates.STATE_STARTUP_UDP_ERROR);
            subject_.post();
        }
        catch (Exception e) {
            LogHelper.d(e.getMessage());
        }
        if (udp_socket != null) {
            udp_socket.close();
        }
        WifiHelper.getInstance().releaseWifiMulticast();
    }

    /**
     * Empty until a broadcast is parsed.
     */
    public String getIP() {
        return ip_;
    }

    public String getPort() {
        return port_;
    }
}
