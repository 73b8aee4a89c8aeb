package com.seldatix.dqdic.transmitable;

import com.seldatix.dqdic.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * <code>Transmitable</code> is an abstract class designed for transmission on network.
 * Transmission by Java Object Serialization also can be used, but this module is aimed to transmit EXTERNAL class like C++.
 * Transmission by Java Object Serialization is not applicable to external, such as C++.
 * 
 */
public abstract class Transmitable {

    /** Value NULL representation */
    public static final int VALUE_NULL = 0;
    /** Value followed by its class name */
    public static final int VALUE_WITH_NAME = 1;
    /** Start of the type codes for built-in known types */
    public static final int VALUE_KNOWN_START = 2;

    /**
     * Writes data of this data type with additional information to identify
     * class. Only the super classes need to call this method. This should not
     * be used. (Use it carefully.)
     * 
     * @param out
     *            <code>OutputStream</code>
     * @throws IOException
     *             if the I/O error occurs
     */
    public final void writeTo(OutputStream out) throws IOException {
        // A null value is one byte with no payload; readFrom returns null for it.
        if (isNull()) {
            out.write(VALUE_NULL);
            return;
        }

        // A known type is written as one byte VALUE_KNOWN_START + typecode, e.g. typecode 0 gives
        // 2. Only the low 8 bits are written, so typecode has to stay at or below 253.
        if (typecode() < 0) {
            /* Unknown types, write class name */
            out.write(VALUE_WITH_NAME);
            ByteUtil.writeString(out, getClass().getName());
        } else {
            /* Known type */
            out.write(VALUE_KNOWN_START + typecode());
        }

        // The payload always follows the header. Readers consume the header first and then call
        // deserialize on the matching class.
        serialize(out);
    }

    /**
     * Reconstructs an object by class name read from <code>InputStream</code>.
     * This loads class dynamically and construct class given by its name. Only
     * call this if the first data for specific object written in the network
     * <code>InputStream</code> is byte stating its name. (self-identifying
     * data) This returns <code>null</code> when NULL value comes. This
     * realizes Factory pattern for Transmitable.<br>
     * In other word, this does following steps:
     * <ol>
     * <li>Reads the class name from the buffer.</li>
     * <li>Loads the class dynamically by using class name above.</li>
     * <li>Constructs instance by using Reflection API.</li>
     * <li>Set all fields by calling deserialize().</li>
     * </ol>
     * 
     * @param in
     *            <code>InputStream</code> containing serialized object.
     * @return transmitable which read from the given stream. This can return
     *          <code>null</code> if the serialized value is null.
     * @throws IOException
     *             if <code>IOException</code> occurs during I/O operation.
     * @see #writeTo(OutputStream)
     */
    public static final Transmitable readFrom(InputStream in) throws IOException {
        final int type = in.read();
        
        // read returns -1 only at end of stream; any other value is one header byte from 0 to 255.
        if (type == -1) {
            throw new EOFException("Cannot read data, reach to the end of input.");
        }
        
        switch (type) {
        case VALUE_NULL:
            /* Null object */
            return null;

        case VALUE_WITH_NAME:
            /* Reconstruct with class name */
            final String name = ByteUtil.readString(in);
            
            // Holds one prototype per class name; every read gets a fresh object from getInstance,
            // so the cached one is never filled.
            Transmitable factory = (Transmitable) factories.get(name);
            if (factory == null) {
                // If the class is not loaded, get it by the name
                try {
                    // The subclass check runs before newInstance, so a class that is not a
                    // Transmitable is never constructed.
                    final Class c = loadTransmitableClass(name);
                    // Needs an accessible no-argument constructor, otherwise the read fails with
                    // IOException.
                    factory = (Transmitable) c.newInstance();
                    factories.put(name, factory);
                } catch (ClassNotFoundException e) {
                    throw new IOException(e.getMessage());
                } catch (InstantiationException e) {
                    throw new IOException(e.getMessage());
                } catch (IllegalAccessException e) {
                    throw new IOException(e.getMessage());
                } catch (ClassCastException e) {
                    throw new IOException(e.getMessage());
                }
            }
            final Transmitable instance = factory.getInstance();
            instance.deserialize(in);
            return instance;

        default:
            /* Reconstruct with built-in information */
            return reconstructKnownType(in, type);
        }
    }

