package cache;

import okio.Buffer;

import java.io.EOFException;
import java.io.IOException;
import java.nio.channels.FileChannel;

final class ChannelCopier {
    private final FileChannel channel;

    ChannelCopier(FileChannel channel) {
        this.channel = channel;
    }

    /** Write {@code byteCount} bytes from {@code buffer} to {@code channel}. */
    public void writeToChannel(long toOffset, Buffer buffer, long byteCount) throws IOException {
        // Only an upper bound on byteCount is checked against the buffer. A byteCount of zero
        // writes nothing.
        if (byteCount < 0L || byteCount > buffer.size()) {
            throw new IndexOutOfBoundsException();
        }
        long position = toOffset;
        long remaining = byteCount;
        // transferFrom may move fewer bytes than requested, so the loop continues until everything
        // is written.
        while (remaining > 0) {
            long written = channel.transferFrom(buffer, position, remaining);
            position += written;
            remaining -= written;
        }
    }

    /** Read {@code byteCount} bytes from {@code channel} into {@code buffer}. */
    public void readFromChannel(long fromOffset, Buffer buffer, long byteCount) throws IOException {
        if (byteCount < 0L) {
            throw new IndexOutOfBoundsException();
        }
        // Positions are passed explicitly, so the channel's own position is never used or changed.
        long position = fromOffset;
        long remaining = byteCount;
        while (remaining > 0) {
            long read = channel.transferTo(position, remaining, buffer);
            // Nothing moves past the end of the file.
            if (read <= 0) throw new EOFException();
            position += read;
            remaining -= read;
        }
    }
}
