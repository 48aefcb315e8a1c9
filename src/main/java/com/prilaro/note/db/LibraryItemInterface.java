/*
 * Common view of library entities such as companies and exhibitions: identity, kind, name and
 * image.
 */
package com.prilaro.note.db;

public interface LibraryItemInterface {
    public int getId();
    public int getLibraryType();
    public String getRelationLibraryIdColumnName();
    public String getName();
    public ImageData getImage();
    public int getRemoteId();
}
