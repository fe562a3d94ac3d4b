/*
 * Mutable description of one transform operation offered to mappings: its category, internal name,
 * display name, description, one output parameter and its input parameters. Every field is null
 * until its setter is called. TransformOperationMetadata groups these by category, and a
 * transformed column keeps the input parameters it expects.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.transform;

import java.util.List;

public class TransformOperation {

    private String category;
    private String name;
    private String displayName;
    private String description;
    /**
     * A single parameter describes the result of the operation.
     */
    private TransformParam outParam;
    /**
     * Inputs in list order; each one has its own name, type and varArg flag.
     */
    private List<TransformParam> inParams;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public TransformParam getOutParam() {
        return outParam;
    }

    public void setOutParam(TransformParam outParam) {
        this.outParam = outParam;
    }

    public List<TransformParam> getInParams() {
        return inParams;
    }

    public void setInParams(List<TransformParam> inParams) {
        this.inParams = inParams;
    }
}
