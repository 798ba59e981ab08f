/*
 * Extends the Ant file set with one boolean flag, which is set and read through a plain setter and
 * getter.
 */
package com.evtavan.xtrip.common.tools;

import org.apache.tools.ant.types.FileSet;

public class MetaFileSet extends FileSet {

    private boolean generationTarget;

    public void setGenerationTarget(boolean value) {
        this.generationTarget = value;
    }

    public boolean isGenerationTarget() {
        return generationTarget;
    }

}