    /**
     * Reconstructs an object like {@link #readFrom(InputStream)}, but the
     * class name read from the stream is skipped and the given explicit name
     * is used instead.
     * This returns <code>null</code> when NULL value comes.<br>
     * In other word, this does following steps:
     * <ol>
     * <li>Reads and skips the class name from the buffer.</li>
     * <li>Loads the class dynamically by using the explicit name.</li>
     * <li>Constructs instance by using Reflection API.</li>
     * <li>Set all fields by calling deserialize().</li>
     * </ol>
     * 
     * @param in
     *            <code>InputStream</code> containing serialized object.
     * @param explicitName
     *            class name used instead of the one in the stream.
     * @return transmitable which read from the given stream. This can return
     *          <code>null</code> if the serialized value is null.
     * @throws IOException
     *             if <code>IOException</code> occurs during I/O operation.
     * @see #writeTo(OutputStream)
     */
    public static final Transmitable readFrom(InputStream in, String explicitName) throws IOException {
        final int type = in.read();
        
        if (type == -1) {
            throw new EOFException("Cannot read data, reach to the end of input.");
        }
        
        switch (type) {
        case VALUE_NULL:
            /* Null object */
            return null;

        case VALUE_WITH_NAME:
            /* Reconstruct with class name */
            String name = ByteUtil.readString(in);
            // The name from the stream is still read so the stream is positioned at the payload;
            // its value is then replaced and not used.
            name = explicitName;
            
            // The cache is keyed by explicitName, so it shares prototypes with readFrom for that
            // class name.
            Transmitable factory = (Transmitable) factories.get(name);
            if (factory == null) {
                // If the class is not loaded, get it by the name
                try {
                    final Class c = loadTransmitableClass(name);
                    factory = (Transmitable) c.newInstance();
                    factories.put(name, factory);
                } catch (ClassNotFoundException e) {
                    throw new IOException(e.getMessage());
                } catch (InstantiationException e) {
                    throw new IOException(e.getMessage());
                } catch (IllegalAccessException e) {
                    throw new IOException(e.getMessage());
                } catch (ClassCastException e) {
                    throw new IOException(e.getMessage());
                }
            }
            final Transmitable instance = factory.getInstance();
            instance.deserialize(in);
            return instance;

        default:
            /* Reconstruct with built-in information */
            return reconstructKnownType(in, type);
        }
    }

    /**
     * Reconstruct object with the type-code for built-in known type. This must be called only if the data has a built-in type.
     * @param in <code>InputStream</code> containing serialized object.
     * @param type typecode of object
     * @return transmitable which read from the given stream.
     * @throws IOException if <code>IOException</code> occurs during I/O operation or the type is unknown.
     * @see #writeTo(OutputStream)
     */
    public static final Transmitable reconstructKnownType(InputStream in, int type) throws IOException {
        // Removes the header offset, e.g. header byte 5 gives known-type index 3.
        type -= VALUE_KNOWN_START;
        Transmitable t = TransmitableKnownFactory.getKnownInstance(type);

        // The message shows the index after subtraction, not the raw header byte.
        if (t == null)
            throw new IOException("Unknown type of Transmitable : " + type);

        t.deserialize(in);

        return t;
    }

    /**
     * Check whether Transmitable is equal to another, i.e. it is equal type and
     * it serializes identically.
     * 
     * @param o
     *            Object to compare with this transmitable value.
     * @return the value is equal to another or not.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Objects of different classes are never equal, even when their bytes match.
        if (o.getClass() != getClass()) {
            return false;
        }

        final Transmitable castedObj = (Transmitable) o;
        try {
            final ByteArrayOutputStream out1 = new ByteArrayOutputStream();
            final ByteArrayOutputStream out2 = new ByteArrayOutputStream();
            serialize(out1);
            castedObj.serialize(out2);
            byte[] b1 = out1.toByteArray();
            byte[] b2 = out2.toByteArray();
            // Equality is byte-for-byte equality of serialize output; subclasses with fields
            // outside serialize are not compared on them.
            return Arrays.equals(b1, b2);
        } catch (IOException e) {
            // serialize declares IOException, but ByteArrayOutputStream itself does not throw it.
            assert false : "Cannot be happened.";
            return false;
        }
    }

    /* *** ABSTRACT METHODS *** */
    /** Indicate whether the instance is null. */
    public abstract boolean isNull();

    /**
     * <code>Serialize</code> self to the specified <code>OutputStream</code>.
     * All subclasses must implement this method to be serialized properly. The
     * order of serialized data and deserialized data must be equal.
     * 
     * @param out
     *            the outputstream for serializing self
     * @throws IOException
     *             if the I/O error occurs
     */
    public abstract void serialize(OutputStream out) throws IOException;

    /**
     * <code>Deserializes</code> from <code>InputStream</code> the object. The
     * assumption is sequentially deserialized properly.
     * 
     * @param in
     *            the inputstream for deserializing self
     * @throws IOException
     *             if the I/O error occurs
     */
    public abstract void deserialize(InputStream in) throws IOException;

    /**
     * Retrieves an empty instance for deserialize method. This is only used in
     * Reflection API for dynamic loading and it can be assigned new objects.
     * 
     * @return internal empty instance of this object.
     */
    public abstract Transmitable getInstance();

    /** Return a constant number of built-in type */
    protected int typecode() {
        // -1 selects the class-name form in writeTo. A value of 0 or more must equal this class's
        // position in TransmitableKnownFactory's list.
        return -1;
    }

    /**
     * Loads the class of the given name without initializing it and makes
     * sure it is a subclass of <code>Transmitable</code>.
     */
    private static Class loadTransmitableClass(String name) throws ClassNotFoundException {
        // initialize is false, so static initializers run only when an instance is first created.
        final Class c = Class.forName(name, false, Transmitable.class.getClassLoader());
        if (!Transmitable.class.isAssignableFrom(c)) {
            throw new ClassCastException(name + " is not a Transmitable");
        }
        return c;
    }

    /** Cache for factory used in dynamic generation of Transmitable */
    private static Hashtable factories = new Hashtable();
}
