package com.sollario.configlib.model

/**
 * A replica publication's customisations; the parser reads none yet.
 */
class Customisations
