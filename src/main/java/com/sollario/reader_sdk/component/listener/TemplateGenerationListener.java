package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.object.content.template.TemplatePage;

/**
 * Told the content rendered for a template page.
 */
public interface TemplateGenerationListener {
    void templateGenerated(TemplatePage page, String renderedContent);
}
