/*
 * Holds a set of string properties as a Serializable bean. Every field starts as null, and each
 * setter stores its value unchanged, with no null handling.
 */
package com.evrerel.flagship.json;

import java.io.Serializable;

public class AdsAdditionalProperties implements Serializable {

  /**
   * Nothing in this class reads or writes these eight fields; only the fields from ekw onward have
   * a getter and setter.
   */
  private String Keyword;
  private String Logstat;
  private String Pageurl;
  private String Pgtype;
  private String Section;
  private String Subsection;
  private String Tag;
  private String cid;

  private String ekw;

  private String pp0;

  private String pp1;

  private String pp2;

  private String pp3;

  private String pv2;

  private String arena;
  private String adpg;
  private String atpc;

public String getAdpg() {
return adpg;
}

public void setAdpg(String adpg) {
this.adpg = adpg;
}

public String getArena() {
return arena;
}

public void setArena(String arena) {
this.arena = arena;
}

public String getAtpc() {
return atpc;
}

public void setAtpc(String atpc) {
this.atpc = atpc;
}

/**
 * Each accessor pair from here down reads or writes one field as it is.
 */
public String getEkw() {
return ekw;
}

public void setEkw(String ekw) {
this.ekw = ekw;
}

public String getPp0() {
return pp0;
}

public void setPp0(String pp0) {
this.pp0 = pp0;
}

public String getPp1() {
return pp1;
}

public void setPp1(String pp1) {
this.pp1 = pp1;
}

public String getPp2() {
return pp2;
}

public void setPp2(String pp2) {
this.pp2 = pp2;
}

public String getPp3() {
return pp3;
}

public void setPp3(String pp3) {
this.pp3 = pp3;
}

public String getPv2() {
return pv2;
}

public void setPv2(String pv2) {
this.pv2 = pv2;
}
}
