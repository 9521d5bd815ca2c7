package com.melnetor.selfie.videoplayer;

/** A video that cannot be set or played. */
public class MPlayerException extends Exception {
    public MPlayerException(String message, Throwable cause) {
        super(message, cause);
    }
}
