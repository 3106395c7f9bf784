package com.evrerel.flagship.json;

/** An image item of the body (either form of the "image" type). */
public interface BaseImageItem extends GenericImage {
}
