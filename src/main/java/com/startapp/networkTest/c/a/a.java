package com.startapp.networkTest.c.a;

import android.os.Build;
import android.os.SystemClock;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructPollfd;
import android.util.SparseArray;

import java.io.FileDescriptor;
import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Sends count echo requests over an ICMP datagram socket and calls c.a with the time since sending
 * began and a round trip, or -1 where none was measured.
 */
public class a {

    /**
     * Used both as the poll mask and as the exact revents value that counts as readable.
     */
    private final static short POLLIN = (short) (OsConstants.POLLIN != 0 ? OsConstants.POLLIN : 1);

    /**
     * Linux's MSG_DONTWAIT; the OsConstants of the SDK built against has none.
     */
    private final static int MSG_DONTWAIT = 0x40;

    /**
     * The type of service asked of each request: low delay.
     */
    private final static int IPTOS_LOWDELAY = 0x10;

    private short sequence = 1;
    private short identifier = 30583;
    private long startMillis;
    private int count;
    private int intervalMillis;
    private int timeoutMillis;
    private volatile int finished;
    private int receiveBufferSize;
    private int payloadSize;
    private InetAddress address;
    private volatile boolean cancelled = false;
    private volatile boolean sending = false;
    private c listener;
    private SparseArray<Long> sendTimes;
    private b requestBuilder;

    public a(InetAddress address, int count, int intervalMillis, int timeoutMillis, int payloadSize) {
        this.address = address;
        this.timeoutMillis = timeoutMillis;
        this.count = count;
        this.intervalMillis = intervalMillis;
        // ICMPv6 echo request is type 128, ICMP echo request is type 8
        int requestType = address instanceof Inet6Address ? 128 : 8;
        this.requestBuilder = new b((byte) requestType);
        this.payloadSize = payloadSize;
        // The receive buffer holds an 8-byte header plus payloadSize bytes.
        receiveBufferSize = payloadSize + 8;
        sendTimes = new SparseArray<Long>();
    }

    /**
     * Must be set before a(), which calls the listener with no null check.
     */
    public final void a(c listener) {
        this.listener = listener;
    }

