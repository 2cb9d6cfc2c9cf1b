package net.ralsania.datatable.io;

import lombok.Value;

/**
 * Describes a file format: its extension, a display name and a unique id. Equal values describe
 * the same format.
 */
@Value
public class FileInfo {
    String extension;
    String name;
    String id;

    /** Creates the {@link FileInfo} for a format. */
    public static FileInfo createFor(String aExtension, String aName, String aId) {
        return new FileInfo(aExtension, aName, aId);
    }
}
