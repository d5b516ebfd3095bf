package com.raizlabs.android.dbflow.e;

import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * Replacement for DBFlow's BaseModel: a model is written through the adapter of its own class.
 */
public abstract class c implements i {

    public void insert() {
        FlowManager.getModelAdapter(getClass()).insert(this);
    }

    /**
     * Updates the stored row by its primary-key condition, or inserts the model when it does not
     * exist yet.
     */
    public void save() {
        j adapter = FlowManager.getModelAdapter(getClass());
        if (!adapter.g(this) || adapter.update(this) == 0) {
            adapter.insert(this);
        }
    }
}
