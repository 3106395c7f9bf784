package com.evrerel.view.share;

/** The kinds of share, each with its own subject and message. */
public enum ShareType {
    Generic,
    Email,
    Facebook,
    Other
}
