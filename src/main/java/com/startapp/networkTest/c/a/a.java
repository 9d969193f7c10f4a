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
    private final static short a_4 = (short) (OsConstants.POLLIN != 0 ? OsConstants.POLLIN : 1);

    /**
     * Linux's MSG_DONTWAIT; the OsConstants of the SDK built against has none.
     */
    private final static int MSG_DONTWAIT = 0x40;

    private short h = 1;
    private short i = 30583;
    private long o;
    private int f;
    private int e;
    private int d;
    private volatile int n;
    private int m;
    private int l;
    private InetAddress b_3;
    private volatile boolean j = false;
    private volatile boolean k = false;
    private c c;
    private SparseArray<Long> p;
    private b g;

    public a(InetAddress address, int count, int intervalMillis, int timeoutMillis, int payloadSize) {
        this.b_3 = address;
        this.d = timeoutMillis;
        this.f = count;
        this.e = intervalMillis;
        // ICMPv6 echo request is type 128, ICMP echo request is type 8
        int requestType = address instanceof Inet6Address ? 128 : 8;
        this.g = new b((byte) (requestType & 0xff));
        this.l = payloadSize;
        // The receive buffer holds an 8-byte header plus payloadSize bytes.
        m = payloadSize + 8;
        p = new SparseArray<Long>();
    }

    /**
     * Must be set before a(), which calls c with no null check.
     */
    public final void a(c listener) {
        this.c = listener;
    }

    /**
     * Blocks for roughly count times intervalMillis, plus up to one timeout. Clearing j lets a run
     * follow an earlier b().
     */
    public final void a() {
        j = false;
        int packetDomain;
        int packetType;
        boolean isIPv6 = b_3 instanceof Inet6Address;
        if (isIPv6) {
            packetDomain = OsConstants.AF_INET6;
            packetType = OsConstants.IPPROTO_ICMPV6;
        } else {
            packetDomain = OsConstants.AF_INET;
            packetType = OsConstants.IPPROTO_ICMP;
        }
        o = SystemClock.elapsedRealtime();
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
                    int androidVersion = Build.VERSION.SDK_INT;
                    if (androidVersion >= Build.VERSION_CODES.O) {
                        int ipTos = OsConstants.IPPROTO_IP;
                        int tos = OsConstants.IP_TOS;
                        int TOS_CONST = 0x10;
                        Os.setsockoptInt(socket, ipTos, tos, TOS_CONST);
                    } else {
                        // setsockoptInt is not public before API 26, so it is called by reflection
                        try {
                            final Method method = Os.class.getMethod("setsockoptInt", FileDescriptor.class,
                                    Integer.TYPE, Integer.TYPE, Integer.TYPE);
                            final int ipTos = OsConstants.IPPROTO_IP;
                            final int tosConst = OsConstants.IP_TOS;
                            final int TOS_CONST = 0x10;
                            method.invoke(null, socket, ipTos, tosConst, TOS_CONST);
                        } catch (Throwable e) {
                            //do nothing
                        }
                    }
                    StructPollfd[] fds = new StructPollfd[1];
                    StructPollfd pollfd = new StructPollfd();
                    pollfd.fd = socket;
                    pollfd.events = a_4;
                    fds[0] = pollfd;

                    a_2 receiver = new a_2(fds);
                    // k must be true before the receiver starts, or its loop exits at once.
                    k = true;
                    // Restarts the clock so reported times exclude socket setup.
                    o = SystemClock.elapsedRealtime();
                    receiver.start();
                    for (int i = 0; i < f; i++) {
                        if (j) {
                            break;
                        }
                        byte[] payload = b.a(this.l);
                        ByteBuffer packet = g.a(h++, this.i, payload);
                        try {
                            // Replies are matched by payload hash. Payloads with equal hashes
                            // share one entry, and the later send time wins.
                            int packetId = Arrays.hashCode(payload);
                            long startTime = SystemClock.elapsedRealtime();
                            // The receiver reads and removes entries at the same time.
                            synchronized (p) {
                                p.put(packetId, startTime);
                            }
                            int sent = Os.sendto(socket, packet, 0, b_3, 7);
                            if (sent < 0) {
                                break;
                            }
                        } catch (Throwable e) {
                            // A failed send counts as a finished probe and is reported with -1.
                            long sendTime = SystemClock.elapsedRealtime() - this.o;
                            c.a(sendTime, -1);
                            synchronized (p) {
                                n++;
                            }
                        }
                        // No wait after the last request.
                        if (i < f - 1) {
                            try {
                                Thread.sleep(this.e);
                            } catch (Throwable e) {
                                //do nothing
                            }
                        }
                    }
                    // The receiver sees k only after its current poll returns, so join can take up
                    // to d ms.
                    k = false;
                    if (receiver.isAlive()) {
                        receiver.join();
                    }
                } finally {
                    Os.close(socket);
                    k = false;
                }
            }
            // Unless cancelled, each probe not counted in n (no reply) is reported with -1. These
            // reports do not say which probe was lost.
            if (!j) {
                for (int i = n; i < f; i++) {
                    long time = SystemClock.elapsedRealtime() - this.o;
                    c.a(time, -1);
                }
            }
        } catch (Throwable e) {
            //do nothing
        }
    }

    /**
     * Cancels a running a(). The sender checks j before each request and the receiver after each
     * poll.
     */
    public final void b() {
        j = true;
    }

    final class a_2 extends Thread {

        private a b = a.this;

        private StructPollfd[] a_4;

        a_2(StructPollfd[] pollfds) {
            this.a_4 = pollfds;
        }

        @Override
        public final void run() {
            StructPollfd socket = a_4[0];
            FileDescriptor mFd = socket.fd;
            int bufferSize = b.m;
            byte[] bytes = new byte[bufferSize];

            // Runs until sending ends, b() is called, or replies and failed sends reach count.
            while (b.k && !b.j && b.n < b.f) {
                try {
                    int result = Os.poll(a_4, b.d);
                    if (b.j) {
                        break;
                    }
                    if (result >= 0 && socket.revents == a.a_4) {
                        socket.revents = 0;
                        // poll already reported data, so MSG_DONTWAIT does not block. An empty
                        // read throws, and the catch below absorbs it.
                        Os.recvfrom(mFd, bytes, 0, bufferSize, MSG_DONTWAIT, null);
                        // Hashes the whole buffer after the 8-byte header, whatever length was
                        // received, so it matches only replies that carry exactly the sent
                        // payload.
                        byte[] packetData = Arrays.copyOfRange(bytes, 8, bytes.length);
                        int bytesHash = Arrays.hashCode(packetData);
                        Long packetSendTime;
                        synchronized (b.p) {
                            packetSendTime = b.p.get(bytesHash);
                            // Removed so a duplicate reply is not counted twice.
                            b.p.remove(bytesHash);
                        }
                        if (packetSendTime != null) {
                            long timeElapsed = SystemClock.elapsedRealtime() - packetSendTime;
                            long sendTime = SystemClock.elapsedRealtime() - b.o;
                            b.c.a(sendTime, timeElapsed);
                            synchronized (b.p) {
                                b.n++;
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
