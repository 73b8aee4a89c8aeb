/*
 * JUnit 3 tests for the Transmitable stream format, run against MockTransmitable instances. They
 * check equality, the bare serialize/deserialize pair, the named writeTo/readFrom pair, an
 * explicit class name taking the place of the one in the stream, and the marker bytes for null,
 * empty input and a known-type byte with nothing behind it. Each test writes its bytes into a
 * ByteArrayOutputStream and reads them back from a ByteArrayInputStream, all in memory.
 */
package com.seldatix.dqdic.test;

import com.seldatix.dqdic.transmitable.Transmitable;
import com.seldatix.dqdic.util.ByteUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

import junit.framework.TestCase;

/**
 * Testcase for <code>Transmitable</code>.
 *
 *
 */
public class TransmitableTest extends TestCase {

    /**
     * Transmitable.equals compares serialized bytes, so two separate objects with equal fields are
     * equal.
     */
    public void testEquals() {
        // Non-ASCII characters check that the string write/read pair round-trips them.
        MockTransmitable expected1 = new MockTransmitable(-213123, "Is this 테스트???");
        MockTransmitable expected2 = new MockTransmitable(-213123, "Is this 테스트???");
        assertEquals(expected1, expected2);
    }

    public void testSerializeAndDeserialize() {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            MockTransmitable expected = new MockTransmitable(-213123, "Is this 테스트???");
            // serialize writes no type header, so the bytes can only be read back by deserialize
            // on an existing instance.
            expected.serialize(out);
            final byte[] b = out.toByteArray();
            
            final ByteArrayInputStream in = new ByteArrayInputStream(b);
            // The fields start as 0 and null, so deserialize has to overwrite both for the
            // assertEquals below to pass.
            MockTransmitable actual = new MockTransmitable(0, null);
            actual.deserialize(in);
            assertEquals(expected, actual);
        } catch (IOException e) {
            e.printStackTrace();
            fail("IOException");
        }
    }

    public void testWriteAndReconstructWithName() {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            MockTransmitable expected = new MockTransmitable(44643612, "Test일까요?");
            // writeTo adds the VALUE_WITH_NAME byte and the class name in front of the fields,
            // which readFrom needs to pick the class.
            expected.writeTo(out);
            final byte[] b = out.toByteArray();

            final ByteArrayInputStream in = new ByteArrayInputStream(b);
            // readFrom is declared to return the base type, so this cast throws ClassCastException
            // if the stream yields any other class.
            MockTransmitable actual = (MockTransmitable) Transmitable.readFrom(in);
            assertEquals(expected, actual);
        } catch (IOException e) {
            e.printStackTrace();
            fail("IOException");
        }
    }

    public void testReadWithExplicitName() throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        MockTransmitable expected = new MockTransmitable(7, "이름");
        // The stream is built by hand in the layout the test for writeTo relies on: marker byte, a
        // class name that cannot be loaded, then the bare fields.
        out.write(Transmitable.VALUE_WITH_NAME);
        ByteUtil.writeString(out, "no.such.Transmitable");
        expected.serialize(out);

        final ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        // This passes only if readFrom builds the object from the name given here instead of the
        // unloadable name written into the stream above.
        assertEquals(expected, Transmitable.readFrom(in, MockTransmitable.class.getName()));
    }

    public void testNullAndEmptyStream() throws IOException {
        byte[] nullValue = { Transmitable.VALUE_NULL };
        // A single VALUE_NULL byte decodes to null rather than to an object.
        assertNull(Transmitable.readFrom(new ByteArrayInputStream(nullValue)));
        try {
            // With no marker byte at all, readFrom must throw EOFException instead of returning
            // null; the empty catch is the passing path.
            Transmitable.readFrom(new ByteArrayInputStream(new byte[0]));
            fail("EOFException expected");
        } catch (EOFException e) {
        }
    }

    public void testAbsentKnownType() {
        // VALUE_KNOWN_START with no further bytes is expected to fail the type lookup with an
        // IOException.
        byte[] knownType = { Transmitable.VALUE_KNOWN_START };
        try {
            Transmitable.readFrom(new ByteArrayInputStream(knownType));
            fail("IOException expected");
        } catch (IOException e) {
            // Only the message prefix is checked, so any text after it may change without breaking
            // the test.
            assertTrue(e.getMessage().startsWith("Unknown type of Transmitable"));
        }
    }

}
