/*
 * Test Transmitable carrying an int and a String. It keeps the default typecode of -1, so writeTo
 * tags it with its class name. readFrom then builds it through the public no-argument constructor,
 * takes an empty copy from getInstance and fills it with deserialize.
 */
package com.seldatix.dqdic.test;

import com.seldatix.dqdic.transmitable.Transmitable;
import com.seldatix.dqdic.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Mock transmitable, which contains two fields.
 *
 *
 */
public class MockTransmitable extends Transmitable {

    public int first;
    public String second;

    public MockTransmitable() {
    }

    public MockTransmitable(int first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean isNull() {
        return false;
    }

    @Override
    public void serialize(OutputStream out) throws IOException {
        // The field order here must match deserialize. equals compares these bytes, so two mocks
        // are equal only when both fields serialize identically.
        ByteUtil.writeInt(out, first);
        ByteUtil.writeString(out, second);
    }

    @Override
    public void deserialize(InputStream in) throws IOException {
        first = ByteUtil.readInt(in);
        second = ByteUtil.readString(in);
    }

    @Override
    public Transmitable getInstance() {
        return new MockTransmitable();
    }

}
