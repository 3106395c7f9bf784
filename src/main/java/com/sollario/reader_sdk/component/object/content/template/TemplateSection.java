/*
 * Plain holder for one section's name, edition, colour, logo URL and advert slots, keyed by its
 * section GUID.
 */
package com.sollario.reader_sdk.component.object.content.template;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * A section of a template edition: its name, colour ("r,g,b"), logo and advert slots.
 */
public class TemplateSection implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String editionGuid;
    private String colour;
    private String logoUrl;
    private String sectionGuid;
    /**
     * A nested map of string keys to lists of strings. The database keeps it in the single TEXT
     * column `adverts`, so it must pass through a type converter to be stored.
     */
    private HashMap<String, HashMap<String, List<String>>> adverts;

    public TemplateSection() {
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getEditionGuid() { return editionGuid; }

    public void setEditionGuid(String editionGuid) { this.editionGuid = editionGuid; }

    public String getColour() { return colour; }

    public void setColour(String colour) { this.colour = colour; }

    public String getLogoUrl() { return logoUrl; }

    public void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }

    public String getSectionGuid() { return sectionGuid; }

    /**
     * Returns the same value as getSectionGuid, which is the primary key of the TemplateSection
     * table.
     */
    public String getId() { return sectionGuid; }

    public void setSectionGuid(String sectionGuid) { this.sectionGuid = sectionGuid; }

    public HashMap<String, HashMap<String, List<String>>> getAdverts() { return adverts; }

    public void setAdverts(HashMap<String, HashMap<String, List<String>>> adverts) { this.adverts = adverts; }
}
