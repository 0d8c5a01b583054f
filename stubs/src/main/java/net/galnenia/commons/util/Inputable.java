// Stand-in for the maker's net.galnenia.commons library (not available): something that can be read as a stream.
package net.galnenia.commons.util;

import java.io.IOException;
import java.io.InputStream;

public interface Inputable {
    InputStream getInputStream() throws IOException;
}
