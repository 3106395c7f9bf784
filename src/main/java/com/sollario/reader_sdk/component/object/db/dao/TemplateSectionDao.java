/*
 * Stores template sections through BaseDao, plus a lookup by edition guid.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import com.sollario.reader_sdk.component.object.content.template.TemplateSection;

import java.util.List;

/**
 * The sections of template editions.
 */
public abstract class TemplateSectionDao implements BaseDao<TemplateSection> {
    /**
     * TemplateEditionParser sets this same guid on every section it builds.
     */
    public abstract List<TemplateSection> getTemplateSectionsByEditionGuid(String editionGuid);
}
