package cache;

import okio.Buffer;
import okio.ByteString;
import okio.Source;
import okio.Timeout;
import okhttp3.internal.Util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** A resource in the cache. This is thread-safe. */
final class DiskCacheEntry {

    /**
     * The cache file starts with a 16-byte prefix, the upstream size and the metadata size,
     * followed by the body bytes and then the metadata.
     */
    private static final long HEADER_SIZE = 32L;

    /**
     * Stored after the body, at offset HEADER_SIZE plus the upstream size.
     */
    private final ByteString metadata;

    /**
     * The upstream that is used to populate the store. When the upstream is exhausted
     * this is set to null; or if the cache entry is read-only.
     */
    Source upstream;

    /** True when the {@link #upstream} has been exhausted. */
    boolean complete;

    /** The data read from {@link #upstream} in the current read. */
    final Buffer upstreamBuffer = new Buffer();

    /**
     * The buffered tail of the {@link #upstream}. This has limited size and does not have to
     * buffer the entire stream.
     */
    final Buffer buffer = new Buffer();

    /** The maximum number of bytes to read from upstream at once and to keep in {@link #buffer}. */
    final long bufferMaxSize;

    /** Number of open {@link CacheSource} instances. */
    int sourceCount;

    /** The thread that is reading from {@link #upstream}, or null. */
    Thread upstreamReader;

    /** Null once the cache entry is closed. */
    RandomAccessFile file;

    /** The number of bytes read from {@link #upstream} so far; the end of {@link #buffer}. */
    long upstreamPos;

    /**
     * Both markers are 16 bytes: 16 + 8 + 8 = HEADER_SIZE of 32.
     */
    static final ByteString CLEAN_HEADER = ByteString.encodeUtf8("OkHttp cache v1\n");
    static final ByteString DIRTY_HEADER = ByteString.encodeUtf8("OkHttp DIRTY :(\n");

    /**
     * The readState values in CacheSource.read: the upstream privilege is held, or the file is
     * read.
     */
    private static final int READ_FROM_FILE = 2;
    private static final int READ_FROM_UPSTREAM = 1;

    private DiskCacheEntry(RandomAccessFile file, Source upstream, long upstreamPos, ByteString metadata, long bufferMaxSize) {
        this.file = file;
        this.upstream = upstream;
        // An entry with no upstream is complete from the start and only reads from the file.
        this.complete = upstream == null;
        this.upstreamPos = upstreamPos;
        this.metadata = metadata;
        this.bufferMaxSize = bufferMaxSize;
    }

    public static DiskCacheEntry create(File file, Source upstream, ByteString metadata, long bufferMaxSize) throws IOException {
        RandomAccessFile raw = new RandomAccessFile(file, "rw");
        DiskCacheEntry entry = new DiskCacheEntry(raw, upstream, 0, metadata, bufferMaxSize);

        // The file is truncated and marked dirty with -1 sizes, so open rejects it until commit
        // writes a clean header.
        raw.setLength(0L);
        entry.writeHeader(DIRTY_HEADER, -1L, -1L);

        return entry;
    }

    public static DiskCacheEntry open(File file) throws IOException {
        RandomAccessFile raw = new RandomAccessFile(file, "rw");
        ChannelCopier channelCopier = new ChannelCopier(raw.getChannel());

        // A rejected or failed open closes the file again.
        try {
            Buffer headerBuffer = new Buffer();
            channelCopier.readFromChannel(0, headerBuffer, HEADER_SIZE);

            ByteString header = headerBuffer.readByteString(CLEAN_HEADER.size());
            if(header.equals(CLEAN_HEADER)) {
                long upstreamSize = headerBuffer.readLong();
                long metadataSize = headerBuffer.readLong();

                Buffer metaDataBuffer = new Buffer();
                // The metadata follows the body. An upstream size of 100 puts it at byte 132.
                channelCopier.readFromChannel(upstreamSize + HEADER_SIZE, metaDataBuffer, metadataSize);
                ByteString metadata = metaDataBuffer.readByteString();

                // Read-only entry: with no upstream, an empty buffer and bufferMaxSize 0, every
                // read comes from the file.
                return new DiskCacheEntry(raw, null, upstreamSize, metadata, 0);
            } else {
                throw new IOException("unreadable cache file");
            }
        } catch (IOException e) {
            Util.closeQuietly(raw);
            throw e;
        }
    }

    private void writeHeader(ByteString header, long upstreamSize, long metadataSize) throws IOException {
        Buffer buffer = new Buffer().write(header).writeLong(upstreamSize).writeLong(metadataSize);
        // Guards the 32-byte layout; a marker that is not 16 bytes would shift the body.
        if(buffer.size() != HEADER_SIZE) {
            throw new IllegalArgumentException();
        }

        new ChannelCopier(file.getChannel()).writeToChannel(0, buffer, HEADER_SIZE);
    }

    private void writeMetadata(long upstreamSize) throws IOException {
        Buffer buffer = new Buffer().write(metadata);
        new ChannelCopier(file.getChannel()).writeToChannel(upstreamSize + HEADER_SIZE, buffer, metadata.size());
    }

    /**
     * Writes the metadata and a clean header, marks this entry complete and releases the
     * upstream.
     */
    void commit(long upstreamSize) throws IOException {
        // The metadata is flushed before the clean header is written, so a clean header never
        // points at missing metadata.
        writeMetadata(upstreamSize);
        file.getChannel().force(false);

        writeHeader(CLEAN_HEADER, upstreamSize, metadata.size());
        file.getChannel().force(false);

        synchronized (DiskCacheEntry.this) {
            complete = true;
        }

        Util.closeQuietly(upstream);
        upstream = null;
    }