    /**
     * Blocks for roughly count times intervalMillis, plus up to one timeout. Clearing cancelled
     * lets a run follow an earlier b().
     */
    public final void a() {
        cancelled = false;
        int packetDomain;
        int packetType;
        boolean isIPv6 = address instanceof Inet6Address;
        if (isIPv6) {
            packetDomain = OsConstants.AF_INET6;
            packetType = OsConstants.IPPROTO_ICMPV6;
        } else {
            packetDomain = OsConstants.AF_INET;
            packetType = OsConstants.IPPROTO_ICMP;
        }
        startMillis = SystemClock.elapsedRealtime();
        try {
            // A datagram ICMP socket needs no raw-socket privilege.
            FileDescriptor socket;
            try {
                socket = Os.socket(packetDomain, OsConstants.SOCK_DGRAM, packetType);
            } catch (ErrnoException e) {
                // Refused, e.g. where ping sockets are not permitted: an invalid descriptor skips
                // sending, so each probe is reported with -1 below.
                socket = new FileDescriptor();
            }
            if (socket.valid()) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Os.setsockoptInt(socket, OsConstants.IPPROTO_IP, OsConstants.IP_TOS,
                                IPTOS_LOWDELAY);
                    } else {
                        // setsockoptInt is not public before API 26, so it is called by reflection
                        try {
                            final Method method = Os.class.getMethod("setsockoptInt", FileDescriptor.class,
                                    Integer.TYPE, Integer.TYPE, Integer.TYPE);
                            method.invoke(null, socket, OsConstants.IPPROTO_IP, OsConstants.IP_TOS,
                                    IPTOS_LOWDELAY);
                        } catch (Throwable e) {
                            //do nothing
                        }
                    }
                    StructPollfd[] fds = new StructPollfd[1];
                    StructPollfd pollfd = new StructPollfd();
                    pollfd.fd = socket;
                    pollfd.events = POLLIN;
                    fds[0] = pollfd;

                    Receiver receiver = new Receiver(fds);
                    // sending must be true before the receiver starts, or its loop exits at once.
                    sending = true;
                    // Restarts the clock so reported times exclude socket setup.
                    startMillis = SystemClock.elapsedRealtime();
                    receiver.start();
                    for (int i = 0; i < count; i++) {
                        if (cancelled) {
                            break;
                        }
                        byte[] payload = b.a(this.payloadSize);
                        ByteBuffer packet = requestBuilder.a(sequence++, this.identifier, payload);
                        try {
                            // Replies are matched by payload hash. Payloads with equal hashes
                            // share one entry, and the later send time wins.
                            int packetId = Arrays.hashCode(payload);
                            long startTime = SystemClock.elapsedRealtime();
                            // The receiver reads and removes entries at the same time.
                            synchronized (sendTimes) {
                                sendTimes.put(packetId, startTime);
                            }
                            int sent = Os.sendto(socket, packet, 0, address, 7);
                            if (sent < 0) {
                                break;
                            }
                        } catch (Throwable e) {
                            // A failed send counts as a finished probe and is reported with -1.
                            long sendTime = SystemClock.elapsedRealtime() - this.startMillis;
                            listener.a(sendTime, -1);
                            synchronized (sendTimes) {
                                finished++;
                            }
                        }
                        // No wait after the last request.
                        if (i < count - 1) {
                            try {
                                Thread.sleep(this.intervalMillis);
                            } catch (Throwable e) {
                                //do nothing
                            }
                        }
                    }
                    // The receiver sees sending only after its current poll returns, so join can
                    // take up to timeoutMillis ms.
                    sending = false;
                    if (receiver.isAlive()) {
                        receiver.join();
                    }
                } finally {
                    Os.close(socket);
                    sending = false;
                }
            }
            // Unless cancelled, each probe not counted in finished (no reply) is reported with -1.
            // These reports do not say which probe was lost.
            if (!cancelled) {
                for (int i = finished; i < count; i++) {
                    long time = SystemClock.elapsedRealtime() - this.startMillis;
                    listener.a(time, -1);
                }
            }
        } catch (Throwable e) {
            //do nothing
        }
    }

    /**
     * Cancels a running a(). The sender checks cancelled before each request and the receiver after
     * each poll.
     */
    public final void b() {
        cancelled = true;
    }

    final class Receiver extends Thread {

        private StructPollfd[] pollfds;

        Receiver(StructPollfd[] pollfds) {
            this.pollfds = pollfds;
        }

        @Override
        public final void run() {
            StructPollfd pollfd = pollfds[0];
            FileDescriptor fd = pollfd.fd;
            byte[] bytes = new byte[receiveBufferSize];

            // Runs until sending ends, b() is called, or replies and failed sends reach count.
            while (sending && !cancelled && finished < count) {
                try {
                    int result = Os.poll(pollfds, timeoutMillis);
                    if (cancelled) {
                        break;
                    }
                    if (result >= 0 && pollfd.revents == POLLIN) {
                        pollfd.revents = 0;
                        // poll already reported data, so MSG_DONTWAIT does not block. An empty
                        // read throws, and the catch below absorbs it.
                        Os.recvfrom(fd, bytes, 0, receiveBufferSize, MSG_DONTWAIT, null);
                        // Hashes the whole buffer after the 8-byte header, whatever length was
                        // received, so it matches only replies that carry exactly the sent
                        // payload.
                        byte[] packetData = Arrays.copyOfRange(bytes, 8, bytes.length);
                        int bytesHash = Arrays.hashCode(packetData);
                        Long packetSendTime;
                        synchronized (sendTimes) {
                            packetSendTime = sendTimes.get(bytesHash);
                            // Removed so a duplicate reply is not counted twice.
                            sendTimes.remove(bytesHash);
                        }
                        if (packetSendTime != null) {
                            long timeElapsed = SystemClock.elapsedRealtime() - packetSendTime;
                            long sendTime = SystemClock.elapsedRealtime() - startMillis;
                            listener.a(sendTime, timeElapsed);
                            synchronized (sendTimes) {
                                finished++;
                            }
                        }
                    }
                } catch (Throwable e) {
                    //do nothing
                }
            }
        }

    }

}
