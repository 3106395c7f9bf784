/*
 * Holds the fields of a contact form as strings. The setters replace null with defaults: "" for
 * text fields and "0" for type and subType. A field whose setter was never called stays null.
 */
package com.evrerel.flagship.json;

public class ContactUs {
  private String type;
  private String subType;
  private String details;
  private String summary;
  private String firstName;
  private String lastName;
  private String email;

  public String getDetails() {
    return details;
  }

  public String getEmail() {
    return email;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public String getSubType() {
    return subType;
  }

  public String getSummary() {
    return summary;
  }

  public String getType() {
    return type;
  }

  public void setDetails(String details) {
    // Null becomes an empty string; any other value, including whitespace, is stored unchanged.
    this.details = details == null ? "" : details;
  }

  public void setEmail(String email) {
    this.email = email == null ? "" : email;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName == null ? "" : firstName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName == null ? "" : lastName;
  }

  public void setSubType(String subType) {
    // Null type codes default to "0" rather than "", so setSubType(null) makes getSubType return
    // "0".
    this.subType = subType == null ? "0" : subType;
  }

  public void setSummary(String summary) {
    this.summary = summary == null ? "" : summary;
  }

  public void setType(String type) {
    this.type = type == null ? "0" : type;
  }
}
