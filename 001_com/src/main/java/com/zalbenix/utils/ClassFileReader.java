package com.zalbenix.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads in basic information from a .class file.
 *
 */
public class ClassFileReader {
    /**
     * Reads in the classname from a class file.
     * @return the full classname
     */
    public static String readClassName(File f) {
        // Any failure, including a wrong magic number or a truncated file, prints the stack trace
        // and returns null; the file is closed in every case.
        RandomAccessFile classFile = null;
        long[] entryPos;
        try {
            classFile = new RandomAccessFile(f, "r");
            // Read the magic number and verify it.
            final int magicNumber = 0xCAFEBABE;
            int readNumber = classFile.readInt();
            if (readNumber != magicNumber) {
                throw new IOException("Class format does not match magic number.");
            }
            // Don't care about the version.
            classFile.skipBytes(4);
            // Read in the constant pool.
            short poolCount = (short)classFile.readUnsignedShort();
            entryPos = new long[poolCount];
            // Constant pool indices start at 1. entryPos[i] records the offset just after the tag
            // byte, so seeking there lands on the entry's payload.
            for (int i = 1; i < poolCount; i++) {
                byte tag = (byte)classFile.readUnsignedByte();
                entryPos[i] = classFile.getFilePointer();
                switch (tag) {
                    case 1: // CONSTANT_UTF8
                    // A UTF8 entry is a two-byte length followed by that many bytes.
                    classFile.skipBytes((short)classFile.readUnsignedShort());
                    break;
                    case 3: // CONSTANT_INTEGER
                    case 4: // CONSTANT_FLOAT
                    case 9: // CONSTANT_FIELD
                    case 10: // CONSTANT_METHOD
                    case 11: // CONSTANT_INTERFACEMETHOD
                    case 12: // CONSTANT_NAMEANDTYPE
                    case 18: // CONSTANT_INVOKEDYNAMIC
                    classFile.skipBytes(4);
                    break;
                    case 5: // CONSTANT_LONG
                    case 6: // CONSTANT_DOUBLE
                    classFile.skipBytes(8);
                    // Long and double entries take two pool slots, so the next index is skipped
                    // and its entryPos stays 0.
                    i++;
                    break;
                    case 7: // CONSTANT_CLASS
                    case 8: // CONSTANT_STRING
                    case 16: // CONSTANT_METHODTYPE
                    classFile.skipBytes(2);
                    break;
                    case 15: // CONSTANT_METHODHANDLE
                    classFile.skipBytes(3);
                    break;
                    default:
                    break;
                }
            }
            // Skip over access flags.
            classFile.skipBytes(2);
            // Here's where the classname is: offset thisClassOffset constant.
            // Find that offset, then go to its offset and read it in.
            short thisClassOffset = (short)classFile.readUnsignedShort();
            // The this-class index names a CONSTANT_Class entry. Its payload is the index of the
            // UTF8 entry holding the internal name.
            classFile.seek(entryPos[thisClassOffset]);
            short thisClassNameOffset = (short)classFile.readUnsignedShort();
            classFile.seek(entryPos[thisClassNameOffset]);
            // Return the classname as a FQN.
            return classFile.readUTF().replace('/', '.').replace('$','.');
        }
        catch (Exception ioe) {
            ioe.printStackTrace();
            return null;
        }
        finally {
            try {
                if (classFile != null) {
                    classFile.close();
                }
            }
            catch (IOException ioe) {
                // ignore
            }
        }
    }
}
