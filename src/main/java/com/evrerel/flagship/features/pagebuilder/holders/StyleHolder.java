package com.evrerel.flagship.features.pagebuilder.holders;

/** A holder of a cell that only styles the page (a border): it is never the first visible cell. */
public interface StyleHolder {
}
