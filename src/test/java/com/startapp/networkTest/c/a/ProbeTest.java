/*
 * Runs the probe with LoopbackNetwork in place of android.system.Os, so requests to loopback
 * addresses are echoed inside this process and requests to other addresses get no answer. Each
 * run's reports are collected through the c listener. The last test checks the layout and checksum
 * that b builds, with no network involved.
 */
package com.startapp.networkTest.c.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import host.LoopbackNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoopbackNetwork.class)
public class ProbeTest {

    private final List<Long> roundTrips = new CopyOnWriteArrayList<>();

    private a probe(String address, int count, int intervalMillis) throws Exception {
        a probe = new a(InetAddress.getByName(address), count, intervalMillis, 200, 32);
        probe.a(new c() {
            @Override
            public void a(long sinceStartMillis, long roundTripMillis) {
                roundTrips.add(roundTripMillis);
            }
        });
        return probe;
    }

    @Test
    public void loopbackAnswersEachProbeOnBothFamilies() throws Exception {
        probe("127.0.0.1", 3, 20).a();
        probe("::1", 3, 20).a();
        // Three reports for each address family gives six in all, and each must be a measured
        // round trip, never -1.
        assertEquals(6, roundTrips.size());
        for (long roundTrip : roundTrips) {
            assertTrue(roundTrip >= 0);
        }
    }

    @Test
    public void unansweredProbesReportMinusOneEach() throws Exception {
        probe("192.0.2.1", 2, 20).a();
        assertEquals(Arrays.asList(-1L, -1L), roundTrips);
    }

    @Test
    public void cancelFromListenerStopsTheRun() throws Exception {
        final a probe = new a(InetAddress.getByName("127.0.0.1"), 5, 300, 200, 32);
        probe.a(new c() {
            @Override
            public void a(long sinceStartMillis, long roundTripMillis) {
                roundTrips.add(roundTripMillis);
                // With five requests planned, the assertion below requires that calling b() from
                // inside the first report ends the run with no further report.
                probe.b();
            }
        });
        probe.a();
        assertEquals(1, roundTrips.size());
    }

    @Test
    public void echoRequestLayoutAndChecksum() {
        byte[] payload = b.a(5);
        // Two random 5-byte payloads are equal with a chance of only 2^-40.
        assertNotEquals(Arrays.toString(payload), Arrays.toString(b.a(5)));
        ByteBuffer packet = new b((byte) 8).a((short) 2, (short) 30583, payload);
        assertEquals(0, packet.position());
        // 8 header bytes plus 5 payload bytes gives a limit of 13.
        assertEquals(13, packet.limit());
        assertEquals(8, packet.get(0));
        assertEquals(0, packet.get(1));
        // 30583 is below 32767, so the signed getShort matches it without any sign trouble.
        assertEquals(30583, packet.getShort(4));
        assertEquals(2, packet.getShort(6));
        assertEquals(ByteBuffer.wrap(payload), ByteBuffer.wrap(packet.array(), 8, 5));
        int sum = 0;
        for (int i = 0; i < 13; i++) {
            // The odd final byte at index 12 falls in a high half, the same zero padding that b
            // uses; a sum that includes the stored checksum folds to 0xffff.
            sum += (packet.get(i) & 0xff) << (i % 2 == 0 ? 8 : 0);
        }
        while (sum > 0xffff) {
            sum = (sum & 0xffff) + (sum >> 16);
        }
        assertEquals(0xffff, sum);
    }
}
