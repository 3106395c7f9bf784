/*
 * Stores template pullouts through BaseDao, plus a lookup by edition guid.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import com.sollario.reader_sdk.component.object.content.template.TemplatePullout;

import java.util.List;

/**
 * The pullouts of template editions.
 */
public abstract class TemplatePulloutDao implements BaseDao<TemplatePullout> {
    /**
     * TemplateEditionParser sets this same guid on every pullout it builds.
     */
    public abstract List<TemplatePullout> getTemplatePulloutsByEditionGuid(String editionGuid);
}
