/*
 * Checks that the dashboard asks an NTP server for the time without delaying its own start, and
 * then shows that time in a toast. A server thread on the local port 123 receives the request and
 * holds its reply on a latch until the test has started MainActivity. If the dashboard opened only
 * after getting an answer, the latch would time out and the test would fail. The test then polls
 * for the toast.
 */
package com.bellelor.cloxxy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;
import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Runs with a hosts file that points the code's time server name at 127.0.0.1 (see pom.xml). */
public class NetworkTimeTest extends AppTestSupport {

    @Test
    public void dashboardOpensWithoutWaitingAndThenShowsTheTimeFromTheTimeServer() throws Exception {
        final CountDownLatch dashboardOpen = new CountDownLatch(1);
        final boolean[] answeredBeforeOpen = new boolean[1];
        // Port 123 is the NTP port, and binding it on loopback receives the request.
        // try-with-resources closes the socket when the test ends.
        try (final DatagramSocket server = new DatagramSocket(123, InetAddress.getByName("127.0.0.1"))) {
            Thread answer = new Thread(() -> {
                try {
                    NtpV3Impl request = new NtpV3Impl();
                    server.receive(request.getDatagramPacket());
                    // The answer waits for the dashboard, but at most 10 s.
                    answeredBeforeOpen[0] = !dashboardOpen.await(10, TimeUnit.SECONDS);
                    NtpV3Impl reply = new NtpV3Impl();
                    reply.setMode(NtpV3Packet.MODE_SERVER);
                    reply.setVersion(NtpV3Packet.VERSION_3);
                    reply.setStratum(1);
                    // The reply repeats the request's transmit time as its originate time, which
                    // an NTP client uses to match a reply to its request. It stamps receive and
                    // transmit with the current time.
                    reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
                    reply.setReceiveTimeStamp(TimeStamp.getCurrentTime());
                    reply.setTransmitTime(TimeStamp.getCurrentTime());
                    DatagramPacket packet = reply.getDatagramPacket();
                    // Sends the reply back to the address and port the request came from.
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
            dashboardOpen.countDown();
            // join waits until the reply has been sent before the flag is checked.
            answer.join();

            assertFalse(answeredBeforeOpen[0]);
            // The toast comes from background work, so the loop polls up to 100 times, 50 ms
            // apart, about 5 s in all, and drains the main looper each time.
            for (int i = 0; i < 100 && toast() == null; i++) {
                Thread.sleep(50);
                idle();
            }
            assertTrue(toast(), toast().startsWith("Time is: "));
        }
    }
}
