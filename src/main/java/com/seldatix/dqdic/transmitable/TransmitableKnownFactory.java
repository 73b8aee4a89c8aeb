package com.seldatix.dqdic.transmitable;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is factory for constructing <code>Transmitable</code> objects easily at runtime.
 */
public class TransmitableKnownFactory {
    /** Class names of the known transmitable types */
    private static List knownTypes = new ArrayList();
    /** Items for dynamic constructor */
    private static Transmitable[] knownTypeFactory;

    static {
        // initialize known types
        String typePrefix = "aiur.stargate.msg.type.";
        // List order defines the wire code: the type at position i is written as header byte
        // VALUE_KNOWN_START + i. Reordering or inserting entries changes how existing data is
        // read.
        knownTypes.add(typePrefix + "ArrayT");
        knownTypes.add(typePrefix + "BooleanT");
        knownTypes.add(typePrefix + "ByteT");
        knownTypes.add(typePrefix + "CharT");
        knownTypes.add(typePrefix + "CharArrayT");
        knownTypes.add(typePrefix + "DataT");
        knownTypes.add(typePrefix + "IntegerT");
        knownTypes.add(typePrefix + "ListT");
        knownTypes.add(typePrefix + "LongT");
        knownTypes.add(typePrefix + "MapT");
        knownTypes.add(typePrefix + "ShortT");
        knownTypes.add(typePrefix + "StringT");
        knownTypes.add("m2.context.msg.protocol.query.QuerySet");
        knownTypes.add("m2.context.msg.protocol.query.Query");
        knownTypes.add("m2.context.msg.protocol.result.ResultSet");
        knownTypes.add("m2.context.msg.protocol.result.Result");
        knownTypes.add("aiur.nexus.msg.GlobalIdentifier");
        knownTypes.add("aiur.nexus.msg.JobInfo");
        knownTypes.add("aiur.nexus.setting.SettingNotifyList");
        knownTypes.add("aiur.stargate.msg.external.ExtRequest");
        knownTypes.add("aiur.stargate.msg.external.ExtResponse");
        knownTypes.add("m2.space.msg.ExtMessageSearchRequest");
        knownTypes.add("m2.space.server.msg.broker.ExtMessageSearchBroker");

        // One prototype slot per listed name, at the same position as the name.
        knownTypeFactory = new Transmitable[knownTypes.size()];
        for (int i = 0; i < knownTypeFactory.length; i++) {
            knownTypeFactory[i] = null;

            // unavailable types stay null
            try {
                // Single-argument forName initializes the class as it loads it.
                Class c = Class.forName((String) knownTypes.get(i));
                // A type that cannot be loaded or constructed leaves its slot null, and reading
                // that code then fails with IOException in reconstructKnownType.
                knownTypeFactory[i] = (Transmitable) c.newInstance();
            } catch (InstantiationException e) {
            } catch (IllegalAccessException e) {
            } catch (ClassNotFoundException e) {
            } catch (NoClassDefFoundError e) {
            }
        }
    }

    /**
     * Returns index for Transmitable in known types. If the type is not known, returns -1.
     * @param className name of the class
     * @return index of Transmitable for class
     */
    public static final int getType(String className) {
        // Position in the list, which is the typecode a known type should return.
        return knownTypes.indexOf(className);
    }

    /**
     * Constructs an instance dynamically
     * @param index index of Transmitable for class in known
     * @return Transmitable instance for a class of index
     */
    public static final Transmitable getKnownInstance(int index) {
        /* Constructs instance according to the type. */
        if (knownTypeFactory[index] == null) {
            // A null return is what reconstructKnownType turns into an "Unknown type" IOException.
            return null;
        }
        // Each call returns a new empty instance; the stored prototype itself is never handed out.
        return knownTypeFactory[index].getInstance();
    }
}
