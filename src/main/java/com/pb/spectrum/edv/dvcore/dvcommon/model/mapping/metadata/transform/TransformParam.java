/*
 * Mutable description of one parameter of a transform operation: its name, description, type and
 * varArg flag.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.transform;

public class TransformParam {

    private String name;
    private String description;
    private String type;
    /**
     * False until setVarArg is called, as the default of a boolean field.
     */
    private boolean varArg;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isVarArg() {
        return varArg;
    }

    public void setVarArg(boolean varArg) {
        this.varArg = varArg;
    }
}
