/*
 * Wraps a nullable list of ReplicaPublication values in a data class.
 */
package com.sollario.configlib.model

data class Edition2replica(
    val replicaPublications: List<ReplicaPublication>?
)
