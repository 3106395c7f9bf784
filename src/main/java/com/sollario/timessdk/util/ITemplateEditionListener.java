/*
 * Callback that receives one obtained template edition.
 */
package com.sollario.timessdk.util;

import com.sollario.reader_sdk.component.object.content.template.TemplateEdition;

public interface ITemplateEditionListener {
    void obtainedTemplateEdition(TemplateEdition edition);
}
