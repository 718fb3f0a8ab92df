package com.bellelor.cloxxy;

import static org.junit.Assert.assertTrue;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;
import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** Runs with a hosts file that points the code's time server name at 127.0.0.1 (see pom.xml). */
public class NetworkTimeTest extends AppTestSupport {

    @Test
    public void dashboardShowsTheTimeFromTheTimeServer() throws Exception {
        try (final DatagramSocket server = new DatagramSocket(123, InetAddress.getByName("127.0.0.1"))) {
            Thread answer = new Thread(() -> {
                try {
                    NtpV3Impl request = new NtpV3Impl();
                    server.receive(request.getDatagramPacket());
                    NtpV3Impl reply = new NtpV3Impl();
                    reply.setMode(NtpV3Packet.MODE_SERVER);
                    reply.setVersion(NtpV3Packet.VERSION_3);
                    reply.setStratum(1);
                    reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
                    reply.setReceiveTimeStamp(TimeStamp.getCurrentTime());
                    reply.setTransmitTime(TimeStamp.getCurrentTime());
                    DatagramPacket packet = reply.getDatagramPacket();
                    packet.setSocketAddress(request.getDatagramPacket().getSocketAddress());
                    server.send(packet);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            answer.start();
            String uid = signIn("main@example.com");
            user(uid, "main", "", " ", "0");

            start(MainActivity.class);

            assertTrue(toast(), toast().startsWith("Time is: "));
        }
    }
}
