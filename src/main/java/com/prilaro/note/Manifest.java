package com.prilaro.note;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * The permission name must match the one declared in the manifest for JPush messages.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.prilaro.note.permission.JPUSH_MESSAGE";
    }
}
