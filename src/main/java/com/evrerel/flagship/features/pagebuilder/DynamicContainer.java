package com.evrerel.flagship.features.pagebuilder;

/** A cell view whose height follows its content: the layout manager measures it without a height limit. */
public interface DynamicContainer {
}
