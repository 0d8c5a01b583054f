// Stand-in for the maker's net.galnenia.commons library (not available): bytes held in memory, read as often as needed.
package net.galnenia.commons.util.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.galnenia.commons.util.Inputable;

public class CacheData implements Inputable {
    private final byte[] data;

    public CacheData(byte[] data) {
        this.data = data;
    }

    public byte[] getBytes() {
        return data;
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(data);
    }

    @Override
    public String toString() {
        return new String(data, StandardCharsets.UTF_8);
    }
}
