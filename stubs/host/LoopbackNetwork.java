package host;

import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructPollfd;

import com.startapp.networkTest.c.a.b;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the device's network, not a real one: a Robolectric shadow of the android.system.Os
 * calls that the echo probe makes. An echo request to a loopback address is answered as the kernel
 * answers a datagram ICMP socket; other addresses get no answer. Nothing leaves this process.
 */
@Implements(Os.class)
public class LoopbackNetwork {

    /** Each socket's unread replies; its descriptor is /dev/null, held open until close. */
    private static final Map<FileDescriptor, BlockingDeque<byte[]>> replies = new ConcurrentHashMap<>();
    private static final Map<FileDescriptor, FileInputStream> files = new ConcurrentHashMap<>();

    @Implementation
    protected static FileDescriptor socket(int domain, int type, int protocol) throws IOException {
        FileInputStream file = new FileInputStream("/dev/null");
        files.put(file.getFD(), file);
        replies.put(file.getFD(), new LinkedBlockingDeque<byte[]>());
        return file.getFD();
    }

    @Implementation
    protected static int sendto(FileDescriptor fd, ByteBuffer buffer, int flags, InetAddress address, int port) {
        byte[] request = new byte[buffer.remaining()];
        buffer.get(request);
        if (address.isLoopbackAddress()) {
            // Echo reply: type 0, or 129 for ICMPv6, with the request's identifier, sequence and payload.
            ByteBuffer in = ByteBuffer.wrap(request);
            byte type = (byte) (address instanceof Inet6Address ? 129 : 0);
            replies.get(fd).add(new b(type).a(in.getShort(6), in.getShort(4),
                    Arrays.copyOfRange(request, 8, request.length)).array());
        }
        return request.length;
    }

    /** Waits up to timeoutMs for a reply on the first descriptor, the one the probe polls. */
    @Implementation
    protected static int poll(StructPollfd[] fds, int timeoutMs) throws InterruptedException {
        BlockingDeque<byte[]> queue = replies.get(fds[0].fd);
        byte[] reply = queue.pollFirst(timeoutMs, TimeUnit.MILLISECONDS);
        if (reply == null) {
            return 0;
        }
        queue.addFirst(reply);
        fds[0].revents = (short) OsConstants.POLLIN;
        return 1;
    }

    @Implementation
    protected static int recvfrom(FileDescriptor fd, byte[] bytes, int byteOffset, int byteCount, int flags,
            InetSocketAddress srcAddress) throws ErrnoException {
        byte[] reply = replies.get(fd).poll();
        if (reply == null) {
            throw new ErrnoException("recvfrom", OsConstants.EAGAIN);
        }
        int length = Math.min(byteCount, reply.length);
        System.arraycopy(reply, 0, bytes, byteOffset, length);
        return length;
    }

    @Implementation
    protected static void close(FileDescriptor fd) throws IOException {
        replies.remove(fd);
        files.remove(fd).close();
    }
}
