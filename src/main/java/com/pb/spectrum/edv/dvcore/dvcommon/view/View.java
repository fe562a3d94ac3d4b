package com.pb.spectrum.edv.dvcore.dvcommon.view;

import com.pb.spectrum.metadata.integration.api.model.ModelType;

/**
 * A named view of the platform; its type decides which kind of model it becomes.
 */
public class View {

    private final String name;
    private final ModelType type;

    public View(String name, ModelType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public ModelType getType() {
        return type;
    }
}
