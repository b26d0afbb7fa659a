/*
 * Writes XML text to a UTF-8 file through an in-memory buffer. The constructor opens the file at
 * once and puts the XML declaration into the buffer. Callers then append text and must call close,
 * which flushes what remains and closes the stream. With a positive buffer size, append writes the
 * buffer out whenever the next text would overflow it and sends text at least that long straight
 * to the file. I/O errors are logged and rethrown as VermilionFatalException.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XMLFileWriter {
    private StringBuilder sb;

    private Writer wr;

    private String filename;

    private int autoFlushingBufferSize;

    private boolean autoFlushing = false;

    private static final String XMLVERSIONPROCESSINGINSTRUCTION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    static Log log = LogFactory.getLog(XMLFileWriter.class);

    public XMLFileWriter(String filename) throws VermilionFatalException {
        this(filename, 0);
    }

    public XMLFileWriter(String filename, int autoFlushingBufferSize) throws VermilionFatalException {
        this.autoFlushingBufferSize = autoFlushingBufferSize;
        // A size of zero or less turns auto flushing off, so all text stays in memory until flush
        // or close.
        this.autoFlushing = autoFlushingBufferSize > 0;
        this.filename = filename;
        try {
            File file = new File(filename);
            if (autoFlushing) {
                sb = new StringBuilder(autoFlushingBufferSize);
            } else {
                sb = new StringBuilder();
            }
            wr = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");

            append(XMLVERSIONPROCESSINGINSTRUCTION);
        } catch (IOException e) {
            String err = "Error opening xml file " + filename + " Error Msg : " + e.getMessage();
            log.error(err);
            throw new VermilionFatalException(err, 80000);
        }

    }

    /**
     * <pre>
     * Appends the given text to the buffer 
     * If autoFlushing is enabled, flushes the buffer automatically if buffersize is reached
     * </pre>
     * @param text
     * @throws VermilionFatalException 
     */
    public void append(String text) throws VermilionFatalException {
        if (!autoFlushing) {
            sb.append(text);
        } else { //auto flushing enabled, use autoFlushingBufferSize
            // With size 100 and 90 buffered characters, a 20-character text goes over the limit,
            // so the 90 are written first and the 20 start a fresh buffer; a 100-character text is
            // not smaller than the size and goes straight to the file.
            if (text.length() < autoFlushingBufferSize) {
                if (sb.length() + text.length() > autoFlushingBufferSize) {
                    flush();
                    sb.append(text);
                } else {
                    sb.append(text);
                }
            } else { //single text append > autoFlushingBufferSize
                try {
                    flush();
                    wr.write(text);
                    wr.flush();
                } catch (IOException e) {
                    String err = "Error autoflushing to xml file " + filename + " Error Msg : " + e.getMessage();
                    log.error(err);
                    throw new VermilionFatalException(err, 80000);
                }
            }
        }
    }

    @Override
    public String toString() {
        // Holds only text not yet flushed.
        return sb.toString();
    }

    public void flush() throws VermilionFatalException {
        try {
            wr.write(sb.toString());
            wr.flush();
            // Cleared only after a successful write, so on failure the buffered text is kept.
            sb.setLength(0);
        } catch (IOException e) {
            String err = "Error flushing to xml file " + filename + " Error Msg : " + e.getMessage();
            log.error(err);
            throw new VermilionFatalException(err, 80000);
        }
    }

    public void close() throws VermilionFatalException {
        try {
            if (wr != null)
                flush();

            // After close the buffer is null, so later append or toString calls fail.
            sb = null;
        } catch (Exception e) {
            String err = "Error closing xml file " + filename + " Error Msg : " + e.getMessage();
            log.error(err);
            throw new VermilionFatalException(err, 80000);
        } finally {
            // Runs even when the final flush fails, so the stream is still closed; errors from
            // closing it are ignored.
            if (wr != null) {
                try {
                    wr.close();
                    wr = null;
                } catch (Exception e) {
                    // ignored, the file is being closed anyway
                }
            }
        }
    }

}
