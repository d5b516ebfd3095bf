package com.raizlabs.android.dbflow.e;

/**
 * Replacement for DBFlow's Model, under the shrunk name the project's adapters use.
 */
public interface i {
}
