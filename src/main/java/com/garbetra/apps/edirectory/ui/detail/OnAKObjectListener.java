package com.garbetra.apps.edirectory.ui.detail;

import com.garbetra.apps.edirectory.arcaKit.model.AKObject;

/**
 * Interface to provide basic events for GarbeTra objects' list
 */
public interface OnAKObjectListener {

    /**
     * Callback for when an item has been selected.
     *
     * @param object The selected {@link com.garbetra.apps.edirectory.arcaKit.model.AKObject}.
     */
    public void onAKObjectSelected(AKObject object);
}
