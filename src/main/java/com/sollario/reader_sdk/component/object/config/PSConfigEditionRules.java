package com.sollario.reader_sdk.component.object.config;

import java.util.Objects;

/**
 * Rules for reading template editions: the placeholder image of pages not loaded yet.
 */
public class PSConfigEditionRules {
    public String placeholderImage;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PSConfigEditionRules)) return false;
        return Objects.equals(placeholderImage, ((PSConfigEditionRules) o).placeholderImage);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(placeholderImage);
    }
}