    boolean isClosed() {
        return file == null;
    }

    public ByteString getMetadata() {
        return metadata;
    }

    /** Creates a new source for reading this entry, or returns null if the entry is closed. */
    public Source newSource() {
        synchronized (DiskCacheEntry.this) {
            if (file == null) return null; // Closed.
            sourceCount++;
        }
        return new CacheSource();
    }

    class CacheSource implements Source {
        private final Timeout timeout = new Timeout();

        /** This source's current position within the entry. */
        private long position;

        /** Null once this source has been closed. */
        private ChannelCopier channelCopier;

        CacheSource() {
            // All sources share the file channel, but each keeps its own position.
            this.channelCopier = new ChannelCopier(file.getChannel());
        }

        @Override public long read(Buffer sink, long byteCount) throws IOException {
            if (channelCopier == null) throw new IllegalStateException("closed");

            // Decide whether to read from the buffer, the file or upstream.
            long upstreamPos;
            int readState;
            synchronized (DiskCacheEntry.this) {
                while (true) {
                    upstreamPos = DiskCacheEntry.this.upstreamPos;
                    if (position == upstreamPos) {
                        if (complete) return -1;

                        if (upstreamReader != null) {
                            // Another reader is reading from upstream. Wait for them to finish. We'll
                            // be woken up either when progress is made or when the read completes.
                            timeout.waitUntilNotified(DiskCacheEntry.this);
                            // upstreamPos or complete may have changed while waiting, so the
                            // checks are re-run.
                            continue;
                        }

                        // Grab the upstream reader privilege for this thread.
                        upstreamReader = Thread.currentThread();
                        // Only the thread recorded in upstreamReader reads upstream and writes the
                        // file; the others wait or read behind it.
                        readState = READ_FROM_UPSTREAM;
                        break;
                    }

                    // Example: upstreamPos 10000 with 2048 bytes buffered gives bufferPos 7952.
                    // Position 7000 reads from the file. Position 9000 reads from buffer offset
                    // 1048, up to 1000 bytes.
                    long bufferPos = upstreamPos - buffer.size();

                    if (position < bufferPos) {
                        readState = READ_FROM_FILE;
                        break;
                    }

                    // Read as much as we can from the buffer.
                    long bufferBytesToRead = Math.min(byteCount, upstreamPos - position);
                    buffer.copyTo(sink, position - bufferPos, bufferBytesToRead);
                    position += bufferBytesToRead;
                    return bufferBytesToRead;
                }
            }

            // The requested bytes are no longer buffered; read them from the file.
            if (readState == READ_FROM_FILE) {
                // upstreamPos is the snapshot taken under the lock; everything before it is
                // already in the file.
                long bytesToRead = Math.min(byteCount, upstreamPos - position);
                channelCopier.readFromChannel(position + HEADER_SIZE, sink, bytesToRead);
                position += bytesToRead;
                return bytesToRead;
            }

            // Read from upstream, store the bytes in the file and the buffer, and return them to the caller.
            long upstreamBytesRead;
            try {
                // Runs outside the lock, which the upstream privilege makes possible.
                upstreamBytesRead = upstream.read(upstreamBuffer, bufferMaxSize);
                if (upstreamBytesRead == -1) {
                    // Only this thread can have advanced upstreamPos, so the snapshot is the final
                    // body size.
                    commit(upstreamPos); // This entry has been fully read.
                    return -1;
                }

                long bytesRead = Math.min(upstreamBytesRead, byteCount);
                upstreamBuffer.copyTo(sink, 0L, bytesRead);
                position += bytesRead;

                // The whole upstream read is written, even when the caller took fewer bytes.
                channelCopier.writeToChannel(upstreamPos + HEADER_SIZE, upstreamBuffer.clone(), upstreamBytesRead);

                synchronized (DiskCacheEntry.this) {
                    buffer.write(upstreamBuffer, upstreamBytesRead);
                    // Trimming drops the oldest bytes, keeping the buffer at most bufferMaxSize.
                    if (buffer.size() > bufferMaxSize) {
                        buffer.skip(buffer.size() - bufferMaxSize);
                    }
                    // Advanced only after the file write, so other readers never see a position
                    // whose bytes are not yet in the file.
                    DiskCacheEntry.this.upstreamPos += upstreamBytesRead;
                }

                return bytesRead;
            } finally {
                // Runs on failure too, so waiting sources are woken and one of them can take over
                // the upstream.
                synchronized (DiskCacheEntry.this) {
                    upstreamReader = null;
                    DiskCacheEntry.this.notifyAll(); // Wake up any waiting CacheSource instances.
                }
            }
        }

        @Override public Timeout timeout() {
            return timeout;
        }

        @Override public void close() throws IOException {
            // Closing twice is a no-op and does not decrement sourceCount again.
            if (channelCopier == null) return;
            channelCopier = null;

            RandomAccessFile fileToClose = null;
            synchronized (DiskCacheEntry.this) {
                sourceCount--;
                // The last open source closes the file, and newSource returns null after that.
                if (sourceCount == 0) {
                    fileToClose = file;
                    file = null;
                }
            }
            if (fileToClose != null) {
                Util.closeQuietly(fileToClose);
            }
        }
    }


}
