/*
 * Runs SendService against a local UDP peer. A datagram sent through the service reaches the peer,
 * and the peer's reply to the packet's source address reaches the listener. After stopReceive a
 * reply no longer arrives, and initMessage sends a JSON move message.
 */
package com.cylalix.eschoolbag.mobclass.ui.mark.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SendServiceTest {

    @Test
    public void datagramsReachThePeerAndItsReplyReachesTheListener() throws Exception {
        // Port 0 takes a free port; the 5 s timeout makes peer.receive fail the test instead of
        // hanging.
        try (DatagramSocket peer = new DatagramSocket(0)) {
            peer.setSoTimeout(5000);
            SendService service = new SendService();
            service.init("127.0.0.1", peer.getLocalPort());
            // The queue hands the listener's string to the test thread, and poll waits up to 5 s
            // for the one reply expected.
            BlockingQueue<String> received = new ArrayBlockingQueue<>(1);
            service.setOnServiceListener(received::add);
            service.receive();
            service.send("hello".getBytes(StandardCharsets.UTF_8));

            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            peer.receive(packet);
            assertEquals("hello", new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));

            byte[] reply = "board".getBytes(StandardCharsets.UTF_8);
            // The reply goes to the address the service sent from, so it only reaches the listener
            // if the service hears on that same socket.
            peer.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            assertEquals("board", received.poll(5, TimeUnit.SECONDS));
            service.stopReceive();
            peer.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            // Nothing arriving within 1 s is taken as the listener no longer hearing replies.
            assertNull(received.poll(1, TimeUnit.SECONDS));
            service.initMessage();
            peer.receive(packet);
            String move = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            assertTrue(move.contains("\"point\":{\"pointX\":0.0,\"pointY\":0.0}") && move.contains("\"index\":1"));
        }
    }
}
