package com.evrerel.flagship.json;

/** Content of a kind the reader doesn't show, or that couldn't be read. */
public class UnsupportedNativeContent extends NativeContent {
    public UnsupportedNativeContent() {
    }
}
