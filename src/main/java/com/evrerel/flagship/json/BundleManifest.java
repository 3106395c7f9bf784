/*
 * Immutable description of one bundle: a name, a list of image resources and five resource
 * entries, all supplied to the constructor and exposed through getters.
 */
package com.evrerel.flagship.json;

import java.util.Collections;
import java.util.List;

public class BundleManifest {
  private final String name;

  private final List<ImageResourceManifest> images;

  private final ResourceManifest layout;

  private final ResourceManifest data;

  private final ResourceManifest index;

  private final ResourceManifest manifest;

  private final ResourceManifest bundle;

  /**
   * The images list is stored as given, not copied, so later changes to the caller's list show
   * through getImages.
   */
  public BundleManifest(String name, List<ImageResourceManifest> images, ResourceManifest layout,
    ResourceManifest data, ResourceManifest index, ResourceManifest manifest, ResourceManifest bundle) {
    this.name = name;
    this.images = images;
    this.layout = layout;
    this.data = data;
    this.index = index;
    this.manifest = manifest;
    this.bundle = bundle;
  }

  public ResourceManifest getBundle() {
    return bundle;
  }

  public ResourceManifest getData() {
    return data;
  }

  public List<ImageResourceManifest> getImages() {
    // A null list reads as an empty immutable list, so callers can iterate without a null check
    // but cannot add to it.
    return images == null ? Collections.<ImageResourceManifest>emptyList() : images;
  }

  public ResourceManifest getIndex() {
    return index;
  }

  public ResourceManifest getLayout() {
    return layout;
  }

  public ResourceManifest getManifest() {
    return manifest;
  }

  public String getName() {
    return name;
  }
}
