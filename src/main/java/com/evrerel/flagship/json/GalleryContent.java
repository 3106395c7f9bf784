/*
 * NativeContent subtype that NativeContentDeserializer builds for documents whose type is exactly
 * "gallery". It adds size, src and widthFactor strings, and it exposes the blurb field inherited
 * from NativeContent through getBlurb and setBlurb.
 */
package com.evrerel.flagship.json;

public class GalleryContent extends NativeContent {
    public static final String JSON_NAME = "gallery";
    
    String size;
    String src;
    private String widthFactor;

    public String getBlurb() {
        return blurb;
    }
    
    public String getSize() {
        return size;
    }

    public String getSrc() {
        return src;
    }

    public String getWidthFactor() {
        return widthFactor;
    }
    
    public void setBlurb(String blurb) {
        this.blurb = blurb;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setWidthFactor(String widthFactor) {
        this.widthFactor = widthFactor;
    }   
}
