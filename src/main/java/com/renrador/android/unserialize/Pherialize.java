/*
 * Recursive-descent parser over the UTF-8 bytes of the input. unserialize creates one parser per
 * call, and readValue reads a type letter and dispatches on it. Arrays call readValue again for
 * each key and each value. pos is the shared cursor and only moves through next, expect and
 * readUntil, apart from single-byte step-backs before an error. Every failure goes through error,
 * which reports the byte offset where reading stopped.
 */
package com.renrador.android.unserialize;

import java.nio.charset.Charset;

/**
 * Reads text written by PHP's serialize(): s (string, length in UTF-8 bytes), i, d, b, N and
 * a (arrays, nested). For example a:2:{s:9:"fillcolor";s:7:"#ff0000";s:4:"size";i:3;}.
 * Malformed text gives an IllegalArgumentException.
 */
public class Pherialize {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Bytes rather than chars because PHP string lengths count bytes: "é" is written s:2, not s:1.
     */
    private final byte[] data;
    /**
     * Index of the next unread byte; a parser is used for one call only, so it is never reset.
     */
    private int pos;

    private Pherialize(byte[] data) {
        this.data = data;
    }

    public static Mixed unserialize(String text) {
        if (text == null) {
            throw new IllegalArgumentException("Nothing to unserialize");
        }
        Pherialize parser = new Pherialize(text.getBytes(UTF8));
        // Like PHP, anything after the first complete value is ignored.
        return parser.readValue();
    }

    private Mixed readValue() {
        // N is the only type with no colon after its letter: it is written "N;".
        char type = next();
        if (type == 'N') {
            expect(';');
            return new Mixed(null);
        }
        expect(':');
        switch (type) {
            case 'b':
                // Any text other than "0" reads as true, so b:1; and b:2; both give true.
                return new Mixed(!"0".equals(readUntil(';')));
            case 'i': {
                String number = readUntil(';');
                try {
                    long value = Long.parseLong(number);
                    // Values in int range become Integer, so a key written i:3 matches get(3);
                    // larger ones stay Long, e.g. i:3000000000; gives a Long.
                    if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                        return new Mixed((int) value);
                    }
                    return new Mixed(value);
                } catch (NumberFormatException e) {
                    throw error("bad integer " + number);
                }
            }
            case 'd':
                return new Mixed(parseDouble(readUntil(';')));
            case 's':
                return new Mixed(readString());
            case 'a':
                return new Mixed(readArray());
            default:
                // Steps back so the error offset points at the unknown letter itself.
                pos--;
                throw error("unknown type '" + type + "'");
        }
    }

    private String readString() {
        int length = readLength(':');
        expect('"');
        // Checked before decoding so an overlong length gives this parser's error rather than an
        // index exception; e.g. s:5:"ab"; has only 4 bytes after the opening quote, so 5 fails
        // here.
        if (length < 0 || pos + length > data.length) {
            throw error("string length " + length + " past the end");
        }
        // Decodes exactly length bytes; if they cut a multi-byte character, the decoder
        // substitutes a replacement character instead of failing.
        String value = new String(data, pos, length, UTF8);
        pos += length;
        expect('"');
        expect(';');
        return value;
    }

    private MixedArray readArray() {
        int count = readLength(':');
        expect('{');
        MixedArray array = new MixedArray();
        for (int i = 0; i < count; i++) {
            // Keys are read as full values, so i:0; gives Integer 0 and s:1:"a"; gives "a"; any
            // other key type is refused.
            Object key = readValue().getValue();
            if (!(key instanceof Integer) && !(key instanceof Long) && !(key instanceof String)) {
                throw error("bad array key " + key);
            }
            // A repeated key replaces the earlier value but keeps its first position, as
            // LinkedHashMap does.
            array.put(key, readValue());
        }
        // The closing brace must follow exactly count pairs, so an array with more pairs than its
        // count fails here.
        expect('}');
        return array;
    }

    private int readLength(char end) {
        String number = readUntil(end);
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            throw error("bad length " + number);
        }
    }

    private double parseDouble(String number) {
        // PHP writes infinities and NaN in these spellings, which Double.parseDouble does not
        // accept.
        if ("INF".equals(number)) {
            return Double.POSITIVE_INFINITY;
        }
        if ("-INF".equals(number)) {
            return Double.NEGATIVE_INFINITY;
        }
        if ("NAN".equals(number)) {
            return Double.NaN;
        }
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            throw error("bad number " + number);
        }
    }

    /** The ASCII text up to end; end itself is consumed. */
    private String readUntil(char end) {
        int start = pos;
        while (pos < data.length && data[pos] != end) {
            pos++;
        }
        if (pos >= data.length) {
            throw error("missing '" + end + "'");
        }
        String text = new String(data, start, pos - start, UTF8);
        pos++;
        return text;
    }

    private char next() {
        if (pos >= data.length) {
            throw error("unexpected end");
        }
        // Casting a negative byte gives a char far above ASCII, so a non-ASCII byte never matches
        // a type letter or a delimiter.
        return (char) data[pos++];
    }

    private void expect(char c) {
        if (next() != c) {
            // Steps back so the reported offset is that of the unexpected byte.
            pos--;
            throw error("expected '" + c + "'");
        }
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException("PHP unserialize: " + what + " at byte " + pos);
    }
}
