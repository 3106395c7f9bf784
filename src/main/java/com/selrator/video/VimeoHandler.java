/*
 * Picks one playable stream URL from parsed Vimeo config metadata. It tries the H264 HD, SD and
 * mobile entries in that order, then the progressive list sorted widest first, returning the first
 * URL that is not blank. getVideoUrl wraps the search so any exception yields null.
 */
package com.selrator.video;

import com.evrerel.flagship.json.VimeoMeta;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VimeoHandler {

  private static class MetaProfileComparator implements Comparator<VimeoMeta.MetaProfile> {

    @Override
    public int compare(VimeoMeta.MetaProfile o1, VimeoMeta.MetaProfile o2) {
      // Sorts by width descending: widths 640 and 1280 give compare(640, 1280) = 640 > 0, so the
      // 1280 profile comes first.
      return o2.width - o1.width;
    }
  }

  private String findUrl(VimeoMeta meta) {
    if (meta == null)
      return null;
    if (meta.request == null)
      return null;
    if (meta.request.files == null)
      return null;
    String result = null;
    VimeoMeta.H264 h264 = meta.request.files.h264;
    if (h264 != null) { // Get from H264
      // HD
      if (h264.hd != null && h264.hd.url != null) {
        result = h264.hd.url;
        if (!result.trim().equals(""))
          return result;
      }

      // SD
      if (h264.sd != null && h264.sd.url != null) {
        result = h264.sd.url;
        if (!result.trim().equals(""))
          return result;
      }

      // Mobile
      if (h264.mobile != null && h264.mobile.url != null) {
        result = h264.mobile.url;
        if (!result.trim().equals(""))
          return result;
      }
    }

    // Progressive
    List<VimeoMeta.MetaProfile> progressive = meta.request.files.progressive;
    if (progressive != null) {
      // sort progressive set, so largest video will be at top
      Collections.sort(progressive, new MetaProfileComparator());
      for (VimeoMeta.MetaProfile profile : progressive) {
        if (profile == null)
          continue;
        if (profile.url != null) {
          result = profile.url;
          // return the first one
          if (!result.trim().equals(""))
            return result;
        }
      }
    }
    return result;

  }

  public String getVideoUrl(VimeoMeta meta) {
    // Any Throwable during the search, such as from an unexpected metadata shape, is swallowed and
    // reported as null, which the activity treats as "use the web page".
    try {
      return findUrl(meta);
    } catch (Throwable e) {

    }
    return null;
  }
}
