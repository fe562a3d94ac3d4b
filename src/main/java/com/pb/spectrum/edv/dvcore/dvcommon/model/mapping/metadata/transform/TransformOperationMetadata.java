package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.transform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Transform operations by category, in the order the categories were added.
 */
public class TransformOperationMetadata {

    private final Map<String, List<TransformOperation>> transformsByCategory = new LinkedHashMap<>();

    public void addTransformsForCategory(String category, List<TransformOperation> transforms) {
        transformsByCategory.put(category, transforms);
    }

    public List<String> getCategories() {
        return new ArrayList<>(transformsByCategory.keySet());
    }

    /**
     * An unknown category gives an empty list.
     */
    public List<TransformOperation> getTransformsForCategory(String category) {
        return transformsByCategory.getOrDefault(category, Collections.emptyList());
    }
}
