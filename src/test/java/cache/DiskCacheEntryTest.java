/*
 * Tests a file-backed cache entry that is written from a source while readers stream it, then
 * committed with metadata so it can be opened again later. One test reads through two sources at
 * once, expects no new source after the last one closes, and reopens the committed file. The other
 * expects an uncommitted, foreign or empty file to fail to open and to leave no file descriptor
 * open.
 */
package cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;
import okio.Source;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiskCacheEntryTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Closing the source after reading lets the entry see each reader finish.
     */
    private static String readAll(Source source) throws IOException {
        try (BufferedSource buffered = Okio.buffer(source)) {
            return buffered.readUtf8();
        }
    }

    @Test
    public void createdEntryServesSourcesAndCommitsForOpen() throws IOException {
        File file = folder.newFile();
        String body = "abcdefghijklmnopqrstuvwxyz0123456789";
        DiskCacheEntry entry = DiskCacheEntry.create(file, new Buffer().writeUtf8(body),
                ByteString.encodeUtf8("meta"), 8);
        // Both sources are opened before either reads, so the entry has two readers at once.
        Source first = entry.newSource();
        Source second = entry.newSource();
        assertEquals(body, readAll(first));
        // The second source reads behind the first, from the file and the buffer tail.
        assertEquals(body, readAll(second));
        // Closing the last source closes the file.
        assertNull(entry.newSource());

        // Reopening from the file alone restores the metadata and the whole body.
        DiskCacheEntry opened = DiskCacheEntry.open(file);
        assertEquals(ByteString.encodeUtf8("meta"), opened.getMetadata());
        assertEquals(body, readAll(opened.newSource()));
    }

    @Test(timeout = 10_000)
    public void uncommittedForeignOrEmptyFileFailsToOpenAndIsClosedAgain() throws IOException {
        File dirty = folder.newFile();
        // Nothing reads this entry's body, and the test counts the file as uncommitted.
        DiskCacheEntry.create(dirty, new Buffer().writeUtf8("body"), ByteString.EMPTY, 8);
        File foreign = folder.newFile();
        try (RandomAccessFile raw = new RandomAccessFile(foreign, "rw")) {
            // 32 zero bytes: a file the entry never wrote.
            raw.write(new byte[32]);
        }
        // A write cut off before the header leaves an empty file.
        File empty = folder.newFile();

        // Counts open descriptors through /proc/self/fd before the failing opens; an equal count
        // afterwards shows each failed open closed its file again.
        int openFiles = new File("/proc/self/fd").list().length;
        for (File file : new File[]{dirty, foreign, empty}) {
            assertThrows(IOException.class, () -> DiskCacheEntry.open(file));
        }
        assertEquals(openFiles, new File("/proc/self/fd").list().length);
    }
}
