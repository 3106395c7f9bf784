package com.sollario.reader_sdk.component.object.content.template;

import java.io.Serializable;

/**
 * A puzzle on a template page: its id, type and where it is played.
 */
public class TemplatePuzzle implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String displayName;
    public String puzzleType;
    public String url;
}
